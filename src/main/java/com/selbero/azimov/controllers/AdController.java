/*
 * Loads the banner ads for one page from the local SQLite tables on an io thread, then rotates
 * them in an ImageSwitcher with slide animations on a repeating timer. The constructor starts the
 * load through initAdController. When the load finishes, the result replaces mAds and the view
 * factory is installed. startAds starts an RxJava interval whose ticks pass only while the mPaused
 * subject holds false; each tick picks the next banner in turn, loads its bitmap through a
 * callback and shows it on the main thread. pauseAds and resumeAds only toggle mPaused once
 * started, while stopAds tears down the timer, animations and pending work so a later startAds can
 * begin again.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Controller class for Ads
 */
public class AdController {

    /**
     * Holds the per-page rows; getBannersForPage joins its serial_ref and page columns against the
     * banner table's serial.
     */
    private static final String LINKS_TABLE_NAME = "advertising_links";
    private static final String TABLE_NAME = "advertising_banners";
    private static final String TAG = "AdController";

    protected final Context mContext;

    protected final ImageSwitcher mSwitcher;
    /**
     * The reference lets the observer be collected while this controller lives; the empty default
     * makes get() return null until the constructor replaces it.
     */
    protected WeakReference<AdControllerObserver> mObserver = new WeakReference<>(null);
    /**
     * Replaced as a whole on the main thread once the load completes; until then it is empty, so
     * timer ticks are filtered out and nothing is shown.
     */
    public ArrayList<IBanner> mAds = new ArrayList<>();

    /**
     * Index of the banner the next tick shows; getNextBanner wraps it back to 0 past the end.
     */
    private int mCurrentAdPosition = 0;
    private ViewSwitcher.ViewFactory mViewFactory;
    private Disposable mTimerDisposable = null;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Starts false so withLatestFrom always has a value to pair with the first tick; true makes
     * the timer drop ticks rather than queue them.
     */
    private BehaviorSubject<Boolean> mPaused = BehaviorSubject.createDefault(false);
    /**
     * Keeps repeated startAds or stopAds calls from reconfiguring the animations or the timer
     * twice.
     */
    private boolean mIsStarted = false;
    private final AnalyticsTrackUseCase mAnalyticsTrackUseCase;

    /**
     * @param page         the current page. This is needed so that we can show different ads for each page
     * @param switcher     reference to the ad switcher in the view
     * @param viewObserver the view observer notified when a shown ad changes height
     */
    public AdController(String page, ImageSwitcher switcher, AdControllerObserver viewObserver) {
        mContext = Controller.getContext();
        mSwitcher = switcher;
        mObserver = new WeakReference<>(viewObserver);

        mAnalyticsTrackUseCase = Product.getInstance()
                .getAppComponent(AnalyticsComponent.class)
                .getAnalyticsTrackUseCase();

        // The load runs asynchronously, so mAds is still empty when the constructor returns.
        initAdController(page);
        initHideAnimation();
    }

    /**
     * Check if the page name is a valid page that we should handle
     * in the ad controllers
     *
     * @param page the page value to check
     * @param def  a default value if page is empty
     * @return a non null page name
     */
    public static String getPageFromString(final String page, final String def) {
        // For example ("Events", "x") gives "events", (null, "Home") gives "home", and two empty
        // inputs give "" so callers never get null.
        return !TextUtils.isEmpty(page) ? page.toLowerCase() :
                !TextUtils.isEmpty(def) ? def.toLowerCase() : "";
    }

    public static String getPageFromString(final String page) {
        // The "empty" default is rejected by pageIsValid, so a missing page loads no banners.
        return getPageFromString(page, "empty");
    }

    public void initAdController(String page) {
        // For an invalid page the filter ends the Maybe empty, so the success branch never runs,
        // mAds stays empty and no view factory is set. The subscription sits in mDisposables, so
        // stopAds also cancels a load still in flight.
        mDisposables.add(
                Maybe.just(page)
                        .filter(AdController::pageIsValid)
                        .map(AdController::getBannersForPage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ads -> {
                                    mAds = ads;
                                    int size = mAds.size();
                                    // With 3 ads nextInt(3) yields 0, 1 or 2, so rotation may
                                    // begin on any banner instead of the first.
                                    if (size > 0 && CONFIG.randomizeAdBannerStartingPosition()) {
                                        mCurrentAdPosition = new Random().nextInt(mAds.size());
                                    }
                                    initSwitcher();
                                },
                                error -> Log.d(TAG, error.getMessage())
                        )
        );
    }

