package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Binding for the merge layout navigation_header; the header view is the root.
 */
public final class NavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView destinationCard;

  @NonNull
  public final ImageView destinationIconView;

  @NonNull
  public final View headerBackground;

  @NonNull
  public final View progressBar;

  @NonNull
  public final CardView progressCard;

  @NonNull
  public final ImageView progressIconView;

  @NonNull
  public final View progressTrack;

  @NonNull
  public final View pulseRing1;

  @NonNull
  public final View pulseRing2;

  @NonNull
  public final View pulseRing3;

  @NonNull
  public final MainViewBinding mainView;

  private NavigationHeaderBinding(@NonNull View rootView, @NonNull CardView destinationCard, @NonNull ImageView destinationIconView, @NonNull View headerBackground, @NonNull View progressBar, @NonNull CardView progressCard, @NonNull ImageView progressIconView, @NonNull View progressTrack, @NonNull View pulseRing1, @NonNull View pulseRing2, @NonNull View pulseRing3, @NonNull MainViewBinding mainView) {
    this.rootView = rootView;
    this.destinationCard = destinationCard;
    this.destinationIconView = destinationIconView;
    this.headerBackground = headerBackground;
    this.progressBar = progressBar;
    this.progressCard = progressCard;
    this.progressIconView = progressIconView;
    this.progressTrack = progressTrack;
    this.pulseRing1 = pulseRing1;
    this.pulseRing2 = pulseRing2;
    this.pulseRing3 = pulseRing3;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationHeaderBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is a merge: its children are attached to parent, which serves as the root.
    inflater.inflate(R.layout.navigation_header, parent);
    return bind(parent);
  }

  @NonNull
  public static NavigationHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.destinationCard;
      CardView destinationCard = ViewBindings.findChildViewById(rootView, id);
      if (destinationCard == null) {
        break missingId;
      }

      id = R.id.destinationIconView;
      ImageView destinationIconView = ViewBindings.findChildViewById(rootView, id);
      if (destinationIconView == null) {
        break missingId;
      }

      id = R.id.headerBackground;
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.navigationProgressBar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressCard;
      CardView progressCard = ViewBindings.findChildViewById(rootView, id);
      if (progressCard == null) {
        break missingId;
      }

      id = R.id.progressIconView;
      ImageView progressIconView = ViewBindings.findChildViewById(rootView, id);
      if (progressIconView == null) {
        break missingId;
      }

      id = R.id.progressTrack;
      View progressTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressTrack == null) {
        break missingId;
      }

      id = R.id.pulseRing1;
      View pulseRing1 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing1 == null) {
        break missingId;
      }

      id = R.id.pulseRing2;
      View pulseRing2 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing2 == null) {
        break missingId;
      }

      id = R.id.pulseRing3;
      View pulseRing3 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing3 == null) {
        break missingId;
      }

      id = R.id.mainView;
      View mainViewView = ViewBindings.findChildViewById(rootView, id);
      if (mainViewView == null) {
        break missingId;
      }
      MainViewBinding mainView = MainViewBinding.bind(mainViewView);

      return new NavigationHeaderBinding(rootView, destinationCard, destinationIconView, headerBackground, progressBar, progressCard, progressIconView, progressTrack, pulseRing1, pulseRing2, pulseRing3, mainView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
