/*
 * Inflates the poi detail layout, attaches it to the given parent, and collects its required child
 * views into final typed fields. These include the custom views PTRLoader, PoiOpeningTagView and
 * PoiDetailInformationView. The static inflate is the only way to get an instance. It looks up
 * every child id in a fixed order inside a labeled block and hands the results to the private
 * constructor. The first id that cannot be found aborts the whole binding with a
 * NullPointerException naming that resource. The root is stored twice, as rootView and as
 * poiDetailNestedScrollViewContainer.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.helper_views.PTRLoader;
import com.brabevel.core.map.views.helper_views.PoiDetailInformationView;
import com.brabevel.core.map.views.helper_views.PoiOpeningTagView;

public final class PoiDetailLayoutBinding implements ViewBinding {
  /**
   * Same ConstraintLayout object as poiDetailNestedScrollViewContainer; both come from the single
   * inflated root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout accessibilityIndicatorContainer;

  @NonNull
  public final ImageView accessibilityIndicatorImg;

  @NonNull
  public final TextView accessibilityIndicatorText;

  @NonNull
  public final ImageView openingHoursCaret;

  @NonNull
  public final View openingHoursClickerView;

  @NonNull
  public final RecyclerView openingHoursRecyclerView;

  @NonNull
  public final PoiOpeningTagView openingHoursTag;

  @NonNull
  public final TextView openingHoursText;

  @NonNull
  public final View peekHeightView;

  @NonNull
  public final RecyclerView poiDetailActionsRecyclerView;

  @NonNull
  public final TextView poiDetailButtonText;

  @NonNull
  public final ImageView poiDetailCloseButton;

  @NonNull
  public final TextView poiDetailDescriptionView;

  @NonNull
  public final RecyclerView poiDetailImagesRecyclerView;

  // The root view itself
  @NonNull
  public final ConstraintLayout poiDetailNestedScrollViewContainer;

  @NonNull
  public final TextView poiDetailReadMoreView;

  @NonNull
  public final RecyclerView poiDetailTagsRecyclerView;

  @NonNull
  public final CardView poiDetailTakeMeThereCard;

  @NonNull
  public final RelativeLayout poiDetailTitleContainer;

  @NonNull
  public final TextView poiDetailsTitleText;

  @NonNull
  public final FrameLayout poiDetailsViewContainer;

  @NonNull
  public final TextView poiLocationInformationText;

  @NonNull
  public final TextView poiLocationText;

  @NonNull
  public final CardView poiLogoContainerCard;

  @NonNull
  public final ImageView poiLogoImage;

  @NonNull
  public final PTRLoader poiLogoImageLoader;

  @NonNull
  public final LinearLayout poiMultiInformationView;

  @NonNull
  public final NestedScrollView poiNestedScrollView;

  @NonNull
  public final PoiDetailInformationView poiPriceInformationText;

  @NonNull
  public final PoiDetailInformationView poiReviewText;

  @NonNull
  public final PTRLoader routeToPoiLoader;

  @NonNull
  public final View viewNotchPoiDetail;

  /**
   * Private, so every instance comes from inflate, which passes a constructor argument only after
   * its lookup succeeded; the NonNull annotations hold for that reason.
   */
  private PoiDetailLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout accessibilityIndicatorContainer,
      @NonNull ImageView accessibilityIndicatorImg, @NonNull TextView accessibilityIndicatorText,
      @NonNull ImageView openingHoursCaret, @NonNull View openingHoursClickerView,
      @NonNull RecyclerView openingHoursRecyclerView, @NonNull PoiOpeningTagView openingHoursTag,
      @NonNull TextView openingHoursText, @NonNull View peekHeightView,
      @NonNull RecyclerView poiDetailActionsRecyclerView, @NonNull TextView poiDetailButtonText,
      @NonNull ImageView poiDetailCloseButton, @NonNull TextView poiDetailDescriptionView,
      @NonNull RecyclerView poiDetailImagesRecyclerView,
      @NonNull ConstraintLayout poiDetailNestedScrollViewContainer,
      @NonNull TextView poiDetailReadMoreView, @NonNull RecyclerView poiDetailTagsRecyclerView,
      @NonNull CardView poiDetailTakeMeThereCard,
      @NonNull RelativeLayout poiDetailTitleContainer, @NonNull TextView poiDetailsTitleText,
      @NonNull FrameLayout poiDetailsViewContainer,
      @NonNull TextView poiLocationInformationText, @NonNull TextView poiLocationText,
      @NonNull CardView poiLogoContainerCard, @NonNull ImageView poiLogoImage,
      @NonNull PTRLoader poiLogoImageLoader, @NonNull LinearLayout poiMultiInformationView,
      @NonNull NestedScrollView poiNestedScrollView,
      @NonNull PoiDetailInformationView poiPriceInformationText,
      @NonNull PoiDetailInformationView poiReviewText, @NonNull PTRLoader routeToPoiLoader,
      @NonNull View viewNotchPoiDetail) {
    // Plain field copies; the order of these assignments has no effect, but each must match the
    // parameter of the same name.
    this.rootView = rootView;
    this.accessibilityIndicatorContainer = accessibilityIndicatorContainer;
    this.accessibilityIndicatorImg = accessibilityIndicatorImg;
    this.accessibilityIndicatorText = accessibilityIndicatorText;
    this.openingHoursCaret = openingHoursCaret;
    this.openingHoursClickerView = openingHoursClickerView;
    this.openingHoursRecyclerView = openingHoursRecyclerView;
    this.openingHoursTag = openingHoursTag;
    this.openingHoursText = openingHoursText;
    this.peekHeightView = peekHeightView;
    this.poiDetailActionsRecyclerView = poiDetailActionsRecyclerView;
    this.poiDetailButtonText = poiDetailButtonText;
    this.poiDetailCloseButton = poiDetailCloseButton;
    this.poiDetailDescriptionView = poiDetailDescriptionView;
    this.poiDetailImagesRecyclerView = poiDetailImagesRecyclerView;
    this.poiDetailNestedScrollViewContainer = poiDetailNestedScrollViewContainer;
    this.poiDetailReadMoreView = poiDetailReadMoreView;
    this.poiDetailTagsRecyclerView = poiDetailTagsRecyclerView;
    this.poiDetailTakeMeThereCard = poiDetailTakeMeThereCard;
    this.poiDetailTitleContainer = poiDetailTitleContainer;
    this.poiDetailsTitleText = poiDetailsTitleText;
    this.poiDetailsViewContainer = poiDetailsViewContainer;
    this.poiLocationInformationText = poiLocationInformationText;
    this.poiLocationText = poiLocationText;
    this.poiLogoContainerCard = poiLogoContainerCard;
    this.poiLogoImage = poiLogoImage;
    this.poiLogoImageLoader = poiLogoImageLoader;
    this.poiMultiInformationView = poiMultiInformationView;
    this.poiNestedScrollView = poiNestedScrollView;
    this.poiPriceInformationText = poiPriceInformationText;
    this.poiReviewText = poiReviewText;
    this.routeToPoiLoader = routeToPoiLoader;
    this.viewNotchPoiDetail = viewNotchPoiDetail;
  }

  /**
   * Returns the same object as getRoot, typed as ConstraintLayout for callers that need
   * layout-specific methods.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false, so inflation uses parent only for layout parameters; attachment is
    // done separately on the next line.
    View root = inflater.inflate(R.layout.poi_detail_layout, parent, false);
    
    // The root joins parent before any lookup, so the returned binding's root already has a
    // parent. Calling parent.addView(binding.getRoot()) again throws IllegalStateException. If a
    // lookup below fails, the root stays attached when the method throws.
    parent.addView(root);
    int id;
    // After a break, id still holds the id just tried, which is the one reported. Example: if both
    // openingHoursCaret and viewNotchPoiDetail are missing, only openingHoursCaret appears in the
    // message, because it is checked first.
    missingId: {
      id = R.id.accessibilityIndicatorContainer;
      // findChildViewById is generic and casts to the variable's type. A view whose id matches but
      // whose class differs fails with ClassCastException, not with the missing-view exception.
      RelativeLayout accessibilityIndicatorContainer = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.accessibilityIndicatorImg;
      ImageView accessibilityIndicatorImg = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorImg == null) {
        break missingId;
      }

      id = R.id.accessibilityIndicatorText;
      TextView accessibilityIndicatorText = ViewBindings.findChildViewById(root, id);
      if (accessibilityIndicatorText == null) {
        break missingId;
      }

      id = R.id.openingHoursCaret;
      ImageView openingHoursCaret = ViewBindings.findChildViewById(root, id);
      if (openingHoursCaret == null) {
        break missingId;
      }

      id = R.id.openingHoursClickerView;
      View openingHoursClickerView = ViewBindings.findChildViewById(root, id);
      if (openingHoursClickerView == null) {
        break missingId;
      }

      id = R.id.openingHoursRecyclerView;
      RecyclerView openingHoursRecyclerView = ViewBindings.findChildViewById(root, id);
      if (openingHoursRecyclerView == null) {
        break missingId;
      }

      id = R.id.openingHoursTag;
      PoiOpeningTagView openingHoursTag = ViewBindings.findChildViewById(root, id);
      if (openingHoursTag == null) {
        break missingId;
      }

      id = R.id.openingHoursText;
      TextView openingHoursText = ViewBindings.findChildViewById(root, id);
      if (openingHoursText == null) {
        break missingId;
      }

      id = R.id.peekHeightView;
      View peekHeightView = ViewBindings.findChildViewById(root, id);
      if (peekHeightView == null) {
        break missingId;
      }

      id = R.id.poiDetailActionsRecyclerView;
      RecyclerView poiDetailActionsRecyclerView = ViewBindings.findChildViewById(root, id);
      if (poiDetailActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.poiDetailButtonText;
      TextView poiDetailButtonText = ViewBindings.findChildViewById(root, id);
      if (poiDetailButtonText == null) {
        break missingId;
      }

      // Removing this id from the layout makes inflate throw here, even though the found view is
      // not passed on to the constructor.
      id = R.id.poiDetailButtonTextContainer;
      RelativeLayout poiDetailButtonTextContainer = ViewBindings.findChildViewById(root, id);
      if (poiDetailButtonTextContainer == null) {
        break missingId;
      }

      id = R.id.poiDetailCloseButton;
      ImageView poiDetailCloseButton = ViewBindings.findChildViewById(root, id);
      if (poiDetailCloseButton == null) {
        break missingId;
      }

      id = R.id.poiDetailDescriptionView;
      TextView poiDetailDescriptionView = ViewBindings.findChildViewById(root, id);
      if (poiDetailDescriptionView == null) {
        break missingId;
      }

      id = R.id.poiDetailImagesRecyclerView;
      RecyclerView poiDetailImagesRecyclerView = ViewBindings.findChildViewById(root, id);
      if (poiDetailImagesRecyclerView == null) {
        break missingId;
      }

      // Same rule as the other container lookups: this id must exist in the layout or inflate
      // stops at this point.
      id = R.id.poiDetailInnerContentContainer;
      ConstraintLayout poiDetailInnerContentContainer = ViewBindings.findChildViewById(root, id);
      if (poiDetailInnerContentContainer == null) {
        break missingId;
      }

      // Taken by cast instead of lookup, so no id is assigned. A root of another type fails with
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout poiDetailNestedScrollViewContainer = (ConstraintLayout) root;

      id = R.id.poiDetailReadMoreView;
      TextView poiDetailReadMoreView = ViewBindings.findChildViewById(root, id);
      if (poiDetailReadMoreView == null) {
        break missingId;
      }

      id = R.id.poiDetailTagsRecyclerView;
      RecyclerView poiDetailTagsRecyclerView = ViewBindings.findChildViewById(root, id);
      if (poiDetailTagsRecyclerView == null) {
        break missingId;
      }

      id = R.id.poiDetailTakeMeThereCard;
      CardView poiDetailTakeMeThereCard = ViewBindings.findChildViewById(root, id);
      if (poiDetailTakeMeThereCard == null) {
        break missingId;
      }

      id = R.id.poiDetailTitleContainer;
      RelativeLayout poiDetailTitleContainer = ViewBindings.findChildViewById(root, id);
      if (poiDetailTitleContainer == null) {
        break missingId;
      }

      // Required like every other lookup; its absence reports R.id.poiDetailViewContentContainer.
      id = R.id.poiDetailViewContentContainer;
      RelativeLayout poiDetailViewContentContainer = ViewBindings.findChildViewById(root, id);
      if (poiDetailViewContentContainer == null) {
        break missingId;
      }

      id = R.id.poiDetailsTitleText;
      TextView poiDetailsTitleText = ViewBindings.findChildViewById(root, id);
      if (poiDetailsTitleText == null) {
        break missingId;
      }

      id = R.id.poiDetailsViewContainer;
      FrameLayout poiDetailsViewContainer = ViewBindings.findChildViewById(root, id);
      if (poiDetailsViewContainer == null) {
        break missingId;
      }

      // A missing poiLocationAlertView stops the binding here, before the location text views are
      // checked.
      id = R.id.poiLocationAlertView;
      ImageView poiLocationAlertView = ViewBindings.findChildViewById(root, id);
      if (poiLocationAlertView == null) {
        break missingId;
      }

      id = R.id.poiLocationInformationText;
      TextView poiLocationInformationText = ViewBindings.findChildViewById(root, id);
      if (poiLocationInformationText == null) {
        break missingId;
      }

      id = R.id.poiLocationText;
      TextView poiLocationText = ViewBindings.findChildViewById(root, id);
      if (poiLocationText == null) {
        break missingId;
      }

      id = R.id.poiLogoContainerCard;
      CardView poiLogoContainerCard = ViewBindings.findChildViewById(root, id);
      if (poiLogoContainerCard == null) {
        break missingId;
      }

      id = R.id.poiLogoImage;
      ImageView poiLogoImage = ViewBindings.findChildViewById(root, id);
      if (poiLogoImage == null) {
        break missingId;
      }

      id = R.id.poiLogoImageLoader;
      // Typed as the custom PTRLoader class, so the layout entry with this id must be that class
      // or a subclass, or the assignment throws.
      PTRLoader poiLogoImageLoader = ViewBindings.findChildViewById(root, id);
      if (poiLogoImageLoader == null) {
        break missingId;
      }

      id = R.id.poiMultiInformationView;
      LinearLayout poiMultiInformationView = ViewBindings.findChildViewById(root, id);
      if (poiMultiInformationView == null) {
        break missingId;
      }

      id = R.id.poiNestedScrollView;
      NestedScrollView poiNestedScrollView = ViewBindings.findChildViewById(root, id);
      if (poiNestedScrollView == null) {
        break missingId;
      }

      id = R.id.poiPriceInformationText;
      // poiPriceInformationText and poiReviewText share the PoiDetailInformationView type, so
      // swapping their ids in the layout would still bind without error.
      PoiDetailInformationView poiPriceInformationText = ViewBindings.findChildViewById(root, id);
      if (poiPriceInformationText == null) {
        break missingId;
      }

      id = R.id.poiReviewText;
      PoiDetailInformationView poiReviewText = ViewBindings.findChildViewById(root, id);
      if (poiReviewText == null) {
        break missingId;
      }

      id = R.id.routeToPoiLoader;
      PTRLoader routeToPoiLoader = ViewBindings.findChildViewById(root, id);
      if (routeToPoiLoader == null) {
        break missingId;
      }

      id = R.id.viewNotchPoiDetail;
      View viewNotchPoiDetail = ViewBindings.findChildViewById(root, id);
      if (viewNotchPoiDetail == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many neighbours share
      // a type, for example the TextView and RecyclerView parameters, so a swap would still
      // compile and silently bind the wrong view.
      return new PoiDetailLayoutBinding((ConstraintLayout) root, accessibilityIndicatorContainer,
          accessibilityIndicatorImg, accessibilityIndicatorText, openingHoursCaret,
          openingHoursClickerView, openingHoursRecyclerView, openingHoursTag, openingHoursText,
          peekHeightView, poiDetailActionsRecyclerView, poiDetailButtonText, poiDetailCloseButton,
          poiDetailDescriptionView, poiDetailImagesRecyclerView,
          poiDetailNestedScrollViewContainer, poiDetailReadMoreView, poiDetailTagsRecyclerView,
          poiDetailTakeMeThereCard, poiDetailTitleContainer, poiDetailsTitleText,
          poiDetailsViewContainer, poiLocationInformationText, poiLocationText, poiLogoContainerCard,
          poiLogoImage, poiLogoImageLoader, poiMultiInformationView, poiNestedScrollView,
          poiPriceInformationText, poiReviewText, routeToPoiLoader, viewNotchPoiDetail);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // string, and concat appends it to the fixed prefix.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
