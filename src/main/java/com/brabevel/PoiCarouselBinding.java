/*
 * Inflates the POI carousel layout, appends it to the given parent, and binds its back button,
 * card, loader, empty-state text, recycler view and title. The inflated ConstraintLayout root is
 * stored both as the private root and as the public contentLayout, so getRoot, getRootLayout and
 * contentLayout return one object. Any required child missing from the layout aborts inflate with
 * a NullPointerException that names its resource ID.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.brabevel.core.util.ResistanceRecyclerView;

public final class PoiCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final PTRLoader loader;

  @NonNull
  public final TextView noItemText;

  @NonNull
  public final ResistanceRecyclerView carouselRecyclerView;

  @NonNull
  public final TextView titleText;

  private PoiCarouselBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull CardView cardView, @NonNull ConstraintLayout contentLayout,
      @NonNull PTRLoader loader, @NonNull TextView noItemText,
      @NonNull ResistanceRecyclerView carouselRecyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cardView = cardView;
    this.contentLayout = contentLayout;
    this.loader = loader;
    this.noItemText = noItemText;
    this.carouselRecyclerView = carouselRecyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public final ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Passing parent with attachToRoot false lets the root take layout parameters from its XML for
    // parent's type. The explicit addView then appends it as parent's last child, so the view is
    // attached before any lookup can fail and stays there if one does.
    View root = inflater.inflate(R.layout.poi_details_carousel_layout, parent, false);
    parent.addView(root);
    // Tracks the ID under lookup; each failed check breaks out of the labelled block with id still
    // set, so the thrown message names the first missing view in this order.
    int id;
    missingId: {
      id = R.id.poiCarouselBackBtn;
      ImageView backButton = ViewBindings.findChildViewById(root, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.poiCarouselCardRelativeLayout;
      RelativeLayout contentRelative = ViewBindings.findChildViewById(root, id);
      if (contentRelative == null) {
        break missingId;
      }
      id = R.id.poiCarouselCardView;
      CardView cardView = ViewBindings.findChildViewById(root, id);
      if (cardView == null) {
        break missingId;
      }

      // findChildViewById searches only descendants, so the root is cast instead; a root that is
      // not a ConstraintLayout throws ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) root;

      id = R.id.poiCarouselLoader;
      PTRLoader loader = ViewBindings.findChildViewById(root, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.poiCarouselNoItemView;
      TextView noItemText = ViewBindings.findChildViewById(root, id);
      if (noItemText == null) {
        break missingId;
      }

      id = R.id.poiCarouselRecyclerView;
      ResistanceRecyclerView carouselRecyclerView = ViewBindings.findChildViewById(root, id);
      if (carouselRecyclerView == null) {
        break missingId;
      }

      id = R.id.poiCarouselTitle;
      TextView titleText = ViewBindings.findChildViewById(root, id);
      if (titleText == null) {
        break missingId;
      }

      return new PoiCarouselBinding(contentLayout, backButton, cardView, contentLayout,
          loader, noItemText, carouselRecyclerView, titleText);
    }
    // getResourceName turns the remembered int ID into its full package:type/entry name, which the
    // message reports.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
