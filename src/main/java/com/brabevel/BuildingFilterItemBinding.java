/*
 * Inflates brabevel_building_filter_item, or wraps an already inflated copy, and resolves its
 * single required child into a final field. Both shorter inflate overloads end in the
 * three-argument one, which calls bind; bind can also be called directly on a view inflated
 * elsewhere. A missing child makes bind throw, so no instance exists with an unresolved field.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Holds typed references to the views of brabevel_building_filter_item, one building chip of the search filter.
 */
public final class BuildingFilterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewFacilityName;

  /**
   * Private, so bind is the only way to build one and both fields are always resolved.
   */
  private BuildingFilterItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewFacilityName) {
    this.rootView = rootView;
    this.textViewFacilityName = textViewFacilityName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent;
    // attaching happens by hand below, and a null parent skips it.
    View root = inflater.inflate(R.layout.brabevel_building_filter_item, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuildingFilterItemBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: id is set before each lookup, so a break leaves it naming the absent view.
    missingId: {
      id = R.id.textViewFacilityName;
      View textViewFacilityNameView = ViewBindings.findChildViewById(rootView, id);
      if (textViewFacilityNameView == null) {
        break missingId;
      }
      TextView textViewFacilityName = (TextView) textViewFacilityNameView;

      return new BuildingFilterItemBinding((LinearLayout) rootView, textViewFacilityName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
