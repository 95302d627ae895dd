package com.selbero.azimov.view.emptyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.services.AttendeeApi;

/**
 * What a list shows when it has no rows: a picture, a title, a subtitle and, where a login would
 * fill it, a login button. State 0 shows it, -1 hides its content.
 */
public class EmptyView extends LinearLayout {

    private final ImageView mPicture;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final Button mLogin;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mPicture = new ImageView(context);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mLogin = new Button(context);
        mLogin.setVisibility(GONE);
        addView(mPicture);
        addView(mTitle);
        addView(mSubtitle);
        addView(mLogin);
    }

    public void setState(int state) {
        int visibility = state < 0 ? INVISIBLE : VISIBLE;
        mPicture.setVisibility(mPicture.getDrawable() == null ? GONE : visibility);
        mTitle.setVisibility(visibility);
        mSubtitle.setVisibility(visibility);
    }

    public static class Builder {
        private final EmptyView mView;

        private Builder(EmptyView view) {
            mView = view;
        }

        public static Builder with(EmptyView view) {
            return new Builder(view);
        }

        public Builder title(String title) {
            mView.mTitle.setText(title);
            return this;
        }

        public Builder subtitle(String subtitle) {
            mView.mSubtitle.setText(subtitle);
            return this;
        }

        public Builder picture(Drawable picture) {
            mView.mPicture.setImageDrawable(picture);
            return this;
        }

        public Builder loginEnabled(Activity activity, String text, AttendeeApi.OnAttendeeActivatedListener listener) {
            mView.mLogin.setText(text);
            mView.mLogin.setVisibility(View.VISIBLE);
            mView.mLogin.setOnClickListener(v -> AttendeeApi.getInstance().login((FragmentActivity) activity, listener));
            return this;
        }

        public Builder state(int state) {
            mView.setState(state);
            return this;
        }

        public EmptyView build() {
            return mView;
        }
    }
}
