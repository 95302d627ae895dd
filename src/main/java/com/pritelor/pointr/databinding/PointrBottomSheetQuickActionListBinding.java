/*
 * Binds the bottom sheet listing quick actions: a close button, a title, a horizontally scrolling
 * filter strip holding a filters view, a RecyclerView for the items, and an empty-state title,
 * under a ConstraintLayout root. inflate inflates the layout and hands the root to bind. bind
 * looks up six children by id in order, uses the root itself as poiListBottomSheet, and throws on
 * the first child that cannot be found.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.pritelor.pointr.presentation.bottomsheet.quickactions.PointrMapQuickActionFiltersView;
import com.selbero.azimov.view.AzimovTextView;

public final class PointrBottomSheetQuickActionListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final HorizontalScrollView filtersContainer;

  @NonNull
  public final PointrMapQuickActionFiltersView filtersView;

  @NonNull
  public final ConstraintLayout poiListBottomSheet;

  @NonNull
  public final RecyclerView rvQuickactionsList;

  @NonNull
  public final AzimovTextView tvBottomSheetTitle;

  @NonNull
  public final AzimovTextView tvEmptyTitle;

  private PointrBottomSheetQuickActionListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull HorizontalScrollView filtersContainer,
      @NonNull PointrMapQuickActionFiltersView filtersView,
      @NonNull ConstraintLayout poiListBottomSheet, @NonNull RecyclerView rvQuickactionsList,
      @NonNull AzimovTextView tvBottomSheetTitle, @NonNull AzimovTextView tvEmptyTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.filtersContainer = filtersContainer;
    this.filtersView = filtersView;
    this.poiListBottomSheet = poiListBottomSheet;
    this.rvQuickactionsList = rvQuickactionsList;
    this.tvBottomSheetTitle = tvBottomSheetTitle;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrBottomSheetQuickActionListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root keeps no layout params from a container and stays unattached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrBottomSheetQuickActionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by addView when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.pointr_bottom_sheet_quick_action_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrBottomSheetQuickActionListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.filters_container;
      // findChildViewById returns its result cast to the declared type, so a view with this id but
      // of another class fails with ClassCastException rather than returning null.
      HorizontalScrollView filtersContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.filters_view;
      // Looked up from the root, not from filtersContainer, so it is found wherever it sits below
      // the root.
      PointrMapQuickActionFiltersView filtersView = ViewBindings.findChildViewById(rootView, id);
      if (filtersView == null) {
        break missingId;
      }

      // Cast of the root itself, done between lookups; it throws ClassCastException for a root of
      // another type.
      ConstraintLayout poiListBottomSheet = (ConstraintLayout) rootView;

      id = R.id.rv_quickactions_list;
      RecyclerView rvQuickactionsList = ViewBindings.findChildViewById(rootView, id);
      if (rvQuickactionsList == null) {
        break missingId;
      }

      id = R.id.tv_bottom_sheet_title;
      AzimovTextView tvBottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      AzimovTextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      return new PointrBottomSheetQuickActionListBinding((ConstraintLayout) rootView, btnClose,
          filtersContainer, filtersView, poiListBottomSheet, rvQuickactionsList, tvBottomSheetTitle,
          tvEmptyTitle);
    }
    // Reached only via break. For example, a layout without tv_empty_title arrives here with id
    // set to R.id.tv_empty_title after the other five lookups passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
