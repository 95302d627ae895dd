package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.pathfinding.NavigationFooterView;
import com.brabevel.core.map.views.pathfinding.NavigationHeaderView;

/**
 * Binding for the merge layout path_finding: the route header and footer of the path finding view.
 */
public final class PathFindingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final NavigationHeaderView headerView;

  @NonNull
  public final NavigationFooterView footerView;

  private PathFindingBinding(@NonNull View rootView, @NonNull NavigationHeaderView headerView, @NonNull NavigationFooterView footerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PathFindingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is a merge: its children are attached to parent, which serves as the root.
    inflater.inflate(R.layout.path_finding, parent);
    return bind(parent);
  }

  @NonNull
  public static PathFindingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.routeHeaderView;
      NavigationHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.routeFooterView;
      NavigationFooterView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      return new PathFindingBinding(rootView, headerView, footerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
