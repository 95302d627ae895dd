/*
 * Inflates a small opening-tag card, appends it to the given parent and binds its single text
 * view. The root CardView is stored both as the private root and as openingTagRoot, so getRoot and
 * openingTagRoot return the same card.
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

public final class PoiOpeningTagBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView openingTagRoot;

  @NonNull
  public final TextView openingTagText;

  private PoiOpeningTagBinding(@NonNull CardView rootView, @NonNull CardView openingTagRoot,
      @NonNull TextView openingTagText) {
    this.rootView = rootView;
    this.openingTagRoot = openingTagRoot;
    this.openingTagText = openingTagText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiOpeningTagBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflating unattached and then calling addView gives the card layout parameters derived from
    // parent and adds it at the end of parent's children. It stays there even if the text lookup
    // then fails.
    View root = inflater.inflate(R.layout.poi_opening_tag_layout, parent, false);
    parent.addView(root);
    int id;
    missingId: {
      CardView openingTagRoot = (CardView) root;
      id = R.id.poiDetailOpeningTagTextView;
      TextView openingTagText = ViewBindings.findChildViewById(root, id);
      if (openingTagText == null) {
        break missingId;
      }
      return new PoiOpeningTagBinding(openingTagRoot, openingTagRoot, openingTagText);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
