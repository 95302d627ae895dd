/*
 * Inflates or wraps brabevel_poi_image_item and resolves its container card, image view and
 * PTRLoader into final fields. The two shorter inflate overloads pass through the three-argument
 * one, and every path ends in bind. bind checks poiImageContainer, poiImageView and
 * poiImageLoaderView in that order and throws naming the first id it cannot find.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;

/**
 * Holds typed references to the views of brabevel_poi_image_item, one image of a POI.
 */
public final class PoiImageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView poiImageContainer;

  @NonNull
  public final ImageView poiImageView;

  @NonNull
  public final PTRLoader poiImageLoaderView;

  /**
   * Private, so the non-null fields hold because bind checks each view first.
   */
  private PoiImageItemBinding(@NonNull FrameLayout rootView, @NonNull CardView poiImageContainer, @NonNull ImageView poiImageView, @NonNull PTRLoader poiImageLoaderView) {
    this.rootView = rootView;
    this.poiImageContainer = poiImageContainer;
    this.poiImageView = poiImageView;
    this.poiImageLoaderView = poiImageLoaderView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is built without parent LayoutParams and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // The parent only supplies layout parameters; the caller (a list or fragment) attaches the view.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static PoiImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so the result is this layout's root; any attaching is done
    // next by addView.
    View root = inflater.inflate(R.layout.brabevel_poi_image_item, parent, false);
    // attachToParent is ignored when parent is null.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiImageItemBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so after a break it names the missing view.
    missingId: {
      id = R.id.poiImageContainer;
      View poiImageContainerView = ViewBindings.findChildViewById(rootView, id);
      if (poiImageContainerView == null) {
        break missingId;
      }
      // Unchecked cast: a view that is not a CardView under this id throws ClassCastException.
      CardView poiImageContainer = (CardView) poiImageContainerView;

      id = R.id.poiImageView;
      View poiImageViewView = ViewBindings.findChildViewById(rootView, id);
      if (poiImageViewView == null) {
        break missingId;
      }
      ImageView poiImageView = (ImageView) poiImageViewView;

      id = R.id.poiImageLoaderView;
      View poiImageLoaderViewView = ViewBindings.findChildViewById(rootView, id);
      if (poiImageLoaderViewView == null) {
        break missingId;
      }
      PTRLoader poiImageLoaderView = (PTRLoader) poiImageLoaderViewView;

      return new PoiImageItemBinding((FrameLayout) rootView, poiImageContainer, poiImageView, poiImageLoaderView);
    }
    // getResourceName yields the package-qualified name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
