/*
 * Binds a level selector row, a FrameLayout wrapping one LevelView that bind finds by id.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.level_selector.LevelView;

public final class RowLevelSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LevelView rowLevelView;

  private RowLevelSelectorBinding(@NonNull FrameLayout rootView, @NonNull LevelView rowLevelView) {
    this.rootView = rootView;
    this.rowLevelView = rowLevelView;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with no parent and never attached, so the caller must add the root
   * itself. With no parent, the inflater builds no layout params for the root.
   */
  @NonNull
  public static RowLevelSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.row_level_selector, null, false);
    return bind(root);
  }

  @NonNull
  private static RowLevelSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rowLevelView;
      // Generic inference casts the result to LevelView. A view of another class under this id
      // throws ClassCastException instead of taking the null branch.
      LevelView rowLevelView = ViewBindings.findChildViewById(rootView, id);
      if (rowLevelView == null) {
        break missingId;
      }

      // The root cast happens after the lookup, so a non-FrameLayout root throws
      // ClassCastException here.
      return new RowLevelSelectorBinding((FrameLayout) rootView, rowLevelView);
    }
    // Names the absent view by resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
