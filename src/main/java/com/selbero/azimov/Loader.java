/*
 * Runs app startup as a chain of stages. Each stage is stored in mLoaderStep, and loadStep posts
 * loadSteps to the UI thread. loadSteps switches on that stage and either moves on at once or
 * starts asynchronous work whose callback calls loadStep with the next stage. A normal first start
 * goes through the root check, age verification, terms of use, deep-link routing, event refresh
 * and selection, login, app init, opening the schedule database, security provider and Play
 * services checks, intro screens and an optional interstitial, then ends by starting
 * DualPanelActivity with a Nav built from the intent. The activity's Intent is shared state:
 * routing, login and the event picker rewrite its data and its "navigation" extra, and buildNav
 * later reads them back. mIsStopped and mIsSavedInstanceStateCalled decide whether dialogs and
 * fragments may be shown, and every onResume restarts the chain at START.
 */
package com.selbero.azimov;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.ageverification.AgeVerificationComponent;
import com.pritelor.ageverification.AgeVerificationFailedActivity;
import com.pritelor.ageverification.AgeVerificationNavBlockUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.activity.NavActivityIntent;
import com.pritelor.core.io.Progress;
import com.pritelor.core.io.ProgressKt;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.DatabaseSemantics;
import com.pritelor.database.error.DatabaseErrorTranslator;
import com.pritelor.database.error.HttpDatabaseUpdateError;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventRepositoryKt;
import com.pritelor.multievent.data.EventRepositoryResult;
import com.pritelor.multievent.domain.EventSelectionResult;
import com.pritelor.multievent.domain.EventSelectionUseCase;
import com.pritelor.multievent.view.MEGEventSelectedErrorAlerts;
import com.pritelor.router.RouterComponent;
import com.pritelor.router.data.RoutingState;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.screen.intro.IntroVideosProxyCache;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.screen.tos.TosComponent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.security.ProviderInstaller;
import com.scottyab.rootbeer.RootBeer;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.InterstitialDialogFragment;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;
import com.selbero.azimov.view.util.EdgeToEdgeManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.GlobalScope;

/**
 * Implements both interstitial fragment callbacks, so either a skip or a click on the picture ends
 * the interstitial stage.
 */
