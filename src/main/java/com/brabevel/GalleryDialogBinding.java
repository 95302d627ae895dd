/*
 * Inflates the gallery dialog layout, whose root is a ConstraintLayout, and resolves its five
 * required children: a blurred background, large and small RecyclerView carousels, a close button
 * and a dots container. inflate passes no parent, then looks up each id in a fixed order and
 * throws a NullPointerException naming the first one missing. Otherwise it hands the found views
 * to the private constructor.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.util.BlurImageView;

public final class GalleryDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BlurImageView background;

  public final RecyclerView carouselLarge;

  public final RecyclerView carouselSmall;

  public final ImageView closeButton;

  public final ConstraintLayout dotsContainer;

  private GalleryDialogBinding(ConstraintLayout rootView,
      BlurImageView background, RecyclerView carouselLarge,
      RecyclerView carouselSmall, ImageView closeButton,
      ConstraintLayout dotsContainer) {
    this.rootView = rootView;
    this.background = background;
    this.carouselLarge = carouselLarge;
    this.carouselSmall = carouselSmall;
    this.closeButton = closeButton;
    this.dotsContainer = dotsContainer;
  }

  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static GalleryDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout parameters, so layout_ attributes
    // on the root element are ignored until the view is added to a container.
    View rootView = inflater.inflate(R.layout.gallery_dialog, null, false);
    int id;
    missingId: {
      id = R.id.background;
      BlurImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.carousel_large;
      RecyclerView carouselLarge = ViewBindings.findChildViewById(rootView, id);
      if (carouselLarge == null) {
        break missingId;
      }

      id = R.id.carousel_small;
      RecyclerView carouselSmall = ViewBindings.findChildViewById(rootView, id);
      if (carouselSmall == null) {
        break missingId;
      }

      // The closeButton field is resolved from the id close_btn.
      id = R.id.close_btn;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dots_container;
      ConstraintLayout dotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotsContainer == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout. carouselLarge and
      // carouselSmall share a type, so swapping them here would still compile.
      return new GalleryDialogBinding((ConstraintLayout) rootView, background, carouselLarge,
          carouselSmall, closeButton, dotsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
