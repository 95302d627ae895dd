/*
 * Holds typed references to the views of the mark_my_car_sheet layout, so callers can reach them
 * without repeated id lookups. The static inflate method builds the view tree, adds it to the
 * supplied parent, then looks up every required child by id in a fixed order. If all are found, it
 * passes them to the private constructor. The first missing one aborts construction with a
 * NullPointerException naming that id's resource. After that the fields never change, and getRoot
 * and getRootLayout both return the inflated top-level ConstraintLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;

public final class MarkMyCarSheetBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout. The same object is also exposed as markerDetailLayout,
   * so both refer to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout accessibilityIndicatorContainer;

  @NonNull
  public final ImageView accessibilityIndicatorImg;

  @NonNull
  public final TextView accessibilityIndicatorText;

  @NonNull
  public final TextView cancelButtonText;

  @NonNull
  public final CardView cancelButton;

  @NonNull
  public final TextView clearButton;

  @NonNull
  public final CardView confirmButton;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView editButton;

  @NonNull
  public final LinearLayout locationParent;

  @NonNull
  public final LinearLayout markActionView;

  @NonNull
  public final TextView markerDetailButtonText;

  @NonNull
  public final ImageView markerDetailCloseButton;

  /**
   * Not a child lookup: inflate fills this with the inflated root itself, so it is identical to
   * the private root field.
   */
  @NonNull
  public final ConstraintLayout markerDetailLayout;

  @NonNull
  public final CardView markerDetailTakeMeThereCard;

  @NonNull
  public final TextView markerDetailsTitleText;

  @NonNull
  public final FrameLayout markerDetailsViewContainer;

  @NonNull
  public final Space markerLocationInformationSpace;

  @NonNull
  public final TextView markerLocationInformationText;

  @NonNull
  public final ImageView markerLogoImage;

  @NonNull
  public final PTRLoader routeToPoiLoader;

  @NonNull
  public final TextView txtViewMarkerLocation;

  @NonNull
  public final TextView txtViewPoiName;

  /**
   * Only inflate calls this, after confirming every argument was found, so each field is non-null
   * for the life of the binding. The argument order must match the call in inflate, because many
   * parameters share a type and a swap would still compile while silently mixing up views.
   */
  private MarkMyCarSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout accessibilityIndicatorContainer,
      @NonNull ImageView accessibilityIndicatorImg,
      @NonNull TextView accessibilityIndicatorText, @NonNull TextView cancelButtonText,
      @NonNull CardView cancelButton, @NonNull TextView clearButton,
      @NonNull CardView confirmButton, @NonNull TextView confirmText, @NonNull TextView editButton,
      @NonNull LinearLayout locationParent, @NonNull LinearLayout markActionView,
      @NonNull TextView markerDetailButtonText, @NonNull ImageView markerDetailCloseButton,
      @NonNull ConstraintLayout markerDetailLayout, @NonNull CardView markerDetailTakeMeThereCard,
      @NonNull TextView markerDetailsTitleText,
      @NonNull FrameLayout markerDetailsViewContainer,
      @NonNull Space markerLocationInformationSpace,
      @NonNull TextView markerLocationInformationText, @NonNull ImageView markerLogoImage,
      @NonNull PTRLoader routeToPoiLoader, @NonNull TextView txtViewMarkerLocation,
      @NonNull TextView txtViewPoiName) {
    this.rootView = rootView;
    this.accessibilityIndicatorContainer = accessibilityIndicatorContainer;
    this.accessibilityIndicatorImg = accessibilityIndicatorImg;
    this.accessibilityIndicatorText = accessibilityIndicatorText;
    this.cancelButtonText = cancelButtonText;
    this.cancelButton = cancelButton;
    this.clearButton = clearButton;
    this.confirmButton = confirmButton;
    this.confirmText = confirmText;
    this.editButton = editButton;
    this.locationParent = locationParent;
    this.markActionView = markActionView;
    this.markerDetailButtonText = markerDetailButtonText;
    this.markerDetailCloseButton = markerDetailCloseButton;
    this.markerDetailLayout = markerDetailLayout;
    this.markerDetailTakeMeThereCard = markerDetailTakeMeThereCard;
    this.markerDetailsTitleText = markerDetailsTitleText;
    this.markerDetailsViewContainer = markerDetailsViewContainer;
    this.markerLocationInformationSpace = markerLocationInformationSpace;
    this.markerLocationInformationText = markerLocationInformationText;
    this.markerLogoImage = markerLogoImage;
    this.routeToPoiLoader = routeToPoiLoader;
    this.txtViewMarkerLocation = txtViewMarkerLocation;
    this.txtViewPoiName = txtViewPoiName;
  }

  /**
   * Meets the ViewBinding contract with a plain View and returns the same object as getRootLayout.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Same root as getRoot, but typed as ConstraintLayout so callers can use constraint-specific
   * APIs without a cast.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static MarkMyCarSheetBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params for
    // that parent type without adding it. The next line then adds it explicitly, so the parent
    // already holds the sheet before any lookup runs, and it stays there even if a lookup below
    // throws.
    View root = inflater.inflate(R.layout.mark_my_car_sheet, parent, false);
    parent.addView(root);
    // id always holds the id currently being checked, so after a failed lookup breaks out of the
    // block it still names the missing view for the error message.
    int id;
    // Labeled block: each failed lookup jumps past the return to the throw at the end, so reaching
    // the return means every required view was found.
    missingId: {
      id = R.id.accessibilityIndicatorContainer;
      // findChildViewById searches root's descendants and returns null, rather than throwing, when
      // no view has the id.
      RelativeLayout accessibilityIndicatorContainer = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.accessibilityIndicatorImg;
      ImageView accessibilityIndicatorImg = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorImg == null) {
        break missingId;
      }

      id = R.id.accessibilityIndicatorText;
      TextView accessibilityIndicatorText = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorText == null) {
        break missingId;
      }

      id = R.id.cancel_btn_text;
      TextView cancelButtonText = ViewBindings.findChildViewById(root, id);
      if (cancelButtonText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      CardView cancelButton = ViewBindings.findChildViewById(root, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.clear_btn;
      TextView clearButton = ViewBindings.findChildViewById(root, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      CardView confirmButton = ViewBindings.findChildViewById(root, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(root, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      TextView editButton = ViewBindings.findChildViewById(root, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.location_parent;
      LinearLayout locationParent = ViewBindings.findChildViewById(root, id);
      if (locationParent == null) {
        break missingId;
      }

      id = R.id.mark_action_view;
      LinearLayout markActionView = ViewBindings.findChildViewById(root, id);
      if (markActionView == null) {
        break missingId;
      }

      id = R.id.markerDetailButtonText;
      TextView markerDetailButtonText = ViewBindings.findChildViewById(root, id);
      if (markerDetailButtonText == null) {
        break missingId;
      }

      // Looked up only to require that it exists in the layout. The reference is then discarded
      // and no field exposes it.
      id = R.id.markerDetailButtonTextContainer;
      LinearLayout markerDetailButtonTextContainer = ViewBindings.findChildViewById(root, id);
      if (markerDetailButtonTextContainer == null) {
        break missingId;
      }

      id = R.id.markerDetailCloseButton;
      ImageView markerDetailCloseButton = ViewBindings.findChildViewById(root, id);
      if (markerDetailCloseButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A layout whose top element is not a
      // ConstraintLayout therefore fails here with ClassCastException instead of the missing-id
      // error.
      ConstraintLayout markerDetailLayout = (ConstraintLayout) root;

      id = R.id.markerDetailTakeMeThereCard;
      CardView markerDetailTakeMeThereCard = ViewBindings.findChildViewById(root, id);
      if (markerDetailTakeMeThereCard == null) {
        break missingId;
      }

      // Also checked for presence only and then discarded.
      id = R.id.markerDetailTitleContainer;
      RelativeLayout markerDetailTitleContainer = ViewBindings.findChildViewById(root, id);
      if (markerDetailTitleContainer == null) {
        break missingId;
      }

      id = R.id.markerDetailsTitleText;
      TextView markerDetailsTitleText = ViewBindings.findChildViewById(root, id);
      if (markerDetailsTitleText == null) {
        break missingId;
      }

      id = R.id.markerDetailsViewContainer;
      FrameLayout markerDetailsViewContainer = ViewBindings.findChildViewById(root, id);
      if (markerDetailsViewContainer == null) {
        break missingId;
      }

      id = R.id.markerLocationInformationSpace;
      Space markerLocationInformationSpace = ViewBindings.findChildViewById(root, id);
      if (markerLocationInformationSpace == null) {
        break missingId;
      }

      id = R.id.markerLocationInformationText;
      TextView markerLocationInformationText = ViewBindings.findChildViewById(root, id);
      if (markerLocationInformationText == null) {
        break missingId;
      }

      // Presence check only, like the title container: the card must exist but is not kept.
      id = R.id.markerLogoContainerCard;
      CardView markerLogoContainerCard = ViewBindings.findChildViewById(root, id);
      if (markerLogoContainerCard == null) {
        break missingId;
      }

      id = R.id.markerLogoImage;
      ImageView markerLogoImage = ViewBindings.findChildViewById(root, id);
      if (markerLogoImage == null) {
        break missingId;
      }

      id = R.id.routeToPoiLoader;
      PTRLoader routeToPoiLoader = ViewBindings.findChildViewById(root, id);
      if (routeToPoiLoader == null) {
        break missingId;
      }

      id = R.id.txt_view_marker_location;
      TextView txtViewMarkerLocation = ViewBindings.findChildViewById(root, id);
      if (txtViewMarkerLocation == null) {
        break missingId;
      }

      id = R.id.txt_view_poi_name;
      TextView txtViewPoiName = ViewBindings.findChildViewById(root, id);
      if (txtViewPoiName == null) {
        break missingId;
      }

      // markerDetailLayout is passed twice, once as the root and once as its own field.
      return new MarkMyCarSheetBinding(markerDetailLayout, accessibilityIndicatorContainer,
          accessibilityIndicatorImg, accessibilityIndicatorText, cancelButtonText, cancelButton,
          clearButton, confirmButton, confirmText, editButton, locationParent, markActionView,
          markerDetailButtonText, markerDetailCloseButton, markerDetailLayout,
          markerDetailTakeMeThereCard, markerDetailsTitleText, markerDetailsViewContainer,
          markerLocationInformationSpace, markerLocationInformationText, markerLogoImage,
          routeToPoiLoader, txtViewMarkerLocation, txtViewPoiName);
    }
    // Reached only through break, with id naming the first absent view in lookup order. For
    // example, if clear_btn is missing while the five earlier views exist, id is R.id.clear_btn
    // and the message carries its full package:id/entry resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