public class Loader extends AppCompatActivity implements InterstitialDialogFragment.OnSkipListener,
        InterstitialDialogFragment.OnInterstitialClickListener {

    public static final String LAUNCH_PARAMS = "launchParams";
    /**
     * Prefs key set to true at INTRO_DONE unless mIntroSkipped is set. Once it is true,
     * shouldShowIntroScreen returns false, so later starts go straight past the intro.
     */
    public static final String PREF_HAD_SEEN_INTRO_SCREEN = "PREF_had_seen_intro_screen";
    /**
     * Prefs key holding the epoch milliseconds of the last interstitial display.
     * SAVE_INTERSTITIAL_SHOW_TIME writes it and shouldShowInterstitial compares the current time
     * against it.
     */
    public static final String LAST_TIME_INTERSTITIAL_SHOWN = "PREF_interstitial_last_shown";
    /**
     * Request code for LoaderIntroActivity. onActivityResult maps RESULT_CODE_INTRO_DONE to
     * INTRO_DONE, RESULT_CODE_INTRO_EXIT_APP to finish, and any other result back to INTRO, which
     * runs the intro check again.
     */
    public static final int REQUEST_CODE_INTRO = 213;
    public static final int RESULT_CODE_INTRO_DONE = 342;
    public static final int RESULT_CODE_INTRO_EXIT_APP = 300;
    private static final String TAG = "Loader";
    /**
     * Static flag set by authenticate when the attendee ended up logged in during this startup.
     * INTRO_DONE posts OnAttendeeLogin once and then resets the flag.
     */
    private static boolean loggedInDuringStartup = false;
    private static final String INTERSTITIAL_DIALOG = "interstitial";
    /**
     * Static flag set just before the navigation activity is launched. Once it is true, later
     * Loader instances skip the splash views, and INIT_APP jumps straight to
     * SHOW_INTERSTITIAL_PICTURE, which bypasses the database, Play services and intro stages.
     */
    public static boolean sAppStarted = false;
    /**
     * Filled by loadDatabase once the database is Skipped or Completed. shouldShowIntroScreen
     * dereferences it, so the intro stages must only run after DATABASE_READY on a first start.
     */
    protected List<Intro> introsForStartup;
    /**
     * Stage that loadSteps reads when it runs. loadStep writes it, and loadStep is called from the
     * UI thread, worker threads and Rx callbacks.
     */
    protected Steps mLoaderStep = Steps.START;
    /**
     * Set to true when the interstitial ends by skip, timeout or click.
     * SAVE_INTERSTITIAL_SHOW_TIME reads it to decide whether to store the timestamp, then resets
     * it.
     */
    protected boolean mInterstitialShown = false;
    /**
     * Lets only one of the timer task and onSkip move the chain on. Whichever runs first sets it
     * to true, and the other then does nothing.
     */
    protected boolean mInterstitialSkipped = false;
    RootBeer rootBeer;
    private boolean mIntroSkipped = false;
    private Disposable mDatabaseDisposable;
    private Disposable eventRepositoryDisposable;
    private Disposable eventSelectionDisposable;
    /**
     * Written on the disk thread in showInterstitialPicture and read from UI callbacks and
     * onDestroy. volatile makes the newest Timer visible to cancelInterstitialCountdown.
     */
    private volatile Timer mDialogHideCountdown;
    /**
     * Holds whichever blocking dialog was shown last (rooted device, app upgrade or database
     * error) so that onStop can dismiss it.
     */
    private AlertDialog mLoginPrompt;
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true,
     * showInterstitialPicture does not show the DialogFragment, because committing a fragment
     * transaction after the state has been saved throws IllegalStateException.
     */
    private boolean mIsSavedInstanceStateCalled = false;
    /**
     * Starts as true and becomes false in onStart. Error dialogs, progress updates and the
     * interstitial timer all return early while it is true.
     */
    private boolean mIsStopped = true;
    /**
     * Set by deep-link routing when the chain of routing contexts names more than one distinct
     * currentEvent. launchNavigationActivity then starts a new, cleared task.
     */
    private boolean mEventChanged = false;
    /**
     * The splash views are looked up only on the first start. On later starts they stay null, and
     * setDatabaseDownloadProgress checks them for null before use.
     */
    private View mSplash = null;
    private ProgressBar mSplashProgressBar = null;
    private TextView mSplashText = null;
    private final DialogController mDialogController = new DialogController(this);

    /**
     * Otto subscriber, active from BusProvider.register in onCreate until unregister in onDestroy
     * or launchNavigationActivity. It starts the theme download with a callback that does nothing,
     * and it moves to DATABASE_READY only when that call throws.
     */
    @Subscribe
    public void onAppDbInitTasksComplete(DbInitTaskedFinished ev) {

        try {
            Theme.downloadThemeFiles(theme -> {});
        } catch (Exception ex) {
            Log.w(TAG, "Error while downloading theme files from the db", ex);
            loadStep(Steps.DATABASE_READY);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        // When CONFIG locks the orientation, tablets are held to landscape and phones to portrait.
        // The SENSOR variants still follow the device within that orientation.
        if (CONFIG.lockDeviceOrientation()) {
            if (Util.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Created only for the effect of its constructor on this activity, before super.onCreate;
        // the instance is not kept.
        new LoaderActivityThemer(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loader_layout);

        rootBeer = new RootBeer(this);

        // The splash is only set up before the app has started. It is made visible 1000 ms after
        // onCreate, and until then it keeps the visibility given in the layout.
        if (!sAppStarted) {
            mSplash = findViewById(R.id.splash);
            mSplashProgressBar = findViewById(R.id.splash_progress);
            mSplashText = findViewById(R.id.splash_text);

            mSplash.postDelayed(() -> mSplash.setVisibility(View.VISIBLE), 1000);
        }

        // Registers this activity for DbInitTaskedFinished events, which onAppDbInitTasksComplete
        // receives.
        BusProvider.register(this);
        // Make sure the multi-event mode is not left active
        MultiEventMode.exitMultieventMode();

        // Hide non-system overlay windows drawn on top of this activity
        if (PackageManager.PERMISSION_GRANTED ==
                checkSelfPermission(
                        Manifest.permission.HIDE_OVERLAY_WINDOWS)) {
            getWindow().setHideOverlayWindows(true);
        }

        // Updates the status bar icon appearance to suit the statusBar colour, because content is
        // drawn edge to edge behind the bar.
        int statusBarColor = ContextCompat.getColor(this, R.color.statusBar);
        EdgeToEdgeManager.updateStatusBarIconAppearanceFromView(getWindow(), statusBarColor);
    }

    /**
     * Handles the new intent only while navigation is not blocked by the age verification flow.
     *
     * @param intent The new intent that was started for the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AgeVerificationComponent ageVerificationComponent =
                Product.getInstance().getAppComponent(AgeVerificationComponent.class);
        AgeVerificationNavBlockUseCase useCase = ageVerificationComponent.getNavigationBlockingUseCase();

        // When navigation is blocked, the new intent is dropped and getIntent still returns the
        // old one, so routing and buildNav never see the new intent's data.
        if (!useCase.getNavBlocked()) {
            super.onNewIntent(intent);
            useCase.setNavBlocked(false);
            setIntent(intent);
        } else {
            Log.d(TAG, "onNewIntent: getNavBlocked returned true.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, before onResume restarts the chain, so a version change clears its
        // caches before any stage reads them.
        clearCacheOnUpdate();
        mIsStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsSavedInstanceStateCalled = false;
        mDialogController.onResume();
        // Every resume, including the return from the terms, login, event picker or intro screens,
        // restarts at START. Stages that are already satisfied, such as accepted terms or an
        // existing login, pass straight through on the rerun.
        loadStep(Steps.START);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_INTRO) {

            if (resultCode == RESULT_CODE_INTRO_DONE) {
                loadStep(Steps.INTRO_DONE);
            } else if (resultCode == RESULT_CODE_INTRO_EXIT_APP) {
                finish();
            } else {
                loadStep(Steps.INTRO);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDialogController.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        mIsSavedInstanceStateCalled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
        if (mLoginPrompt != null) {
            mLoginPrompt.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);

        if (eventRepositoryDisposable != null) {
            eventRepositoryDisposable.dispose();
        }

        if (eventSelectionDisposable != null) {
            eventSelectionDisposable.dispose();
        }

        if (mDatabaseDisposable != null) {
            mDatabaseDisposable.dispose();
        }

        cancelInterstitialCountdown();
    }

    /**
     * Clear the application's cache if updated to a new version
     */
    private void clearCacheOnUpdate() {
        // Clearing the copied-files flag and the prefs cache, then saving the new version, makes
        // this block run once per update. The events are cleared in GlobalScope and the deferred
        // result is not awaited, so later stages may start before the clearing finishes.
        if (Model.isNewAppUpdate()) {
            PrefsGlobal.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            PrefsCache.getInstance().clearPrefsCache();
            Model.saveNewVersion();

            MEGComponent megComponent = Product.getInstance().getAppComponent(MEGComponent.class);

            //noinspection DeferredResultUnused
            EventRepositoryKt.clearEvents(megComponent.getEventRepository(), GlobalScope.INSTANCE);
        }
    }

    /**
     * loadSteps reads mLoaderStep when it runs, not when it was posted. If a second loadStep
     * arrives before a pending run executes, that run sees the newer stage.
     */
    private void loadStep(final Loader.Steps step) {
        mLoaderStep = step;
        Util.runOnUiThread(this::loadSteps);
    }

    private void loadSteps() {
        // Once the activity is finishing, no stage runs and no further loadStep is posted, so the
        // chain stops here.
        if (isFinishing()) {
            finish();
            return;
        }

        Log.i(TAG, "load step: " + mLoaderStep);

        switch (mLoaderStep) {
            case START: {
                // Product-specific hook that continues the chain to CHECK_ROOT only through its
                // callback.
                Product.getInstance().customLoadingStep(() -> loadStep(Steps.CHECK_ROOT), this);

                break;
            }

            case CHECK_ROOT:
                // A rooted device blocks startup only when CONFIG asks for the check. The dialog's
                // single button finishes the activity, so the chain never goes past this stage.
                if (isRooted() && shouldCheckRoot()) {
                    showRootedDeviceDialog();
                } else {
                    loadStep(Steps.AGE_VERIFICATION);
                }

                break;

            case AGE_VERIFICATION:
                ageVerificationCheck();
                break;

            case SHOW_TERMS_OF_USE:

                if (Product.getInstance().getScreenComponent(TosComponent.class).provideTosUseCase()
                        .shouldShowTermsOfService()) {
                    showTermsOfUse();
                } else {
                    loadStep(Steps.TERMS_OF_USE_ACCEPTED);
                }
                break;

            // Also reached directly when the terms do not need to be shown, so
            // initTermsOfUseAccepted runs on every pass through the chain.
            case TERMS_OF_USE_ACCEPTED:
                termsOfUseAccepted();

                loadStep(Steps.RUN_PRESTARTUP_ROUTER);
                break;

            case RUN_PRESTARTUP_ROUTER:
                runPrestartupRouter();
                break;

            case UPDATE_CLUSTER_GUIDE:
                updateFromCluster();
                break;

            case SHOW_MULTI_EVENT_PICKER:
                showMultiEventPicker(true);
                break;

            case LOGIN:
                loginOnAppStart();
                break;

            // On the first start, the language change, asset copy and database key generation run
            // in order on the disk thread, followed by APP_INITIATED, which leads to
            // LOAD_DATABASE. Once sAppStarted is true, this stage goes straight to the
            // interstitial instead.
            case INIT_APP: {
                if (!sAppStarted) {
                    ThreadManager.disk().run(() -> {
                        Model.handleLanguageChange();
                        Model.copyAssetsCacheToDevice(Controller.getContext());
                        UserData.generateDbEncKey();
                        loadStep(Steps.APP_INITIATED);
                    });
                } else {
                    loadStep(Steps.SHOW_INTERSTITIAL_PICTURE);
                }
                break;
            }
            case APP_INITIATED:
                loadStep(Steps.LOAD_DATABASE);
                break;
            case LOAD_DATABASE:
                loadDatabase();
                break;
            case DATABASE_READY:
                loadStep(Steps.CHECK_SECURITY_UPDATE);
                break;
            case CHECK_SECURITY_UPDATE:
                updateSecurityProvider();
                break;
            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMapsAvailability();
                break;
            // INTRO shares this handler, so an intro that returns an unexpected result code is
            // simply checked again.
            case INTRO:
            case GOOGLE_MAPS_AVAILABLE_CHECKED:
                checkIntrosForStartup();
                break;
            case INTRO_DONE: {
                if (!mIntroSkipped) {
                    Prefs.getInstance().put(PREF_HAD_SEEN_INTRO_SCREEN, true);
                }
                // The login event is posted only now, after the database and intro stages, and the
                // flag is then cleared so that later passes do not post it again.
                if (loggedInDuringStartup) {
                    BusProvider.post(new AttendeeApi.OnAttendeeLogin());
                    loggedInDuringStartup = false;
                }
                loadStep(Steps.SHOW_INTERSTITIAL_PICTURE);
                break;
            }
            case SHOW_INTERSTITIAL_PICTURE: {
                showInterstitialPicture();
                break;
            }
            case SAVE_INTERSTITIAL_SHOW_TIME:
                // The timestamp is stored only when the interstitial was actually shown. When it
                // was not, the next start compares against the older timestamp.
                if (mInterstitialShown) {
                    Prefs.getInstance().put(LAST_TIME_INTERSTITIAL_SHOWN, System.currentTimeMillis());
                    mInterstitialShown = false;
                }

                loadStep(Steps.ROUTE_TO_FIRST_ACTIVITY);
                break;
            case ROUTE_TO_FIRST_ACTIVITY:

                // getSelectedEvent is dereferenced without a null check, so an event must already
                // be selected by this point. The LOGIN stage ensures this before INIT_APP. An
                // event that needs a login while no one is logged in goes back to the event
                // picker.
                if (getSelectedEvent().isLoginRequired() && !AttendeeApi.getInstance().isLoggedIn()) {
                    showMultiEventPicker(false);
                } else {
                    sAppStarted = true;
                    launchNavigationActivity(null);
                }
        }
    }

    private boolean isRooted() {
        return rootBeer.isRooted();
    }

    private boolean shouldCheckRoot() {
        return CONFIG.shouldCheckRoot();
    }

    public void showRootedDeviceDialog() {
        // Stored in mLoginPrompt so that onStop dismisses it. Because the chain restarts at START
        // on resume, the dialog is shown again on return.
        mLoginPrompt = new AlertDialog.Builder(this)
                .setTitle(SEMANTICS.rootedTitle())
                .setMessage(SEMANTICS.rootedMessage())
                .setCancelable(false)
                .setNeutralButton(SEMANTICS.rootedButtonClose(),
                        (dialog, which) -> finish()).create();

        if (!isFinishing()) {
            mLoginPrompt.show();
        }
    }

    private void ageVerificationCheck() {
        AgeVerificationComponent ageVerificationComponent =
                Product.getInstance().getAppComponent(AgeVerificationComponent.class);

        // When access is allowed, the chain continues to the terms. When it is not, finishAffinity
        // closes this task's activities and the failure screen starts with no transition
        // animation.
        ageVerificationComponent.getAgeVerificationCheckUseCase().accessAllowed(allow -> {
            if (allow) {
                loadStep(Steps.SHOW_TERMS_OF_USE);
            } else {
                Intent failIntent = new Intent(Loader.this, AgeVerificationFailedActivity.class);
                finishAffinity();
                startActivity(failIntent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Show the terms of Use
     */
    private void showTermsOfUse() {

        TosComponent tosComponent = Product.getInstance().getScreenComponent(TosComponent.class);
        Uri uri = Uri.parse(tosComponent.getPath());

        // Append the current activity's URI onto the Terms of Use Uri as the redirect target
        Uri dataUri = getIntent().getData();
        if (dataUri != null) {
            uri = uri.buildUpon().appendQueryParameter("redirect", dataUri.toString()).build();
        }

        NavActivityIntent navActivityIntent = new NavActivityIntent
                .Builder()
                .setToolbarColor(R.color.terms_of_service_actionbar_bg)
                .setToolbarTextColor(R.color.terms_of_service_actionbar_text)
                .showToolbar(true)
                .build();

        navActivityIntent.launch(this, uri);
    }

    /**
     * Mark the Terms Of Use accepted
     */
    private void termsOfUseAccepted() {
        Product.getInstance().initTermsOfUseAccepted();
    }

    /**
     * Run the prestartup router
     */
    private void runPrestartupRouter() {

        // Routing runs only when the intent carries data, and it runs on the serial thread. The
        // activity goes into the router data only as a WeakReference, so routing does not keep it
        // alive.
        Uri deeplinkUri = getIntent().getData();
        if (deeplinkUri != null) {
            final WeakReference<FragmentActivity> reference = new WeakReference<>(this);

            ThreadManager.serial().run(() -> {
                Map<String, Object> data = new HashMap<>();
                data.put("currentActivity", reference);

                RouterComponent routerComponent =
                        Product.getInstance().getAppComponent(RouterComponent.class);

                routerComponent.route(deeplinkUri.toString(), data, context -> {
                    String routingError = null;

                    // Any state other than Finished counts as a failure path. A Failed state shows
                    // a long popup: the coming-soon text when the cause is EventIsNotActive,
                    // otherwise the permanent-failure text.
                    if (context.getState() != RoutingState.Finished.INSTANCE) {
                        if (context.getState() instanceof RoutingState.Failed) {
                            Throwable error = ((RoutingState.Failed) context.getState()).getError();

                            FragmentActivity activity = reference.get();

                            if (activity != null) {
                                if (error != null && error.getCause() instanceof PipelineStageFailureCause.EventIsNotActive) {
                                    routingError = activity.getText(R.string.multievent_deeplink_coming_soon).toString();
                                } else {
                                    routingError = activity.getText(R.string.permanent_failure_message).toString();
                                }

                                AlertUtil.getPopupAlert()
                                        .text(routingError)
                                        .duration(IAlertBuilder.Duration.LONG)
                                        .show();
                            }
                        }

                        // If the routing ended because it was canceled, finish the Activity.
                        if (context.getState() == RoutingState.Cancelled.INSTANCE) {
                            Activity activity = reference.get();
                            if (activity != null) {
                                activity.finish();
                            }

                            // A Cancelled state finishes the activity and returns without posting
                            // a stage, which ends the chain. For the other non-Finished states,
                            // the intent's data and "navigation" extra are cleared so that
                            // buildNav does not route the same link again.
                            return null;
                        } else {
                            Intent prevIntent = getIntent();
                            if (prevIntent != null) {
                                prevIntent.removeExtra("navigation");
                                prevIntent.setData(null);
                            }
                        }

                    } else if (context.getData().containsKey("passwordlessResult")) {
                        // A successful passwordless login shows a toast and rewrites the intent
                        // data to "/first-screen", so launchNavigationActivity later opens that
                        // path.
                        Boolean result = (Boolean) context.getData().get("passwordlessResult");
                        if (result != null && result) {
                            Util.runOnUiThread(() -> AlertUtil.getPopupAlert()
                                    .text(R.string.login_passwordless_login_success_toast_msg)
                                    .duration(IAlertBuilder.Duration.LONG)
                                    .show());

                            Intent prevIntent = getIntent();

                            if (prevIntent != null) {
                                prevIntent.removeExtra("navigation");
                                prevIntent.setData(Uri.parse("/first-screen"));
                            }
                        }
                    }

                    // Walks back through the chain of previous contexts, collecting each distinct
                    // currentEvent string. For example, "A" then "A" gives a set of size 1 and no
                    // change, while "A" then "B" gives size 2 and mEventChanged becomes true.
                    Set<String> events = new HashSet<>();
                    while (context != null) {
                        Object currentEvent = context.getData().get("currentEvent");

                        if (currentEvent != null) {
                            events.add(currentEvent.toString());
                        }

                        context = context.getPreviousContext();
                    }

                    mEventChanged = events.size() > 1;

                    loadStep(Steps.UPDATE_CLUSTER_GUIDE);
                    return null;
                });
            });
        } else {
            loadStep(Loader.Steps.UPDATE_CLUSTER_GUIDE);
        }
    }

    private void updateFromCluster() {
        // Disposes any earlier refresh so that a rerun of this stage never has two refreshes
        // delivering results. Only a non-null, non-Error result refreshes the app info event, but
        // every outcome, including a thrown error, continues to loadSelectedEvent.
        if (eventRepositoryDisposable != null) {
            eventRepositoryDisposable.dispose();
        }

        MEGComponent megComponent = Product.getInstance().getAppComponent(MEGComponent.class);

        eventRepositoryDisposable = megComponent.getEventUseCase()
                .refreshEventsWithEventRepositoryResult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && !(result instanceof EventRepositoryResult.Error)) {
                        Product.getInstance().getAppComponent(AppInfoProvider.class).refreshEvent();
                    }

                    loadSelectedEvent();
                }, e -> loadSelectedEvent());
    }

    private void loadSelectedEvent() {
        if (eventSelectionDisposable != null) {
            eventSelectionDisposable.dispose();
        }

        EventDTO app = getSelectedEvent();

        // With no event selected and manual selection allowed, the user picks one. Otherwise the
        // default event is selected, or the current event is selected again by its id.
        if (app == null && allowManualEventSelection()) {
            showMultiEventPicker(false);
            return;
        }

        MEGComponent megComponent = Product.getInstance().getAppComponent(MEGComponent.class);
        EventSelectionUseCase eventSelectionUseCase = megComponent.getEventSelectionUseCase();

        eventSelectionDisposable = (app == null
                ? eventSelectionUseCase.selectDefaultEvent()
                : eventSelectionUseCase.selectEvent(app.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only Complete moves on to LOGIN. Any other result, or a thrown error
                    // (treated as ErrorInvalidEvent), clears the selection so that the next pass
                    // starts from no event.
                    if (result == EventSelectionResult.Complete) {
                        loadStep(Steps.LOGIN);
                    } else {
                        eventSelectionUseCase.clearSelectedEvent();
                        showLoadEventError(result);
                    }
                }, error -> {
                    eventSelectionUseCase.clearSelectedEvent();
                    showLoadEventError(EventSelectionResult.ErrorInvalidEvent);
                });
    }

    private void showLoadEventError(EventSelectionResult result) {
        // Nothing is shown while the activity is stopped or finishing. When the alert is
        // dismissed, the chain goes to the picker when manual selection is allowed, otherwise it
        // retries the refresh.
        if (mIsStopped || isFinishing()) {
            return;
        }
        new MEGEventSelectedErrorAlerts(this).showEventSelectionErrorAlert(result, (dialog, which) -> {
            if (allowManualEventSelection()) {
                loadStep(Steps.SHOW_MULTI_EVENT_PICKER);
            } else {
                loadStep(Steps.UPDATE_CLUSTER_GUIDE);
            }
        });
    }

    private boolean allowManualEventSelection() {
        return Product.getInstance()
                .getAppComponent(MEGComponent.class)
                .getEventSelectionUseCase()
                .allowManualEventSelection();
    }

    private EventDTO getSelectedEvent() {
        // Returns null when no event is selected; loadSelectedEvent and loginOnAppStart check for
        // that.
        return Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEvent();
    }

    private void showMultiEventPicker(Boolean isTakeover) {
        // Rewrites this activity's own intent data to "/event_guide" and starts that intent.
        // isTakeover is true only from the SHOW_MULTI_EVENT_PICKER stage, and it is passed on as
        // the Nav's skip-cleanup flag.
        Intent prevIntent = getIntent();
        if (prevIntent != null) {
            Nav nav = new Nav("/event_guide");
            nav.setSkipCleanup(isTakeover);
            prevIntent.setData(nav.toUri());
        }

        startActivity(prevIntent);
    }

    private void loginOnAppStart() {
        EventDTO app = getSelectedEvent();

        // With no event selected, the chain returns to the picker or to the event refresh,
        // depending on whether manual selection is allowed.
        if (app == null) {
            if (allowManualEventSelection()) {
                loadStep(Steps.SHOW_MULTI_EVENT_PICKER);
            } else {
                loadStep(Steps.UPDATE_CLUSTER_GUIDE);
            }

            return;
        }

        // Check if already logged in
        if (AttendeeApi.getInstance().isLoggedIn()) {
            loadStep(Steps.INIT_APP);
            return;
        }

        // Require login
        if (app.isLoginRequired()) {
            // An event that requires login uses the passwordless flow only when the intent's Nav
            // is marked as a passwordless login. Otherwise it uses the regular authentication.
            Nav navDuringLogin = buildNav();

            if (navDuringLogin != null && navDuringLogin.isPasswordlessLogin()) {
                passwordLessAuthenticate(navDuringLogin);
            } else {
                authenticate();
            }
        } else {
            loadStep(Steps.INIT_APP);
        }
    }

    /**
     * Pass a token to server to authenticate in passwordless login flow
     */
    private void passwordLessAuthenticate(Nav nav) {
        // The "navigation" extra is removed first so that the login link is not followed again.
        // Result non-null and not logged in with manual selection allowed goes to the picker.
        // Result true or logged in refreshes events. Any other case, for example false and not
        // logged in with manual selection not allowed, shows a failure popup and restarts at
        // START.
        AttendeeApi.getInstance().passwordLessAuthenticate(nav.getToken(), nav.getRefresh(), result -> {

            Intent prevIntent = getIntent();
            if (prevIntent != null) {
                prevIntent.removeExtra("navigation");
            }

            boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();

            if (result != null && !isLoggedIn) {
                if (allowManualEventSelection()) {
                    loadStep(Steps.SHOW_MULTI_EVENT_PICKER);
                    return;
                }
            }

            if (result != null && result || isLoggedIn) {
                loadStep(Steps.UPDATE_CLUSTER_GUIDE);
            } else {
                AlertUtil.getPopupAlert().text(R.string.api_generic_failure_message).show();
                loadStep(Steps.START);
            }
        });
    }

    private void authenticate() {
        // Success goes back to the event refresh rather than straight to INIT_APP, so the event
        // list is reloaded after login. A null result goes to the picker or closes the task. A
        // false result while not logged in posts no stage, and the chain resumes only on the next
        // onResume.
        AttendeeApi.getInstance().authenticate(this, result -> {
            boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();

            if (result != null && result || isLoggedIn) {
                loggedInDuringStartup = isLoggedIn;

                loadStep(Steps.UPDATE_CLUSTER_GUIDE);
            } else if (result == null) {
                if (allowManualEventSelection()) {
                    loadStep(Steps.SHOW_MULTI_EVENT_PICKER);
                } else {
                    finishAffinity();
                }
            }
        });
    }

    private void loadDatabase() {
        if (mDatabaseDisposable != null) {
            mDatabaseDisposable.dispose();
        }

        // A missing event code is passed on as an empty string rather than null.
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        if (eventCode == null) {
            eventCode = "";
        }
        DatabaseErrorTranslator errorTranslator = new DatabaseErrorTranslator(this);

        ScheduleDatabaseStartupUseCase startupUseCase =
                Product.getInstance().getAppComponent(DatabaseComponent.class)
                        .getScheduleDatabaseStartupUseCase();

        mDatabaseDisposable = FlowExtensionKt.observable(
                        startupUseCase.openDatabase(new ScheduleDatabaseStartupUseCase.Request(eventCode)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // Loading and Downloading only update the splash progress. Skipped and
                    // Completed also load the startup intros and move to DATABASE_READY.
                    // NoDatabaseAvailable and Error show an error dialog, and the chain then waits
                    // for the user's choice.
                    if (state instanceof ScheduleDatabaseStartupUseCase.State.Loading) {
                        setDatabaseDownloadProgress(ProgressKt.IndeterminateProgress);
                    } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Downloading) {
                        setDatabaseDownloadProgress(((ScheduleDatabaseStartupUseCase.State.Downloading) state).getProgress());
                    } else if (state instanceof ScheduleDatabaseStartupUseCase.State.NoDatabaseAvailable) {
                        onDatabaseDownloadError(getString(R.string.error_unable_to_open_database));
                    } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Skipped
                            || state instanceof ScheduleDatabaseStartupUseCase.State.Completed) {
                        setDatabaseDownloadProgress(ProgressKt.IndeterminateProgress);

                        introsForStartup = Intro.getIntrosForPage(Intro.IntroPage.STARTUP);
                        loadStep(Steps.DATABASE_READY);
                    } else if (state instanceof ScheduleDatabaseStartupUseCase.State.Error) {
                        Throwable reason = ((ScheduleDatabaseStartupUseCase.State.Error) state).getReason();
                        // An HttpDatabaseUpdateError with status code 4016 opens the app-upgrade
                        // dialog. Every other reason is turned into a displayable message by the
                        // error translator.
                        if (reason instanceof HttpDatabaseUpdateError
                                && ((HttpDatabaseUpdateError) reason).getStatusCode() == 4016) {
                            showAppUpdateRequiredDuringDatabaseUpdateError();
                        } else {
                            onDatabaseDownloadError(errorTranslator.asDisplayableError(reason).getMessage());
                        }
                    }

                    Log.v(TAG, "loadDatabase: " + state);
                }, e -> onDatabaseDownloadError(errorTranslator.asDisplayableError(e).getMessage()));

    }

    private void setDatabaseDownloadProgress(Progress progress) {
        // Does nothing when the activity is stopped or finishing, or on starts where the splash
        // views were never looked up.
        if (mIsStopped || isFinishing()) {
            return;
        }

        if (mSplashProgressBar != null) {
            // The bar is hidden, switched and shown again only when the progress switches between
            // indeterminate and determinate. The percent is set with animation on every call.
            if (mSplashProgressBar.isIndeterminate() != progress.isIndeterminate()) {
                mSplashProgressBar.setVisibility(View.INVISIBLE);
                mSplashProgressBar.setIndeterminate(progress.isIndeterminate());
                mSplashProgressBar.setVisibility(View.VISIBLE);
            }

            mSplashProgressBar.setProgress(progress.percent(), true);
        }

        if (mSplashText != null) {
            // The downloading text appears only for determinate progress; indeterminate progress
            // hides it completely.
            if (progress.isIndeterminate()) {
                mSplashText.setVisibility(View.GONE);
            } else {
                mSplashText.setText(R.string.downloading_new_schedule_);
                mSplashText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void skipDatabaseUpdate() {
        // If a database already exists, opening it is tried again. Otherwise the chain goes to the
        // picker, or the activity finishes when manual selection is not allowed.
        if (Product.getInstance().getAppComponent(DatabaseComponent.class)
                .scheduleDatabaseUseCase().currentDatabase() != null) {
            loadStep(Steps.LOAD_DATABASE);
        } else if (allowManualEventSelection()) {
            loadStep(Steps.SHOW_MULTI_EVENT_PICKER);
        } else {
            finish();
        }
    }

    public void showAppUpdateRequiredDuringDatabaseUpdateError() {
        if (mIsStopped || isFinishing()) {
            return;
        }

        setDatabaseDownloadProgress(ProgressKt.IndeterminateProgress);

        Product product = Product.getInstance();

        DatabaseSemantics databaseSemantics =
                product.getAppComponent(DatabaseComponent.class).getSemantics();

        // Both the dismiss button and cancelling the dialog lead to skipDatabaseUpdate. The store
        // button is added only when the upgrade URL is not empty or whitespace.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(databaseSemantics.appUpgradeTitle())
                .setMessage(databaseSemantics.appUpgradeMessage())
                .setNeutralButton(databaseSemantics.appUpgradeDismiss(),
                        (dialog, which) -> skipDatabaseUpdate());

        // Show the button for upgrading if the url is available
        AppInfoProvider infoProvider =
                product.getAppComponent(AppInfoProvider.class);

        String upgradeUrl = infoProvider.getAppInfo().getPlayStoreUpgradeUrl();

        if (!Strings.isEmptyOrWhitespace(upgradeUrl)) {
            builder.setPositiveButton(
                    databaseSemantics.appUpgradeOpenStore(),
                    (dialog, which) -> Util.browser_intent(Loader.this, upgradeUrl));
        }
        mLoginPrompt = builder.create();
        mLoginPrompt.setOnCancelListener(dialog -> skipDatabaseUpdate());

        if (!isFinishing()) {
            mLoginPrompt.show();
        }
    }

    public void onDatabaseDownloadError(String error) {
        Log.v(TAG, "onDatabaseDownloadError: " + error);

        if (mIsStopped || isFinishing()) {
            return;
        }

        setDatabaseDownloadProgress(ProgressKt.IndeterminateProgress);

        mLoginPrompt = new AlertDialog
                .Builder(this)
                .setMessage(error)
                .create();
        // The message is compared case-insensitively with the connection-error string. On a match,
        // the negative button opens the Wi-Fi settings; on any other message it retries loading
        // the database.
        if (error.equalsIgnoreCase(getString(R.string.database_connection_error))) {
            mLoginPrompt.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.internet_connection_required_schedule_open_settings),
                    (dialog, which) -> NetworkUtil.openWifiSettings());
        } else {
            mLoginPrompt.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.internet_connection_required_schedule_try_again),
                    (dialog, which) -> loadStep(Steps.LOAD_DATABASE));
        }
        // OK clears the event code and recreates the configured loader class, which runs startup
        // again with no event. Cancelling the dialog finishes the activity.
        mLoginPrompt.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.ok),
                (dialog, which) -> {
                    Product.getInstance().getAppComponent(AppInfoProvider.class).setEventCode(null);
                    Util.recreateActivity(Loader.this, Loader.getLoaderClass());
                });
        mLoginPrompt.setOnCancelListener(dialog -> finish());

        if (!isFinishing()) {
            mLoginPrompt.show();
        }
    }

    private void updateSecurityProvider() {
        // When the provider installs, the chain continues to the Google Maps check. A failure the
        // user can resolve leads to the upgrade prompt. Any other failure skips the Maps check and
        // goes straight to GOOGLE_MAPS_AVAILABLE_CHECKED.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                loadStep(Steps.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    askForGooglePlayServicesUpgrade(errorCode);
                } else {
                    loadStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });

    }

    private void checkGoogleMapsAvailability() {
        // Without OpenGL ES 2.0 support, Play services are not checked at all. Every path other
        // than a user-resolvable error ends at GOOGLE_MAPS_AVAILABLE_CHECKED.
        if (!Util.isOpenGlV2Ready(this)) {
            loadStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }

        int results = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (results != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(results)) {
                askForGooglePlayServicesUpgrade(results);
            } else {
                loadStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
            }
        } else {
            loadStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED);
        }
    }

    private void askForGooglePlayServicesUpgrade(final int errorCode) {
        // The prompt cannot be cancelled, so the user must choose. Continuing without the upgrade
        // resumes the chain, while upgrading hands off to the Play services error dialog.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(String.format(getString(R.string.google_play_services_upgrade_needed), getString(R.string.app_name)))
                .setNegativeButton(R.string.google_play_services_continue_without, (dialog, which) -> loadStep(Steps.GOOGLE_MAPS_AVAILABLE_CHECKED))
                .setPositiveButton(R.string.google_play_services_upgrade, (dialog, which) -> showPlayServicesUpgrade(errorCode))
                .setCancelable(false)
                .create()
                .show();
    }

    private void showPlayServicesUpgrade(final int errorCode) {
        // Request code 0 is passed to getErrorDialog. Dismissing its dialog finishes the activity.
        // When no dialog is returned, no stage is posted.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 0);
        if (errorDialog != null) {
            errorDialog.setOnDismissListener(dialog -> finish());
            errorDialog.show();
        }
    }

    private boolean shouldShowInterstitial() {
        long lastTimeInterstitalShown =
                Prefs.getInstance().get(LAST_TIME_INTERSTITIAL_SHOWN, 0L);

        // The final multiplication by 1000L is done in long. For example, 24 hours gives
        // 86,400,000 ms. A stored value of 0, meaning never shown, passes for any interval that is
        // reached by the current time.
        long intervalMs = INFO.interstitialIntervalHours() * 60 * 60 * 1000L; // hours to ms

        return System.currentTimeMillis() - lastTimeInterstitalShown >= intervalMs;
    }

    private void showInterstitialPicture() {

        // Runs on the disk thread. The picture is shown only when one is available, either a tall
        // picture or a local drawable with a resource id above 0, and only while the instance
        // state is not saved. Otherwise the chain routes straight on.
        ThreadManager.disk().run(() -> {
            if (shouldShowInterstitial()) {
                final boolean hasInterstitialPictureTall = INFO.hasInterstitialPictureTall();
                final boolean hasInterstitialPictureLocal =
                        Reflect.getResourceId("drawable", INFO.interstitialPictureLocal()) > 0;

                if (!mIsSavedInstanceStateCalled
                        && (hasInterstitialPictureLocal || hasInterstitialPictureTall)) {

                    InterstitialDialogFragment interstitialDialogFragment =
                            new InterstitialDialogFragment();

                    interstitialDialogFragment.show(getSupportFragmentManager(), INTERSTITIAL_DIALOG);

                    // Any earlier countdown is cancelled before a new one is scheduled. For
                    // example, an interstitialDurationSecs of 5 schedules the task after 5000 ms.
                    // The task only marks the interstitial as ended and advances; the chain's
                    // later finish ends the dialog.
                    cancelInterstitialCountdown();
                    Timer dialogHideCountdown = new Timer();
                    dialogHideCountdown.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Skips advancing when onSkip has already won, or when the activity is
                            // stopped or finishing.
                            if (!(mInterstitialSkipped || mIsStopped || isFinishing())) {
                                mInterstitialSkipped = true;
                                mInterstitialShown = true;

                                loadStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(INFO.interstitialDurationSecs()));
                    mDialogHideCountdown = dialogHideCountdown;

                } else {
                    loadStep(Steps.ROUTE_TO_FIRST_ACTIVITY);
                }

            } else {
                loadStep(Steps.ROUTE_TO_FIRST_ACTIVITY);
            }
        });
    }

    @Override
    public void onSkip() {
        // Cancelling first keeps the timer from also firing, and the flag check makes repeated
        // skips harmless.
        cancelInterstitialCountdown();
        if (!mInterstitialSkipped) {
            mInterstitialSkipped = true;
            mInterstitialShown = true;
            loadStep(Steps.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }

    @Override
    public void onInterstitialClick(final String navigation) {

        // A click goes straight to the picture's navigation target, passing by
        // SAVE_INTERSTITIAL_SHOW_TIME. It uses the same login check as ROUTE_TO_FIRST_ACTIVITY.
        mInterstitialShown = true;
        cancelInterstitialCountdown();

        if (getSelectedEvent().isLoginRequired() && !AttendeeApi.getInstance().isLoggedIn()) {
            showMultiEventPicker(false);
        } else {
            sAppStarted = true;
            launchNavigationActivity(navigation);
        }
    }

    private void cancelInterstitialCountdown() {
        // Reads the volatile field once, so the null check and the cancel act on the same Timer
        // even if another thread replaces it in between.
        Timer countdown = mDialogHideCountdown;
        if (countdown != null) {
            countdown.cancel();
        }
    }

    private void checkIntrosForStartup() {
        // If posting or running the check throws, the chain goes on to INTRO_DONE instead of
        // stopping.
        try {
            Util.runOnUiThread(() -> {
                if (shouldShowIntroScreen()) {
                    showIntroScreen();
                } else {
                    loadStep(Steps.INTRO_DONE);
                }
            });
        } catch (Throwable t) {
            loadStep(Steps.INTRO_DONE);
        }
    }

    private boolean shouldShowIntroScreen() {
        Prefs prefs = Prefs.getInstance();
        // The intro is shown only when it has not been seen yet and the database supplied at least
        // one startup intro. In that case, its videos are prefetched on the network thread while
        // the intro activity starts.
        boolean result = !prefs.get(PREF_HAD_SEEN_INTRO_SCREEN, false);
        result = !introsForStartup.isEmpty() && result;

        if (result) {
            ThreadManager.network().run(() -> {
                IntroVideosProxyCache.prefetchIntroVideos(introsForStartup,
                        Controller.getContext());
            });
        }
        return result;
    }

    protected void showIntroScreen() {
        Intent introIntent = new Intent(this, LoaderIntroActivity.class);
        startActivityForResult(introIntent, REQUEST_CODE_INTRO);
    }

    private void launchNavigationActivity(final String navigation) {
        // An explicit navigation string from an interstitial click takes priority over the Nav
        // built from the intent.
        Nav nav = null;
        if (navigation == null) {
            nav = buildNav();
        } else {
            nav = new Nav(navigation);
        }

        // When this Loader sits above other activities in its task and has nothing to open, it
        // finishes without launching anything, because isFinishing is then true.
        if (!isTaskRoot()
                && nav == null) {
            finish();
            overridePendingTransition(0, 0);
        }

        if (!isFinishing()) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.setClass(this, DualPanelActivity.class);

            // If the app was opened from a notification without data, cancel that notification.
            if (getIntent().getData() == null
                    && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
                final int notificationId = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
                final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }

            // With a target, a changed event starts a new cleared task, and otherwise reuses the
            // top activity. Without a target, an existing DualPanelActivity is brought to the
            // front.
            if (null != nav) {
                intent.putExtra("navigation", nav.toUri());

                intent.setFlags(mEventChanged
                        ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        : Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            // Unregistering before the handoff stops further bus events from restarting stages on
            // a Loader that is about to finish.
            BusProvider.unregister(this);

            startActivity(intent);
            finish();

            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds a Nav object from the intent's data URI
     */
    private Nav buildNav() {
        // The intent data takes priority over the "navigation" extra. For a "/messages" path
        // opened with RemoteInput results, the "extra_voice_reply" text becomes the Nav's message,
        // so an inline notification reply is carried into the navigation.
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = getIntent().getParcelableExtra("navigation");
        }

        if (uri != null) {
            String path = uri.getPath();

            if (path != null && path.startsWith("/messages")) {
                Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());

                if (remoteInput != null) {
                    CharSequence reply = remoteInput.getCharSequence("extra_voice_reply");
                    Nav target = new Nav(uri);

                    if (reply != null) {
                        target.setMessage(reply.toString());
                    }

                    uri = target.toUri();
                }
            }
        }

        if (uri != null) {
            return new Nav(uri);
        }

        return null;
    }

    /**
     * Class from CONFIG that onDatabaseDownloadError passes to Util.recreateActivity to restart
     * startup.
     */
    public static Class<?> getLoaderClass() {
        return CONFIG.loaderClassname();
    }

    /**
     * Declaration order is not run order: INTRO and INTRO_DONE are declared after
     * SAVE_INTERSTITIAL_SHOW_TIME but run before it. Every transition is defined by loadSteps and
     * the callbacks.
     */
    protected enum Steps {
        START,
        CHECK_ROOT,
        AGE_VERIFICATION,
        SHOW_TERMS_OF_USE,
        TERMS_OF_USE_ACCEPTED,
        RUN_PRESTARTUP_ROUTER,
        UPDATE_CLUSTER_GUIDE,
        SHOW_MULTI_EVENT_PICKER,
        LOGIN,
        INIT_APP,
        APP_INITIATED,
        LOAD_DATABASE,
        DATABASE_READY,
        CHECK_SECURITY_UPDATE,
        CHECK_GOOGLE_MAPS_AVAILABLE,
        GOOGLE_MAPS_AVAILABLE_CHECKED,
        SHOW_INTERSTITIAL_PICTURE,
        SAVE_INTERSTITIAL_SHOW_TIME,
        INTRO,
        INTRO_DONE,
        ROUTE_TO_FIRST_ACTIVITY,
    }
}
