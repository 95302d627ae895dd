/*
 * Inflates one POI carousel item, whose root is a MaterialCardView, and binds its text, image,
 * loader, button and tag-list children. The card is not attached to any parent, so the caller must
 * add it to the view tree. The root is stored both privately and as itemCard, so getRoot,
 * getRootCard and itemCard all return the same instance. The first required child that is missing
 * aborts inflate with a NullPointerException naming its ID.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;

public final class PoiCarouselItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView indexView;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final CardView imageCard;

  @NonNull
  public final PTRLoader imageLoader;

  @NonNull
  public final TextView itemDescText;

  @NonNull
  public final MaterialCardView detailButton;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ImageView itemImage;

  /**
   * Same object as rootView; the root card is exposed under this name as well as through
   * getRootCard.
   */
  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final PTRLoader itemLoader;

  @NonNull
  public final MaterialCardView takeMeThereButton;

  @NonNull
  public final TextView takeMeThereText;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView levelText;

  @NonNull
  public final RecyclerView tagRecyclerView;

  /**
   * Private, so instances come only from inflate, which supplies every field as a non-null view
   * from one inflated tree.
   */
  private PoiCarouselItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView indexView,
      @NonNull TextView durationText, @NonNull CardView imageCard, @NonNull PTRLoader imageLoader,
      @NonNull TextView itemDescText, @NonNull MaterialCardView detailButton,
      @NonNull TextView detailText, @NonNull ImageView itemImage, @NonNull MaterialCardView itemCard,
      @NonNull PTRLoader itemLoader, @NonNull MaterialCardView takeMeThereButton,
      @NonNull TextView takeMeThereText, @NonNull TextView itemTitle, @NonNull TextView levelText,
      @NonNull RecyclerView tagRecyclerView) {
    this.rootView = rootView;
    this.indexView = indexView;
    this.durationText = durationText;
    this.imageCard = imageCard;
    this.imageLoader = imageLoader;
    this.itemDescText = itemDescText;
    this.detailButton = detailButton;
    this.detailText = detailText;
    this.itemImage = itemImage;
    this.itemCard = itemCard;
    this.itemLoader = itemLoader;
    this.takeMeThereButton = takeMeThereButton;
    this.takeMeThereText = takeMeThereText;
    this.itemTitle = itemTitle;
    this.levelText = levelText;
    this.tagRecyclerView = tagRecyclerView;
  }

  @NonNull
  public final MaterialCardView getRootCard() {
    return rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiCarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Unlike most inflate methods in this package, parent may be null here. With attachToRoot
    // false the card is never added to parent. A non-null parent only supplies layout parameters
    // from the root's XML attributes, and with null those attributes are dropped.
    View root = inflater.inflate(R.layout.poi_details_carousel_item_layout, parent, false);
    int id;
    // Each lookup sets id first, so a break leaves id naming the failed view. For example, if
    // poiCarouselImgLoader and poiCarouselItemTitle were both absent, the error would name
    // poiCarouselImgLoader because it is checked earlier.
    missingId: {
      id = R.id.index_view;
      TextView indexView = ViewBindings.findChildViewById(root, id);
      if (indexView == null) {
        break missingId;
      }

      id = R.id.poiCarouselDurationTxt;
      TextView durationText = ViewBindings.findChildViewById(root, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.poiCarouselImageCard;
      CardView imageCard = ViewBindings.findChildViewById(root, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.poiCarouselImgLoader;
      PTRLoader imageLoader = ViewBindings.findChildViewById(root, id);
      if (imageLoader == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemDesc;
      TextView itemDescText = ViewBindings.findChildViewById(root, id);
      if (itemDescText == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemDetailBtn;
      MaterialCardView detailButton = ViewBindings.findChildViewById(root, id);
      if (detailButton == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemDetailTxt;
      TextView detailText = ViewBindings.findChildViewById(root, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemImg;
      ImageView itemImage = ViewBindings.findChildViewById(root, id);
      if (itemImage == null) {
        break missingId;
      }

      // The root is the card itself, and findChildViewById only scans descendants, so it is cast
      // rather than looked up. A root of another type throws ClassCastException instead of the
      // missing-ID error.
      MaterialCardView itemCard = (MaterialCardView) root;

      id = R.id.poiCarouselItemLoader;
      PTRLoader itemLoader = ViewBindings.findChildViewById(root, id);
      if (itemLoader == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemRelativeLayout;
      RelativeLayout itemRelativeLayout = ViewBindings.findChildViewById(root, id);
      if (itemRelativeLayout == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemTakeMeThereBtn;
      MaterialCardView takeMeThereButton = ViewBindings.findChildViewById(root, id);
      if (takeMeThereButton == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemTakeMeThereTxt;
      TextView takeMeThereText = ViewBindings.findChildViewById(root, id);
      if (takeMeThereText == null) {
        break missingId;
      }

      id = R.id.poiCarouselItemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(root, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.poiCarouselLevelTxt;
      TextView levelText = ViewBindings.findChildViewById(root, id);
      if (levelText == null) {
        break missingId;
      }

      id = R.id.poiDetailTagRecyclerView;
      RecyclerView tagRecyclerView = ViewBindings.findChildViewById(root, id);
      if (tagRecyclerView == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters: the first itemCard becomes
      // rootView and the tenth fills the public itemCard field.
      return new PoiCarouselItemBinding(itemCard, indexView, durationText, imageCard,
          imageLoader, itemDescText, detailButton, detailText, itemImage, itemCard, itemLoader,
          takeMeThereButton, takeMeThereText, itemTitle, levelText, tagRecyclerView);
    }
    // Reached only through a break; getResourceName turns the remembered int ID into its
    // package:type/entry name for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
