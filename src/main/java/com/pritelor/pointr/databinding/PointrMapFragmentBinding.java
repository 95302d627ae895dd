/*
 * Holds direct references to the views of the map screen layout, so callers do not repeat id
 * lookups. A caller gets an instance from inflate, which builds the layout and hands its root to
 * bind, or by calling bind on a root it already has. bind looks up each required child by id in a
 * fixed order and throws, naming that id's resource, at the first one that is absent. Three
 * children are wrapped in their own binding classes, and their bind calls can fail in the same
 * way. Once built, the object only exposes the views it was given and keeps no other state.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.pritelor.pointr.presentation.PointrMapQuickActionButtonsView;
import com.pritelor.pointr.presentation.features.PointrEmptyView;

/**
 * Every field is final and set once by the private constructor, and only bind calls that
 * constructor, so an instance never changes after it is built.
 */
public final class PointrMapFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as coordinatorLayout, because bind passes rootView
   * for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built by calling that class's bind on the child with this id, so the child's
   * own views are reached through it rather than through fields here.
   */
  @NonNull
  public final PointrBottomSheetBuildingListBinding bottomSheetBuildingList;

  @NonNull
  public final CoordinatorLayout bottomSheetContainerLayout;

  @NonNull
  public final CoordinatorLayout bottomSheetQuickActionsContainerLayout;

  @NonNull
  public final PointrBottomSheetQuickActionListBinding bottomSheetQuickActionsList;

  /**
   * A nested binding over the bottom_sheet_venue_details child. Its bind casts that child to
   * ConstraintLayout, so the child must be one and must hold all the details sheet views.
   */
  @NonNull
  public final PointrPoiDetailsBottomSheetFragmentBinding bottomSheetVenueDetails;

  @NonNull
  public final Button btnAccessible;

  @NonNull
  public final Button btnShortest;

  /**
   * Not looked up by id: bind assigns the root itself, so this field and getRoot return the same
   * view.
   */
  @NonNull
  public final ConstraintLayout coordinatorLayout;

  @NonNull
  public final LinearLayout difficultySection;

  @NonNull
  public final PointrEmptyView evMap;

  @NonNull
  public final FrameLayout mapFragmentContainer;

  @NonNull
  public final ConstraintLayout mapFragmentOverlayButtonsContainer;

  @NonNull
  public final PointrMapQuickActionButtonsView mapFragmentQuickbuttonContainer;

  @NonNull
  public final ImageButton pointrBuildingFab;

  @NonNull
  public final FrameLayout quickActionsContainer;

  /**
   * Reached only from bind after every lookup succeeded, so no argument can be null here.
   */
  private PointrMapFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PointrBottomSheetBuildingListBinding bottomSheetBuildingList,
      @NonNull CoordinatorLayout bottomSheetContainerLayout,
      @NonNull CoordinatorLayout bottomSheetQuickActionsContainerLayout,
      @NonNull PointrBottomSheetQuickActionListBinding bottomSheetQuickActionsList,
      @NonNull PointrPoiDetailsBottomSheetFragmentBinding bottomSheetVenueDetails,
      @NonNull Button btnAccessible, @NonNull Button btnShortest,
      @NonNull ConstraintLayout coordinatorLayout, @NonNull LinearLayout difficultySection,
      @NonNull PointrEmptyView evMap, @NonNull FrameLayout mapFragmentContainer,
      @NonNull ConstraintLayout mapFragmentOverlayButtonsContainer,
      @NonNull PointrMapQuickActionButtonsView mapFragmentQuickbuttonContainer,
      @NonNull ImageButton pointrBuildingFab, @NonNull FrameLayout quickActionsContainer) {
    this.rootView = rootView;
    this.bottomSheetBuildingList = bottomSheetBuildingList;
    this.bottomSheetContainerLayout = bottomSheetContainerLayout;
    this.bottomSheetQuickActionsContainerLayout = bottomSheetQuickActionsContainerLayout;
    this.bottomSheetQuickActionsList = bottomSheetQuickActionsList;
    this.bottomSheetVenueDetails = bottomSheetVenueDetails;
    this.btnAccessible = btnAccessible;
    this.btnShortest = btnShortest;
    this.coordinatorLayout = coordinatorLayout;
    this.difficultySection = difficultySection;
    this.evMap = evMap;
    this.mapFragmentContainer = mapFragmentContainer;
    this.mapFragmentOverlayButtonsContainer = mapFragmentOverlayButtonsContainer;
    this.mapFragmentQuickbuttonContainer = mapFragmentQuickbuttonContainer;
    this.pointrBuildingFab = pointrBuildingFab;
    this.quickActionsContainer = quickActionsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrMapFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout is inflated and left detached, and its root's layout
    // attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrMapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater would return the parent
    // and bind would search the wrong view. Passing the parent still lets the inflater build
    // matching layout params.
    View root = inflater.inflate(R.layout.pointr_map_fragment, parent, false);
    // A caller passing true must also pass a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrMapFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run in a fixed order and the first null wins. If both btn_accessible and ev_map are
    // missing, id still holds btn_accessible's value when the block is left, so only that name is
    // reported.
    missingId: {
      id = R.id.bottom_sheet_building_list;
      View bottomSheetBuildingList = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetBuildingList == null) {
        break missingId;
      }
      // The nested bind runs at once, so a view missing inside that layout throws from there,
      // naming its own id, before any later lookup here runs.
      PointrBottomSheetBuildingListBinding binding_bottomSheetBuildingList = PointrBottomSheetBuildingListBinding.bind(bottomSheetBuildingList);

      id = R.id.bottom_sheet_container_layout;
      CoordinatorLayout bottomSheetContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainerLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_quick_actions_container_layout;
      CoordinatorLayout bottomSheetQuickActionsContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetQuickActionsContainerLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_quick_actions_list;
      View bottomSheetQuickActionsList = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetQuickActionsList == null) {
        break missingId;
      }
      PointrBottomSheetQuickActionListBinding binding_bottomSheetQuickActionsList = PointrBottomSheetQuickActionListBinding.bind(bottomSheetQuickActionsList);

      id = R.id.bottom_sheet_venue_details;
      View bottomSheetVenueDetails = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetVenueDetails == null) {
        break missingId;
      }
      // The details sheet bind runs here and throws for its own missing children, such as
      // btn_directions, not for bottom_sheet_venue_details.
      PointrPoiDetailsBottomSheetFragmentBinding binding_bottomSheetVenueDetails = PointrPoiDetailsBottomSheetFragmentBinding.bind(bottomSheetVenueDetails);

      id = R.id.btn_accessible;
      Button btnAccessible = ViewBindings.findChildViewById(rootView, id);
      if (btnAccessible == null) {
        break missingId;
      }

      id = R.id.btn_shortest;
      Button btnShortest = ViewBindings.findChildViewById(rootView, id);
      if (btnShortest == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so id is not updated. A root of another type throws
      // ClassCastException here rather than the missing-view error.
      ConstraintLayout coordinatorLayout = (ConstraintLayout) rootView;

      id = R.id.difficulty_section;
      LinearLayout difficultySection = ViewBindings.findChildViewById(rootView, id);
      if (difficultySection == null) {
        break missingId;
      }

      id = R.id.ev_map;
      PointrEmptyView evMap = ViewBindings.findChildViewById(rootView, id);
      if (evMap == null) {
        break missingId;
      }

      id = R.id.map_fragment_container;
      FrameLayout mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_fragment_overlay_buttons_container;
      ConstraintLayout mapFragmentOverlayButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentOverlayButtonsContainer == null) {
        break missingId;
      }

      id = R.id.map_fragment_quickbutton_container;
      PointrMapQuickActionButtonsView mapFragmentQuickbuttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentQuickbuttonContainer == null) {
        break missingId;
      }

      id = R.id.pointr_building_fab;
      ImageButton pointrBuildingFab = ViewBindings.findChildViewById(rootView, id);
      if (pointrBuildingFab == null) {
        break missingId;
      }

      id = R.id.quick_actions_container;
      FrameLayout quickActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickActionsContainer == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, and rootView is passed both as the
      // root and as coordinatorLayout.
      return new PointrMapFragmentBinding((ConstraintLayout) rootView, binding_bottomSheetBuildingList,
          bottomSheetContainerLayout, bottomSheetQuickActionsContainerLayout,
          binding_bottomSheetQuickActionsList, binding_bottomSheetVenueDetails, btnAccessible,
          btnShortest, coordinatorLayout, difficultySection, evMap, mapFragmentContainer,
          mapFragmentOverlayButtonsContainer, mapFragmentQuickbuttonContainer, pointrBuildingFab,
          quickActionsContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an unchecked NullPointerException, so it propagates out of
    // inflate too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
