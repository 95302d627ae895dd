package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.userData.FeedbackAnswer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The questions of one feedback set about an object, one below the other, each with the answer
 * the user gave so far. Questions of a type without a view here are left out.
 */
public class FeedbackViewGroup extends LinearLayout {

    public FeedbackViewGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FeedbackViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the questions of the feedback set about the object.
     */
    public void initDataSet(DataObject dataObject, int setId) {
        removeAllViews();
        for (FeedbackQuestionObj question : new FeedbackQuestionSet(setId).getAllQuestions()) {
            AbsAzimovFeedbackView view = createView(question, dataObject);
            if (view == null) {
                continue;
            }
            FeedbackAnswer answer = new FeedbackAnswer(String.valueOf(dataObject.serial()),
                    dataObject.getTypeShort(), setId, question.serial());
            JSONArray answers = new JSONArray();
            String saved = answer.getAnswerFromDb();
            if (!TextUtils.isEmpty(saved)) {
                try {
                    answers = new JSONArray(saved);
                } catch (JSONException e) {
                    // An unreadable saved answer counts as none.
                }
            }
            answer.setAnswer(answers);
            view.create(question, answer, answers);
            addView(view);
        }
    }

    private AbsAzimovFeedbackView createView(FeedbackQuestionObj question, DataObject dataObject) {
        if (question.getQstType() == FeedbackQuestionObj.FeedbackQuestionType.SLIDER) {
            AzimovSliderFeedbackView slider = new AzimovSliderFeedbackView(getContext());
            if (dataObject instanceof Event) {
                slider.setEvent((Event) dataObject);
            }
            return slider;
        }
        if (question.getQstType() == FeedbackQuestionObj.FeedbackQuestionType.DROPDOWN) {
            return new AzimovSpinnerFeedbackView(getContext());
        }
        return null;
    }
}
