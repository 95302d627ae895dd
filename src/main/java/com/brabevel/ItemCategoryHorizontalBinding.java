/*
 * Mirrors ItemCategoryBinding for the brabevel_item_category_horizontal layout, looking up the
 * same two ids, categoryImage and categoryTitle, under a different root. Every inflate overload
 * reaches bind, which checks each id in turn and throws on the first missing one, so a returned
 * binding always holds both views. Because the ids are resolved relative to the passed root,
 * sharing names with the other layout causes no clash.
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
 * Holds typed references to the views of brabevel_item_category_horizontal, one POI category of the welcome dialog.
 */
public final class ItemCategoryHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final TextView categoryTitle;

  /**
   * Only bind calls this, and only after every lookup has succeeded.
   */
  private ItemCategoryHorizontalBinding(@NonNull LinearLayout rootView, @NonNull ImageView categoryImage, @NonNull TextView categoryTitle) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryTitle = categoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout attributes without a container to build LayoutParams
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemCategoryHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.brabevel_item_category_horizontal, parent, false);
    // Attaching needs both the flag and a parent; with a null parent the flag is ignored.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a lookup failed; finishing it returns the binding.
    missingId: {
      id = R.id.categoryImage;
      View categoryImageView = ViewBindings.findChildViewById(rootView, id);
      if (categoryImageView == null) {
        break missingId;
      }
      ImageView categoryImage = (ImageView) categoryImageView;

      id = R.id.categoryTitle;
      View categoryTitleView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitleView == null) {
        break missingId;
      }
      TextView categoryTitle = (TextView) categoryTitleView;

      // rootView is cast to LinearLayout as well, so binding a root of another type fails here.
      return new ItemCategoryHorizontalBinding((LinearLayout) rootView, categoryImage, categoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
