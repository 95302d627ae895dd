/*
 * Inflates brabevel_navigation_header into a parent and resolves eleven child views, one of them
 * the nested direction row wrapped as a MainViewBinding. Unlike the item bindings, it has a single
 * inflate that requires a parent and always attaches to it. bind walks the ids in a fixed order
 * from headerBackground to pulseRing3, descending into MainViewBinding.bind on the way, and throws
 * on the first view it cannot find.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Holds typed references to the views of brabevel_navigation_header, the live-direction header shown while navigating.
 */
public final class NavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed only as View, so any view class in the layout under this id is accepted.
   */
  @NonNull
  public final View headerBackground;

  /**
   * A nested binding, not a view: its fields reach the icon and texts inside the included row.
   */
  @NonNull
  public final MainViewBinding mainView;

  @NonNull
  public final CardView destinationCard;

  @NonNull
  public final ImageView destinationIconView;

  @NonNull
  public final CardView progressCard;

  @NonNull
  public final ImageView progressIconView;

  @NonNull
  public final View progressTrack;

  @NonNull
  public final View progressBar;

  @NonNull
  public final View pulseRing1;

  @NonNull
  public final View pulseRing2;

  @NonNull
  public final View pulseRing3;

  /**
   * Private; bind calls it only after all eleven lookups succeed, so no field is null.
   */
  private NavigationHeaderBinding(@NonNull FrameLayout rootView, @NonNull View headerBackground, @NonNull MainViewBinding mainView, @NonNull CardView destinationCard, @NonNull ImageView destinationIconView, @NonNull CardView progressCard, @NonNull ImageView progressIconView, @NonNull View progressTrack, @NonNull View progressBar, @NonNull View pulseRing1, @NonNull View pulseRing2, @NonNull View pulseRing3) {
    this.rootView = rootView;
    this.headerBackground = headerBackground;
    this.mainView = mainView;
    this.destinationCard = destinationCard;
    this.destinationIconView = destinationIconView;
    this.progressCard = progressCard;
    this.progressIconView = progressIconView;
    this.progressTrack = progressTrack;
    this.progressBar = progressBar;
    this.pulseRing1 = pulseRing1;
    this.pulseRing2 = pulseRing2;
    this.pulseRing3 = pulseRing3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is required here, unlike the item bindings where it may be null.
   */
  @NonNull
  public static NavigationHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Inflated unattached and then added to the parent here; callers must not add it again.
    View root = inflater.inflate(R.layout.brabevel_navigation_header, parent, false);
    parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static NavigationHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each step sets id, looks it up, and breaks to the throw below when the view
    // is absent.
    missingId: {
      // headerBackground is checked first, so it is the one reported when the root has no children
      // at all.
      id = R.id.headerBackground;
      View headerBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (headerBackgroundView == null) {
        break missingId;
      }
      // This cast and those for the other plain View fields cannot fail; only the typed casts can
      // throw ClassCastException.
      View headerBackground = (View) headerBackgroundView;

      id = R.id.mainView;
      View mainViewView = ViewBindings.findChildViewById(rootView, id);
      if (mainViewView == null) {
        break missingId;
      }
      // Delegates to MainViewBinding.bind on the found row; a missing view inside the row throws
      // from there and is not caught here.
      MainViewBinding mainView = MainViewBinding.bind(mainViewView);

      id = R.id.destinationCard;
      View destinationCardView = ViewBindings.findChildViewById(rootView, id);
      if (destinationCardView == null) {
        break missingId;
      }
      // Fails with ClassCastException if the view under this id is not a CardView.
      CardView destinationCard = (CardView) destinationCardView;

      id = R.id.destinationIconView;
      View destinationIconViewView = ViewBindings.findChildViewById(rootView, id);
      if (destinationIconViewView == null) {
        break missingId;
      }
      ImageView destinationIconView = (ImageView) destinationIconViewView;

      id = R.id.progressCard;
      View progressCardView = ViewBindings.findChildViewById(rootView, id);
      if (progressCardView == null) {
        break missingId;
      }
      CardView progressCard = (CardView) progressCardView;

      id = R.id.progressIconView;
      View progressIconViewView = ViewBindings.findChildViewById(rootView, id);
      if (progressIconViewView == null) {
        break missingId;
      }
      ImageView progressIconView = (ImageView) progressIconViewView;

      id = R.id.progressTrack;
      View progressTrackView = ViewBindings.findChildViewById(rootView, id);
      if (progressTrackView == null) {
        break missingId;
      }
      View progressTrack = (View) progressTrackView;

      id = R.id.progressBar;
      View progressBarView = ViewBindings.findChildViewById(rootView, id);
      if (progressBarView == null) {
        break missingId;
      }
      View progressBar = (View) progressBarView;

      // The three pulse rings are looked up one by one, so a layout with fewer than three fails at
      // the first missing ring.
      id = R.id.pulseRing1;
      View pulseRing1View = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing1View == null) {
        break missingId;
      }
      View pulseRing1 = (View) pulseRing1View;

      id = R.id.pulseRing2;
      View pulseRing2View = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing2View == null) {
        break missingId;
      }
      View pulseRing2 = (View) pulseRing2View;

      id = R.id.pulseRing3;
      View pulseRing3View = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing3View == null) {
        break missingId;
      }
      View pulseRing3 = (View) pulseRing3View;

      // The root must be a FrameLayout, matching the type getRoot declares.
      return new NavigationHeaderBinding((FrameLayout) rootView, headerBackground, mainView, destinationCard, destinationIconView, progressCard, progressIconView, progressTrack, progressBar, pulseRing1, pulseRing2, pulseRing3);
    }
    // Turns the id left over from the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
