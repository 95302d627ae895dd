/*
 * Binds the branding layout, a LinearLayout holding an attribution TextView and a logo ImageView.
 * inflate builds the layout, attaches it to the parent and passes it to bind. bind throws with the
 * resource name of any child it cannot find.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class BrandingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attribution;

  @NonNull
  public final ImageView logo;

  private BrandingViewBinding(@NonNull LinearLayout rootView, @NonNull TextView attribution,
      @NonNull ImageView logo) {
    this.rootView = rootView;
    this.attribution = attribution;
    this.logo = logo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandingViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false, so parent only supplies the root's layout params; addView then
    // appends the root.
    View root = inflater.inflate(R.layout.branding_view, parent, false);
    parent.addView(root);
    return bind(root);
  }

  @NonNull
  private static BrandingViewBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so the exception below can name the absent view.
    int id;
    missingId: {
      id = R.id.attribution;
      TextView attribution = ViewBindings.findChildViewById(rootView, id);
      if (attribution == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new BrandingViewBinding((LinearLayout) rootView, attribution, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
