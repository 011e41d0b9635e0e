package com.milavia.provider.datamanagers;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.milavia.library.datamanagers.DataManagerBase;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatRequest;
import com.milavia.library.models.Doctor;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.SimpleTask;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.util.NewChats;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class ProviderChatDataManager extends DataManagerBase {

    public static final String TAG = "ProviderChatDataManager";

    public interface IChatDataUpdateListener {

        void onUpdated();

        void onUpdateQuestion(ArrayList<ChatQuestion> Questions);

        void onProviderClosedChat();

        void onClientRequestClose(ChatQuestion chatQuestion);
    }

    Doctor _doctor;
    ChatQuestion _currQuestion = null;
    boolean _isChatting = false;

    /**
     * -1 means no question is selected.
     */
    Integer _currQuesId = -1;
    int _currDocId = -1;

    Timer _chatTimer = null;
    TimerTask _timerTask = null;

    boolean _wasInitialized = false;
    Hashtable<Integer, ChatQuestion> _chats = null;

    /**
     * -1 means no unread total has been recorded yet.
     */
    int _currNewChats = -1;
    NewChats _newChats;

    ArrayList<IChatDataUpdateListener> _dataUpdateListener = new ArrayList<IChatDataUpdateListener>();

    SimpleTask getAllOpenChatsDocTask = new SimpleTask() {

        public ArrayList<ChatQuestion> chatQuestions = null;

        @Override
        public void performTask() {

            chatQuestions = _api.getAllOpenChatsDoc(_currDocId);

        }

        @Override
        public Object getData() {

            return chatQuestions;
        }
    };

    /**
     * Each operation has one shared task instance. setData writes the call's parameters into its
     * fields, so every call overwrites the values of the previous one.
     */
    SimpleTask refer = new SimpleTask() {

        Integer quesId = -1;
        Integer docId = -1;

        @Override
        public void setData(Object data) {

            // Expects the Hashtable built by refer(...), with Integer values under "quesId" and
            // "docId".
            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            quesId = (Integer) theData.get("quesId");
            docId = (Integer) theData.get("docId");

        }

        @Override
        public void performTask() {

            _api.refer(quesId, docId);

        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask referAccept = new SimpleTask() {

        Integer quesId = -1;
        Integer docId = -1;
        Integer toDocId = -1;

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            quesId = (Integer) theData.get("quesId");
            docId = (Integer) theData.get("docId");
            toDocId = (Integer) theData.get("toDocId");
        }

        @Override
        public void performTask() {

            _api.referAccept(quesId, docId, toDocId);

        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask referAcceptConfirm = new SimpleTask() {

        Integer quesId = -1;
        Integer docId = -1;
        Integer toDocId = -1;

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            quesId = (Integer) theData.get("quesId");
            docId = (Integer) theData.get("docId");
            toDocId = (Integer) theData.get("toDocId");
        }

        @Override
        public void performTask() {

            _api.referAcceptConfirm(quesId, docId, toDocId);

        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask referReject = new SimpleTask() {

        Integer quesId = -1;
        Integer docId = -1;
        Integer toDocId = -1;

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            quesId = (Integer) theData.get("quesId");
            docId = (Integer) theData.get("docId");
            toDocId = (Integer) theData.get("toDocId");
        }

        @Override
        public void performTask() {

            _api.referReject(quesId, docId, toDocId);

        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask referRejectConfirm = new SimpleTask() {

        Integer quesId = -1;
        Integer docId = -1;
        Integer toDocId = -1;

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            quesId = (Integer) theData.get("quesId");
            docId = (Integer) theData.get("docId");
            toDocId = (Integer) theData.get("toDocId");

        }

        @Override
        public void performTask() {

            _api.referRejectConfirm(quesId, docId, toDocId);
        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask answerChatQuestion = new SimpleTask() {

        Integer _quesId = -1;
        String _diagnosis = "";

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;
            _quesId = (Integer) theData.get("quesId");
            _diagnosis = (String) theData.get("diagnosis");

        }

        @Override
        public void performTask() {
            Log.d("TAG", "" + _quesId + " : " + _diagnosis);
            _api.answerChatQuestion(_currDocId, _quesId, _diagnosis);
            // Removes the answered question locally and pushes the shortened list, so the UI
            // updates before the next poll.
            _chats.remove(_quesId);
            notifyUpdateQuestion(getAllQuestions());

        }

        @Override
        public Object getData() {
            return null;
        }
    };

    SimpleTask flagChatQuestion = new SimpleTask() {

        ApiResult _result;
        Integer _quesId = -1;

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            _quesId = (Integer) theData.get("quesId");

        }

        @Override
        public void performTask() {

            _result = _api.flagChatQuestion(_currDocId, _quesId);
        }

        @Override
        public Object getData() {

            return _result;
        }
    };

    SimpleTask transfer = new SimpleTask() {

        Integer quesId = -1;
        ApiResult _result = null;

        @Override
        public void setData(Object data) {

            // Unlike the other tasks, this one takes a bare Integer question id.
            quesId = (Integer) data;

        }

        @Override
        public void performTask() {

            _result = _api.transfer(quesId);

        }

        @Override
        public Object getData() {

            return _result;
        }
    };

    SimpleTask insertOpinion = new SimpleTask() {

        Hashtable<String, Object> _data;
        Integer _quesId = -1;

        @Override
        public void setData(Object data) {

            _data = (Hashtable<String, Object>) data;

        }

        @Override
        public void performTask() {

            // The server's returned question id is what getData hands to the listener.
            _quesId = _api.insertOrOpenOpinion((Integer) _data.get("docId"), (Integer) _data.get("toDocId"),
                    (String) _data.get("chatText"), (Integer) _data.get("quesId"));

        }

        @Override
        public Object getData() {

            return _quesId;
        }
    };

    SimpleTask insertChatDoc = new SimpleTask() {

        Integer quesId = -1;
        Integer userId = -1;
        String chatText = "";

        @Override
        public void setData(Object data) {

            Hashtable<String, Object> theData = (Hashtable<String, Object>) data;

            userId = (Integer) theData.get("userId");
            quesId = (Integer) theData.get("quesId");
            chatText = (String) theData.get("chatText");

        }

        @Override
        public void performTask() {

            // Sent as the provider's message. getData returns the question id that was passed in,
            // not a server result.
            _api.insertOrOpenChat(null, userId, _currDocId, chatText, ChatModel.SendByProvider, quesId);

        }

        @Override
        public Object getData() {

            return quesId;
        }
    };

    SimpleTask getDocChat = new SimpleTask() {

        Hashtable<Integer, ChatQuestion> docs = null;

        @Override
        public void performTask() {

            docs = _api.getDocChat(_currDocId);

        }

        @Override
        public Object getData() {

            return docs;
        }
    };

    public ProviderChatDataManager(Context ctx, IServerApi api) {

        super(ctx, api);
        _newChats = NewChats.load(ctx);
    }

    public void setQuestion(ChatQuestion question) {

        _currQuestion = question;

        if (question == null) {

            _currQuesId = -1;

        } else {

            _currQuesId = question.quesId;

        }

    }

    /**
     * Stores the current message count as seen, and later polls subtract it to get the unread
     * count.
     */
    public void setViewed(ChatQuestion question) {

        question.newCount = 0;
        _newChats.setCount(question.quesId, question.chats.size());
        _newChats.save(_ctx);

    }

    @Override
    public void close() {

        // Cancels the timer so no further polls are scheduled, then drops listeners and cached
        // state. _newChats becomes null.
        super.close();
        endTimer();
        _dataUpdateListener.clear();

        if (_chats != null)
            _chats.clear();

        _currQuestion = null;
        _newChats = null;

    }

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

    public void initialize(int docId) {

        // Ignores -1. A different id is stored, but startChatListener() starts a timer only once.
        // After that, a running timer reads the new _currDocId on its next tick.
        if ((!_wasInitialized && docId != -1) || ((_currDocId != docId) && docId != -1)) {

            _wasInitialized = true;
            _currDocId = docId;
            startChatListener();
        }

    }

    /**
     * The only synchronized entry point; the other operations are not guarded.
     */
    public synchronized void getAllOpenChatsDoc(TaskCompleteListener listener) {

        SimpleTask.GenerateTask(getAllOpenChatsDocTask, listener);
    }

    public ArrayList<ChatModel> getChats() {
        return (_currQuestion != null ? _currQuestion.chats : new ArrayList<ChatModel>());
    }

    public void refer(int quesId, int docId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        data.put("docId", docId);
        SimpleTask.GenerateTask(refer, data, listener);

    }

    public void referAccept(int quesId, int docId, int toDocId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        data.put("docId", docId);
        data.put("toDocId", toDocId);
        SimpleTask.GenerateTask(referAccept, data, listener);

    }

    public void referAcceptConfirm(int quesId, int docId, int toDocId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        data.put("docId", docId);
        data.put("toDocId", toDocId);
        SimpleTask.GenerateTask(referAcceptConfirm, data, listener);

    }

    public void referReject(int quesId, int docId, int toDocId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        data.put("docId", docId);
        data.put("toDocId", toDocId);
        SimpleTask.GenerateTask(referReject, data, listener);

    }

    public void referRejectConfirm(int quesId, int docId, int toDocId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        data.put("docId", docId);
        data.put("toDocId", toDocId);
        SimpleTask.GenerateTask(referRejectConfirm, data, listener);
    }

    public void answerChatQuestion(int quesId, String diagnosis, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        // Hashtable rejects null values, so a null diagnosis becomes an empty string.
        data.put("diagnosis", diagnosis==null ? "":diagnosis);
        SimpleTask.GenerateTask(answerChatQuestion, data, listener);

    }

    public void flagChatQuestion(int quesId, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("quesId", quesId);
        SimpleTask.GenerateTask(flagChatQuestion, data, listener);

    }

    public void transfer(int quesId, TaskCompleteListener listener) {

        SimpleTask.GenerateTask(transfer, quesId, listener);
    }

    /**
     * Calls the server on the caller's thread, then drops the question from the cache. Needs
     * _chats to be loaded.
     */
    public void closeOpinion(int docId, int quesId) {

        _api.closeOpinion(docId, quesId);
        _chats.remove(quesId);
        notifyUpdateQuestion(getAllQuestions());
    }

    public void insertOpinion(int docId, int toDocId, String chatText, int quesId, TaskCompleteListener listener) {

        Hashtable<String, Object> _data = new Hashtable<String, Object>();
        _data.put("docId", docId);
        _data.put("toDocId", toDocId);
        // chatText must not be null; Hashtable.put throws NullPointerException on a null value.
        _data.put("chatText", chatText);
        _data.put("quesId", quesId);
        SimpleTask.GenerateTask(insertOpinion, _data, listener);
    }

    public void insertChatDoc(int userId, int quesId, String chatText, TaskCompleteListener listener) {

        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("userId", userId);
        data.put("quesId", quesId);
        data.put("chatText", chatText);
        SimpleTask.GenerateTask(insertChatDoc, data, listener);
    }

    /**
     * Re-reads the current question from the cache. The result is null once it has left the open
     * list. Needs _chats loaded whenever a question is set.
     */
    public ChatQuestion getCurrQuestion() {

        if (_currQuestion != null)
            _currQuestion = _chats.get(_currQuestion.quesId);

        return _currQuestion;
    }

    public int getCurrQuestionId() {

        // Needs a current question and a loaded cache. Returns -1 if that question is no longer
        // open.
        return _chats.containsKey(_currQuestion.quesId) ? _currQuestion.quesId : -1;
    }

    public ChatQuestion getQuestion(Integer quesId) {

        return _chats.get(quesId);

    }

    public int getCurrDocId() {

        ChatQuestion question = getCurrQuestion();
        // The doctor id is taken from the first message, or -1 if there is no question or no
        // message.
        return question != null && question.chats.size() > 0 ? question.chats.get(0).docId : -1;
    }

    public boolean isChatting() {

        // Based on the current question's messages, not on the _isChatting flag.
        return getChats().size() > 0;
    }

    public String uploadImage(String url) {

        return _api.uploadFile(url);
    }

    public void getAllClientChatWith(TaskCompleteListener listener) {

        SimpleTask.GenerateTask(getDocChat, listener);

    }

    private boolean insertOrOpenChat(String chat, int userId) {

        boolean success = true;
        _currDocId = userId;
        ChatQuestion currQuestion = getCurrQuestion();
        if (currQuestion != null) {

            _currQuesId = _api.insertOrOpenChat(null, userId, currQuestion.docDetails.docId, chat,
                    ChatModel.SendByClient, _currQuesId);

        } else {

            ChatRequest docRequest = _api.getDoctorToChat(null, -1, -1, "");

            if (docRequest == null) {

                success = false;

            } else {

                boolean isNew = (_currQuesId != -1);

                _currQuesId = _api.insertOrOpenChat(null, userId, docRequest.docId, chat, ChatModel.SendByClient,
                        _currQuesId);
                if (!isNew)
                    _api.setPayment(_currQuesId, docRequest.docPrice);
            }
        }

        return success;

    }

    public void closeChat() {

        if (_currQuestion != null) {

            // The selection is cleared only when the server confirms the close. Listeners are
            // notified either way.
            if (_api.closeChat(_currQuestion.quesId)) {

                _currQuestion = null;
                _currQuesId = -1;
            }

        }

        notifyUpdated();

    }

    public void clearCurrentQuestion() {

        _currQuestion = null;
        _currQuesId = -1;
    }

    /**
     * Order follows Hashtable enumeration, not id or time. Returns an empty list before the first
     * poll.
     */
    public ArrayList<ChatQuestion> getAllQuestions() {

        ArrayList<ChatQuestion> questions = new ArrayList<ChatQuestion>();
        Enumeration<ChatQuestion> enumer;

        if (_chats != null) {

            for (enumer = _chats.elements(); enumer.hasMoreElements(); ) {

                ChatQuestion theQues = enumer.nextElement();
                questions.add(theQues);
            }

        }

        return questions;
    }

    public ArrayList<ChatQuestion> getAllQuestions(Hashtable<Integer, ChatQuestion> newChat) {

        ArrayList<ChatQuestion> questions = new ArrayList<ChatQuestion>();
        Enumeration<ChatQuestion> enumer;

        if (newChat != null) {

            for (enumer = newChat.elements(); enumer.hasMoreElements(); ) {

                ChatQuestion theQues = enumer.nextElement();
                questions.add(theQues);
            }

        }

        return questions;
    }

    /**
     * Sum of the cached unread counts; 0 before the first poll.
     */
    public int getTotalNew() {

        int total = 0;
        ArrayList<ChatQuestion> questions = getAllQuestions();

        for (ChatQuestion theQues : questions) {

            total += theQues.newCount;
        }

        return total;
    }

    /**
     * Does nothing when no timer is running. Both references are nulled so a new timer and task
     * can be created.
     */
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

    public void startChatListener() {

        // In this class _isChatting is only ever set to true, so the timer is created once per
        // instance. endTimer() first drops any leftover timer and task.
        if (!_isChatting) {

            _isChatting = true;
            endTimer();
            _chatTimer = new Timer();
            // A delay of 0 makes the first poll run at once.
            _timerTask = getReaderTask();
            // poll the server for open chats every 2 seconds
            _chatTimer.scheduleAtFixedRate(_timerTask, 0, 2000);

        }

    }

    public void doNotify() {

        Vibrator v = (Vibrator) _ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is the wait before starting, then on and off durations in milliseconds
        // alternate: 250 ms buzz, 100 ms pause, 500 ms buzz. A repeat index of -1 plays it once.
        long[] pattern = { 100, 250, 100, 500 };
        v.vibrate(pattern, -1);

    }

    public TimerTask getReaderTask() {

        TimerTask readerTask = new TimerTask() {
            @Override
            public void run() {

                // Polling does nothing until initialize() has set a doctor id.
                if (_currDocId != -1) {

                    ChatQuestion refQues;
                    Enumeration<ChatQuestion> enumer;
                    boolean sizeDiff = false;
                    int count, total;
                    Hashtable<Integer, ChatQuestion> newChats = null;

                    // First poll: fills the cache and derives unread counts, with no comparison
                    // and no vibration.
                    if (_chats == null) {
                        _chats = _api.getAllOpenChatsWithChatsDoc(_currDocId);
                        ArrayList<ChatQuestion> questions = getAllQuestions();
                        for (ChatQuestion quest : questions) {
                            count = _newChats.getCount(quest.quesId);
                            quest.newCount = quest.count - count;
                        }
                        notifyUpdateQuestion(questions);

                    } else {

                        newChats = _api.getAllOpenChatsWithChatsDoc(_currDocId);
                        boolean statusChanged = false;

                        // Finds questions that are new or whose status differs from the cache. A
                        // status change is written into the cached entry and forces a refresh
                        // below.
                        for (enumer = newChats.elements(); enumer.hasMoreElements(); ) {

                            ChatQuestion quest = enumer.nextElement();
                            ChatQuestion currQues = _chats.get(quest.quesId);
                            if (currQues == null) {

                                quest.newCount += 1;
                                continue;

                            } else if (currQues.quesStatus != quest.quesStatus) {

                                currQues.quesStatus = quest.quesStatus;
                                statusChanged = true;
                                quest.newCount += 1;
                            }

                        }

                        ArrayList<ChatQuestion> questions = getAllQuestions(newChats);

                        for (ChatQuestion quest : questions) {
                            count = _newChats.getCount(quest.quesId);
                            refQues = _chats.get(quest.quesId);
                            // Unread count is the server's message count minus the count stored in
                            // NewChats when the question was last viewed. For example, count 7
                            // with 4 stored gives newCount 3. This overwrites any increment made
                            // in the loop above.
                            quest.newCount = quest.count - count;

                            if (refQues == null || quest.newCount != refQues.newCount)
                                sizeDiff = true;

                            // Copies the fresh count into the cached question, so the next poll
                            // compares against it even when _chats is not swapped.
                            if (refQues != null)
                                refQues.newCount = quest.newCount;
                        }

                        // The cache is replaced and listeners are told only when the number of
                        // open questions, any status, or any unread count has changed. Otherwise
                        // the poll ends without notifying, and the old _chats stays.
                        if (_chats.size() != newChats.size() || statusChanged || sizeDiff) {

                            ChatQuestion question;

                            doNotify();
                            _chats = newChats;

                            // The fresh messages are copied onto the existing _currQuestion object
                            // rather than replacing it, so holders of that reference see the
                            // update.
                            if (newChats != null && _currQuestion != null) {

                                question = newChats.get(_currQuestion.quesId);
                                if (question != null) {
                                    _currQuestion.chats = question.chats;
                                    _currQuestion.recentChat = question.recentChat;
                                }
                            }

                            questions = getAllQuestions();
                            notifyUpdateQuestion(questions);
                        }

                    }

                    if (_currQuestion != null) {

                        ChatQuestion question;

                        // newChats is null only on the first poll, when the fresh data was stored
                        // straight into _chats.
                        if (newChats != null)
                            question = newChats.get(_currQuestion.quesId);
                        else
                            question = _chats.get(_currQuestion.quesId);

                        // If the current question is gone from the server's open list, it is
                        // deselected without any server call. If it was closed, the chat is closed
                        // and listeners get both the provider-closed and the updated callbacks.
                        if (question == null) {

                            clearCurrentQuestion();
                        }
                        else if (question.quesStatus == ChatQuestion.ChatQuestionStatusClosed) {

                            closeChat();
                            notifyProviderClosedChat();
                            notifyUpdated();

                        }else{

                            int currSize = 0;

                            if (_currQuestion != null)
                                currSize = _currQuestion.chats.size();

                            if (currSize > 0) {

                                // Messages are refreshed only when the most recent chat differs.
                                // An empty local list takes the server's messages as they are, and
                                // recentChat is left unchanged.
                                if (!_currQuestion.recentChat.equals(question.recentChat)) {

                                    _currQuestion.chats = question.chats;
                                    _currQuestion.recentChat = question.recentChat;
                                    notifyUpdated();
                                }
                            } else {

                                _currQuestion.chats = question.chats;
                                notifyUpdated();
                            }

                        }
                    }

                    // The badge is pushed only while no update listener is registered.
                    // _currNewChats of -1 means no total has been recorded yet, so the first total
                    // always passes. A total of zero is recorded, but it raises no badge event and
                    // no vibration.
                    if (_dataUpdateListener.size() == 0) {

                        total = getTotalNew();

                        if (_currNewChats == -1 || (_currNewChats != total)) {

                            if (total != 0) {
                                Services.getInstance().notifyEvent(EventsConstants.EventsActivityBadgeUpdate, total);
                                doNotify();
                            }
                            _currNewChats = total;

                        }
                    }

                }

            }
        };

        return readerTask;
    }

    public void addUpdateListener(IChatDataUpdateListener listener) {

        _dataUpdateListener.add(listener);

    }

    public void removeUpdateListener(IChatDataUpdateListener listener) {

        _dataUpdateListener.remove(listener);
    }

    /**
     * Listeners are called from a runnable posted to the shared handler, not from the timer
     * thread. The list is read when the runnable runs.
     */
    public void notifyUpdated() {

        // After close() the handler is gone and a poll still in flight notifies no one.
        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;
        h.post(new Runnable() {

            @Override
            public void run() {

                for (IChatDataUpdateListener listener : _dataUpdateListener) {

                    listener.onUpdated();

                }

            }
        });

    }

    public void notifyProviderClosedChat() {

        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;
        h.post(new Runnable() {

            @Override
            public void run() {

                for (IChatDataUpdateListener listener : _dataUpdateListener) {

                    listener.onProviderClosedChat();

                }

            }
        });

    }

    /**
     * The list passed is a new ArrayList, but it holds the same ChatQuestion objects as the cache.
     */
    public void notifyUpdateQuestion(final ArrayList<ChatQuestion> chats) {

        Handler h = Services.getInstance().getHandler();
        if (h == null)
            return;
        h.post(new Runnable() {

            @Override
            public void run() {

                for (IChatDataUpdateListener listener : _dataUpdateListener) {

                    listener.onUpdateQuestion(chats);


                }

            }
        });
    }
}
