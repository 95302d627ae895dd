/*
 * Gives typed access to the map view, the minimize button and the map container of the full-detail
 * map layout. inflate builds the layout and passes its root to bind. bind looks the three children
 * up by id in order and throws, naming the first one that is absent.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.pritelor.pointr.presentation.features.PointrEmptyView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class PointrMapFullDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PointrEmptyView evMap;

  @NonNull
  public final FloatingActionButton ivMinimize;

  @NonNull
  public final FrameLayout mapFragmentContainer;

  /**
   * Called only by bind, after all three lookups have succeeded.
   */
  private PointrMapFullDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PointrEmptyView evMap, @NonNull FloatingActionButton ivMinimize,
      @NonNull FrameLayout mapFragmentContainer) {
    this.rootView = rootView;
    this.evMap = evMap;
    this.ivMinimize = ivMinimize;
    this.mapFragmentContainer = mapFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrMapFullDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrMapFullDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own root and bind searches the
    // right tree. Attaching, when asked for, happens on the next lines and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.pointr_map_full_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrMapFullDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // If ev_map and iv_minimize are both absent, the exception names ev_map, because it is checked
    // first.
    missingId: {
      id = R.id.ev_map;
      PointrEmptyView evMap = ViewBindings.findChildViewById(rootView, id);
      if (evMap == null) {
        break missingId;
      }

      id = R.id.iv_minimize;
      FloatingActionButton ivMinimize = ViewBindings.findChildViewById(rootView, id);
      if (ivMinimize == null) {
        break missingId;
      }

      id = R.id.map_fragment_container;
      FrameLayout mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose root is another type fails with
      // ClassCastException here, even after all lookups pass.
      return new PointrMapFullDetailFragmentBinding((ConstraintLayout) rootView, evMap, ivMinimize,
          mapFragmentContainer);
    }
    // At this point id holds the last id tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
