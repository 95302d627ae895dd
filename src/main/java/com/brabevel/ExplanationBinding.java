/*
 * Wraps an already-inflated explanation layout: bind finds its description, image and title
 * children by resource ID and keeps them, with the root, in final fields. A missing child stops
 * bind with a NullPointerException that names the absent ID. PtrOnboardingBinding calls bind once
 * for each of its three included explanation blocks.
 */
package com.brabevel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class ExplanationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView explanationImage;

  @NonNull
  public final TextView titleText;

  private ExplanationBinding(@NonNull ImageView explanationImage, @NonNull TextView descriptionText,
      @NonNull TextView titleText, @NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.explanationImage = explanationImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ExplanationBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break the error message names the first child
    // that was missing.
    int id;
    missingId: {
      id = R.id.explanation_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.explanation_image;
      ImageView explanationImage = ViewBindings.findChildViewById(rootView, id);
      if (explanationImage == null) {
        break missingId;
      }

      // The root is cast rather than searched, because findChildViewById only scans descendants; a
      // root that is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.explanation_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ExplanationBinding(explanationImage, descriptionText, titleText, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
