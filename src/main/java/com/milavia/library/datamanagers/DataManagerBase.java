package com.milavia.library.datamanagers;

import android.content.Context;

import com.milavia.library.server.api.IServerApi;

public abstract class  DataManagerBase implements IDataManager {
    protected Context _ctx;

    protected IServerApi _api;
    public DataManagerBase(Context ctx, IServerApi api) {
        _ctx = ctx;
        _api = api;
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
