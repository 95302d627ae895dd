/*
 * Binds the views of the point-of-interest details bottom sheet into typed fields. An instance
 * comes from inflate, or from bind over an existing view. The map screen binding uses bind to wrap
 * its bottom_sheet_venue_details child. bind resolves each child by id in a fixed order and throws
 * with the resource name of the first one absent. The root must be a ConstraintLayout and is
 * exposed twice, through getRoot and as venueCardView.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.pritelor.pointr.presentation.features.LoadingAzimovButton;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FavoriteView;

/**
 * All fields are final and set once; instances come only from bind, through the private
 * constructor.
 */
public final class PointrPoiDetailsBottomSheetFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingAzimovButton btnDirections;

  @NonNull
  public final AzimovTextView btnViewDetails;

  @NonNull
  public final FavoriteView favButton;

  @NonNull
  public final AzimovImageView ivCloseIcon;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final AzimovTextView tvSubtitle;

  @NonNull
  public final AzimovTextView tvTitle;

  /**
   * Not a child lookup: bind stores the root here, so this field and getRoot return the same view.
   */
  @NonNull
  public final ConstraintLayout venueCardView;

  @NonNull
  public final FrameLayout viewSessionsContainer;

  /**
   * Reached only from bind once every lookup has returned non-null.
   */
  private PointrPoiDetailsBottomSheetFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingAzimovButton btnDirections, @NonNull AzimovTextView btnViewDetails,
      @NonNull FavoriteView favButton, @NonNull AzimovImageView ivCloseIcon,
      @NonNull LinearLayout titleContainer, @NonNull AzimovTextView tvSubtitle,
      @NonNull AzimovTextView tvTitle, @NonNull ConstraintLayout venueCardView,
      @NonNull FrameLayout viewSessionsContainer) {
    this.rootView = rootView;
    this.btnDirections = btnDirections;
    this.btnViewDetails = btnViewDetails;
    this.favButton = favButton;
    this.ivCloseIcon = ivCloseIcon;
    this.titleContainer = titleContainer;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.venueCardView = venueCardView;
    this.viewSessionsContainer = viewSessionsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrPoiDetailsBottomSheetFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrPoiDetailsBottomSheetFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives this layout's root rather than the parent. The
    // parent, when given, is still used for layout params.
    View root = inflater.inflate(R.layout.pointr_poi_details_bottom_sheet_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrPoiDetailsBottomSheetFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // When the map screen binding calls this bind, an exception here propagates out through that
    // binding's bind too. It names the inner id, for example btn_directions, rather than
    // bottom_sheet_venue_details.
    missingId: {
      id = R.id.btn_directions;
      LoadingAzimovButton btnDirections = ViewBindings.findChildViewById(rootView, id);
      if (btnDirections == null) {
        break missingId;
      }

      id = R.id.btn_view_details;
      AzimovTextView btnViewDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetails == null) {
        break missingId;
      }

      id = R.id.favButton;
      FavoriteView favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.iv_close_icon;
      AzimovImageView ivCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseIcon == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      AzimovTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AzimovTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so id keeps tv_title's value. If the root is
      // not a ConstraintLayout, this cast throws ClassCastException before view_sessions_container
      // is checked.
      ConstraintLayout venueCardView = (ConstraintLayout) rootView;

      id = R.id.view_sessions_container;
      FrameLayout viewSessionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewSessionsContainer == null) {
        break missingId;
      }

      // The first argument and venueCardView are the same rootView object, and both are cast to
      // ConstraintLayout.
      return new PointrPoiDetailsBottomSheetFragmentBinding((ConstraintLayout) rootView, btnDirections,
          btnViewDetails, favButton, ivCloseIcon, titleContainer, tvSubtitle, tvTitle,
          venueCardView, viewSessionsContainer);
    }
    // getResourceName gives the package:type/entry form of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
