/*
 * Wraps an already inflated layout whose root is a FrameLayout and exposes its single required
 * ImageView. bind looks up the image child and either returns the binding or throws a
 * NullPointerException naming the missing id. getRoot and getRootLayout return the same frame.
 */
package com.brabevel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class ImageOnlyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final ImageView image;

    private ImageOnlyBinding(
            @NonNull FrameLayout rootLayout,
            @NonNull ImageView imageView
    ) {
        this.rootLayout = rootLayout;
        this.image = imageView;
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageOnlyBinding bind(@NonNull View view) {
        int i = R.id.image;
        ImageView imageView = ViewBindings.findChildViewById(view, i);

        if (imageView != null) {
            // The cast throws ClassCastException if the passed view is not a FrameLayout.
            return new ImageOnlyBinding(
                    (FrameLayout) view,
                    imageView
            );
        }

        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
