/*
 * Binds the route summary sheet's layout to typed fields. inflate creates the layout under a
 * parent and hands the new root to bind. bind can also take a root inflated elsewhere: it looks up
 * fourteen child views by ID in a fixed order, casts each to its expected widget class and builds
 * a binding whose fields never change. The first ID it cannot find stops the lookups and is
 * reported by its resource name. Callers read the public final fields directly and use getRoot for
 * the sheet's top-level LinearLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Holds typed references to the views of brabevel_route_summary_view, the route summary sheet.
 */
public final class RouteSummaryViewBinding implements ViewBinding {
  /**
   * The view passed to bind, not one of the looked-up children; it is kept private and handed out
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View handle;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final LinearLayout sheetLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView dismissButton;

  @NonNull
  public final TextView destinationText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView travelInfoText;

  @NonNull
  public final TextView sourceLabel;

  @NonNull
  public final TextView sourceValue;

  @NonNull
  public final TextView directionsLabel;

  /**
   * Only the RecyclerView itself is bound; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView stepsList;

  @NonNull
  public final CardView navigateCard;

  @NonNull
  public final TextView navigateText;

  /**
   * Private, so every instance comes from bind after all fourteen lookups have succeeded, and each
   * field is then non-null for the binding's life.
   */
  private RouteSummaryViewBinding(@NonNull LinearLayout rootView, @NonNull View handle, @NonNull LinearLayout bottomContainer, @NonNull LinearLayout sheetLayout, @NonNull LinearLayout contentLayout, @NonNull ImageView dismissButton, @NonNull TextView destinationText, @NonNull TextView locationText, @NonNull TextView travelInfoText, @NonNull TextView sourceLabel, @NonNull TextView sourceValue, @NonNull TextView directionsLabel, @NonNull RecyclerView stepsList, @NonNull CardView navigateCard, @NonNull TextView navigateText) {
    this.rootView = rootView;
    this.handle = handle;
    this.bottomContainer = bottomContainer;
    this.sheetLayout = sheetLayout;
    this.contentLayout = contentLayout;
    this.dismissButton = dismissButton;
    this.destinationText = destinationText;
    this.locationText = locationText;
    this.travelInfoText = travelInfoText;
    this.sourceLabel = sourceLabel;
    this.sourceValue = sourceValue;
    this.directionsLabel = directionsLabel;
    this.stepsList = stepsList;
    this.navigateCard = navigateCard;
    this.navigateText = navigateText;
  }

  /**
   * Returns the view bind was given, already narrowed to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing the parent to inflate while attachToRoot is false still turns the root's layout_width
   * and layout_height into layout parameters of the parent's type.
   */
  @NonNull
  public static RouteSummaryViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Inflated unattached and then added to the parent here; callers must not add it again.
    View root = inflater.inflate(R.layout.brabevel_route_summary_view, parent, false);
    // The root is added before bind runs, so it stays attached to the parent even if bind then
    // throws for a missing view.
    parent.addView(root);
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing ID. Throws ClassCastException if a view
   * with the right ID has another class, for example a TextView where an ImageView is expected.
   */
  @NonNull
  public static RouteSummaryViewBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Each failed lookup leaves this labeled block early and falls through to the error path below
    // it; only a complete set of views reaches the return inside.
    missingId: {
      id = R.id.handle;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself, and returns null when no view has the ID.
      View handleView = ViewBindings.findChildViewById(rootView, id);
      if (handleView == null) {
        break missingId;
      }
      // The handle is kept as a plain View, so a view of any class with this ID is accepted.
      View handle = (View) handleView;

      id = R.id.bottomContainer;
      View bottomContainerView = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainerView == null) {
        break missingId;
      }
      LinearLayout bottomContainer = (LinearLayout) bottomContainerView;

      id = R.id.sheetLayout;
      View sheetLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutView == null) {
        break missingId;
      }
      LinearLayout sheetLayout = (LinearLayout) sheetLayoutView;

      id = R.id.contentLayout;
      View contentLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (contentLayoutView == null) {
        break missingId;
      }
      LinearLayout contentLayout = (LinearLayout) contentLayoutView;

      id = R.id.dismissButton;
      View dismissButtonView = ViewBindings.findChildViewById(rootView, id);
      if (dismissButtonView == null) {
        break missingId;
      }
      ImageView dismissButton = (ImageView) dismissButtonView;

      id = R.id.destinationText;
      View destinationTextView = ViewBindings.findChildViewById(rootView, id);
      if (destinationTextView == null) {
        break missingId;
      }
      TextView destinationText = (TextView) destinationTextView;

      id = R.id.locationText;
      View locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }
      TextView locationText = (TextView) locationTextView;

      id = R.id.travelInfoText;
      View travelInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (travelInfoTextView == null) {
        break missingId;
      }
      TextView travelInfoText = (TextView) travelInfoTextView;

      id = R.id.sourceLabel;
      View sourceLabelView = ViewBindings.findChildViewById(rootView, id);
      if (sourceLabelView == null) {
        break missingId;
      }
      TextView sourceLabel = (TextView) sourceLabelView;

      id = R.id.sourceValue;
      View sourceValueView = ViewBindings.findChildViewById(rootView, id);
      if (sourceValueView == null) {
        break missingId;
      }
      TextView sourceValue = (TextView) sourceValueView;

      id = R.id.directionsLabel;
      View directionsLabelView = ViewBindings.findChildViewById(rootView, id);
      if (directionsLabelView == null) {
        break missingId;
      }
      TextView directionsLabel = (TextView) directionsLabelView;

      id = R.id.stepsList;
      View stepsListView = ViewBindings.findChildViewById(rootView, id);
      if (stepsListView == null) {
        break missingId;
      }
      RecyclerView stepsList = (RecyclerView) stepsListView;

      id = R.id.navigateCard;
      View navigateCardView = ViewBindings.findChildViewById(rootView, id);
      if (navigateCardView == null) {
        break missingId;
      }
      CardView navigateCard = (CardView) navigateCardView;

      id = R.id.navigateText;
      View navigateTextView = ViewBindings.findChildViewById(rootView, id);
      if (navigateTextView == null) {
        break missingId;
      }
      TextView navigateText = (TextView) navigateTextView;

      // The root is cast to LinearLayout only here, after every child was found, so a layout with
      // another root class fails at this point and not earlier.
      return new RouteSummaryViewBinding((LinearLayout) rootView, handle, bottomContainer, sheetLayout, contentLayout, dismissButton, destinationText, locationText, travelInfoText, sourceLabel, sourceValue, directionsLabel, stepsList, navigateCard, navigateText);
    }
    // For example, if handle and bottomContainer are found but sheetLayout is not, id still holds
    // R.id.sheetLayout, and getResourceName gives its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
