/*
 * Builds a full-screen dialog in code, with no layout file: a centre-cropped picture fills a
 * FrameLayout and a skip button sits at its top end. The picture is looked up by name as a
 * drawable resource. Tapping skip notifies the host activity, if it implements OnSkipListener, and
 * then dismisses.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.INFO;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;

/**
 * The start-up interstitial picture (the drawable named by INFO.interstitialPictureLocal), full screen with a skip button; the host activity is told of a skip.
 */
public class InterstitialDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity to learn of a skip; skip() tests for it with instanceof, so
     * a host without it is simply not told.
     */
    public interface OnSkipListener {
        void onSkip();
    }

    public interface OnInterstitialClickListener {
        void onInterstitialClick(String navigation);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        // The fullscreen no-title theme makes the dialog cover the whole screen, status bar
        // included.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout root = new FrameLayout(context);

        final ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final int res = Reflect.getResourceId("drawable", INFO.interstitialPictureLocal());
        // Only a positive id is set; otherwise the image view stays empty while the skip button
        // still works.
        if (res > 0) {
            picture.setImageResource(res);
        }
        root.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Button skip = new Button(context);
        skip.setText(R.string.skip);
        skip.setOnClickListener(v -> skip());
        // Added after the picture, so the FrameLayout draws it on top; Gravity.END keeps it at the
        // trailing corner in right-to-left layouts too.
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(root);
        return dialog;
    }

    void skip() {
        if (getActivity() instanceof OnSkipListener) {
            ((OnSkipListener) getActivity()).onSkip();
        }
        // Allowing state loss means a skip after the host saved its state does not throw, as
        // dismiss() would.
        dismissAllowingStateLoss();
    }
}
