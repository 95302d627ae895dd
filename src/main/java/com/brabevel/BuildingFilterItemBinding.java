package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Binding for building_filter_item: one building chip of the search filters.
 */
public final class BuildingFilterItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textViewFacilityName;

  private BuildingFilterItemBinding(@NonNull FrameLayout rootView, @NonNull TextView textViewFacilityName) {
    this.rootView = rootView;
    this.textViewFacilityName = textViewFacilityName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static BuildingFilterItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.building_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuildingFilterItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textViewFacilityName;
      TextView textViewFacilityName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFacilityName == null) {
        break missingId;
      }

      return new BuildingFilterItemBinding((FrameLayout) rootView, textViewFacilityName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
