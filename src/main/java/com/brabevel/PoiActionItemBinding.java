/*
 * Inflates or wraps brabevel_poi_action_item and resolves four required children: a
 * MaterialCardView, an icon, a title and a PTRLoader. All inflate overloads reach bind, which
 * looks them up in the order card, icon, title, loader and throws on the first one missing.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds typed references to the views of brabevel_poi_action_item, one action button of a POI.
 */
public final class PoiActionItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final PTRLoader loader;

  /**
   * Private; every instance comes from bind with all four views found.
   */
  private PoiActionItemBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView card, @NonNull ImageView icon, @NonNull TextView title, @NonNull PTRLoader loader) {
    this.rootView = rootView;
    this.card = card;
    this.icon = icon;
    this.title = title;
    this.loader = loader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller places the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static PoiActionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns this layout's root; the flag
    // checked below decides attaching.
    View root = inflater.inflate(R.layout.brabevel_poi_action_item, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiActionItemBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means one lookup returned null, and id then names that view.
    missingId: {
      id = R.id.card;
      // findChildViewById searches the root's descendants, so the root itself never matches an id.
      View cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }
      // Unchecked cast: if the view under R.id.card is not a MaterialCardView, this throws
      // ClassCastException instead of the missing-view error.
      MaterialCardView card = (MaterialCardView) cardView;

      id = R.id.icon;
      View iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      ImageView icon = (ImageView) iconView;

      id = R.id.title;
      View titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      TextView title = (TextView) titleView;

      id = R.id.loader;
      View loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }
      // The PTRLoader cast likewise fails with ClassCastException if the layout holds a different
      // class here.
      PTRLoader loader = (PTRLoader) loaderView;

      return new PoiActionItemBinding((FrameLayout) rootView, card, icon, title, loader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown so that no binding with an unresolved field ever reaches a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
