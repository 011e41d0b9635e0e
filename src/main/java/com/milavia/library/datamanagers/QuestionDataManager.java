/*
 * Forwards quiz operations such as fetching questions, recording answers, scores, high scores,
 * rules and rewards straight to the server api without caching. The persistence methods of the
 * data manager contract do nothing here.
 */
package com.milavia.library.datamanagers;

import android.content.Context;

import com.milavia.library.models.HighScore;
import com.milavia.library.models.Question;
import com.milavia.library.models.Score;
import com.milavia.library.server.api.IServerApi;

import java.util.ArrayList;

public class QuestionDataManager extends  DataManagerBase {
    public QuestionDataManager(Context ctx, IServerApi api) {
        super(ctx, api);
    }

    public static final String TAG = "QuestionDataManager";


    Score _score;




    /**
     * Each call goes to the server; nothing is kept locally.
     */
    public Question getQuestion(int userId, int userLevel) {
        return _api.getQuestion(userId, userLevel);
    }
    public void answerQuestion(int userId, int quesId, String userAnswer, int played, boolean isCorrect) {
        _api.answerQuestion(userId, quesId, userAnswer, played, isCorrect);
    }
    public Score getScore(int userId) {
        return _api.getScore(userId);
    }

    public ArrayList<HighScore> getHighScores() {
        return _api.getHighScores();
    }
    public String getRules() {
        return _api.getRules();
    }
    public String getRewards() {
        return _api.getRewards();
    }

    @Override
    public void update(Object model) {

    }

    /**
     * Always returns false, because nothing is persisted.
     */
    @Override
    public boolean save() {
        return false;
    }

    @Override
    public void load() {

    }


}
