/*
 * Inflates the review summary layout into the given parent and binds its review count, star count,
 * star image and star total views. The RelativeLayout root serves as both the private root and
 * reviewLayout. Each inflate call appends another copy to parent.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class PoiReviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout reviewLayout;

  @NonNull
  public final TextView reviewCountText;

  @NonNull
  public final TextView starCountText;

  @NonNull
  public final ImageView starImage;

  @NonNull
  public final TextView starTotalCountText;

  private PoiReviewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout reviewLayout, @NonNull TextView reviewCountText,
      @NonNull TextView starCountText, @NonNull ImageView starImage,
      @NonNull TextView starTotalCountText) {
    this.rootView = rootView;
    this.reviewLayout = reviewLayout;
    this.reviewCountText = reviewCountText;
    this.starCountText = starCountText;
    this.starImage = starImage;
    this.starTotalCountText = starTotalCountText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiReviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With attachToRoot false, parent only supplies layout parameters; the addView on the next
    // line is what actually attaches the root, at the end of parent.
    View root = inflater.inflate(R.layout.poi_review_layout, parent, false);
    parent.addView(root);
    // Set before every lookup, so the message names a missing child. If reviewStarImage and
    // reviewStarTotalCount were both absent, only reviewStarImage would be reported.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout throws ClassCastException
      // before any child is checked.
      RelativeLayout reviewLayout = (RelativeLayout) root;

      id = R.id.reviewCount;
      TextView reviewCountText = ViewBindings.findChildViewById(root, id);
      if (reviewCountText == null) {
        break missingId;
      }

      id = R.id.reviewStarCount;
      TextView starCountText = ViewBindings.findChildViewById(root, id);
      if (starCountText == null) {
        break missingId;
      }

      id = R.id.reviewStarImage;
      ImageView starImage = ViewBindings.findChildViewById(root, id);
      if (starImage == null) {
        break missingId;
      }

      id = R.id.reviewStarTotalCount;
      TextView starTotalCountText = ViewBindings.findChildViewById(root, id);
      if (starTotalCountText == null) {
        break missingId;
      }

      return new PoiReviewBinding(reviewLayout, reviewLayout, reviewCountText, starCountText,
          starImage, starTotalCountText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
