package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.services.AttendeeApi;

/**
 * What a list shows instead of rows: a picture, a title and a subtitle, and optionally a login
 * button. State 1 shows a progress wheel (loading), 0 the message (empty), -1 nothing yet. A state
 * given content through the Builder (`state(n)` before the content) shows that content instead.
 */
public class EmptyView extends LinearLayout {

    private final ImageView mPicture;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final Button mLogin;
    private final ProgressBar mProgress;
    private final SparseArray<Content> mContents = new SparseArray<>();
    /** What a state without content of its own shows. */
    private final Content mDefault = new Content();

    /** What a state configured through the Builder shows. */
    private static final class Content {
        CharSequence title;
        CharSequence subtitle;
        Drawable picture;
        CharSequence buttonText;
        OnClickListener buttonListener;
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mPicture = new ImageView(context);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mLogin = new Button(context);
        addView(mProgress);
        addView(mPicture);
        addView(mTitle);
        addView(mSubtitle);
        addView(mLogin);
        mPicture.setId(com.selbero.azimov.R.id.empty_picture);
        mTitle.setId(com.selbero.azimov.R.id.empty_title);
        mSubtitle.setId(com.selbero.azimov.R.id.empty_subtitle);
        mLogin.setId(com.selbero.azimov.R.id.btn_utility);
        mLogin.setVisibility(GONE);
        setState(-1);
    }

    public void setState(int state) {
        final Content content = mContents.get(state);
        // While no state has content, what a caller set on the views themselves stays.
        if (content != null || mContents.size() > 0) {
            final Content shown = content != null ? content : mDefault;
            mTitle.setText(shown.title);
            mSubtitle.setText(shown.subtitle);
            mPicture.setImageDrawable(shown.picture);
            mLogin.setText(shown.buttonText);
            mLogin.setOnClickListener(shown.buttonListener);
            mLogin.setVisibility(shown.buttonListener != null ? VISIBLE : GONE);
        }
        mProgress.setVisibility(state == 1 ? VISIBLE : GONE);
        final int message = state == 0 || content != null ? VISIBLE : GONE;
        mPicture.setVisibility(message == VISIBLE && mPicture.getDrawable() != null ? VISIBLE : GONE);
        mTitle.setVisibility(message);
        mSubtitle.setVisibility(message);
    }

    /** The view of a state: for 0 (the message) this view, whose picture, title, subtitle and button have their ids. */
    public View getStateView(int state) {
        return this;
    }

    /** Sets what an EmptyView shows. */
    public static final class Builder {

        private final EmptyView mView;
        /** The state chosen with {@link #state(int)}, null before. */
        private Integer mState;

        private Builder(EmptyView view) {
            mView = view;
        }

        public static Builder with(EmptyView view) {
            return new Builder(view);
        }

        public Builder title(CharSequence title) {
            mView.mTitle.setText(title);
            if (content() != null) content().title = title;
            return this;
        }

        public Builder subtitle(CharSequence subtitle) {
            mView.mSubtitle.setText(subtitle);
            if (content() != null) content().subtitle = subtitle;
            return this;
        }

        public Builder picture(Drawable picture) {
            mView.mPicture.setImageDrawable(picture);
            if (content() != null) content().picture = picture;
            return this;
        }

        public Builder loginEnabled(FragmentActivity activity, CharSequence text, AttendeeApi.OnAttendeeActivatedListener listener) {
            mView.mLogin.setText(text);
            mView.mLogin.setVisibility(VISIBLE);
            mView.mLogin.setOnClickListener(v -> AttendeeApi.getInstance().login(activity, listener));
            if (content() != null) {
                content().buttonText = text;
                content().buttonListener = v -> AttendeeApi.getInstance().login(activity, listener);
            }
            return this;
        }

        /** A button with the text, calling the listener. */
        public Builder withButton(OnClickListener listener, CharSequence text) {
            mView.mLogin.setText(text);
            mView.mLogin.setVisibility(VISIBLE);
            mView.mLogin.setOnClickListener(listener);
            if (content() != null) {
                content().buttonText = text;
                content().buttonListener = listener;
            }
            return this;
        }

        public Builder state(int state) {
            mState = state;
            mView.setState(state);
            return this;
        }

        /** The content of the chosen state, made on its first use; the default content while no state is chosen. */
        private Content content() {
            if (mState == null) return mView.mDefault;
            Content content = mView.mContents.get(mState);
            if (content == null) {
                content = new Content();
                mView.mContents.put(mState, content);
            }
            return content;
        }

        public EmptyView build() {
            return mView;
        }
    }
}
