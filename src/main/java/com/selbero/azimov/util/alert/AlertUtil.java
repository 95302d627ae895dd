/*
 * Hands out builders for two kinds of message. One is a toast built on Controller's context, which
 * needs no activity; the other is a snackbar attached to a given view. Callers set the text, the
 * duration and, for the snackbar, an action, then call show. Each show creates and displays a new
 * toast or snackbar from the builder's current fields. The actionable variants return null when
 * given no activity or view, so callers must check before chaining.
 */
package com.selbero.azimov.util.alert;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;

/**
 * Messages to the user: a popup (toast) that needs no screen, or an actionable alert (snackbar)
 * on a screen.
 */
public final class AlertUtil {

    private AlertUtil() {
    }

    public static IAlertBuilder getPopupAlert() {
        return new ToastBuilder();
    }

    /** An alert on the activity's content, null when the activity has none. */
    @Nullable
    public static IActionableAlertBuilder getActionableAlert(@Nullable Activity activity) {
        if (activity == null) return null;
        // A null result of findViewById flows into the View overload, which then returns null as
        // well.
        return getActionableAlert(activity.findViewById(android.R.id.content));
    }

    /** An alert shown over the screen that holds view, null without a view. */
    @Nullable
    public static IActionableAlertBuilder getActionableAlert(@Nullable View view) {
        return view == null ? null : new SnackbarBuilder(view);
    }

    private static final class ToastBuilder implements IAlertBuilder {
        private CharSequence mText = "";
        private Duration mDuration = Duration.SHORT;

        @Override
        public IAlertBuilder text(@StringRes int text) {
            // Resolved at once with getText, which keeps any styling of the resource, rather than
            // when show runs.
            mText = Controller.getContext().getText(text);
            return this;
        }

        @Override
        public IAlertBuilder text(CharSequence text) {
            mText = text;
            return this;
        }

        @Override
        public IAlertBuilder duration(Duration duration) {
            mDuration = duration;
            return this;
        }

        @Override
        public void show() {
            // Any Duration other than LONG, including null, maps to the short toast length.
            Toast.makeText(Controller.getContext(), mText,
                    mDuration == Duration.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    private static final class SnackbarBuilder implements IActionableAlertBuilder {
        private final View mView;
        private CharSequence mText = "";
        private Duration mDuration = Duration.SHORT;
        /**
         * Stays zero until setAction is called, and is read only when a listener is set.
         */
        private int mActionLabel;
        private View.OnClickListener mActionListener;

        SnackbarBuilder(View view) {
            mView = view;
        }

        @Override
        public IActionableAlertBuilder text(@StringRes int text) {
            // Resolved through the target view's context, so the text follows that screen's
            // resources.
            mText = mView.getContext().getText(text);
            return this;
        }

        @Override
        public IActionableAlertBuilder text(CharSequence text) {
            mText = text;
            return this;
        }

        @Override
        public IActionableAlertBuilder duration(Duration duration) {
            mDuration = duration;
            return this;
        }

        @Override
        public IActionableAlertBuilder setAction(@StringRes int label, View.OnClickListener listener) {
            mActionLabel = label;
            mActionListener = listener;
            return this;
        }

        @Override
        public void show() {
            Snackbar snackbar = Snackbar.make(mView, mText,
                    mDuration == Duration.LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
            // The action is added only with a non-null listener, so setAction with a null listener
            // shows no button.
            if (mActionListener != null) snackbar.setAction(mActionLabel, mActionListener);
            snackbar.show();
        }
    }
}
