/*
 * Shows a dropdown question. create builds a Spinner whose first entry is a hint placeholder,
 * followed by one entry per object in the options "choices" array. If a choice key equals the
 * first stored answer, that choice is preselected. Picking a real choice saves its key as a
 * one-element JSON array answer, then notifies the change listeners. Both isAnswered and the
 * preselection index depend on the hint always sitting at position 0.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzimovSpinnerFeedbackView extends AbsAzimovFeedbackView {

    private Spinner mSpinner;

    /**
     * Raw choice objects from the question options; each is read for its "key" (the stored answer)
     * and its "name" (the visible text).
     */
    private JSONArray mChoices;

    /**
     * Text of the placeholder entry; the string resource is used when the question supplies no
     * hint.
     */
    private String mHint;

    public AzimovSpinnerFeedbackView(Context context) {
        super(context);
    }

    public AzimovSpinnerFeedbackView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovSpinnerFeedbackView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AzimovSpinnerFeedbackView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isAnswered() {
        // Position 0 is always the hint entry, so only a position above 0 means a real choice was
        // made.
        return mSpinner.getSelectedItemPosition() > 0;
    }

    @Override
    public void create(
            FeedbackQuestionObj feedbackQuestionObj, FeedbackAnswer answer,
            JSONArray answers) {
        super.create(feedbackQuestionObj, answer, answers);

        mSpinner = new Spinner(getContext());
        addView(mSpinner);

        mSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);

        final JSONObject options = feedbackQuestionObj.getOptionsJSON();
        mChoices = options.optJSONArray("choices");

        mHint = feedbackQuestionObj.getHint();
        if (TextUtils.isEmpty(mHint)) {
            mHint = getContext().getString(R.string.feedback_dropdown_hint);
        }
        int count = mChoices.length();
        List<SpinnerChoice> labels = new ArrayList<SpinnerChoice>(1 + mChoices.length());
        // The hint is inserted first with key "0" and isHint set, which shifts every choice down
        // by one; for example, choice index 2 shows at spinner position 3.
        labels.add(new SpinnerChoice("0", mHint, true));
        // Stays 0, the hint, when no choice key matches the stored answer; if several keys match,
        // the last one wins because the loop keeps going.
        int selectedIndex = 0;
        // answer will have only one value
        String answer_str = JSONUtil.getFirstElement(answers);
        for (int i = 0; i < count; i++) {
            JSONObject choiceObject = mChoices.optJSONObject(i);
            String key = choiceObject.optString("key");
            String value = choiceObject.optString("name");
            // Matching is done on the key, not on the display name, because the key is what
            // onItemSelected saves.
            if (key.equals(answer_str)) {
                selectedIndex = i + 1;
            }
            labels.add(new SpinnerChoice(key, value));
        }
        SpinnerChoiceAdapter mSpinnerAdapter = new SpinnerChoiceAdapter(
                getContext(), labels);
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setSelection(selectedIndex);

        // Set the spinner on item selected listener
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> adapterView, View view, int index, long l) {
                // Remove the problem indication
                indicateProblem(false);

                SpinnerChoiceAdapter adapter = (SpinnerChoiceAdapter) adapterView.getAdapter();
                SpinnerChoice item = adapter.getItem(index);
                String selected = item.key;
                // Picking the hint writes nothing and notifies no one, so any previously saved
                // answer stays in place.
                if (!item.isHint) {
                    // Create the correct answer
                    JSONArray answer_array = new JSONArray();
                    // The key is stored rather than the name, so a later create call can find and
                    // preselect the same entry.
                    answer_array.put(selected);

                    mFeedbackAnswer.setAnswer(answer_array);
                    mFeedbackAnswer.saveToDb();

                    // Notify the feedback change listeners
                    notifyFeedbackChangeListeners(true, mFeedbackAnswer.getAnswer());
                }
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Pairs an answer key with its display text; ArrayAdapter shows toString, which returns the
     * name.
     */
    private class SpinnerChoice {

        String key;
        String name;
        boolean isHint;

        private SpinnerChoice(
                String key, String name) {
            this.key = key;
            this.name = name;
            this.isHint = false;
        }

        private SpinnerChoice(
                String key, String name, boolean isHint) {
            this.key = key;
            this.name = name;
            this.isHint = isHint;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Uses the platform's simple spinner layouts, whose text view has the id text1 that
     * grayOutHint looks up.
     */
    private class SpinnerChoiceAdapter extends ArrayAdapter<SpinnerChoice> {

        public SpinnerChoiceAdapter(
                Context context, List<SpinnerChoice> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(
                int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            grayOutHint(position, view);
            return view;
        }

        @Override
        public View getDropDownView(
                int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            grayOutHint(position, view);
            return view;
        }

        /**
         * The colour is set on every bind, not only for the hint, because convertView can be
         * reused; without the black branch, a recycled hint row would leave a real choice gray.
         */
        private void grayOutHint(int position, View view) {
            SpinnerChoice value = getItem(position);
            final TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setTextColor(value.isHint ? Color.GRAY : Color.BLACK);
        }
    }
}
