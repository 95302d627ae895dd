package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Binding for the merge layout route_summary_view; the summary view is the root.
 */
public final class RouteSummaryViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final View handle;

  @NonNull
  public final LinearLayout sheetLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView sourceLabel;

  @NonNull
  public final TextView sourceValue;

  @NonNull
  public final TextView destinationText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView travelInfoText;

  @NonNull
  public final TextView directionsLabel;

  @NonNull
  public final RecyclerView stepsList;

  @NonNull
  public final CardView navigateCard;

  @NonNull
  public final TextView navigateText;

  @NonNull
  public final ImageView dismissButton;

  private RouteSummaryViewBinding(@NonNull View rootView, @NonNull ConstraintLayout bottomContainer, @NonNull View handle, @NonNull LinearLayout sheetLayout, @NonNull LinearLayout contentLayout, @NonNull TextView sourceLabel, @NonNull TextView sourceValue, @NonNull TextView destinationText, @NonNull TextView locationText, @NonNull TextView travelInfoText, @NonNull TextView directionsLabel, @NonNull RecyclerView stepsList, @NonNull CardView navigateCard, @NonNull TextView navigateText, @NonNull ImageView dismissButton) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.handle = handle;
    this.sheetLayout = sheetLayout;
    this.contentLayout = contentLayout;
    this.sourceLabel = sourceLabel;
    this.sourceValue = sourceValue;
    this.destinationText = destinationText;
    this.locationText = locationText;
    this.travelInfoText = travelInfoText;
    this.directionsLabel = directionsLabel;
    this.stepsList = stepsList;
    this.navigateCard = navigateCard;
    this.navigateText = navigateText;
    this.dismissButton = dismissButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteSummaryViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is a merge: its children are attached to parent, which serves as the root.
    inflater.inflate(R.layout.route_summary_view, parent);
    return bind(parent);
  }

  @NonNull
  public static RouteSummaryViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomContainer;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.handle;
      View handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.sheetLayout;
      LinearLayout sheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayout == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.sourceLabel;
      TextView sourceLabel = ViewBindings.findChildViewById(rootView, id);
      if (sourceLabel == null) {
        break missingId;
      }

      id = R.id.sourceValue;
      TextView sourceValue = ViewBindings.findChildViewById(rootView, id);
      if (sourceValue == null) {
        break missingId;
      }

      id = R.id.destinationText;
      TextView destinationText = ViewBindings.findChildViewById(rootView, id);
      if (destinationText == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.travelInfoText;
      TextView travelInfoText = ViewBindings.findChildViewById(rootView, id);
      if (travelInfoText == null) {
        break missingId;
      }

      id = R.id.directionsLabel;
      TextView directionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (directionsLabel == null) {
        break missingId;
      }

      id = R.id.stepsList;
      RecyclerView stepsList = ViewBindings.findChildViewById(rootView, id);
      if (stepsList == null) {
        break missingId;
      }

      id = R.id.navigateCard;
      CardView navigateCard = ViewBindings.findChildViewById(rootView, id);
      if (navigateCard == null) {
        break missingId;
      }

      id = R.id.navigateText;
      TextView navigateText = ViewBindings.findChildViewById(rootView, id);
      if (navigateText == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      ImageView dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      return new RouteSummaryViewBinding(rootView, bottomContainer, handle, sheetLayout, contentLayout, sourceLabel, sourceValue, destinationText, locationText, travelInfoText, directionsLabel, stepsList, navigateCard, navigateText, dismissButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
