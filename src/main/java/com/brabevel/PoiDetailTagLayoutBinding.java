/*
 * Inflates a single tag layout whose root is a CardView, adds it to the given parent, and exposes
 * its one required TextView. If that view is absent, it throws a NullPointerException with the
 * resource name.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class PoiDetailTagLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView poiDetailTagTextView;

  private PoiDetailTagLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView poiDetailTagTextView) {
    this.rootView = rootView;
    this.poiDetailTagTextView = poiDetailTagTextView;
  }

  /**
   * Same object as getRoot, typed as CardView so card-specific methods need no cast.
   */
  @NonNull
  public CardView getRootCard() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDetailTagLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View root = inflater.inflate(R.layout.poi_detail_tag_layout, parent, false);
    
    // The root is attached here, so the caller must not add it to parent again; a second addView
    // throws IllegalStateException.
    parent.addView(root);
    // Taken by cast, not by id, so a root of another type fails with ClassCastException before the
    // text view lookup.
    CardView poiDetailTagContainer = (CardView) root;

    int id;
    missingId: {
      id = R.id.poiDetailTagTextView;
      TextView poiDetailTagTextView = ViewBindings.findChildViewById(root, id);
      if (poiDetailTagTextView == null) {
        break missingId;
      }

      return new PoiDetailTagLayoutBinding(poiDetailTagContainer, poiDetailTagTextView);
    }
    // Reached only when poiDetailTagTextView was not found; the root then stays attached to parent
    // when the exception is thrown.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
