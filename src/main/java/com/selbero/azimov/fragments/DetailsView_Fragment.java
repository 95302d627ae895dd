/*
 * Builds a details screen with a collapsible header above a ViewPager2 of section tabs, and lets
 * the user change the profile photo shown in that header. onViewCreated creates the sections on
 * the serial thread through the details and tab controllers, then on the main thread inserts the
 * header view and registers a one-shot pre-draw listener that records the header height and builds
 * the pager adapter. Scroll events from the first tab arrive over the event bus and slide the
 * header up to the limit from getMinScroll, fading the header content out and the action bar title
 * in. A new photo from the camera or the picker is decoded, shown at once in the header with a
 * blurred background, and then uploaded. The fragment is on the bus only between onResume and
 * onPause, and onDestroy releases both controllers.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.detail.analytics.DetailsDisplayTabsTrackEvent;
import com.pritelor.util.KeyboardListener;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.contract.SinglePhotoPicker;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.DetailsScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.AzimovScrollView;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DetailsView and passes itself to the screen component, so the details controller it
 * gets back can reach this fragment; it always reports the SLAVE placement.
 */
public class DetailsView_Fragment extends AzimovFragmentImpl
        implements DetailsView {

    private static final String TAG = "DetailsView_Fragment";

    /**
     * When this is true at the next onResume, the sections are refreshed once and the flag is
     * cleared, so setting it again triggers one more reload.
     */
    public static boolean sReloadFlag;

    /**
     * Request code whose result codes onActivityResult compares against the fixed values that pick
     * the photo picker, the camera, a social network import or photo removal.
     */
    public static final int REQUEST_PROFILE_PICTURE = 63;

    /**
     * Request code for the camera intent started by openCameraIntent; its result is handled on the
     * serial thread in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 13242;

    /**
     * Bundle key under which onSaveInstanceState stores the camera file path and onCreate reads it
     * back.
     */
    private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";

    /**
     * The header view is added at this child index of mHeaderContent, so that container must
     * already hold at least one child in the layout, or ViewGroup.addView throws
     * IndexOutOfBoundsException.
     */
    private static final int HEADER_INSERT_INDEX = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera file across recreation. If the file is gone from disk the field
        // stays null, so initHeaderAndTabs and the camera result do not decode a missing file.
        if (savedInstanceState != null) {
            String tempImagePath = savedInstanceState.getString(STATE_TEMP_IMAGE_PATH);
            if (Util.hasValue(tempImagePath)) {
                mTempImage = new File(tempImagePath);
                if (!mTempImage.exists()) {
                    mTempImage = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens; this setting
        // applies to the whole activity window.
        if (getActivity() != null) {
            getActivity().getWindow()
                         .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_details, parent, false);
    }

    @Subscribe
    public void onRefreshPagerTitles(RefreshPagerTitles nay) {
        // The strip is only told to refresh once initTabs has given the pager an adapter; before
        // that it has nothing to redraw.
        if (mTabStrip != null && mSectionPager != null && mSectionPager.getAdapter() != null) {
            mTabStrip.notifyDataSetChanged();
        }
    }

    private boolean isActionBarTransparencyEnabled() {
        // Transparency needs an attached activity, isSlave() returning false and the config
        // switch, so every caller gets false while the fragment is detached.
        return getActivity() != null && !isSlave() &&
                CONFIG.detailsTransparentActionBarEnabled();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mComponent = Product.getInstance().getScreenComponent(DetailScreenComponent.class);


        // Setup the widgets
        mBaseView = view.findViewById(R.id.rl_details_view);
        mHeader = view.findViewById(R.id.detail_header);
        mHeaderContent = view.findViewById(R.id.detail_header_content);
        mIvHeaderBackground = (ImageView) mHeader.findViewById(R.id.detail_header_background);
        mTabMargin = view.findViewById(R.id.detail_tabs_margin_view);
        mActionBarPadding = view.findViewById(R.id.detail_header_action_bar_padding);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.detail_tabs);
        mSectionPager = view.findViewById(R.id.detail_pager_sections);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        // The loading layout stays visible until a tab view calls onFinishListener, which
        // onBindViewHolder hands to getTabViewFor; the response code is ignored.
        loadingLayout.setVisibility(View.VISIBLE);

        onFinishListener =
                (OnFinishListener) responseCode ->
                        loadingLayout.setVisibility(View.GONE);

        mDetailsController = mComponent.getDetailsController(this);
        mTabController = new DetailsTabControllerImpl();

        // Runs on the first draw after the header view has been inserted, so getHeight() already
        // includes it. mHeaderInitialHeight feeds getMinScroll and the tab top padding, which is
        // why initTabs must come after it. The listener removes itself, so this happens once per
        // registration.
        mHeaderPreDraw = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mHeaderInitialHeight = mHeader.getHeight();
                initTabs();
                resetScroll();
                mHeader.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };

        // The controllers are copied into locals because onDestroy can null the fields while this
        // task waits on the serial thread. When the fragment is detached, the database is missing
        // or a controller is gone, the task returns without building anything.
        ThreadManager.serial().run(() -> {
            DetailsController detailsController = mDetailsController;
            DetailsTabController tabController = mTabController;
            if (getActivity() == null || Database.getDB() == null || detailsController == null
                    || tabController == null) {
                return;
            }
            // createSections must run before indexSections, because indexSections reads the list
            // that getSections returns.
            detailsController.createSections();

            // Init sections
            tabController.loadSections(detailsController.getDetailsType());
            tabController.indexSections(detailsController.getSections());

            // View work is posted back to the main looper because this block runs on the serial
            // thread.
            handler.post(() -> {
                if (getActivity() == null) {
                    return;
                }
                initHeaderAndTabs();
                mHasLoaded.set(true);
                initBackground();
                // The menu is invalidated only after the sections exist, so onCreateOptionsMenu
                // reaches createMenu with a loaded controller.
                getActivity().invalidateOptionsMenu();
                setActionBarContentDescription();
            });
        });

        setHasOptionsMenu(true);
        // The title starts hidden because the header starts fully expanded; onScrollChanged fades
        // it in as the header collapses.
        setActionBarTitleAlpha(0f);
    }

    private void initKeyboardListener(View view) {
        // Only the change from hidden to shown raises the title to full alpha; mKeyboardIsVisible
        // keeps the previous state, so repeated "showing" callbacks do nothing more. A new
        // listener is built on each onResume and removed in onPause.
        KeyboardListener.SoftKeyboardToggleListener softKeyboardToggleListener = isShowing -> {
            if (isShowing && !mKeyboardIsVisible) {
                setActionBarTitleAlpha(1f);
            }
            mKeyboardIsVisible = isShowing;
        };

        if (view.getViewTreeObserver() != null) {
            mKeyboardListener =
                    new KeyboardListener(view, requireActivity(), softKeyboardToggleListener);
        }
    }

    private void initHeaderAndTabs() {
        if (getView() == null) {
            return;
        }

        // Disable the tab margin if only 1 tab is used.
        if (mTabController.getNumberOfTabs() < 2) {
            mTabMargin.setVisibility(View.GONE);
        } else {
            mTabMargin.setVisibility(View.VISIBLE);
        }

        // The action bar padding view is kept only when the title bar is transparent; nothing here
        // makes it visible again once hidden.
        if (!isActionBarTransparencyEnabled()) {
            mActionBarPadding.setVisibility(View.GONE);
        }

        Drawable defaultHeaderBackground =
                Theme.DrawableBuilder.with(getActivity())
                                     .res(R.color.details_header_bg)
                                     .build();

        // Insert header
        DetailsSection header = mDetailsController.getHeaderSection();
        if (header != null) {

            // A camera file restored in onCreate is decoded on the serial thread and shown again
            // as the header picture and blurred background. setTempHeaderPicture moves itself to
            // the main thread, and setTempHeaderBackground blurs on the disk thread.
            if (mTempImage != null) {
                ThreadManager.serial().run(() -> {
                    Bitmap bmp = ImageUtil.decodeBitmapAtScreenSize(mTempImage);
                    setTempHeaderPicture(bmp);
                    setTempHeaderBackground(mTempImage.getPath(), bmp);
                });
            }

            View headerView = header.createView(mHeaderContent);
            mHeaderContent.addView(headerView, HEADER_INSERT_INDEX);
            // The default color drawable is set first, so the header has a background until the
            // blurred image is ready or when blurring is off.
            mIvHeaderBackground.setImageDrawable(defaultHeaderBackground);
            initHeaderBackground(header);
            // A header that observes the lifecycle is given onStart and onResume right after its
            // view is created, so it starts in the resumed state.
            if (header instanceof LifeCycleObserver) {
                ((LifeCycleObserver) header).onStart();
                ((LifeCycleObserver) header).onResume();
            }
        }
        // Registered after the header view is added, so the pre-draw pass measures the header with
        // its content.
        mHeader.getViewTreeObserver().addOnPreDrawListener(mHeaderPreDraw);
    }

    @SuppressWarnings("ConstantConditions")
    private void initHeaderBackground(DetailsSection header) {
        // Header
        if (CONFIG.detailsEnableBlurredBg()) {
            Boolean showBlurPictureBig = Objects.equals(
                    header.getStyleOptions().optString("blur_picture_big", "0"), "1");
            String url = getBlurImageUrl(showBlurPictureBig);

            if (Util.hasValue(url)) {
                WeakReference<View> headerRef = new WeakReference<>(mHeader);

                ImageUtil.LoadBitmapFromUrl
                        .with(url, (id, mHeaderBitmap, isCached) -> {
                            final View headerView = headerRef.get();
                            if (mHeaderBitmap != null && headerView != null && getActivity() != null) {

                                Runnable r = getBlurRunnable(url, mHeaderBitmap,
                                        Controller.getContext());

                                if (isCached) {
                                    r.run();
                                } else {
                                    ThreadManager.disk().run(r);
                                }
                            }
                        })
                        .maxSize(mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight())
                        .run();
            }
        }
    }

    /**
     * Blurs a local bitmap, such as a new camera or picker photo, into the header background. It
     * runs on the disk thread and only when a header section exists and blurring is enabled.
     */
    private void setTempHeaderBackground(final String url, Bitmap bmp) {
        HeaderSectionImpl header = (HeaderSectionImpl) mDetailsController.getHeaderSection();

        if (bmp != null && header != null && CONFIG.detailsEnableBlurredBg()) {
            ThreadManager.disk().run(getBlurRunnable(url, bmp, Controller.getContext()));
        }
    }

    /**
     * Returns work meant for a background thread: it reads the blur radius and overlay alpha from
     * integer resources, blurs the bitmap, then posts the result to the UI thread. Views are held
     * weakly, so nothing is drawn once the header is gone. If blurring gives null or a recycled
     * bitmap, only the solid color is applied.
     */
    private Runnable getBlurRunnable(String url, Bitmap headerBitmap, Context context) {
        WeakReference<View> headerRef = new WeakReference<>(mHeader);
        WeakReference<ImageView> headerBackgroundRef = new WeakReference<>(mIvHeaderBackground);

        return () -> {
            Integer blurRadius =
                    Theme.GetDimension.with(context)
                                      .res(R.integer.details_blurred_bg_blur_radius)
                                      .getDimensionInt();
            Integer blackOverlayAlpha =
                    Theme.GetDimension.with(context)
                                      .res(R.integer.details_blurred_bg_alpha)
                                      .getDimensionInt();
            // Blur the bitmap
            Bitmap blurredBitmap = ImageUtil
                    .fastBlur(context, headerBitmap, url, blurRadius);

            Integer color = Theme.GetColor.with(context)
                                          .res(R.color.details_blurred_bg)
                                          .getColor();

            if (blurredBitmap == null || blurredBitmap.isRecycled()) {
                Util.runOnUiThread(() -> {
                    View header = headerRef.get();

                    if (header != null && color != null) {
                        header.setBackgroundColor(color);
                    }
                });

                return;
            }

            Util.runOnUiThread(() -> {
                View header = headerRef.get();
                ImageView headerBackground = headerBackgroundRef.get();
                if (header != null && headerBackground != null) {
                    // Draw bitmap on solid background
                    if (color != null) {
                        // The solid color goes under the semi-transparent blurred image;
                        // BitmapDrawable.setAlpha takes 0 to 255, and lower values let more of
                        // this color show through.
                        header.setBackgroundColor(color);
                    }

                    BitmapDrawable bgDrawable =
                            new BitmapDrawable(context.getResources(), blurredBitmap);
                    bgDrawable.setAlpha(blackOverlayAlpha);

                    // Force bitmap to be full width
                    headerBackground.setLayoutParams(
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    headerBackground.getHeight()));

                    headerBackground.setImageDrawable(bgDrawable);
                }
            });
        };
    }

    private String getBlurImageUrl(Boolean showBlurPictureBig) {
        DataObject data = mDetailsController.getDataObject();

        // true picks picture_big_url and false picks picture_url from the controller's data
        // object.
        return showBlurPictureBig ? data.picture_big_url() : data.picture_url();
    }

    @Override
    public CharSequence getTitle() {
        // With a nav object present, the title is its name followed by the header suffix string;
        // with no nav or no object, the inherited title is used.
        CharSequence title = super.getTitle();

        Nav navData = getNav();

        if (navData != null) {
            DataObject item = navData.obj();
            if (item != null) {
                int suffixId = R.string.details_display_header_suffix;
                String suffix = getApplicationContext().getString(suffixId);

                return item.name() + suffix;
            }
        }

        return title;
    }

    /**
     * Sets the alpha of the action bar title content when using a transparent action bar.
     *
     * @param alpha value between 0.0f and 1.0f where 0.0f is transparent and 1.0f is fully visible
     */
    private void setActionBarTitleAlpha(float alpha) {
        // Nothing happens unless transparency is on. The whole title gets the custom font plus one
        // color span whose alpha is set, so 0f draws no text while the action bar stays in place,
        // and 1f draws it fully.
        if (isActionBarTransparencyEnabled()) {
            CharSequence title = getTitle();
            if (title != null) {
                int textStyle =
                        getResources().getInteger(R.integer.actionbar_textStyle);
                SpannableStringBuilder spanString =
                        CustomFont.getInstance(getApplicationContext())
                                  .applyFont(title, textStyle);

                int textColor = Theme.getColor(getApplicationContext(), R.color.actionbar_textColor);
                AlphaForegroundColorSpan alphaSpan =
                        new AlphaForegroundColorSpan(textColor);
                alphaSpan.setAlpha(alpha);

                spanString.setSpan(alphaSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ActionBar actionBar = getActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(spanString);
                }
            }
        }
    }

    /**
     * Returns the lowest header translation, a negative number. With a 600 px header, a 168 px
     * transparent action bar and a shown strip of 48 dp at density 3 (144 px), it is -600 + 168 +
     * 144 = -288, so a 312 px strip of header stays visible. The action bar height counts only
     * when transparency is on.
     */
    private int getMinScroll() {
        ActionBar actionBar = getActionBar();
        int actionBarHeight = actionBar == null ? 0 : actionBar.getHeight();
        if (!isActionBarTransparencyEnabled()) {
            actionBarHeight = 0;
        }
        int tabHeight = mTabStrip.isShown() ? Util.dpToPixel(48) : 0;
        return -mHeaderInitialHeight + actionBarHeight + tabHeight;
    }

    protected void setActionBarContentDescription() {
        Activity activity = getActivity();
        if (activity != null) {
            // The activity's view_padding view is labelled with the title followed by " - Screen"
            // for accessibility.
            activity.findViewById(R.id.view_padding)
                    .setContentDescription(getTitle() + " - Screen");
        }
    }

    /**
     * When the user returns to the first tab and its content cannot scroll, no scroll events will
     * arrive to move the header. So a header that is still raised is animated back to 0 over 300
     * ms, its content fades back in and the title is hidden again.
     */
    private void resetFirstTabScroll() {
        View firstTabView = mTabController.getTabViewFromCache(0);
        if (firstTabView instanceof AzimovScrollView) {
            AzimovScrollView firstTab = (AzimovScrollView) firstTabView;
            if (!firstTab.canScroll() && mHeader.getTranslationY() < 0) {
                mHeader.animate()
                       .translationY(0)
                       .setDuration(300)
                       .setInterpolator(new AccelerateInterpolator())
                       .start();
                mHeaderContent.animate()
                              .alpha(1f)
                              .setDuration(300)
                              .setInterpolator(new AccelerateInterpolator())
                              .start();
                setActionBarTitleAlpha(0f);
            }
        }
    }

    /**
     * Runs once from the pre-draw listener. If the pager already shows a later page, the header is
     * set to its minimized state at once, without animation, and the first tab is scrolled to
     * match.
     */
    private void resetScroll() {
        if (mSectionPager != null && mSectionPager.getCurrentItem() > 0) {
            mHeader.setTranslationY(getMinScroll());
            mHeaderContent.setAlpha(0f);
            adjustFirstTabScroll();
            setActionBarTitleAlpha(1f);
        }
    }

    private void initBackground() {
        // Posted rather than run directly, so the background is set after the current main-thread
        // work, including initHeaderAndTabs, has finished.
        handler.post(() -> Reflect.setViewBackgroundDrawable(mBaseView,
                Theme.DrawableBuilder.with(Controller.getContext())
                                     .res(R.color.details_bg)
                                     .build(),
                false));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The controller is null until onViewCreated and after onDestroy; in those cases only the
        // inherited menu is built.
        if (mDetailsController != null) {
            mDetailsController.createMenu(menu);
        }
    }

    // TABS

    private synchronized void initTabs() {
        boolean isUpperCase = Theme.GetDimension.with(getApplicationContext())
                .res(R.integer.sliding_tab_event_textUppercase)
                .getDimensionInt() == 1;
        mTabStrip.setAllCaps(isUpperCase);

        mTabPagerAdapter = getPagerAdapter();
        mSectionPager.setAdapter(mTabPagerAdapter);

        // With fewer than two pages the strip is hidden and no page callback is attached, so
        // onTabSelected is called only once, below.
        if (mTabPagerAdapter.getItemCount() < 2) {
            mTabStrip.setVisibility(View.GONE);
        } else {

            // Keeps every other page bound; for example, 4 tabs give a limit of 3. Off-screen
            // pages therefore keep their views and are not rebound while swiping.
            mSectionPager.setOffscreenPageLimit(mTabPagerAdapter.getItemCount() - 1);

            // Style the strip
            PagerStripUtil.stylePagerSlidingStrip(mTabStrip, "details_");

            // Attach to the pager
            mTabStrip.setViewPager(mSectionPager);

            mTabStrip.setOnPageChangeListener(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // Scroll the header to minimized when not showing first page.
                    if (position > 0) {
                        scrollToMin();
                    } else {
                        resetFirstTabScroll();
                    }
                    // Each page selection sends an analytics event with the tab's name before the
                    // tab controller is told about it.
                    DetailsDisplayTabsTrackEvent tracking = new DetailsDisplayTabsTrackEvent(
                            "details_display_tabbed_view.v1", mTabController.getTabName(position), "e");
                    analyticsComponent.getAnalyticsTrackUseCase().track(tracking, t -> t);
                    mTabController.onTabSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
        mTabStrip.setShouldExpand(true);

        // Update the position if nav has a serial
        int position = mSectionPager.getCurrentItem();
        Nav nav = getNav();
        if (nav != null) {
            String serial = nav.getTab();
            if (!TextUtils.isEmpty(serial) && TextUtils.isDigitsOnly(serial)) {
                position = mTabController.getPositionByTabSerial(serial);
            }
        }

        // Only positions after the first need to be set, since a new adapter starts at 0.
        // onTabSelected is still called for every position, 0 included.
        if (position > 0) {
            mSectionPager.setCurrentItem(position);
        }
        mTabController.onTabSelected(position);
    }

    /**
     * Animates the header to the getMinScroll offset over 300 ms while fading its content out. It
     * also scrolls the first tab to the same point and shows the title, so returning to page 0
     * finds the header and list in agreement.
     */
    private void scrollToMin() {
        mHeader.animate()
               .translationY(getMinScroll())
               .setDuration(300)
               .setInterpolator(new AccelerateInterpolator())
               .start();
        mHeaderContent.animate()
                      .alpha(0f)
                      .setDuration(300)
                      .setInterpolator(new AccelerateInterpolator())
                      .start();
        adjustFirstTabScroll();
        setActionBarTitleAlpha(1f);
    }

    /**
     * Scrolls the first tab to minus getMinScroll, which is positive. With a limit of -288 the tab
     * scrolls to 288, and onScrollChanged turns that into a translation of -288, so the header
     * stays minimized.
     */
    private void adjustFirstTabScroll() {
        View firstTabView = mTabController.getTabViewFromCache(0);
        if (firstTabView instanceof AzimovScrollView) {
            AzimovScrollView firstTab = (AzimovScrollView) firstTabView;
            // Match the first tab's scroll to the minimized header position.
            firstTab.scrollTo(firstTab.getScrollX(), -getMinScroll());
        }
    }

    @SuppressLint("RestrictedApi")
    private RecyclerView.Adapter getPagerAdapter() {
        return new DetailsPager(this);
    }

    /**
     * Holder for a bare FrameLayout; each bind replaces its content with the tab controller's
     * view.
     */
    static class DetailsPageViewHolder extends RecyclerView.ViewHolder {
        public DetailsPageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The item count is read once in the constructor and not updated later. The fragment is held
     * weakly so that the pager, through this adapter, does not keep it alive; without the
     * fragment, titles come back as "" and binding does nothing.
     */
    private static class DetailsPager extends RecyclerView.Adapter<DetailsPageViewHolder>
            implements PagerSlidingTabStrip.GetPageTitle {
        int mCount = 0;

        private final WeakReference<DetailsView_Fragment> fragmentWeakReference;

        private DetailsPager(DetailsView_Fragment fragment) {
            if (fragment.mTabController != null) {
                mCount = fragment.mTabController.getNumberOfTabs();
            }
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DetailsView_Fragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                return fragment.mTabController.getTabName(position);
            }
            return "";
        }

        @Override
        public DetailsPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page is a full-size empty FrameLayout; the real tab view is added in
            // onBindViewHolder.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DetailsPageViewHolder(frameLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailsPageViewHolder holder, int position) {
            FrameLayout layout = (FrameLayout) holder.itemView;

            DetailsView_Fragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                // Clears the container first, so a rebind replaces the old tab view instead of
                // stacking another one.
                layout.removeAllViews();

                // The first page is padded by the full header height, so its content starts below
                // the expanded header. Other pages are padded by only the minimized strip: with a
                // 600 px header and a limit of -288, the padding is 312 px.
                int topPadding = position == 0 ? fragment.mHeaderInitialHeight :
                        fragment.mHeaderInitialHeight + fragment.getMinScroll();

                View tabView = fragment.mTabController.getTabViewFor(fragment.requireContext(),
                        position, topPadding, fragment.onFinishListener);

                // On initial load ensure OnScrollChanged gets called for first tabs.
                if (position == 0) {
                    // Sends the first tab's current scroll through onScrollChanged, so the header
                    // position and title alpha match it before any real scroll happens.
                    fragment.onScrollChanged(new OnDetailListScrollEvent(tabView.getScrollY()));
                }

                tabView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(tabView);

                // Fix the lists to have a minimum height but still be scrollable.
                if (position > 0) {
                    // Posted so the pager is measured first. The minimum height is the larger of
                    // the pager height and the minimized strip plus 300 px; with a 312 px strip
                    // and a 1500 px pager it is 1500. Short lists then still fill the page, and
                    // layout is requested only when the view is shorter than that.
                    tabView.post(() -> {
                        if (tabView.getParent() != null && fragment.mSectionPager != null) {
                            int disabledScrollHeight = fragment.getMinScroll() + fragment.mHeaderInitialHeight + 300;
                            int maxHeight = Math.max(fragment.mSectionPager.getHeight(),
                                    disabledScrollHeight);
                            boolean needsUpdate = tabView.getMinimumHeight() != maxHeight;
                            if (maxHeight > 0 && needsUpdate) {
                                tabView.setMinimumHeight(maxHeight);
                                if (tabView.getHeight() < maxHeight) {
                                    tabView.requestLayout();
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return mCount;
        }
    }

    // Scrolling listener
    @Subscribe
    public void onScrollChanged(OnDetailListScrollEvent event) {
        // Only page 0 moves the header. The translation is minus the scroll, clamped to between
        // getMinScroll and 0. The collapse fraction sets the content alpha to 1 minus that
        // fraction. The title alpha is 5 times the fraction minus 4, clamped, so it appears only
        // past 80% collapse. Example with a limit of -288: a scroll of 144 gives a translation of
        // -144, a fraction of 0.5, content alpha 0.5 and title alpha 0. A scroll of 288 gives a
        // fraction of 1 and title alpha 1.
        if (mSectionPager.getCurrentItem() == 0) {
            int minHeaderPos = getMinScroll();

            //set header position
            int newTranslationY = -event.getScrollY();
            newTranslationY = MathUtil.clamp(newTranslationY, minHeaderPos, 0);
            mHeader.setTranslationY(newTranslationY);

            //set header content alpha
            float scaleDownFraction = mHeader.getTranslationY() / minHeaderPos;
            scaleDownFraction = MathUtil.clamp(scaleDownFraction, 0, 1);
            float alpha = 1 - scaleDownFraction;
            mHeaderContent.setAlpha(alpha);

            // set action bar alpha
            float actionBarAlpha = scaleDownFraction * 5f - 4f;
            actionBarAlpha = MathUtil.clamp(actionBarAlpha, 0f, 1f);
            setActionBarTitleAlpha(actionBarAlpha);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers the camera request made from onActivityResult. When permission is granted the
        // camera opens; otherwise the helper shows its warning.
        if (requestCode == DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA) {
            if (mCameraPermissionHelper.isPermissionRequestGranted(grantResults)) {
                openCameraIntent();
            } else {
                mCameraPermissionHelper.showPermissionWarning(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SINGLE PHOTO PICKER CONTRACT
        if (requestCode == REQUEST_PROFILE_PICTURE) {
            if (resultCode == 24525) {
                singlePhotoPickerLauncher.launch("image/*");
            } else if (resultCode == 644) {
                if (mCameraPermissionHelper.isPermissionEnabledByUser()) {
                    openCameraIntent();
                } else {
                    // Request permissions
                    mCameraPermissionHelper.requestPermission(
                            R.string.error_message_camera_take_photo,
                            this,
                            DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
                }
            } else if (resultCode == 9453 && data != null) {
                String socialNetwork = data.getType();
                if (socialNetwork != null) {
                    try {
                        // The intent type is upper-cased and matched to a SocialNetwork constant.
                        // An unknown name throws IllegalArgumentException, which is only logged,
                        // and no dialog is shown.
                        SocialNetwork network =
                                SocialNetwork.valueOf(socialNetwork.toUpperCase(Locale.US));
                        final DialogFragment loadingDialog = DialogController.showLoadingDialog();
                        AttendeeApi.getInstance().importPhoto(getActivity(), network, success -> {
                            if (success != null && success) {
                                AlertUtil.getPopupAlert()
                                        .text(R.string.change_photo_import_success)
                                        .show();
                            }
                            // The loading dialog is closed whether the import succeeds or fails;
                            // only success shows the popup.
                            loadingDialog.dismissAllowingStateLoss();
                        });
                    } catch(IllegalArgumentException e) {
                        Log.d(TAG, "onActivityResult: " + e.getMessage());
                    }
                }
            } else if (resultCode == 734) {
                if (NetworkUtil.isInternetConnected()) {
                    HeaderSectionImpl header = (HeaderSectionImpl) mDetailsController.getHeaderSection();
                    if (header != null) {
                        // The header picture is cleared right away, before the removal request
                        // finishes, and it is not restored if the request fails.
                        header.clearMainPicture();
                    }

                    AttendeeApi.getInstance().removePhoto(success -> {
                        boolean isSuccessful = success != null && success;

                        if (isSuccessful) {
                            // Delete the previous photo path.
                            Sync.put("external_user_picture_url", "");
                            Sync.put("external_user_picture_big_url", "");
                        }

                        Util.runOnUiThread(() -> {
                            if (isSuccessful) {
                                AlertUtil.getPopupAlert()
                                        .text(R.string.change_photo_remove_success)
                                        .show();
                            }
                        });

                    });

                } else {
                    AlertUtil.getPopupAlert()
                            .text(R.string.error_no_internet)
                            .show();
                }
            }
        }

        // Runs on the serial thread for every activity result, but acts only on a successful
        // camera capture. Without a camera file it returns. A bitmap taller than it is wide, for
        // example 1080 by 1440, is squared with round corners; wide or square bitmaps are kept as
        // they are.
        ThreadManager.serial().run(() -> {
            // Handle the camera click.
            if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
                try {
                    if (mTempImage == null) {
                        return;
                    }
                    mUploadBitmap = ImageUtil.decodeBitmapAtScreenSize(mTempImage);

                    if (mUploadBitmap != null && mUploadBitmap.getHeight() > mUploadBitmap.getWidth()) {
                        mUploadBitmap = ImageUtil.squareImageWithRoundCorners(mUploadBitmap);
                    }

                    mPicturePath = mTempImage.getPath();
                    updateLoadProfileImage();
                } catch (IllegalArgumentException exception) {
                    Log.d(TAG, exception.getMessage());
                }
            }
        });
    }

    /**
     * The temp file is stored before the camera starts, so both the result handler and
     * onSaveInstanceState can find it. When the helper returns no intent or no file, its error
     * message is shown instead.
     */
    private void openCameraIntent() {
        Context context = requireContext();
        ImageUtil.OpenCameraResult cameraResult = ImageUtil.openCameraIntent(
                context, getString(R.string.cache_profile));

        if (cameraResult.intent == null || cameraResult.tempFile == null) {
            AlertUtil.getPopupAlert().text(cameraResult.errorMessage).show();
        } else {
            mTempImage = cameraResult.tempFile;
            startActivityForResult(cameraResult.intent, REQUEST_CODE_IMAGE);
        }
    }

    /**
     * Called from the serial thread. It first shows the bitmap locally as the header picture and
     * blurred background, then uploads the file at mPicturePath. A failed upload shows a dialog
     * and keeps the camera file. A successful one deletes the file and clears the field, so a
     * later recreation does not restore it.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateLoadProfileImage() {
        if (mUploadBitmap != null) {

            setTempHeaderPicture(mUploadBitmap);
            setTempHeaderBackground(mPicturePath, mUploadBitmap);

            // Upload the new picture
            AttendeeApi.getInstance().importPhoto(mPicturePath, success -> {
                if (getActivity() != null) {
                    if (success == null || !success) {
                        Util.runOnUiThread(() -> new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.attendee_saving_failed)
                                .setNeutralButton(R.string.close,
                                        (dialog, which) -> dialog.dismiss())
                                .create()
                                .show());
                        return;
                    }

                    if (mTempImage != null) {
                        mTempImage.delete();
                        mTempImage = null;
                    }
                }
            });
        }
    }

    /**
     * Header sections are changed on the main thread: the work runs directly there or is posted to
     * the main looper from other threads. When the controller has already been released, a section
     * refresh is posted on the bus instead.
     */
    private void setTempHeaderPicture(Bitmap bmp) {
        Runnable r = () -> {

            if (mDetailsController == null) {
                // The details controller is gone; request a refresh of the sections.
                BusProvider.post(new RefreshDetailSections());
                return;
            }

            HeaderSectionImpl header = (HeaderSectionImpl) mDetailsController.getHeaderSection();
            if (header != null) {
                header.setTempMainPicture(bmp);
            }
        };

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Registers on the bus before a possible refresh, so bus events are received from this
        // point until onPause.
        BusProvider.register(this);
        if (sReloadFlag) {
            refreshSections();
            sReloadFlag = false;
        }

        View view = getView();
        if (view != null) {
            initKeyboardListener(view);
        }

        trackScreenView();
    }

    protected void trackScreenView(){
        // The screen view is tracked only when the fragment has a nav and is attached to a
        // context.
        if (getNav() != null && getContext() != null){
            ScreenViewUtil.trackDetailScreenView(new DetailsScreenView(getNav()));
        }
    }

    @Subscribe
    public void refreshSections(RefreshDetailSections nay) {
        refreshSections();
    }

    // Update details sections when attendee profile changes
    @Subscribe
    public void onAttendeeProfileUpdate(AttendeeApi.OnAttendeeProfileUpdated onAttendeeProfileUpdated) {
        // Refreshes only when this screen shows the current attendee, meaning the nav's integer
        // serial equals the current attendee id.
        Nav nav = getNav();
        if (nav != null && nav.getSerial() != null &&
                nav.getIntSerial() == AttendeeApi.getInstance().getCurrentAttendeeId()) {
            refreshSections();
        }
    }

    /**
     * Updates the activity title, reloads the header background, then reloads the sections and
     * indexes them again in the tab controller. Both controllers must be set, so this is only
     * valid between onViewCreated and onDestroy.
     */
    private synchronized void refreshSections() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getTitle());
        }
        DetailsSection header = mDetailsController.getHeaderSection();
        if (header != null) {
            initHeaderBackground(header);
        }
        mDetailsController.reloadSections();
        mTabController.indexSections(mDetailsController.getSections());
    }

    /**
     * Called when the fragment is no longer resumed.  This is generally
     * tied to {@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        // Unregisters before super.onPause, so no bus event reaches the fragment once it is
        // paused.
        BusProvider.unregister(this);
        super.onPause();
        if (mKeyboardListener != null) {
            mKeyboardListener.removeListener();
        }
    }

    /**
     * Called when the fragment is no longer in use; releases the controllers.
     */
    @Override
    public void onDestroy() {
        // Removes the pre-draw listener in case the header was never drawn. The controllers are
        // destroyed and nulled; serial tasks that started earlier hold their own copies, and
        // setTempHeaderPicture checks for null.
        if (mHeader != null && mHeader.getViewTreeObserver() != null) {
            mHeader.getViewTreeObserver().removeOnPreDrawListener(mHeaderPreDraw);
        }
        if (mDetailsController != null) {
            mDetailsController.onDestroy();
        }
        if (mTabController != null) {
            mTabController.onDestroy();
        }
        mDetailsController = null;
        mTabController = null;
        mTabPagerAdapter = null;
        mKeyboardListener = null;
        super.onDestroy();
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The overlay action bar is turned on only when transparency is enabled and the host is a
        // DualPanelActivity.
        if (isActionBarTransparencyEnabled()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DualPanelActivity) {
                ((DualPanelActivity) activity).enableTransparentOverlayActionBar();
            }
        }
    }

    /**
     * Called to save fragment state. Stores the temporary camera image path so it can be
     * restored in onCreate.
     *
     * @param outState The fragment state
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a camera file is pending; a successful upload clears it, so nothing is
        // saved after that.
        if (mTempImage != null) {
            outState.putString(STATE_TEMP_IMAGE_PATH, mTempImage.getPath());
        }
    }

    @Override
    protected boolean hasTheme() {
        return false;
    }

    @Override
    public WeakReference<Fragment> getFragment() {
        // A new weak reference is built on every call.
        return new WeakReference<>(this);
    }

    @Override
    public IBinder getWindowToken() {
        View view = getView();
        // null before the view exists or after it is destroyed.
        return view == null ? null : view.getWindowToken();
    }

    @Override
    public BottomBarView getBottomBar() {
        return BottomBarUtil.getBottomBar(getView(), R.id.bbv_bottom_bar);
    }

    @Override
    public void showBottomBar() {
        getBottomBar().setVisibility(View.VISIBLE);
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.SLAVE;
    }

    //declare widgets

    private ViewGroup mHeaderContent;
    private ImageView mIvHeaderBackground;

    private RecyclerView.Adapter mTabPagerAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager2 mSectionPager;
    private View mTabMargin;
    private View mActionBarPadding;
    private View mBaseView;
    private View mHeader;
    /**
     * Camera output file. It is set before the camera starts, restored in onCreate, and deleted
     * after a successful upload.
     */
    private File mTempImage;
    /**
     * Path and bitmap shared between the camera or picker result and updateLoadProfileImage, which
     * reads both.
     */
    private String mPicturePath;
    private Bitmap mUploadBitmap;
    private RelativeLayout loadingLayout;

    //declare private fields

    protected DetailScreenComponent mComponent;
    private DetailsController mDetailsController;
    private KeyboardListener mKeyboardListener;
    private boolean mKeyboardIsVisible;
    private DetailsTabController mTabController;
    private OnFinishListener onFinishListener;
    /**
     * Header height measured in the pre-draw listener; it is 0 until then, and getMinScroll and
     * the tab padding depend on it.
     */
    private int mHeaderInitialHeight;
    private ViewTreeObserver.OnPreDrawListener mHeaderPreDraw;
    private final AtomicBoolean mHasLoaded = new AtomicBoolean();
    /**
     * Main-looper handler used to bring work from the serial thread back to the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DangerousPermissionHelper mCameraPermissionHelper =
            new DangerousPermissionHelper(Manifest.permission.CAMERA);

    private AnalyticsComponent analyticsComponent = Product.getInstance()
            .getAppComponent(AnalyticsComponent.class);

    /**
     * Registered while the field is initialized, because AndroidX requires
     * registerForActivityResult before the fragment is created. A null URI, when the picker is
     * cancelled, does nothing. If the URI gives no file path, the bitmap is decoded from the URI
     * and saved to a file, so the upload still gets a path.
     */
    private final ActivityResultLauncher<String> singlePhotoPickerLauncher =
            registerForActivityResult(new SinglePhotoPicker(), (resultUri) ->
                    ThreadManager.serial().run(() -> {
                        if (resultUri != null) {
                            mPicturePath = ImageUtil.getGalleryPath(resultUri);
                            if (mPicturePath != null) {
                                mUploadBitmap = ImageUtil.decodeBitmapAtScreenSize(new File(mPicturePath));
                            } else {
                                mUploadBitmap =
                                        ImageUtil.decodeBitmapAtScreenSize(resultUri);
                                mPicturePath = ImageUtil.saveBitmapToPath(mUploadBitmap);
                            }
                            updateLoadProfileImage();
                        }
                    })
            );
}
