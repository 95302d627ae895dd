package com.selbero.azimov.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

import java.lang.ref.WeakReference;

/**
 * Shows dialogs on whichever activity is in front: each activity keeps a DialogController and
 * reports its onResume/onPause to it, so code without an activity at hand (requests, syncs) can
 * still show a loading dialog.
 */
public class DialogController {

    private static final String TAG = "DialogController";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private static WeakReference<FragmentActivity> sForeground = new WeakReference<>(null);

    private final FragmentActivity mActivity;

    public DialogController(FragmentActivity activity) {
        mActivity = activity;
    }

    public void onResume() {
        sForeground = new WeakReference<>(mActivity);
    }

    public void onPause() {
        if (sForeground.get() == mActivity) {
            sForeground = new WeakReference<>(null);
        }
    }

    /** A loading dialog with the app's "loading" text, shown on the front activity. */
    public static DialogFragment showLoadingDialog() {
        FragmentActivity activity = sForeground.get();
        String title = activity != null ? activity.getString(R.string.loading) : null;
        return showLoadingDialog(title, 0);
    }

    /**
     * A loading dialog titled title (with the text messageResId, 0 for none), shown on the front
     * activity; the fragment is returned even when no activity is in front to show it.
     */
    public static DialogFragment showLoadingDialog(@Nullable String title, int messageResId) {
        DialogFragment fragment = getLoadingDialogFragment(title, messageResId);
        FragmentActivity activity = sForeground.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                fragment.show(activity.getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return fragment;
    }

    public static DialogFragment getLoadingDialogFragment(@Nullable String title, int messageResId) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, messageResId);
        fragment.setArguments(args);
        return fragment;
    }

    /** A spinner with a title, and a text below it when one is given. */
    public static class LoadingDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Activity activity = requireActivity();
            Bundle args = requireArguments();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(activity));
            int message = args.getInt(ARG_MESSAGE);
            if (message != 0) {
                TextView text = new TextView(activity);
                text.setText(message);
                text.setPadding(padding, 0, 0, 0);
                layout.addView(text);
            }
            return new AlertDialog.Builder(activity)
                    .setTitle(args.getString(ARG_TITLE))
                    .setView(layout)
                    .create();
        }
    }
}
