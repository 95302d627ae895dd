package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A row of the settings screen: title and subtitle with an on/off switch, or with an action
 * button instead. A tap on the row is a tap on the switch (pressed while it flips, as the
 * screen's listeners take only the user's changes).
 */
public class SettingsItemView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mSubtitle;
    public final SwitchCompat mSwitch;
    private final Button mAction;
    private CharSequence mContentDescriptionPrefix;
    private boolean mSwitchChanged;

    public SettingsItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTitle = new AzimovTextView(context);
        mSubtitle = new AzimovTextView(context);
        texts.addView(mTitle);
        texts.addView(mSubtitle);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new SwitchCompat(context);
        addView(mSwitch);
        mAction = new AzimovButton(context);
        mAction.setVisibility(GONE);
        addView(mAction);
        mSwitch.setOnCheckedChangeListener((button, checked) -> mSwitchChanged = true);
        super.setOnClickListener(v -> pressSwitch());
    }

    private void pressSwitch() {
        mSwitch.setPressed(true);
        mSwitch.toggle();
        mSwitch.setPressed(false);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        updateContentDescription();
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
        mSwitchChanged = false;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /** Whether the user flipped the switch since it was last set. */
    public boolean getSwitchChanged() {
        return mSwitchChanged;
    }

    public void setContentDescriptionPrefix(CharSequence prefix) {
        mContentDescriptionPrefix = prefix;
        updateContentDescription();
    }

    private void updateContentDescription() {
        setContentDescription(mContentDescriptionPrefix != null ? mContentDescriptionPrefix : mTitle.getText());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener((button, checked) -> {
            mSwitchChanged = true;
            if (listener != null) {
                listener.onCheckedChanged(button, checked);
            }
        });
    }

    /** The switch's taps go to the listener too, with this row as the view. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(v -> {
            pressSwitch();
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
        mTitle.setEnabled(enabled);
        mSubtitle.setEnabled(enabled);
    }

    /** Shows a button with the text instead of the switch. */
    public void setAction(CharSequence text, View.OnClickListener listener) {
        mSwitch.setVisibility(GONE);
        mAction.setVisibility(VISIBLE);
        mAction.setText(text);
        mAction.setOnClickListener(listener);
    }
}
