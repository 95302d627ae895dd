/*
 * Inflates the map widget layout, whose root must be a LinearLayout, and resolves its required
 * child views into typed final fields for the map fragment to drive. inflate builds the view tree
 * without attaching it to the parent, then checks each id in a fixed order inside a labeled block.
 * The first missing view ends the block and becomes a NullPointerException naming that id. Only
 * when every lookup succeeds is the splash overlay child wrapped in its own ClientInfoBinding and
 * every reference handed to the private constructor, so a returned binding holds no null view.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;
import com.brabevel.core.map.views.BottomComponentView;
import com.brabevel.core.map.views.banner.BannerView;
import com.brabevel.core.map.views.brand.BrandView;
import com.brabevel.core.map.views.helper_views.joystick.PinControlView;
import com.brabevel.core.map.views.level_selector.LevelSelectorView;
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet;
import com.brabevel.core.map.views.pathfinding.PathFindingView;
import com.brabevel.core.map.views.poi.PoiDetailsView;
import com.brabevel.core.map.views.rate.PTRCoordinatorLayout;
import com.brabevel.core.map.views.route.RouteSummaryView;
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton;

public final class FragmentMapWidgetBinding implements ViewBinding {
  /**
   * Typed root, returned by both getRootLayout and getRoot.
   */
  private final LinearLayout rootView;

  public final BannerView bannerView;

  public final ConstraintLayout bottomViewsContainer;

  public final BrandView brandView;

  public final ImageView carPinView;

  public final CardView cardView;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  public final View cloudView;

  public final TextView exitButton;

  public final ImageView infoButton;

  public final LevelSelectorView levelSelectorView;

  public final FrameLayout loader;

  public final TextView loaderExitButton;

  public final ProgressBar loadingProgress;

  public final TextView loadingText;

  /**
   * Resolved from the id mapTrackingModeChangeFAB, so the field name and the layout id differ.
   */
  public final PTRMapTrackingModeButton mapTrackingModeChangeButton;

  /**
   * Resolved from the id mark_my_car_btn.
   */
  public final ImageButton markMyCarButton;

  public final MarkMyCarBottomSheet markMyCarSheet;

  public final FrameLayout onboardingLoadingScreen;

  public final PathFindingView pathFindingView;

  public final PinControlView pinControlView;

  public final PoiDetailsView poiDetailsView;

  /**
   * Despite its name this is not the binding's root; it is a child found by id below rootView,
   * while the actual root is the LinearLayout kept in rootView.
   */
  public final PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout;

  public final RouteSummaryView routeSummaryView;

  /**
   * Together with toastMessageImage, toastMessageProgressBar and toastMessageText, this is one of
   * the parts of the in-map toast that the binding exposes.
   */
  public final CardView toastMessageCard;

  public final ImageView toastMessageImage;

  public final ProgressBar toastMessageProgressBar;

  public final TextView toastMessageText;

  /**
   * A FrameLayout with its own id, separate from the view that splashOverlay wraps.
   */
  public final FrameLayout widgetSplashContainer;

  /**
   * Nested binding built over the already-inflated child with id widget_splash_overlay, not
   * inflated separately.
   */
  public final ClientInfoBinding splashOverlay;

  /** Covers the map while the widget's controls are hidden. */
  public final View overlayView;

  /** Holds the map's on-screen controls. */
  public final LinearLayout mapControlView;

  /** Hosts a bottom component's content view under the map. */
  public final BottomComponentView bottomComponentView;

  /**
   * Private, so only inflate creates bindings; it stores the references without checking them and
   * relies on inflate having rejected every null.
   */
  private FragmentMapWidgetBinding(LinearLayout rootView, BannerView bannerView,
      ConstraintLayout bottomViewsContainer, BrandView brandView,
      ImageView carPinView, CardView cardView, View cloudView,
      TextView exitButton, ImageView infoButton,
      LevelSelectorView levelSelectorView, FrameLayout loader,
      TextView loaderExitButton, ProgressBar loadingProgress,
      TextView loadingText, PTRMapTrackingModeButton mapTrackingModeChangeButton,
      ImageButton markMyCarButton, MarkMyCarBottomSheet markMyCarSheet,
      FrameLayout onboardingLoadingScreen, PathFindingView pathFindingView,
      PinControlView pinControlView, PoiDetailsView poiDetailsView,
      PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout,
      RouteSummaryView routeSummaryView, CardView toastMessageCard,
      ImageView toastMessageImage, ProgressBar toastMessageProgressBar,
      TextView toastMessageText, FrameLayout widgetSplashContainer,
      ClientInfoBinding splashOverlay, View overlayView, LinearLayout mapControlView,
      BottomComponentView bottomComponentView) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.bottomViewsContainer = bottomViewsContainer;
    this.brandView = brandView;
    this.carPinView = carPinView;
    this.cardView = cardView;
    this.cloudView = cloudView;
    this.exitButton = exitButton;
    this.infoButton = infoButton;
    this.levelSelectorView = levelSelectorView;
    this.loader = loader;
    this.loaderExitButton = loaderExitButton;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.mapTrackingModeChangeButton = mapTrackingModeChangeButton;
    this.markMyCarButton = markMyCarButton;
    this.markMyCarSheet = markMyCarSheet;
    this.onboardingLoadingScreen = onboardingLoadingScreen;
    this.pathFindingView = pathFindingView;
    this.pinControlView = pinControlView;
    this.poiDetailsView = poiDetailsView;
    this.pointrMapFragmentRootCoordinatorLayout = pointrMapFragmentRootCoordinatorLayout;
    this.routeSummaryView = routeSummaryView;
    this.toastMessageCard = toastMessageCard;
    this.toastMessageImage = toastMessageImage;
    this.toastMessageProgressBar = toastMessageProgressBar;
    this.toastMessageText = toastMessageText;
    this.widgetSplashContainer = widgetSplashContainer;
    this.splashOverlay = splashOverlay;
    this.overlayView = overlayView;
    this.mapControlView = mapControlView;
    this.bottomComponentView = bottomComponentView;
  }

  /**
   * Same object as getRoot, but typed as LinearLayout so callers need no cast.
   */
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout parameters for the root during inflation, but attachToRoot is false, so
   * the caller must still add getRoot() to a container itself.
   */
  public static FragmentMapWidgetBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.fragment_map_widget, parent, false);
    int id;
    // id is reassigned before each lookup so that, after a break, it names the view that was
    // missing. Lookups run top to bottom and stop at the first failure, so later ids are never
    // checked. For example, if loader is absent, bannerView through levelSelectorView are found,
    // id becomes R.id.loader, and the exception reports loader.
    missingId: {
      id = R.id.bannerView;
      BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.bottomViewsContainer;
      ConstraintLayout bottomViewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomViewsContainer == null) {
        break missingId;
      }

      id = R.id.brand_view;
      BrandView brandView = ViewBindings.findChildViewById(rootView, id);
      if (brandView == null) {
        break missingId;
      }

      id = R.id.car_pin_view;
      ImageView carPinView = ViewBindings.findChildViewById(rootView, id);
      if (carPinView == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cloudView;
      View cloudView = ViewBindings.findChildViewById(rootView, id);
      if (cloudView == null) {
        break missingId;
      }

      id = R.id.exitButton;
      TextView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.info_button;
      ImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.levelSelectorView;
      LevelSelectorView levelSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (levelSelectorView == null) {
        break missingId;
      }

      id = R.id.loader;
      FrameLayout loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loader_exit_button;
      TextView loaderExitButton = ViewBindings.findChildViewById(rootView, id);
      if (loaderExitButton == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.mapFragmentHolder;
      FrameLayout mapFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentHolder == null) {
        break missingId;
      }

      id = R.id.mapTrackingModeChangeFAB;
      PTRMapTrackingModeButton mapTrackingModeChangeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapTrackingModeChangeButton == null) {
        break missingId;
      }

      id = R.id.mark_my_car_btn;
      ImageButton markMyCarButton = ViewBindings.findChildViewById(rootView, id);
      if (markMyCarButton == null) {
        break missingId;
      }

      id = R.id.mark_my_car_sheet;
      MarkMyCarBottomSheet markMyCarSheet = ViewBindings.findChildViewById(rootView, id);
      if (markMyCarSheet == null) {
        break missingId;
      }

      id = R.id.onboarding_loading_screen;
      FrameLayout onboardingLoadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLoadingScreen == null) {
        break missingId;
      }

      id = R.id.pathFindingView;
      PathFindingView pathFindingView = ViewBindings.findChildViewById(rootView, id);
      if (pathFindingView == null) {
        break missingId;
      }

      id = R.id.pinControlView;
      PinControlView pinControlView = ViewBindings.findChildViewById(rootView, id);
      if (pinControlView == null) {
        break missingId;
      }

      id = R.id.poiDetailsView;
      PoiDetailsView poiDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsView == null) {
        break missingId;
      }

      // Looked up among rootView's descendants like every other id here, so the view with this id
      // must sit inside the LinearLayout root.
      id = R.id.pointrMapFragmentRootCoordinatorLayout;
      PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (pointrMapFragmentRootCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.routeSummaryView;
      RouteSummaryView routeSummaryView = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryView == null) {
        break missingId;
      }

      id = R.id.searchFragmentHolder;
      CoordinatorLayout searchFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (searchFragmentHolder == null) {
        break missingId;
      }

      id = R.id.toast_message_card;
      CardView toastMessageCard = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageCard == null) {
        break missingId;
      }

      id = R.id.toast_message_image;
      ImageView toastMessageImage = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageImage == null) {
        break missingId;
      }

      id = R.id.toastMessageLayout;
      LinearLayout toastMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageLayout == null) {
        break missingId;
      }

      id = R.id.toast_message_progress_bar;
      ProgressBar toastMessageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageProgressBar == null) {
        break missingId;
      }

      id = R.id.toast_message_text;
      TextView toastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (toastMessageText == null) {
        break missingId;
      }

      id = R.id.widget_splash_container;
      FrameLayout widgetSplashContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetSplashContainer == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.mapControlView;
      LinearLayout mapControlView = ViewBindings.findChildViewById(rootView, id);
      if (mapControlView == null) {
        break missingId;
      }

      id = R.id.bottomComponentView;
      BottomComponentView bottomComponentView = ViewBindings.findChildViewById(rootView, id);
      if (bottomComponentView == null) {
        break missingId;
      }

      // Looked up as a plain View first so the null check can run before the view is handed to
      // ClientInfoBinding.bind.
      id = R.id.widget_splash_overlay;
      View widgetSplashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (widgetSplashOverlay == null) {
        break missingId;
      }
      // Runs only after every other required view has been found, so a missing sibling is always
      // reported before bind is attempted.
      ClientInfoBinding splashOverlay = ClientInfoBinding.bind(widgetSplashOverlay);

      // The cast requires the inflated root to be a LinearLayout. The arguments must follow the
      // constructor's parameter order exactly: several neighbours share a type (TextView,
      // ImageView, FrameLayout, CardView, ProgressBar), so swapping two of them would still
      // compile.
      return new FragmentMapWidgetBinding((LinearLayout) rootView, bannerView, bottomViewsContainer,
          brandView, carPinView, cardView, cloudView, exitButton, infoButton, levelSelectorView,
          loader, loaderExitButton, loadingProgress, loadingText, mapTrackingModeChangeButton,
          markMyCarButton, markMyCarSheet, onboardingLoadingScreen, pathFindingView, pinControlView,
          poiDetailsView, pointrMapFragmentRootCoordinatorLayout, routeSummaryView, toastMessageCard,
          toastMessageImage, toastMessageProgressBar, toastMessageText, widgetSplashContainer,
          splashOverlay, overlayView, mapControlView, bottomComponentView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so the message reads like Missing required view with ID: followed
    // by something such as package:id/loader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
