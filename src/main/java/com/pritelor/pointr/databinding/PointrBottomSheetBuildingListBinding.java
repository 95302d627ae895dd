/*
 * Binds the bottom sheet that lists buildings: a close button, a title and a RecyclerView for the
 * entries, all inside a ConstraintLayout root. Callers either inflate the layout through one of
 * the inflate overloads or pass an existing root to bind. Both paths end in bind, which resolves
 * each child by id in a fixed order and fails on the first absent one. The root doubles as the
 * buildingListBottomSheet field.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.selbero.azimov.view.AzimovTextView;

public final class PointrBottomSheetBuildingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  /**
   * Same object as rootView, and the value getRoot returns.
   */
  @NonNull
  public final ConstraintLayout buildingListBottomSheet;

  @NonNull
  public final RecyclerView rvBuildings;

  @NonNull
  public final AzimovTextView tvBottomSheetTitle;

  private PointrBottomSheetBuildingListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ConstraintLayout buildingListBottomSheet,
      @NonNull RecyclerView rvBuildings, @NonNull AzimovTextView tvBottomSheetTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.buildingListBottomSheet = buildingListBottomSheet;
    this.rvBuildings = rvBuildings;
    this.tvBottomSheetTitle = tvBottomSheetTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrBottomSheetBuildingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrBottomSheetBuildingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pointr_bottom_sheet_building_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so when attachToParent is true and a view is missing, the
    // exception is thrown with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static PointrBottomSheetBuildingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // Taken from the root by a cast between the btnClose and rvBuildings lookups, so a wrong
      // root type fails here only after btnClose was found.
      ConstraintLayout buildingListBottomSheet = (ConstraintLayout) rootView;

      id = R.id.rv_buildings;
      RecyclerView rvBuildings = ViewBindings.findChildViewById(rootView, id);
      if (rvBuildings == null) {
        break missingId;
      }

      id = R.id.tv_bottom_sheet_title;
      AzimovTextView tvBottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomSheetTitle == null) {
        break missingId;
      }

      return new PointrBottomSheetBuildingListBinding((ConstraintLayout) rootView, btnClose,
          buildingListBottomSheet, rvBuildings, tvBottomSheetTitle);
    }
    // id names whichever lookup returned null, for instance R.id.rv_buildings when the list view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
