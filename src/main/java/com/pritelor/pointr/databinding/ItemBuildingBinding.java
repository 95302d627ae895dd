/*
 * Wraps the building list item layout: it inflates the layout or takes an already inflated root,
 * then looks up the required child by id and keeps it in a final field. Both inflate overloads end
 * in bind, the only place that checks the views exist, so every binding object holds non-null
 * views.
 */
package com.pritelor.pointr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.pointr.R;
import com.selbero.azimov.view.AzimovTextView;

public final class ItemBuildingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind casts the root itself rather than searching
   * for a child.
   */
  @NonNull
  public final ConstraintLayout itemBuilding;

  @NonNull
  public final AzimovTextView tvBuildingName;

  private ItemBuildingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemBuilding, @NonNull AzimovTextView tvBuildingName) {
    this.rootView = rootView;
    this.itemBuilding = itemBuilding;
    this.tvBuildingName = tvBuildingName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBuildingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBuildingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_building, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBuildingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ConstraintLayout itemBuilding = (ConstraintLayout) rootView;

      id = R.id.tv_building_name;
      AzimovTextView tvBuildingName = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildingName == null) {
        break missingId;
      }

      return new ItemBuildingBinding((ConstraintLayout) rootView, itemBuilding, tvBuildingName);
    }
    // Reached only through break, with id holding the lookup that failed; getResourceName turns it
    // into the full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
