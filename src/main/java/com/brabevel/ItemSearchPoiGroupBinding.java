/*
 * Wraps one search-result group row, whose root is a FrameLayout, and exposes its required child
 * views as final fields so callers skip repeated lookups. The static inflate is the only way to
 * get an instance. It inflates the layout, finds each child by id, binds the nested child row
 * through PoiChildItemBinding.bind, and passes everything to the private constructor. If any id is
 * absent, no binding is returned and a NullPointerException names the missing resource.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class ItemSearchPoiGroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View dividerPoiGroup;

  @NonNull
  public final CardView poiGroupCardView;

  @NonNull
  public final RelativeLayout poiGroupExpandIndicator;

  @NonNull
  public final ImageView poiGroupExpandIndicatorImageView;

  @NonNull
  public final TextView poiGroupLocationsTextView;

  /**
   * Holds the binding of the nested child row rather than a bare view; that row's root view is
   * reached with searchPoiLayout.getRoot().
   */
  @NonNull
  public final PoiChildItemBinding searchPoiLayout;

  @NonNull
  public final TextView textViewExpandStatus;

  private ItemSearchPoiGroupBinding(@NonNull FrameLayout rootView,
      @NonNull View dividerPoiGroup, @NonNull CardView poiGroupCardView,
      @NonNull RelativeLayout poiGroupExpandIndicator,
      @NonNull ImageView poiGroupExpandIndicatorImageView,
      @NonNull TextView poiGroupLocationsTextView, @NonNull PoiChildItemBinding searchPoiLayout,
      @NonNull TextView textViewExpandStatus) {
    this.rootView = rootView;
    this.dividerPoiGroup = dividerPoiGroup;
    this.poiGroupCardView = poiGroupCardView;
    this.poiGroupExpandIndicator = poiGroupExpandIndicator;
    this.poiGroupExpandIndicatorImageView = poiGroupExpandIndicatorImageView;
    this.poiGroupLocationsTextView = poiGroupLocationsTextView;
    this.searchPoiLayout = searchPoiLayout;
    this.textViewExpandStatus = textViewExpandStatus;
  }

  /**
   * Returns the same object as getRoot, typed as FrameLayout so callers can use layout-specific
   * methods without a cast.
   */
  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchPoiGroupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false, so parent only supplies layout parameters and the caller must add the
    // returned root to a parent itself.
    View root = inflater.inflate(R.layout.item_search_poi_group, parent, false);
    
    // After a break, id still holds the id just tried, so it names the view that was not found.
    // Lookups run in a fixed order: if both poiGroupCardView and textViewExpandStatus are absent,
    // only poiGroupCardView is reported.
    int id;
    missingId: {
      id = R.id.dividerPoiGroup;
      View dividerPoiGroup = ViewBindings.findChildViewById(root, id);
      if (dividerPoiGroup == null) {
        break missingId;
      }

      id = R.id.poiGroupCardView;
      CardView poiGroupCardView = ViewBindings.findChildViewById(root, id);
      if (poiGroupCardView == null) {
        break missingId;
      }

      id = R.id.poiGroupExpandIndicator;
      RelativeLayout poiGroupExpandIndicator = ViewBindings.findChildViewById(root, id);
      if (poiGroupExpandIndicator == null) {
        break missingId;
      }

      id = R.id.poiGroupExpandIndicatorImageView;
      ImageView poiGroupExpandIndicatorImageView = ViewBindings.findChildViewById(root, id);
      if (poiGroupExpandIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.poiGroupLocationsTextView;
      TextView poiGroupLocationsTextView = ViewBindings.findChildViewById(root, id);
      if (poiGroupLocationsTextView == null) {
        break missingId;
      }

      id = R.id.searchPoiLayout;
      View searchPoiLayout = ViewBindings.findChildViewById(root, id);
      if (searchPoiLayout == null) {
        break missingId;
      }
      // bind runs its own checks on the nested row and throws with its own missing id, before
      // textViewExpandStatus is looked up.
      PoiChildItemBinding binding_searchPoiLayout = PoiChildItemBinding.bind(searchPoiLayout);

      id = R.id.textViewExpandStatus;
      TextView textViewExpandStatus = ViewBindings.findChildViewById(root, id);
      if (textViewExpandStatus == null) {
        break missingId;
      }

      return new ItemSearchPoiGroupBinding((FrameLayout) root, dividerPoiGroup, poiGroupCardView,
          poiGroupExpandIndicator, poiGroupExpandIndicatorImageView, poiGroupLocationsTextView,
          binding_searchPoiLayout, textViewExpandStatus);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package:type/entry
    // name for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
