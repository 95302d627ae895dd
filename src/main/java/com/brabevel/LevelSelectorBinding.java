/*
 * Inflates the level selector layout straight into a caller-supplied parent and binds its level
 * view and recycler view. Because the layout is attached, the parent becomes the binding's root,
 * and both lookups search the parent.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.level_selector.LevelView;

public final class LevelSelectorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LevelView levelView;

  @NonNull
  public final RecyclerView recyclerView;

  private LevelSelectorBinding(@NonNull View rootView, @NonNull LevelView levelView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.levelView = levelView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, even though the parameter is annotated non-null, so
    // a caller that bypasses the annotation gets an exception with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.level_selector_view, parent);
    int id;
    missingId: {
      id = R.id.levelSelectorLevelView;
      // Lookups scan all of the parent's children in order, so a view with this ID that is already
      // in parent is found before the newly inflated one.
      LevelView levelView = ViewBindings.findChildViewById(parent, id);
      if (levelView == null) {
        break missingId;
      }

      id = R.id.levelSelectorRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(parent, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new LevelSelectorBinding(parent, levelView, recyclerView);
    }
    String missingId = parent.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
