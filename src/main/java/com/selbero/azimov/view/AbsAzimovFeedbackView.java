/*
 * Base for the feedback question views. create stores the question and the answer, sets a vertical
 * layout and adds a title row, and a subclass then adds its input below it. Subclasses report
 * input through notifyFeedbackChangeListeners, which calls every registered listener in
 * registration order with the answered flag and the answer array. indicateProblem tints the whole
 * view as a validation cue and clears it to transparent afterwards.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the feedback question views: a vertical layout that starts with the question's title
 * and keeps the answer; subclasses add the input below it.
 */
public abstract class AbsAzimovFeedbackView extends LinearLayout implements IFeedbackView {

    /**
     * Set only by create and null before it, so subclasses should read it after calling
     * super.create.
     */
    protected FeedbackQuestionObj mFeedbackQuestion;
    protected FeedbackAnswer mFeedbackAnswer;

    /**
     * Duplicates are allowed, so a listener added twice is called twice on each change.
     */
    private final List<OnFeedbackChangeListener> mListeners = new ArrayList<>();

    public AbsAzimovFeedbackView(Context context) {
        super(context);
    }

    public AbsAzimovFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsAzimovFeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsAzimovFeedbackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void create(FeedbackQuestionObj feedbackQuestionObj, FeedbackAnswer answer, JSONArray answers) {
        mFeedbackQuestion = feedbackQuestionObj;
        mFeedbackAnswer = answer;
        setOrientation(VERTICAL);

        // A required question is marked with a star.
        TextView title = new AzimovTextView(getContext());
        String text = feedbackQuestionObj.getTitle();
        title.setText(feedbackQuestionObj.isRequired() ? text + " *" : text);
        title.setTextColor(Theme.getColor(getContext(), R.color.feedback_question_textColor));
        addView(title);
    }

    @Override
    public void indicateProblem(boolean problem) {
        // Passing false sets a transparent background, which replaces any background the layout
        // had before.
        setBackgroundColor(problem ? Theme.getColor(getContext(), R.color.feedback_problem_bg) : Color.TRANSPARENT);
    }

    @Override
    public void addOnFeedbackChangeListener(OnFeedbackChangeListener listener) {
        mListeners.add(listener);
    }

    protected void notifyFeedbackChangeListeners(boolean answered, JSONArray answer) {
        // Listeners are called synchronously on the caller's thread, in the order they were added.
        for (OnFeedbackChangeListener listener : mListeners) {
            listener.onFeedbackChanged(answered, answer);
        }
    }
}
