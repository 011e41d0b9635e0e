package com.milavia.library.datamanagers;

import android.content.Context;
import android.os.Handler;

import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatRequest;
import com.milavia.library.models.Doctor;
import com.milavia.library.models.OpenChat;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.SimpleTask;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.util.NewChats;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the client's current chat question and polls the server for it. The fields are shared
 * between the caller's thread, the SimpleTask bodies and the Timer thread. Listener callbacks are
 * posted to the Handler from Services.
 */
public class ChatDataManager extends DataManagerBase {
    public static final String TAG = "ChatDataManager";

    Doctor _doctor;
    ArrayList<ChatModel> _chats = new ArrayList<ChatModel>();
    ArrayList<OpenChat> _openChats = new ArrayList<OpenChat>();

    Hashtable<Integer,ChatQuestion> _quesIdToChats = new Hashtable<Integer, ChatQuestion>();

    boolean _isChatting = false;
    /**
     * -1 means no current question.
     */
    Integer _currQuesId = -1;

    Timer _chatTimer = null;
    TimerTask _timerTask = null;

    boolean _wasInitialized = false;
    boolean _clientClosed = false;

    /**
     * This starts true so the first history fetch happens. closeChat sets it again.
     */
    boolean _historyDirty = true;
    int _notifyCount = 0;

    ArrayList<IChatDataUpdateListener> _dataUpdateListener = new ArrayList<ChatDataManager.IChatDataUpdateListener>();

    /**
     * ClientProfileDataManager must already be registered in Services; initialize and the tasks
     * dereference it.
     */
    public ChatDataManager(Context ctx, IServerApi api) {
        super(ctx, api);
        _newChats = NewChats.load(ctx);
        _clientManager = (ClientProfileDataManager)Services.getInstance().getDataManager("ClientProfileDataManager");
    }

    ClientProfileDataManager _clientManager;

    /**
     * The timer is stopped first so no new poll starts. _clientManager is nulled, so initialize
     * and the tasks must not run after close.
     */
    @Override
    public void close(){
        super.close();
        endTimer();
        _dataUpdateListener.clear();
        _clientManager = null;

        if (_chats != null)
            _chats.clear();

        if (_openChats != null)
            _openChats.clear();

        if (_quesIdToChats != null) {
            _quesIdToChats.clear();
        }
    }

    /**
     * This runs only once per instance, even when the first call finds no open chat. Only the
     * first open chat becomes current. The server is called on the caller's thread.
     */
    public void initialize() {
        if (_wasInitialized)
            return;

        _wasInitialized = true;
        int userId = _clientManager.getUserId();
        _openChats = _api.getMyOpenChats(userId);
        if (_openChats.size() > 0) {
            final OpenChat chat = _openChats.get(0);
            _currQuesId = chat.chat_quesId;
            startChatListener();
        }
    }

    NewChats _newChats;


    /**
     * The badge event is sent only when newCount was nonzero. The chat count stored here is the
     * baseline for later polls. For example, storing 7 and then polling 9 chats gives newCount 2.
     */
    public void setViewed() {
        ChatQuestion q = getCurrQuestion();
        if (q == null)
            return;

        if (q.newCount != 0) {
            q.newCount = 0;
            // The poller compares with the last count sent, so the cleared badge is that count now.
            _notifyCount = 0;
            Services.getInstance().notifyEvent(EventsConstants.EventsActivityBadgeUpdate, q.newCount);
        }

        _newChats.setCount(q.quesId, q.chats.size());
        _newChats.save(_ctx);
    }

    public OpenChat getOpenChat() {
        return _openChats.size() > 0 ?  _openChats.get(0): null;
    }

    public void tmpAddChats() {
    }



    /**
     * This returns the cached question's own list, or a new empty list when there is no current
     * question.
     */
    public ArrayList<ChatModel> getChats() {
        if (_currQuesId == null || !_quesIdToChats.containsKey(_currQuesId))
            return new ArrayList<ChatModel>();

        return _quesIdToChats.get(_currQuesId).chats;
    }

