/*
 * Shows a rotating image banner as a non-selectable header above the list rows, and controls when
 * the empty view may appear. showAdsFor fetches the page's banners through the use case, creates
 * the header image once and, if rotation is running, restarts it from the first banner. startAds
 * and stopAds post or remove the single mNextBanner runnable on a main-thread handler; that
 * runnable shows the next banner, records an impression and reposts itself. setEmptyView and
 * setEmptyState share mEmptyView and mEmptyState, so the superclass holds the empty view only
 * while the state is not 1.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pritelor.adbanners.domain.GetBannersUseCase;
import com.pritelor.adbanners.presentation.model.Banner;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.INFO;
import com.pritelor.library.feature.sponsorship.analytics.AdBannerImpressionTrackEvent;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A list with the advertising banners of its page on top: the banners take turns (each shown
 * for the event's banner duration), a tap opens the banner's link. While loading (empty state
 * 1) the empty view stays hidden.
 */
public class AzimovAdListView extends ListView {

    /**
     * Bound to the main looper, so rotation runs on the UI thread; mNextBanner is the only
     * runnable posted here, so removeCallbacks(mNextBanner) clears every pending rotation step.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Banner> mBanners = new ArrayList<>();
    private ImageView mBannerView;
    private String mPage;
    private AnalyticsTrackUseCase mAnalyticsTrackUseCase;
    /**
     * -1 means nothing shown yet; showNextBanner increments before reading, so with 3 banners the
     * shown indices go 0, 1, 2, 0, and so on.
     */
    private int mCurrentBanner = -1;
    /**
     * Checked before reposting, so after stopAds a run already in progress does not schedule
     * another.
     */
    private boolean mStarted = false;
    private View mEmptyView;
    /**
     * At 0 setEmptyView hands the view straight to the superclass; at 1 it is only stored.
     */
    private int mEmptyState = 0;

    private final Runnable mNextBanner = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
            // One banner stays put; several rotate.
            if (mStarted && mBanners.size() > 1) {
                // The duration is given in seconds and converted to milliseconds, e.g. 5 seconds
                // becomes a 5000 ms delay.
                mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(INFO.bannerAdDurationSecs()));
            }
        }
    };

    public AzimovAdListView(Context context) {
        super(context);
    }

    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the banners of this page and puts them above the rows.
     *
     * @param fragment the screen; banners arriving after its view is gone are dropped
     */
    public void showAdsFor(String page, final Fragment fragment, GetBannersUseCase getBannersUseCase, AnalyticsTrackUseCase analyticsTrackUseCase) {
        mPage = page;
        mAnalyticsTrackUseCase = analyticsTrackUseCase;
        getBannersUseCase.getBanners(page, banners -> {
            // A late answer after the fragment's view is gone, or an empty list, leaves the
            // current banners and header untouched.
            if (fragment.getView() == null || banners.isEmpty()) {
                return;
            }
            mBanners.clear();
            mBanners.addAll(banners);
            // The header is built only on the first non-empty answer, so later calls reuse it
            // instead of adding a second header.
            if (mBannerView == null) {
                mBannerView = new ImageView(getContext());
                mBannerView.setAdjustViewBounds(true);
                mBannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // AbsAbsListView-style layout params are needed for a list header; full width,
                // fixed 100 dp high.
                mBannerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPixel(100)));
                mBannerView.setOnClickListener(v -> {
                    // The tag holds whichever banner showNextBanner last displayed, so a tap
                    // follows the rotation; before the first banner is shown the tag is null and
                    // taps do nothing.
                    if (v.getTag() instanceof Banner) {
                        final String link = ((Banner) v.getTag()).getLinkUrl();
                        if (Util.hasValue(link)) {
                            Util.browser_intent(getContext(), link);
                            // The game action is recorded only when the link has a value and the
                            // browser intent was sent.
                            GameApi.getInstance().triggerAction(GameActionType.BANNER_CLICK);
                        }
                    }
                });
                // Passing false makes the header not selectable as a list item.
                addHeaderView(mBannerView, null, false);
            }
            // A new list starts again from its first banner.
            mCurrentBanner = -1;
            // If rotation is not running, the new banners wait for startAds; removing pending
            // callbacks first keeps a single rotation chain.
            if (mStarted) {
                mHandler.removeCallbacks(mNextBanner);
                mHandler.post(mNextBanner);
            }
        });
    }

    private void showNextBanner() {
        if (mBanners.isEmpty() || mBannerView == null) {
            return;
        }
        // Wraps by modulo, e.g. index 2 of 3 banners goes back to 0.
        mCurrentBanner = (mCurrentBanner + 1) % mBanners.size();
        final Banner banner = mBanners.get(mCurrentBanner);
        mBannerView.setTag(banner);
        mBannerView.setContentDescription(banner.getContentDescription());
        ImageUtil.PopulateImageView.with(mBannerView, banner.getImageUrl()).run();
        // An impression is tracked every time a banner is shown, rotations included; a null link
        // or description is sent as an empty string.
        if (mAnalyticsTrackUseCase != null) {
            mAnalyticsTrackUseCase.track(new AdBannerImpressionTrackEvent(mPage,
                    banner.getLinkUrl() != null ? banner.getLinkUrl() : "",
                    banner.getContentDescription() != null ? banner.getContentDescription() : ""), event -> event);
        }
    }

    public void startAds() {
        // Repeated calls while running do nothing, so a second rotation chain never starts.
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mNextBanner);
        }
    }

    public void stopAds() {
        // Clearing the flag and the pending callback together stops rotation even if a run is
        // under way; calling it twice is harmless.
        mStarted = false;
        mHandler.removeCallbacks(mNextBanner);
    }

    @Override
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // The empty view is not anywhere in the layout yet: it goes next to the list.
        if (emptyView != null && emptyView.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // While loading, the view is only remembered; setEmptyState(0) hands it to the superclass
        // later.
        if (mEmptyState == 0) {
            super.setEmptyView(emptyView);
        }
    }

    /**
     * @param state 1 while the rows load (no empty view), 0 once loaded
     */
    public void setEmptyState(int state) {
        mEmptyState = state;
        // While loading, the superclass loses its empty view, which is hidden, and the list is
        // forced visible because AdapterView hides itself while it shows an empty view.
        if (state == 1) {
            super.setEmptyView(null);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        } else {
            // Any state other than 1 gives the stored view back, so the superclass can show it
            // again if the adapter is empty.
            super.setEmptyView(mEmptyView);
        }
    }
}
