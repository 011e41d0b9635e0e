/*
 * Shared base for data managers: it keeps the context and server api that subclasses use, and
 * offers an asynchronous image upload. After close() both references are null, so close must be
 * the last call made on a manager.
 */
package com.milavia.library.datamanagers;

import android.content.Context;

import com.milavia.library.server.api.IServerApi;
import com.milavia.library.tasks.SimpleTask;
import com.milavia.library.tasks.TaskCompleteListener;

public abstract class  DataManagerBase implements IDataManager {
    protected Context _ctx;

    protected IServerApi _api;
    /**
     * The private no-argument constructor below leaves this as the only constructor subclasses can
     * call.
     */
    public DataManagerBase(Context ctx, IServerApi api) {
        _ctx = ctx;
        _api = api;
    }

    /**
     * Takes the local path through setData and hands back the uploaded link from _api.uploadFile
     * through getData.
     */
    SimpleTask uploadImage = new SimpleTask() {
        String _inUrl = "";
        String _outUrl = "";

        @Override
        public void performTask() {
            _outUrl = _api.uploadFile(_inUrl);
        }

        @Override
        public void setData(Object theData) {
            _inUrl = (String)theData;
        }

        @Override
        public Object getData() {
            return _outUrl;
        }
    };

    /**
     * Uploads a local image file; the listener gets the uploaded image's link as a String.
     */
    public void uploadImage(String url, TaskCompleteListener listener) {
        SimpleTask.GenerateTask(uploadImage, url, listener);
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {
        _api = null;
        _ctx = null;

    }

    private DataManagerBase() {
    }
}