    public ChatQuestion getQuestion(Integer quesId) {
        return _quesIdToChats.get(quesId);
    }

    public boolean isHistoryDirty() {
        return _historyDirty;
    }

    /**
     * The dirty flag is cleared before the fetch, so a closeChat during the fetch marks it dirty
     * again. Without a profile, the result is an empty table and the server is not called.
     */
    SimpleTask getAlldocChatWith = new SimpleTask() {
        Hashtable<Integer,ChatQuestion> questions;

        @Override
        public void performTask() {
            _historyDirty = false;
            if (_clientManager.isProfileSet())
                questions = _api.getChat(_clientManager.getUserId());
            else
                questions = new Hashtable<Integer, ChatQuestion>();
        }

        @Override
        public Object getData() {
            return questions;
        }
    };

    public void getAlldocChatWith(TaskCompleteListener listener) {
        SimpleTask.GenerateTask(getAlldocChatWith, listener);
    }

    public ChatQuestion getCurrQuestion() {
        return _quesIdToChats.containsKey(_currQuesId)? _quesIdToChats.get(_currQuesId) :null;
    }

    /**
     * This gives -1 until the current question is also cached, so an id picked by initialize reads
     * as -1 before the first poll.
     */
    public int getCurrQuestionId() {
        int currId = -1;
        if (_currQuesId != -1) {
            if (_quesIdToChats.containsKey(_currQuesId)) {
                currId = _currQuesId;
            }
        }
        return currId;
    }

    /**
     * -1 when there is no current question or it has no chats.
     */
    public int getCurrDocId() {
        ChatQuestion ret = getCurrQuestion();

        return (ret != null && ret.chats.size() > 0) ? ret.chats.get(0).docId : -1;
    }

    /**
     * This is based on cached chats, not on the _isChatting polling flag.
     */
    public boolean isChatting() {
        return getChats().size() > 0;
    }

    public ProviderProfileModel getDoctorDetails(int docId) {
        return _api.clientGetDocProfile(docId);
    }

    SimpleTask getDoctorToChat = new SimpleTask() {
        CustomParams searchFilters = null;
        ChatRequest request;
        Integer maxTransfer;
        String exclude;


        @Override
        public void performTask() {
            // -1 is sent when there is no current question.
            int quesId = -1;
            ChatQuestion q = getCurrQuestion();
            if (q != null)
                quesId = q.quesId;

            request = _api.getDoctorToChat(searchFilters, quesId, maxTransfer, exclude);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setData(Object theData) {
            Hashtable<String, Object> data = (Hashtable<String, Object>) theData;
            exclude = (String)data.get("exclude");
            maxTransfer = (Integer)data.get("maxTransfer");

            searchFilters = (CustomParams)data.get("searchFilters");
        }

        @Override
        public Object getData() {
            return request;
        }
    };

    /**
     * Hashtable rejects null values, so exclude and maxTransfer must be non-null. searchFilters is
     * added only when present.
     */
    public void getDoctorToChat(CustomParams searchFilters, String exclude, Integer maxTransfer, TaskCompleteListener listener) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        if (searchFilters != null)
            data.put("searchFilters", searchFilters);
        data.put("exclude", exclude);
        data.put("maxTransfer", maxTransfer);
        SimpleTask.GenerateTask(getDoctorToChat, data, listener);
    }



    /**
     * Carries insert arguments through setData. The overloads that pick no doctor pass docId -1
     * and price 0.
     */
    class InsertRequest {
        public int userId;
        public String chat;
        public int docId;
        public float docPrice;

        public InsertRequest(int inUserId, String inChat, int inDocId, float inDocPrice) {
            userId = inUserId;
            chat = inChat;
            docId = inDocId;
            docPrice = inDocPrice;
        }
    }

