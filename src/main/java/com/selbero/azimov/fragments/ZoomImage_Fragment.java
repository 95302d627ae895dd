/*
 * Displays an image with a matrix scale type and lets the user pinch to zoom and drag it. One
 * Matrix, owned by the fragment, collects every scale and translation and is pushed to the
 * ImageView after each change. A ScaleGestureDetector handles pinches around the fingers' focus
 * point. The touch listener turns moves into drags from the last known finger position and skips
 * dragging while a pinch is in progress.
 */
package com.selbero.azimov.fragments;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.selbero.azimov.util.ImageUtil;

/**
 * One picture that pinches to zoom and drags (/zoom_image); the picture is the Nav's image URL,
 * else its target URL.
 */
public class ZoomImage_Fragment extends AzimovFragmentImpl {

    /**
     * Changes accumulate: each postScale or postTranslate applies on top of all earlier ones.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * With mLastY, the position of the tracked finger at the previous event, which is the origin
     * of the next drag step.
     */
    private float mLastX;
    private float mLastY;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.MATRIX);
        return image;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView image = (ImageView) view;
        final String url = View_Image_Fragment.imageUrl(getNav());
        if (url != null) {
            ImageUtil.PopulateImageView.with(image, url).run();
        }
        final ScaleGestureDetector scale = new ScaleGestureDetector(requireContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(@NonNull ScaleGestureDetector detector) {
                        // A scale factor of 1.1 with the focus at (100, 100) enlarges the image by
                        // 10% while the point under the fingers stays put.
                        mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        image.setImageMatrix(mMatrix);
                        return true;
                    }
                });
        image.setOnTouchListener((v, event) -> {
            // Every event goes to the detector first so it can update its pinch state before the
            // drag code checks isInProgress.
            scale.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mLastX = event.getX();
                mLastY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // When a finger lifts, tracking moves to the finger that stays: index 1 if index 0
                // lifted, otherwise index 0, so the next move does not jump.
                final int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (!scale.isInProgress()) {
                    // Uses pointer index 0; a move from x 50 to x 70 shifts the image 20 pixels
                    // right.
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    image.setImageMatrix(mMatrix);
                }
                // Updated even during a pinch so that the drag does not jump when the pinch ends.
                mLastX = event.getX();
                mLastY = event.getY();
            }
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        });
    }
}
