package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;

import org.json.JSONArray;

/**
 * The view of one feedback question, where the user gives the answer.
 */
public interface IFeedbackView {

    /** Told each time the user changes the answer. */
    interface OnFeedbackChangeListener {
        void onFeedbackChanged(boolean answered, JSONArray answer);
    }

    /**
     * Builds the view for the question, showing the answer given so far.
     *
     * @param feedbackQuestionObj the question
     * @param answer              where the answer is kept
     * @param answers             the answer saved so far (empty if none)
     */
    void create(FeedbackQuestionObj feedbackQuestionObj, FeedbackAnswer answer, JSONArray answers);

    boolean isAnswered();

    /** Marks the question as needing an answer, or clears the mark. */
    void indicateProblem(boolean problem);

    void addOnFeedbackChangeListener(OnFeedbackChangeListener listener);
}
