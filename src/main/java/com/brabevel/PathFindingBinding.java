/*
 * Inflates brabevel_path_finding into a required parent, attaching it there, and resolves its two
 * children as NavigationHeaderView and NavigationFooterView. bind looks up headerView, then
 * footerView, and throws naming the first absent one, so a returned binding holds both.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.pathfinding.NavigationFooterView;
import com.brabevel.core.map.views.pathfinding.NavigationHeaderView;

/**
 * Holds typed references to the views of brabevel_path_finding: the navigation header and footer.
 */
public final class PathFindingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NavigationHeaderView headerView;

  @NonNull
  public final NavigationFooterView footerView;

  private PathFindingBinding(@NonNull FrameLayout rootView, @NonNull NavigationHeaderView headerView, @NonNull NavigationFooterView footerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No overload takes a null parent or an attach flag.
   */
  @NonNull
  public static PathFindingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Inflated unattached and then added to the parent here; callers must not add it again.
    View root = inflater.inflate(R.layout.brabevel_path_finding, parent, false);
    // Attached before bind, so the returned binding's root already sits in this parent.
    parent.addView(root);
    return bind(root);
  }

  @NonNull
  public static PathFindingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // headerView is checked first, so a layout missing both views reports headerView.
      id = R.id.headerView;
      View headerViewView = ViewBindings.findChildViewById(rootView, id);
      if (headerViewView == null) {
        break missingId;
      }
      // Unchecked cast to the custom view class; a different class under this id throws
      // ClassCastException.
      NavigationHeaderView headerView = (NavigationHeaderView) headerViewView;

      id = R.id.footerView;
      View footerViewView = ViewBindings.findChildViewById(rootView, id);
      if (footerViewView == null) {
        break missingId;
      }
      NavigationFooterView footerView = (NavigationFooterView) footerViewView;

      // The root is cast to FrameLayout, so any other root type fails here.
      return new PathFindingBinding((FrameLayout) rootView, headerView, footerView);
    }
    // id still holds whichever lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
