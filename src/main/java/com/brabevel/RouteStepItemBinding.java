/*
 * Inflates or wraps brabevel_route_step_item and resolves four children into final fields: an
 * icon, message and distance texts, and an indicator typed as a plain View. Each inflate overload
 * ends in bind, which looks up icon, message, distance and indicator in that order. It throws on
 * the first one absent, so a returned binding holds all four.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;

/**
 * Holds typed references to the views of brabevel_route_step_item, one step of a route summary.
 */
public final class RouteStepItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView distance;

  /**
   * Plain View: the cast in bind accepts any view class under this id.
   */
  @NonNull
  public final View indicator;

  /**
   * Private; bind is the only caller and runs it after all lookups pass.
   */
  private RouteStepItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView message, @NonNull TextView distance, @NonNull View indicator) {
    this.rootView = rootView;
    this.icon = icon;
    this.message = message;
    this.distance = distance;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteStepItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteStepItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static RouteStepItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the returned view is the step's root; with a non-null parent, its
    // layout attributes still become LayoutParams.
    View root = inflater.inflate(R.layout.brabevel_route_step_item, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteStepItemBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a break skips the return and falls through to the throw below.
    missingId: {
      id = R.id.icon;
      View iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      // This cast and those for the text views throw ClassCastException on a view of the wrong
      // class.
      ImageView icon = (ImageView) iconView;

      id = R.id.message;
      View messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }
      TextView message = (TextView) messageView;

      id = R.id.distance;
      View distanceView = ViewBindings.findChildViewById(rootView, id);
      if (distanceView == null) {
        break missingId;
      }
      TextView distance = (TextView) distanceView;

      id = R.id.indicator;
      View indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }
      View indicator = (View) indicatorView;

      // The root is cast to LinearLayout, so a different root type fails here.
      return new RouteStepItemBinding((LinearLayout) rootView, icon, message, distance, indicator);
    }
    // id holds the lookup that broke out, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
