/*
 * Exposes the views of the venue sessions layout as typed fields, including a RecyclerView and a
 * show-more text view. An instance comes from inflate, which inflates the layout and calls bind,
 * or from bind on an existing root. bind checks each required child by id in a fixed order and
 * throws with the resource name of the first one missing. It also reuses the root as
 * coordinatorLayout.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.selbero.azimov.view.AzimovTextView;

/**
 * Instances are immutable after construction and only bind creates them.
 */
public final class PointrVenueSessionsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AzimovTextView btnShowMore;

  /**
   * The same object as the root; bind assigns it without a lookup.
   */
  @NonNull
  public final ConstraintLayout coordinatorLayout;

  /**
   * Typed only as View, so a view of any class carrying the divider id satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout frameSessionsContainer;

  /**
   * bind sets no adapter or layout manager on this list; that is left to callers.
   */
  @NonNull
  public final RecyclerView rvQuickactionsList;

  @NonNull
  public final AzimovTextView tvTitle;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private PointrVenueSessionsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AzimovTextView btnShowMore, @NonNull ConstraintLayout coordinatorLayout,
      @NonNull View divider, @NonNull RelativeLayout frameSessionsContainer,
      @NonNull RecyclerView rvQuickactionsList, @NonNull AzimovTextView tvTitle) {
    this.rootView = rootView;
    this.btnShowMore = btnShowMore;
    this.coordinatorLayout = coordinatorLayout;
    this.divider = divider;
    this.frameSessionsContainer = frameSessionsContainer;
    this.rvQuickactionsList = rvQuickactionsList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrVenueSessionsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrVenueSessionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets this layout's root and not the parent.
    View root = inflater.inflate(R.layout.pointr_venue_sessions_view, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrVenueSessionsViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // btn_show_more is checked first, so if it and divider are both missing, the message names
    // btn_show_more.
    missingId: {
      id = R.id.btn_show_more;
      AzimovTextView btnShowMore = ViewBindings.findChildViewById(rootView, id);
      if (btnShowMore == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a ConstraintLayout throws
      // ClassCastException once btn_show_more has been found, before divider is checked.
      ConstraintLayout coordinatorLayout = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.frame_sessions_container;
      RelativeLayout frameSessionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameSessionsContainer == null) {
        break missingId;
      }

      id = R.id.rv_quickactions_list;
      RecyclerView rvQuickactionsList = ViewBindings.findChildViewById(rootView, id);
      if (rvQuickactionsList == null) {
        break missingId;
      }

      // tv_title also appears in the details sheet binding, but each lookup searches only beneath
      // its own rootView, so the two do not collide.
      id = R.id.tv_title;
      AzimovTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PointrVenueSessionsViewBinding((ConstraintLayout) rootView, btnShowMore,
          coordinatorLayout, divider, frameSessionsContainer, rvQuickactionsList, tvTitle);
    }
    // id still holds the value of the lookup that failed, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
