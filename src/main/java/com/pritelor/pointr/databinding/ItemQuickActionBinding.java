/*
 * Binds the quick action list item layout, whose ConstraintLayout root holds a nested action
 * container, a thumbnail, a favorite view, several text views, and barriers and guidelines for
 * positioning. The inflate overloads inflate the layout and hand the root to bind. bind resolves
 * fifteen children by id in a fixed order, uses the root itself for one more field, and stores all
 * of them in final public fields. The first child it cannot find stops the lookups, and an
 * exception names that child.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FavoriteView;

public final class ItemQuickActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout avrActionContainer;

  /**
   * The same object as rootView; bind assigns the cast root here instead of doing a lookup.
   */
  @NonNull
  public final ConstraintLayout clQuickActionItem;

  @NonNull
  public final Barrier containerBarrier;

  @NonNull
  public final View dividerActionContainer;

  @NonNull
  public final View expander;

  @NonNull
  public final FavoriteView favButton;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final AzimovImageView ivSessionThumbnail;

  @NonNull
  public final Barrier timeBarrier;

  @NonNull
  public final AzimovTextView tvSessionDate;

  @NonNull
  public final AzimovTextView tvSessionTime;

  @NonNull
  public final AzimovTextView tvSessionVenue;

  @NonNull
  public final AzimovTextView tvSubtitle;

  @NonNull
  public final AzimovTextView tvTitle;

  /**
   * Private, so instances come only from bind, after every view was checked to be non-null.
   */
  private ItemQuickActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout avrActionContainer, @NonNull ConstraintLayout clQuickActionItem,
      @NonNull Barrier containerBarrier, @NonNull View dividerActionContainer,
      @NonNull View expander, @NonNull FavoriteView favButton, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull Guideline guidelineTop,
      @NonNull AzimovImageView ivSessionThumbnail, @NonNull Barrier timeBarrier,
      @NonNull AzimovTextView tvSessionDate, @NonNull AzimovTextView tvSessionTime,
      @NonNull AzimovTextView tvSessionVenue, @NonNull AzimovTextView tvSubtitle,
      @NonNull AzimovTextView tvTitle) {
    this.rootView = rootView;
    this.avrActionContainer = avrActionContainer;
    this.clQuickActionItem = clQuickActionItem;
    this.containerBarrier = containerBarrier;
    this.dividerActionContainer = dividerActionContainer;
    this.expander = expander;
    this.favButton = favButton;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.ivSessionThumbnail = ivSessionThumbnail;
    this.timeBarrier = timeBarrier;
    this.tvSessionDate = tvSessionDate;
    this.tvSessionTime = tvSessionTime;
    this.tvSessionVenue = tvSessionVenue;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickActionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater derive the root's layout params from
    // parent, and attaching stays under the attachToParent flag. With attachToParent true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_quick_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickActionBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    missingId: {
      id = R.id.avr_action_container;
      // findChildViewById searches the root's descendants and returns null when no view has the
      // id. Each null breaks out of the block at once, so only the first missing view is reported
      // even if several are absent.
      ConstraintLayout avrActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (avrActionContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a ConstraintLayout throws
      // ClassCastException here, before the remaining lookups run.
      ConstraintLayout clQuickActionItem = (ConstraintLayout) rootView;

      id = R.id.container_barrier;
      Barrier containerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (containerBarrier == null) {
        break missingId;
      }

      id = R.id.divider_action_container;
      View dividerActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (dividerActionContainer == null) {
        break missingId;
      }

      id = R.id.expander;
      View expander = ViewBindings.findChildViewById(rootView, id);
      if (expander == null) {
        break missingId;
      }

      id = R.id.favButton;
      FavoriteView favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.iv_session_thumbnail;
      AzimovImageView ivSessionThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivSessionThumbnail == null) {
        break missingId;
      }

      id = R.id.time_barrier;
      Barrier timeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (timeBarrier == null) {
        break missingId;
      }

      id = R.id.tv_session_date;
      AzimovTextView tvSessionDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionDate == null) {
        break missingId;
      }

      id = R.id.tv_session_time;
      AzimovTextView tvSessionTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionTime == null) {
        break missingId;
      }

      id = R.id.tv_session_venue;
      AzimovTextView tvSessionVenue = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionVenue == null) {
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

      // All fifteen lookups succeeded, so every argument here is non-null, matching the NonNull
      // fields.
      return new ItemQuickActionBinding((ConstraintLayout) rootView, avrActionContainer,
          clQuickActionItem, containerBarrier, dividerActionContainer, expander, favButton,
          guidelineEnd, guidelineStart, guidelineTop, ivSessionThumbnail, timeBarrier, tvSessionDate,
          tvSessionTime, tvSessionVenue, tvSubtitle, tvTitle);
    }
    // For example, if the layout lacked tv_title, id would hold R.id.tv_title and the message
    // would end with that view's full resource name in package:id/tv_title form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