    public void startAds() {
        // Unpauses first so a started controller that was paused resumes through startAds as well.
        mPaused.onNext(false);
        if (!mIsStarted) {
            mIsStarted = true;
            long animDuration = TimeUnit.SECONDS.toMillis(CONFIG.whatsonBannerAnimationSec());
            if (mSwitcher != null) {
                mSwitcher.setAnimateFirstView(false);
                mSwitcher.setInAnimation(inFromRightAnimation(animDuration));
                mSwitcher.setOutAnimation(outToLeftAnimation(animDuration));
            }
            // The period covers the display time plus the slide, so each banner stays fully
            // visible for the configured seconds; 5 s display and 1 s animation give a 6000 ms
            // period.
            long timerDelayMillis = TimeUnit.SECONDS.toMillis(INFO.bannerAdDurationSecs())
                    + animDuration;

            startSwitcherTimer(timerDelayMillis);
        }

    }

    public void resumeAds() {
        // Before startAds these calls do nothing; startAds sets the pause state itself.
        if (mIsStarted) {
            mPaused.onNext(false);
        }
    }

    public void pauseAds() {
        if (mIsStarted) {
            mPaused.onNext(true);
        }
    }

    public void stopAds() {
        // Pauses before teardown; resetting mIsStarted lets a later startAds build a new timer,
        // and clearing mDisposables cancels any pending banner load.
        mPaused.onNext(true);
        if (mIsStarted) {
            mIsStarted = false;
            if (mSwitcher != null) {
                mSwitcher.setInAnimation(null);
                mSwitcher.setOutAnimation(null);
            }
            if (mTimerDisposable != null) {
                mTimerDisposable.dispose();
            }
            mDisposables.clear();
        }

    }

    public static boolean pageIsValid(String page) {
        // Rejects the "empty" placeholder in any letter case, as well as whatever Util.hasValue
        // rejects.
        return Util.hasValue(page) && !"empty".equalsIgnoreCase(page);
    }

