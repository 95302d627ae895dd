package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;

/**
 * Binding for poi_image_item: one image of the POI details gallery.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiImageItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static PoiImageItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.poi_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiImageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.poiImageContainer;
      CardView poiImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (poiImageContainer == null) {
        break missingId;
      }

      id = R.id.poiImageView;
      ImageView poiImageView = ViewBindings.findChildViewById(rootView, id);
      if (poiImageView == null) {
        break missingId;
      }

      id = R.id.poiImageLoaderView;
      PTRLoader poiImageLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (poiImageLoaderView == null) {
        break missingId;
      }

      return new PoiImageItemBinding((FrameLayout) rootView, poiImageContainer, poiImageView, poiImageLoaderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
