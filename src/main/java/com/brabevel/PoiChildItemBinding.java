/*
 * Binds an already inflated child-row view, whose root must be a ConstraintLayout, to typed fields
 * for its image and text views. bind inflates nothing. It receives the view, for example the
 * searchPoiLayout child found by ItemSearchPoiGroupBinding.inflate, and looks up each required
 * child by id in a fixed order. It then either returns a fully populated instance or throws a
 * NullPointerException naming the first id not found.
 */
package com.brabevel;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class PoiChildItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewRightArrow;

  @NonNull
  public final RelativeLayout poiChildExpandIndicator;

  @NonNull
  public final ImageView poiChildExpandIndicatorImageView;

  @NonNull
  public final TextView poiDescriptionTextView;

  @NonNull
  public final TextView poiNameTextView;

  @NonNull
  public final TextView textViewChildExpandStatus;

  private PoiChildItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewRightArrow,
      @NonNull RelativeLayout poiChildExpandIndicator,
      @NonNull ImageView poiChildExpandIndicatorImageView,
      @NonNull TextView poiDescriptionTextView, @NonNull TextView poiNameTextView,
      @NonNull TextView textViewChildExpandStatus) {
    this.rootView = rootView;
    this.imageViewRightArrow = imageViewRightArrow;
    this.poiChildExpandIndicator = poiChildExpandIndicator;
    this.poiChildExpandIndicatorImageView = poiChildExpandIndicatorImageView;
    this.poiDescriptionTextView = poiDescriptionTextView;
    this.poiNameTextView = poiNameTextView;
    this.textViewChildExpandStatus = textViewChildExpandStatus;
  }

  /**
   * Same object as getRoot, returned as ConstraintLayout so no cast is needed by callers.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiChildItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the id just tried; the
    // statements after the block are reached only that way.
    missingId: {
      id = R.id.imageViewRightArrow;
      ImageView imageViewRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRightArrow == null) {
        break missingId;
      }

      id = R.id.poiChildExpandIndicator;
      RelativeLayout poiChildExpandIndicator = ViewBindings.findChildViewById(rootView, id);
      if (poiChildExpandIndicator == null) {
        break missingId;
      }

      id = R.id.poiChildExpandIndicatorImageView;
      ImageView poiChildExpandIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (poiChildExpandIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.poiDescriptionTextView;
      TextView poiDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (poiDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.poiNameTextView;
      TextView poiNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (poiNameTextView == null) {
        break missingId;
      }

      id = R.id.textViewChildExpandStatus;
      TextView textViewChildExpandStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewChildExpandStatus == null) {
        break missingId;
      }

      // The cast is unchecked: a root that is not a ConstraintLayout throws ClassCastException
      // here, even though every child was found.
      return new PoiChildItemBinding((ConstraintLayout) rootView, imageViewRightArrow,
          poiChildExpandIndicator, poiChildExpandIndicatorImageView, poiDescriptionTextView,
          poiNameTextView, textViewChildExpandStatus);
    }
    // Example: if poiNameTextView is absent, id equals R.id.poiNameTextView and the message ends
    // with that resource name, in the form package:id/poiNameTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