    /**
     * With a current question, the message goes to that question's doctor and id. Otherwise -1
     * asks the server for a new question using request.docId. The new id is read from the result's
     * data as an Integer.
     */
    SimpleTask insertOrOpenChat2WithRequest = new SimpleTask() {
        CustomParams searchFilters = null;
        ApiResult _result;
        InsertRequest request;

        @Override
        public void performTask() {
            // This lets the reader task report updates again after the client closed a chat.
            _clientClosed = false;
            ChatQuestion q = getCurrQuestion();
            if (q != null) {
                _result = _api.insertOrOpenChat2(searchFilters, request.userId, q.docDetails.docId, request.chat, ChatModel.SendByClient, _currQuesId);
                _currQuesId = (Integer)_result.data;
            } else {
                _currQuesId = -1;
                _result = _api.insertOrOpenChat2(searchFilters, request.userId, request.docId, request.chat, ChatModel.SendByClient, _currQuesId);
                _currQuesId = (Integer)_result.data;
            }

            // This does nothing if polling already started.
            startChatListener();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setData(Object theData) {
            Hashtable<String, Object> data = (Hashtable<String, Object>) theData;
            searchFilters = (CustomParams)data.get("searchFilters");
            request = (InsertRequest)data.get("request");
        }

        @Override
        public Object getData() {
            return _result;
        }
    };

    public void insertOrOpenChat2(CustomParams searchFilters, String chat, int userId, TaskCompleteListener listener) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        if (searchFilters != null)
            data.put("searchFilters", searchFilters);
        data.put("request", new InsertRequest(userId, chat, -1, 0));
        SimpleTask.GenerateTask(insertOrOpenChat2WithRequest, data, listener);
    }

    /**
     * Same flow as insertOrOpenChat2WithRequest, but the server returns the id directly. A newly
     * opened question gets a payment at request.docPrice.
     */
    SimpleTask insertOrOpenChatWithRequest = new SimpleTask() {
        CustomParams searchFilters = null;
        InsertRequest request;

        @Override
        public void performTask() {
            boolean wasPayed = false;
            _clientClosed = false;
            ChatQuestion q = getCurrQuestion();
            if (q != null) {
                _currQuesId = _api.insertOrOpenChat(searchFilters, request.userId, q.docDetails.docId, request.chat, ChatModel.SendByClient, _currQuesId);
            } else {
                _currQuesId = -1;
                if (_currQuesId != -1)
                    wasPayed = true;

                _currQuesId = _api.insertOrOpenChat(searchFilters, request.userId, request.docId, request.chat, ChatModel.SendByClient, _currQuesId);
                if (!wasPayed) {
                    _api.setPayment(_currQuesId, request.docPrice);
                }
            }

            startChatListener();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setData(Object theData) {
            Hashtable<String, Object> data = (Hashtable<String, Object>) theData;
            searchFilters = (CustomParams)data.get("searchFilters");

            request = (InsertRequest)data.get("request");
        }

        // This returns the shared current id as it stands when read, not a value kept by this
        // task.
        @Override
        public Object getData() {
            return _currQuesId;
        }
    };


    public void insertOrOpenChat(CustomParams searchFilters, String chat, int userId, TaskCompleteListener listener) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        if (searchFilters != null)
            data.put("searchFilters", searchFilters);
        data.put("request", new InsertRequest(userId, chat, -1, 0));
        SimpleTask.GenerateTask(insertOrOpenChatWithRequest, data, listener);
    }

    /**
     * The doctor and price come from the ChatRequest, such as one returned by getDoctorToChat.
     */
    public void insertOrOpenChat(CustomParams searchFilters, String chat, ChatRequest request, int userId, TaskCompleteListener listener) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        if (searchFilters != null)
            data.put("searchFilters", searchFilters);