    private void initSwitcher() {
        // Created once per controller; setFactory makes the switcher build its two child views
        // from it.
        if (mViewFactory == null) {

            mViewFactory = new ViewSwitcher.ViewFactory() {
                // Caps each banner's height at 100 dp converted to pixels.
                private int maxAdHeightPx = Util.dpToPixel(100);

                @Override
                public View makeView() {
                    //TODO: Find a way to get a reference to the bitmap so we can calculate proper ratio aspect
                    ResizableImageView ad = new ResizableImageView(mContext, null);
                    ad.setMaxHeight(maxAdHeightPx);
                    ad.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    ad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The timer sets the banner as the view's tag before showing it, so a
                            // click opens the banner currently displayed; untagged views ignore
                            // clicks.
                            Object tag = v.getTag();
                            if (tag instanceof IBanner) {
                                openBanner((IBanner) tag);
                            }
                        }
                    });
                    return ad;
                }
            };

            mSwitcher.setFactory(mViewFactory);
            mSwitcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reports only a real height change with a positive bottom; a relayout from 0
                    // to 150 px reports 150, while relayouts at the same height are ignored.
                    if (bottom > 0 && bottom - top != oldBottom - oldTop) {

                        AdControllerObserver observer = mObserver.get();
                        if (observer != null) {
                            observer.onNewAdShown(bottom - top);
                        }
                    }
                }
            });
        }
    }

    private void startSwitcherTimer(long delayMillis) {
        // Drops any earlier timer so only one interval drives the switcher.
        if (mTimerDisposable != null) {
            mTimerDisposable.dispose();
        }

        mTimerDisposable =
                Observable.interval(0, delayMillis, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .withLatestFrom(mPaused, (tick, isPaused) -> isPaused)
                        .filter(isPaused -> !isPaused)
                        .filter(isPaused -> mAds.size() > 0)
                        .map(delay -> getNextBanner())
                        .observeOn(Schedulers.io())
                        .concatMap(this::loadBannerBitmap)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                pair -> {
                                    // The size check runs only for non-empty lists, so a single ad
                                    // is shown once with the animations already cleared, and its
                                    // timer is then stopped; a list that later grows needs
                                    // startAds again.
                                    if (mAds.size() < 2) {
                                        stopAds();
                                    }
                                    // Tags the view about to come in, the one setImageDrawable
                                    // fills before switching to it.
                                    mSwitcher.getNextView().setTag(pair.first);
                                    BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), pair.second);
                                    mSwitcher.setImageDrawable(drawable);
                                    //Tracking
                                    trackImpression(pair.first);
                                },
                                error -> Log.d(TAG, error.getMessage())
                        );
    }

    private void initHideAnimation() {
        AnimationUtils.loadAnimation(Controller.getContext(), R.anim.ad_slide_out_top).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSwitcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private Animation inFromRightAnimation(long duration) {
        // Slides from one parent width to the right (+1.0) back to its resting place (0.0) with no
        // vertical movement.
        Animation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return slideAnimation;
    }

    private Animation outToLeftAnimation(long duration) {
        // Slides from rest to one parent width to the left (-1.0).
        Animation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideAnimation.setDuration(duration);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the switch is done, the next view is the one that just slid out, so
                // clearing its drawable releases the old bitmap until it is reused.
                View next = mSwitcher.getNextView();
                if (next instanceof ImageView) {
                    ((ImageView) next).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return slideAnimation;
    }

    private IBanner getNextBanner() {
        // Also resets when the list is shorter than the stored index. With 3 ads and position 2,
        // index 2 is returned and position becomes 3; the next call resets to 0.
        if (mCurrentAdPosition >= mAds.size()) {
            mCurrentAdPosition = 0;
        }
        IBanner banner = mAds.get(mCurrentAdPosition);
        mCurrentAdPosition++;
        return banner;
    }

    protected final void openBanner(IBanner ad) {
        // The browser opens and the game action fires only for a banner with a link, but the click
        // is tracked either way.
        String link = ad.url_link();
        if (Util.hasValue(link)) {
            Util.browser_intent(mContext, link);
            GameApi.getInstance().triggerAction(GameActionType.BANNER_CLICK);
        }
        // Track clicks on banners
        trackClick(ad);
    }

    private Observable<Pair<IBanner, Bitmap>> loadBannerBitmap(IBanner banner) {
        // Passes whether the device is in landscape and the is_dual resource flag to the banner's
        // loader. The callback emits at most one pair and then completes even when the load
        // reported an error, so concatMap can move on to the next banner.
        return Observable.create(emitter ->
                banner.loadPicture(
                        mContext,
                        mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                        mContext.getResources().getBoolean(R.bool.is_dual),
                        new FileCache.ListenerBitmap() {
                            @Override
                            public void resourceLoaded(String url, Bitmap bmp, boolean error) {
                                if (!emitter.isDisposed() && bmp != null) {
                                    emitter.onNext(new Pair<>(banner, bmp));
                                }
                                emitter.onComplete();
                            }
                        }));

    }

    /**
     * get all the ads for a specific page. We check if this the Events page and we don't have specific links defined
     * for it, we just show all the ads instead
     *
     * @param page current page
     * @return the ads for this page
     */
    public static ArrayList<IBanner> getBannersForPage(String page) {
        ArrayList<IBanner> r;
        // The events page shows every banner when its links table is missing or has no rows; other
        // pages, and events with links, use the join.
        if ("events".equalsIgnoreCase(page) && (!SqliteDB.tableExistNoCache(Database.getDB(), LINKS_TABLE_NAME) || DataObject.isTableEmpty(LINKS_TABLE_NAME)))
            r = getBanners();
        else {
            // Selects the serials of rows of type "banner" linked to the page, ordered by the
            // links table's sort_order when that column exists, else by serial; both arguments
            // bind as parameters.
            final String query = "SELECT serial FROM " + TABLE_NAME
                    + "  JOIN " + LINKS_TABLE_NAME + " ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? ORDER BY "
                    + (SqliteDB.fieldExists(Database.getDB(), LINKS_TABLE_NAME, "sort_order") ? LINKS_TABLE_NAME + "." + "sort_order" : "serial");
            r = getAds(query, new String[]{page, "banner"});
        }
        return r;
    }

    /**
     * Get all banners
     *
     * @return all banners
     */
    private static ArrayList<IBanner> getBanners() {
        // Same ordering rule as the join, but on the banner table's own sort_order column.
        SqlQuery.Builder queryBuilder = new SqlQuery.Builder()
                .setTables(TABLE_NAME).appendWhere("ad_type LIKE ?1", "banner");
        if (SqliteDB.fieldExists(Database.getDB(), TABLE_NAME, "sort_order")) {
            queryBuilder.orderBy("sort_order");
        } else {
            queryBuilder.orderBy("serial");
        }
        SqlQuery query = queryBuilder.build();
        return getAds(query.getSql(), query.getSqlArgs());
    }

    /**
     * Get a list of banner ids with a give query from the DB
     *
     * @param query     the query to lookup ids
     * @param queryArgs the arguments for the query
     * @return a list of banners
     */
    private static ArrayList<IBanner> getAds(String query, String[] queryArgs) {
        // Returns an empty list when there is no database, no matching row, or an SQLException,
        // which is logged. Only the first column is read, and each Ad is built from its serial
        // alone; the cursor is closed in finally in every case.
        ArrayList<IBanner> newList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SqliteDB db = Database.getDB();
            if (null != db)
                cursor = db.query(query, queryArgs);

            if (null != cursor)
                while (cursor.moveToNext()) {
                    int serial = cursor.getInt(0);
                    Ad ad = new Ad(serial);
                    newList.add(ad);
                }
        } catch (SQLException ex) {
            Log.w(TAG, ex.toString());
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
        return newList;
    }

    private void trackImpression(IBanner banner) {
        //TODO: ANALYTICS
    }

    /**
     * track that a user clicked on a particular banner
     *
     * @param banner the clicked banner
     */
    private void trackClick(IBanner banner) {
        //TODO: ANALYTICS
    }
}
