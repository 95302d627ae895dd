/*
 * Wraps an already-inflated error-and-image layout whose root is a FrameLayout, giving typed final
 * references to its six required child views. Instances come only from bind, which looks up each
 * child by id in a fixed order and stops at the first one missing. The private constructor just
 * stores what bind found, and both getters return the same root.
 */
package com.brabevel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.brabevel.core.util.ZoomImageView;

public final class ErrorImageBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageView errorImage;

  public final ZoomImageView image;

  public final TextView messageDescription;

  public final TextView messageTitle;

  public final LinearLayout messageViewParent;

  public final PTRLoader ptrLoader;

  private ErrorImageBinding(FrameLayout rootView, ImageView errorImage,
      ZoomImageView image, TextView messageDescription,
      TextView messageTitle, LinearLayout messageViewParent,
      PTRLoader ptrLoader) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.image = image;
    this.messageDescription = messageDescription;
    this.messageTitle = messageTitle;
    this.messageViewParent = messageViewParent;
    this.ptrLoader = ptrLoader;
  }

  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Each lookup first stores its id in id, so when a break leaves the missingId block, id still
   * holds the id that failed. For example, if message_title is absent, message_view_parent and
   * ptrLoader are never tried and the exception names message_title.
   */
  public static ErrorImageBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.error_image;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.image;
      ZoomImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message_description;
      TextView messageDescription = ViewBindings.findChildViewById(rootView, id);
      if (messageDescription == null) {
        break missingId;
      }

      id = R.id.message_title;
      TextView messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.message_view_parent;
      LinearLayout messageViewParent = ViewBindings.findChildViewById(rootView, id);
      if (messageViewParent == null) {
        break missingId;
      }

      id = R.id.ptrLoader;
      PTRLoader ptrLoader = ViewBindings.findChildViewById(rootView, id);
      if (ptrLoader == null) {
        break missingId;
      }

      // The cast assumes the bound root is a FrameLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ErrorImageBinding((FrameLayout) rootView, errorImage, image, messageDescription,
          messageTitle, messageViewParent, ptrLoader);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