        data.put("request", new InsertRequest(userId, chat, request.docId, request.docPrice));
        SimpleTask.GenerateTask(insertOrOpenChatWithRequest, data, listener);
    }


    /**
     * Marks payment success for the question id with no amount. getData echoes the id back.
     */
    SimpleTask doMakeFreePayment = new SimpleTask() {
        Integer _quesId = -1;

        @Override
        public void performTask() {
            _api.setPaymentSuccess(_quesId);
        }

        @Override
        public Object getData() {
            return _quesId;
        }

        @Override
        public void setData(Object data) {
            _quesId = (Integer)data;
        }
    };

    public void doMakeFreePayment(int quesId, TaskCompleteListener listener) {
        SimpleTask.GenerateTask(doMakeFreePayment, quesId, listener);
    }



    SimpleTask approvalTask = new SimpleTask() {
        ApiResult _result;
        boolean _approval = true;
        int _quesId = -1;
        int _userId = -1;
        String _deviceId = "";

        @Override
        public void performTask() {
            _result = _api.approve(_approval, _quesId, _userId, _deviceId);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setData(Object theData) {
            Hashtable<String, Object> data = (Hashtable<String, Object>) theData;

            _approval = (Boolean)data.get("approval");
            _quesId = (Integer)data.get("quesId");
            _userId = (Integer)data.get("userId");
            _deviceId = (String)data.get("deviceId");
        }

        @Override
        public Object getData() {
            return _result;
        }
    };

    @Override
    public boolean save() {
        return false;
    }

    @Override
    public void load() {

    }

    @Override
    public void update(Object model) {

    }

    /**
     * All four values are put into a Hashtable, so deviceId must be non-null.
     */
    public void approval(boolean approved, int quesId, int userId, String deviceId, TaskCompleteListener listener) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("approval", approved);
        data.put("quesId", quesId);
        data.put("userId", userId);
        data.put("deviceId", deviceId);
        SimpleTask.GenerateTask(approvalTask, data, listener);
    }

    /**
     * A client close asks the server first and clears the cache only if the server accepts. A
     * provider-side close (client false) clears without a server call. Listeners always get
     * onUpdated(null). The timer is not cancelled here; a later startChatListener replaces it.
     */
    public void closeChat(boolean client, boolean saveHistory) {
        // While this is true the reader task stops storing and reporting questions. The insert
        // tasks reset it.
        _clientClosed = client;

        _isChatting = false;
        _historyDirty = true;

        if (_quesIdToChats.containsKey(_currQuesId)) {
            if (!client || _api.requestCloseChat(_currQuesId, saveHistory)) {
                _currQuesId = -1;
                _quesIdToChats.clear();
            }
        }
        notifyUpdated(null);
    }





    public void endTimer() {
        if (_chatTimer != null) {
            _chatTimer.cancel();
            _chatTimer = null;
        }

        if (_timerTask != null) {
            _timerTask.cancel();
            _timerTask = null;
        }
    }


    /**
     * The _isChatting guard keeps repeat calls from stacking timers. The first poll runs at once,
     * then every 2000 ms.
     */
    public void startChatListener() {
        if (_isChatting)
            return;

        _isChatting = true;
        endTimer();
        _chatTimer = new Timer();
        _timerTask = getReaderTask();
        // poll the current question every 2 seconds
        _chatTimer.scheduleAtFixedRate(_timerTask, 0, 2000);
    }


    /**
     * Runs on the Timer's thread. The branches go in priority order: closed, doctor transfer,
     * first provider reply, then a plain update.
     */
    public TimerTask getReaderTask() {
        return new TimerTask(){
            @Override
            public void run() {
                if (_currQuesId != -1) {
                    boolean forceNotify = false;
                    ChatQuestion oldQues = getCurrQuestion();
                    ChatQuestion newQues = _api.getChatById(_currQuesId);

                    if (oldQues != null && newQues != null) {
                        int count = _newChats.getCount(_currQuesId);
                        // Messages not yet seen are the server's chat count minus the count stored
                        // by setViewed. For example, 12 chats with 9 seen gives 3.
                        int newCount = newQues.chats.size() - count;

                        if (newCount != oldQues.newCount || newQues.quesStatus != oldQues.quesStatus)
                            forceNotify = true;

                        oldQues.newCount = newCount;
                        newQues.newCount = newCount;
                    }

                    // The badge event is sent only when the count differs from the last one sent,
                    // so repeated ticks with the same count stay quiet.
                    if (newQues != null && forceNotify && _notifyCount != newQues.newCount) {
                        _notifyCount = newQues.newCount;
                        Services.getInstance().notifyEvent(EventsConstants.EventsActivityBadgeUpdate, newQues.newCount);
                    }

                    if (newQues != null && !_clientClosed) {
                        // A closed question is never put in the cache, so this fires again on
                        // every tick until closeChat sets _clientClosed or the current id changes.
                        // Listeners must tolerate repeats.
                        if (newQues.quesStatus == ChatQuestion.ChatQuestionStatusClosed)
                            notifyProviderClosedChat(newQues);
                        else if ((oldQues == null && newQues.quesStatus == ChatQuestion.ChatQuestionStatusDocTransfer)
                                || (oldQues != null && oldQues.quesStatus != newQues.quesStatus &&
                                newQues.quesStatus == ChatQuestion.ChatQuestionStatusDocTransfer)) {
                            // The id is set to the polled id before caching, so the cache key and
                            // quesId always match.
                            newQues.quesId = _currQuesId;
                            _quesIdToChats.put(_currQuesId, newQues);
                            notifyDocTransfer(newQues);
                        } else if (oldQues != null && oldQues.getProviderChatCount() == 0 && newQues.getProviderChatCount() >= 1) {
                            newQues.quesId = _currQuesId;
                            _quesIdToChats.put(_currQuesId, newQues);
                            notifyDocResponse(newQues);
                        } else {
                            int currSize = _quesIdToChats.size();
                            if (currSize > 0) {
                                // This compares against whichever question the Hashtable
                                // enumerates first.
                                ChatQuestion oldQ = _quesIdToChats.elements().nextElement();
                                if (oldQ.chats.size() != newQues.chats.size() || forceNotify) {
                                    newQues.quesId = _currQuesId;
                                    _quesIdToChats.put(_currQuesId, newQues);
                                    notifyUpdated(newQues);
                                }
                            } else {
                                newQues.quesId = _currQuesId;
                                _quesIdToChats.put(_currQuesId, newQues);
                                notifyUpdated(newQues);
                            }
                        }
                    }
                }
            }
        };
    }

    public interface IChatDataUpdateListener {
        void onUpdated(ChatQuestion question);
        void onNewDoctor(ChatRequest newDoc);
        void onDocTransfer(ChatQuestion question);
        void onDocResponse(ChatQuestion question);
        void onProviderClosedChat(ChatQuestion question);

    }

    public void addUpdateListener(IChatDataUpdateListener listener) {
        _dataUpdateListener.add(listener);
    }

    public void removeUpdateListener(IChatDataUpdateListener listener) {
        _dataUpdateListener.remove(listener);
    }

    /**
     * Listeners run on the Handler's thread; with no handler the notification is dropped. The list
     * is iterated there, so add and remove listeners on that same thread.
     */
    public void notifyUpdated(final ChatQuestion question) {
        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;

        h.post(new Runnable() {
            @Override
            public void run() {
                for (IChatDataUpdateListener listener: _dataUpdateListener)
                    listener.onUpdated(question);
            }
        });
    }

    public void notifyDocTransfer(final ChatQuestion question) {
        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;

        h.post(new Runnable() {
            @Override
            public void run() {
                for (IChatDataUpdateListener listener: _dataUpdateListener)
                    listener.onDocTransfer(question);
            }
        });
    }

    public void notifyDocResponse(final ChatQuestion question) {
        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;

        h.post(new Runnable() {
            @Override
            public void run() {
                for (IChatDataUpdateListener listener: _dataUpdateListener)
                    listener.onDocResponse(question);
            }
        });
    }

    public void notifyProviderClosedChat(final ChatQuestion question) {
        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;

        h.post(new Runnable() {
            @Override
            public void run() {
                for (IChatDataUpdateListener listener: _dataUpdateListener)
                    listener.onProviderClosedChat(question);
            }
        });
    }

}
