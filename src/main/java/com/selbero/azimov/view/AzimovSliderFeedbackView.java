package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzimovSliderFeedbackView extends AbsAzimovFeedbackView implements IFeedbackView,
        AzimovLinearLayout.OnSizeChangedListener {

    // Seekbar and counter views
    private SeekBar mSeekBar;
    private TextView mCounterView;

    // Different control variables
    private boolean mUseTickLabels;
    private boolean mUseAnswerKey;

    // Max and min values for the seekbar.
    private double mMaxValue = 0;
    private double mMinValue = 0;

    // The valid resolution allowed by a seekbar for the slider.
    private double mValidResolution = .25;
    // Visual most accurate resolution for the seekbar
    private double mRealResolution = .05;

    private SparseArray<String> mLabels = new SparseArray<String>();

    private SparseArray<String> mAnswers = new SparseArray<String>();

    // Event used for the time range option
    private Event mEvent;

    public AzimovSliderFeedbackView(Context context) {
        super(context);
    }

    public AzimovSliderFeedbackView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovSliderFeedbackView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AzimovSliderFeedbackView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void create(
            FeedbackQuestionObj feedbackQuestionObj, FeedbackAnswer answer,
            JSONArray answers) {
        super.create(feedbackQuestionObj, answer, answers);

        LayoutInflater.from(getContext()).inflate(R.layout.feedback_slider, this);
        mCounterView = (TextView) findViewById(R.id.tv_feedback_slider_counter);
        mSeekBar = (SeekBar) findViewById(R.id.sb_feedback_slider);

        final JSONObject options = feedbackQuestionObj.getOptionsJSON();

        // Check minimal value
        int minValue = options.optInt("min");
        if (minValue > 0) {
            mMinValue = minValue;
        }

        // Check maximal value
        int maxValue = options.optInt("max");
        if (maxValue > 0) {
            mMaxValue = maxValue;
        }

        // Check value range
        int timeRange = options.optInt("time_range");
        if (timeRange == 1 && mEvent != null) {
            long durationMs = mEvent.timeDurationMs();
            int durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationMs);
            // The maximum is at least mValidResolution / mRealResolution (5 with the defaults).
            // Beyond that it is whole hours times 4 quarter steps, because the integer divisions
            // truncate: 150 minutes / 15 = 10, times 5 = 50. mEvent is only checked here, so
            // setEvent must be called before create for this to apply.
            double maxDuration = Math.max(mValidResolution * 1. / mRealResolution, durationMinutes
                    / (int) (60 * mValidResolution)
                    * (int) (mValidResolution / mRealResolution));
            mMaxValue = (int) maxDuration;
            mMinValue = 0;
        }

        // load choices
        JSONArray choices = options.optJSONArray("choices");
        // If there are any choices, we need to check them.
        if (choices != null) {
            for (int i = 0; i < choices.length(); i++) {
                JSONObject label = choices.optJSONObject(i);
                String labelName = label.optString("name");
                String answerKey = label.optString("key");
                // Choices are keyed from mMinValue, so the key of each label is the slider value
                // it belongs to, not its index in the array.
                if (!TextUtils.isEmpty(labelName)) {
                    mLabels.put(i + (int) mMinValue, labelName);
                }
                if (!TextUtils.isEmpty(answerKey)) {
                    mAnswers.put(i + (int) mMinValue, answerKey);
                }
            }

            // If all labels contain something, we use tick labels
            if (mLabels.size() > 0 && mLabels.size() == choices.length()) {
                mUseTickLabels = true;
                mRealResolution = 1;
                mValidResolution = 1;
            }

            // If all keys contain something, we use answer key
            if (mAnswers.size() > 0 && mAnswers.size() == choices.length()) {
                mUseAnswerKey = true;
            }
        }

        // If valid Resolution is specified, we use it as a step value.
        if (!Double.isNaN(options.optDouble("resolution"))) {
            // This runs after the tick-label branch, so an explicit "resolution" overrides the
            // step of 1 that tick mode sets.
            mValidResolution = options.optDouble("resolution");
        }

        // Set seekbar seeker text to a min value or whatever is appropriate
        setSeekBarCounterText(mCounterView, mMinValue);

        // Progress runs from 0 to max minus min, so progress 0 stands for mMinValue. Without
        // time_range and with no positive "min" or "max", the max is 0 and the bar cannot move.
        mSeekBar.setMax((int) ((mMaxValue - mMinValue)));

        String answer_str = JSONUtil.getFirstElement(answers);

        if (!TextUtils.isEmpty(answer_str)) {
            // A stored answer key is turned back into its slider position before the value is
            // parsed.
            if (mUseAnswerKey) {
                for (int i = 0; i < mAnswers.size(); i++) {
                    if (answer_str.equals(mAnswers.valueAt(i))) {
                        answer_str = Integer.toString(mAnswers.keyAt(i));
                        break;
                    }
                }
            }

            setSeekBarValue(mSeekBar, mCounterView, answer_str, mRealResolution);
        } else {
            // Initialize the answer
            answer_str = Double.toString(getValidValue(0));
            if (mUseAnswerKey) {
                answer_str = mAnswers.get((int) getValidValue(0));
            }

            JSONArray answer_array = new JSONArray();
            answer_array.put(answer_str);
            answer.setAnswer(answer_array);
            // Save the answer
            answer.saveToDb();
        }

        AzimovLinearLayout linearLayout = (AzimovLinearLayout) findViewById(R.id.feedback_slider_layout);
        linearLayout.setOnSizeChangedListener(this);

        // Listen to seekbar changes
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(
                    SeekBar seekBar, int progress, boolean fromUser) {
                updateProgress(progress);
            }

            private void updateProgress(int progress) {
                double curValue = mMinValue;
                if (mUseTickLabels) {
                    curValue = getValidValue(progress);
                } else {
                    // BigDecimal keeps values such as 3 × 0.05 from showing float noise before
                    // they are formatted.
                    BigDecimal progressImitation = BigDecimal.valueOf(mRealResolution);
                    curValue = BigDecimal.valueOf(progress).multiply(progressImitation)
                            .doubleValue() + mMinValue;
                }

                setSeekBarCounterText(mCounterView, curValue);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing here
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Remove the problem indication
                indicateProblem(false);

                int progress = seekBar.getProgress();

                // Get the valid value
                double validValue = getValidValue(progress);
                String answerString = String.valueOf(validValue);

                // This snaps the thumb to the rounded valid value, so the bar never rests between
                // valid steps.
                setSeekBarValue(seekBar, mCounterView, answerString, mRealResolution);
                if (mUseAnswerKey) {
                    // A value with no matching key yields null, and that null is stored as the
                    // answer.
                    answerString = mAnswers.get((int) validValue);
                }

                // Create the correct answer
                JSONArray answer_array = new JSONArray();
                answer_array.put(answerString);

                mFeedbackAnswer.setAnswer(answer_array);
                mFeedbackAnswer.saveToDb();

                // Notify the feedback change listeners
                notifyFeedbackChangeListeners(true, mFeedbackAnswer.getAnswer());
            }
        });

    }

    /**
     * Set the event, needed for some of the operations.
     * 
     * @param event
     */
    public void setEvent(Event event) {
        mEvent = event;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnswered() {
        // getProgress never returns a negative value, so once create has run this is always true.
        return mSeekBar.getProgress() > -1;
    }

    /**
     * Set the seekbar
     * 
     * @param seekbar to set
     * @param textView to set the text
     * @param value to set looks like that
     * @param step step
     */
    private void setSeekBarValue(
            SeekBar seekbar, TextView textView, String value, double step) {

        // We try to parse the double value
        Double doubleValue = MathUtil.parseDouble(value, null);

        if (doubleValue != null) {

            // Set the value for the counter
            setSeekBarCounterText(textView, doubleValue);

            // Get the value for the seekbar
            double finalValue = doubleValue;
            // Check for maximum and minimum
            if (finalValue > mMaxValue) {
                finalValue = mMaxValue;
            } else if (finalValue < mMinValue) {
                finalValue = mMinValue;
            }

            // Set the seekbar
            seekbar.setProgress((int) ((finalValue - mMinValue) / step));
        }
    }

    /**
     * Set the seekbar counter text.
     * 
     * @param textView the text view to set the value.
     * @param value the value to display
     */
    private void setSeekBarCounterText(TextView textView, double value) {

        String textValue = null;
        if (mUseTickLabels) {
            // Tick labels are keyed by whole values. A value with no label leaves the current text
            // unchanged, because empty text is skipped below.
            textValue = mLabels.get((int) value);
        } else {
            textValue = String.format("%.2f", value);
        }

        if (!TextUtils.isEmpty(textValue)) {
            textView.setText(textValue);
        }

    }

    /**
     * Get the correct value.
     * 
     * @param progress the progress to translate to a value
     * @return a double valued valid value for this slider.
     */
    private double getValidValue(int progress) {
        // Progress is scaled by mRealResolution and then offset by mMinValue. With min 0 and the
        // defaults .05 and .25, progress 7 gives 0.35, which is between the valid values 0.25 and
        // 0.5.
        double checkFor = progress * mRealResolution + mMinValue;
        double currentValue = mMinValue;
        // This walks up from mMinValue in mValidResolution steps to the first valid value at or
        // above checkFor. A resolution of zero or less from "resolution" would loop forever here.
        while (currentValue < checkFor) {
            currentValue += mValidResolution;
        }

        // We can get over a maximum here
        if (currentValue > mSeekBar.getMax() * mRealResolution + mMinValue) {
            return currentValue - mValidResolution;
        }

        // Get difference between progress value and last valid value
        double minValue = Math.max(mMinValue, currentValue - mValidResolution);
        double minDiff = checkFor - minValue;

        // Get difference between progress value and first valid value plus
        // resolution
        double maxDiff = currentValue - checkFor;

        // Return the closer of the two valid values
        return (minDiff >= maxDiff) ? currentValue : minValue;
    }

    @Override
    public void onSizeChanged() {
        final RelativeLayout seekBarNotchesLayout = (RelativeLayout) findViewById(R.id.feedback_slider_notches);
        final RelativeLayout seekBarNotchesTextLayout = (RelativeLayout) findViewById(R.id.feedback_slider_notches_text);
        // Check if the views are already placed
        if (seekBarNotchesLayout.getChildCount() == 0) {
            // Post a runnable to get the width of the slider.
            seekBarNotchesLayout.post(new Runnable() {

                @Override
                public void run() {
                    int thumbWidth = Reflect.getSeekBarThumbSize(getContext(), mSeekBar);

                    // Set some padding first to center the first and last Notches on the bar
                    int padding = thumbWidth / 2;
                    seekBarNotchesLayout.setPadding(padding, 0, padding, 0);

                    int seekBarWidth = mSeekBar.getMeasuredWidth() - thumbWidth;
                    int stepCount = mSeekBar.getMax();

                    // Check how far the steps are split
                    double stepLength = (double) seekBarWidth / stepCount;
                    double labelStep = mValidResolution / mRealResolution;

                    // Get the color for the marks
                    Integer labelTextColor = Theme.GetColor.with(getContext())
                            .res(R.color.row_title_textColor).getColor();

                    int lastRightRounded = -1;

                    // For each point, add a view to represent it
                    for (int i = 0; i <= stepCount; i++) {
                        View mark = new View(getContext());
                        if (labelTextColor != null) {
                            mark.setBackgroundColor(labelTextColor);
                        }

                        int notchHeight = 1;
                        // Check if it is the first or last one
                        int leftMargin = 0;
                        if (i == 0) {
                            leftMargin = padding;
                        } else if (i == stepCount) {
                            // The last notch is pulled back by half a thumb, so that it lines up
                            // under the thumb centre at full progress.
                            leftMargin = -thumbWidth / 2;
                        }

                        // Only every labelStep-th position, which is each valid value, gets a
                        // taller notch and a text label.
                        if (i % labelStep == 0) {
                            notchHeight = Util.dpToPixel(5);
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, notchHeight);
                        layoutParams.setMargins(leftMargin + (int) (i * stepLength), 0, 0, 0);

                        seekBarNotchesLayout.addView(mark, layoutParams);
                    }

                    // For each Tick label, add a view to represent it
                    for (int i = 0; i <= stepCount; i++) {

                        if (i % labelStep == 0) {

                            TextView label = new AzimovTextView(getContext());
                            if (labelTextColor != null) {
                                label.setTextColor(labelTextColor);
                            }
                            label.setTextSize(Theme.getDimensionSp(
                                    "feedback_slider_notches_text_size",
                                    R.dimen.feedback_slider_notches_text_size));

                            String labelString = null;

                            if (mUseTickLabels) {
                                double labelValue = getValidValue(i);
                                labelString = mLabels.get((int) labelValue);
                            } else {
                                labelString = String.valueOf(i * mRealResolution + mMinValue);
                            }

                            if (labelString != null) {
                                // Set the text
                                label.setText(labelString);

                                // Get the length of the text
                                Paint paint = label.getPaint();
                                float textLength = paint.measureText(labelString);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                int leftMargin = 0;

                                if (i == stepCount) {
                                    // Align to the right if last label
                                    leftMargin = (int) (padding + i * stepLength - textLength);
                                } else if (i > 0) {
                                    leftMargin = (int) (padding + i * stepLength - textLength / 2);
                                }

                                // Check if there is distance between the last one.
                                if (leftMargin > lastRightRounded) {
                                    layoutParams.setMargins(leftMargin, 0, 0, 0);

                                    seekBarNotchesTextLayout.addView(label, layoutParams);

                                    // Get new right edge
                                    lastRightRounded = (int) (leftMargin + textLength);
                                }
                            }

                        }

                    }
                }
            });
        }
    }

}
