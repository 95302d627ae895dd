package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.auth.authentication.Authenticator;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.integration.linkedin.LinkedInClient;
import com.pritelor.integration.linkedin.data.entities.Person;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.pritelor.database.domain.DatabaseUpdateUseCase;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnSocialNetworkProfileListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.ProfileImageUploadRequestBuilder;
import com.selbero.azimov.registration.RegistrationController;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttendeeApi implements Authenticator {
    private static final String TAG = "AttendeeApi";
    protected static HashMap<String, AttendeeApi> sAttendeeApis = new HashMap<>();
    public static final String PROFILE_KEY_CHANGELIST = "changelist";
    public static final String PROFILE_KEY_PROFILE_VISIBLE = "profile_visible";
    private static final String PREF_FAVORITE_LAST_SYNC_TIME = "PREF_FAVORITE_LAST_SYNC_TIME";
    private static final String PREF_MEETING_LAST_SYNC_TIME = "PREF_MEETING_LAST_SYNC_TIME";
    private static final String PREF_FEEDBACK_LAST_SYNC_TIME = "PREF_FEEDBACK_LAST_SYNC_TIME";
    private static final String PREF_NOTE_LAST_SYNC_TIME = "PREF_NOTE_LAST_SYNC_TIME";
    private static final String PREF_GAME_LAST_SYNC_TIME = "PREF_GAME_LAST_SYNC_TIME";
    private static final String PREF_MESSAGE_LAST_SYNC_TIME = "PREF_MESSAGE_LAST_SYNC_TIME";
    private static final String PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME = "PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME";
    private static final String PREF_POLL_LAST_SYNC_TIME = "PREF_POLL_LAST_SYNC_TIME";

    private static final String JSON_PICTURE_BIG_URL = "picture_big_url";
    private static final String JSON_PICTURE_URL = "picture_url";
    private Attendee currentAttendee = null;

    private boolean mDeferLogoutNavigation = false;

    protected String mPid;

    protected AttendeeApi() {
        super();
        mPid = Model.getPid();
    }

    /**
     * Gets the account api singleton.
     *
     * @return the account api singleton.
     */
    public static synchronized AttendeeApi getInstance() {
        // Instances are cached per event code, so switching the pid yields a different instance;
        // the method is synchronized because the map is a plain HashMap.
        final String eventCode = Model.getPid();

        AttendeeApi attendeeApi = sAttendeeApis.get(eventCode);
        Log.i(TAG,
                "getInstance(): attendeeApi for eventCode " + eventCode);

        if (attendeeApi == null) {
            Log.i(TAG,
                    "getInstance(): no AttendeeApi found for pid, getting new");

            // The concrete subclass comes from the Product, letting each product supply its own
            // login behaviour.
            attendeeApi = Product.getInstance().getAttendeeApi();
            sAttendeeApis.put(eventCode, attendeeApi);
        }

        Log.i(TAG, "getInstance(): AttendeeApi for pid = "
                + attendeeApi.getClass());
        return attendeeApi;
    }

    /**
     * Static clear all the attendee apis. This would mean a new instance is created on the next
     * get instance call.
     */
    public static void clearInstance() {
        Log.i(TAG, "clearInstance()");
        sAttendeeApis.clear();
    }

    /**
     * Gets the current attendee id.
     *
     * @return the current attendee id
     */
    public long getCurrentAttendeeId() {
        // Returns -1 when no user id has been stored.
        return (long) Sync.get("Sync_user_id", -1L);
    }

    /**
     * Gets this attendee object original serial. Returns "" if there is no user attendee.
     *
     * @return the current attendee original serial
     */
    public String getCurrentAttendeeOriginalSerial() {
        String originalSerial = (String) Sync.get("Sync_original_serial", "");
        // An empty stored serial falls back to the local attendee record; if that is also absent,
        // "" is returned.
        if (originalSerial.equals("")) {
            final Attendee attendee = getCurrentAttendee();
            if (attendee != null) {
                return attendee.original_serial();
            }
        }

        return originalSerial;
    }

    /**
     * <p>
     * Determines whether the given data object is the same as the given attendee's profile in
     * application.
     * </p>
     *
     * @param dataObject the data object to compare.
     * @return true, if is the current attendee.
     */
    public boolean isCurrentAttendee(DataObject dataObject) {

        if ((dataObject != null) && (dataObject.isType("attendee"))) {
            // The -1 default never matches a stored serial, so no object counts as current when
            // nobody is logged in.
            return dataObject.serial() == (long) Sync.get("Sync_user_id", -1L);
        }

        return false;
    }

    /**
     * Gets the current attendee as an attendee object.
     *
     * @return the current attendee
     */
    public Attendee getCurrentAttendee() {
        // Only a found attendee is cached; a missing one leaves the field null, so the lookup is
        // retried on every call until the record exists.
        if (currentAttendee == null) {
            // The id is read through getInstance(), which is the instance for the current pid and
            // may not be this one.
            final long attendeeId = AttendeeApi.getInstance().getCurrentAttendeeId();
            final Attendee attendee = new Attendee(attendeeId);
            currentAttendee = attendee.exist() ? attendee : null;
        }

        return currentAttendee;
    }

    /**
     * <p>
     * Attempts to authenticate the user with the given passwordless authentication tokens.
     * </p>
     *
     * @param token        the session access token.
     * @param refreshToken the session refresh token.
     * @param listener     the on finish listener.
     */
    public void passwordLessAuthenticate(String token,
                                         String refreshToken,
                                         OnFinishListener listener) {
        // The new tokens are stored with expiry 0 so the refresh request below treats them as
        // expired and exchanges them straight away.
        Sync.put("Sync_token", token);
        Sync.put("Sync_token_expires", 0L);
        Sync.put("Sync_refresh_token", refreshToken);

        SyncRefreshTokenRequest.run(
                (success, respCode) -> {
                    // On a failed refresh all three token values are blanked so the half-set
                    // session is not reused.
                    if (!success) {
                        Sync.put("Sync_token", "");
                        Sync.put("Sync_token_expires", 0L);
                        Sync.put("Sync_refresh_token", "");
                    }
                    postPasswordlessAuthenticate(success, respCode, listener);
                }
        );
    }

    /**
     * Signs in with a username and password through the event backend's login: completes once
     * signed in, fails with the backend's message (or on a network error).
     */
    @Override
    public Completable login(String username, String password) {
        return Completable.create(emitter -> SyncLoginRequest.run(Controller.getContext(), username, password,
                new SyncLoginRequest.OnSyncLoginRequest() {
                    @Override
                    public void onFullyFinished(boolean success, int error, String msg) {
                        if (success) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception(msg));
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        emitter.onError(new IOException("No network connection"));
                    }
                }));
    }

    /**
     * Has the event backend email a sign-in link to the address (with the reCAPTCHA token when
     * the event asks for one).
     */
    @Override
    public Completable requestMagicLink(String email, String recaptchaToken) {
        return Completable.create(emitter -> {
            JSONObject body = new JSONObject().put("email", email);
            if (recaptchaToken != null) {
                body.put("recaptcha_token", recaptchaToken);
            }
            EbApiRequest.with(EbApiEndpoint.magic_link)
                    .withJSONObject(body)
                    .withJsonObjectListener((isSuccessful, request, json) -> {
                        if (isSuccessful) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IOException("The sign-in link was not sent"));
                        }
                    })
                    .startRequest();
        });
    }

    /**
     * Internal method for completing activation task
     */
    protected void postPasswordlessAuthenticate(boolean success,
                                                int responseCode,
                                                OnFinishListener listener) {
        listener.onFinish(success);
    }

    /**
     * <p>
     * Asynchronously sync the attendee database.
     * </p>
     *
     * @param onFinishListener the on finish listener
     */
    public void sync(OnFinishListener onFinishListener) {
        FlowExtensionKt.observableOfOptional(
                Product.getInstance().getAppComponent(DatabaseComponent.class)
                        .attendeeDatabaseSyncUseCase().syncDatabase()
        ).filter(
                Optional::isPresent
        ).subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(stateOptional -> {
            final DatabaseUpdateUseCase.State state = stateOptional.get();
            Log.i(TAG, "sync: " + state);

            // Each state flag is checked on its own, so a single state with several flags set
            // calls the listener more than once.
            if (state.getSkipped()) {
                // A skipped sync reports null, which login callers treat as a cancel rather than a
                // failure.
                onFinishListener.onFinish(null);
            }

            if (state.getCompleted()) {
                onFinishListener.onFinish(true);
            }

            if (state.getError() != null) {
                onFinishListener.onFinish(false);
            }

        }, error -> onFinishListener.onFinish(false));
    }

    /**
     * Checks whether user is already activated, meaning they have a logged in unique user and
     * they have a local attendee database for them. Customisations of the login process may
     * require reimplementation of this method.
     *
     * @return true, if user is activated
     */
    public boolean isActivated() {
        return (isLoggedIn() && isDBPresent());
    }

    /**
     * Gets whether the user is logged in or not.
     *
     * @return whether the user is logged in or not
     */
    public boolean isLoggedIn() {
        // A stored token must have a value; a token blanked to "" does not count as logged in.
        return Util.hasValue((String) Sync.get("Sync_token", ""));
    }

    /**
     * Gets whether attendee list permissions are granted or not. Note this does not take into
     * account opt in/out.
     *
     * @return whether attendee list permissions are granted or not
     */
    public boolean hasAttendeeListAccessPermission() {
        return Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list);
    }

    /**
     * Gets whether the user has permission to view the attendee list. This is controlled as a
     * restriction within the event and you can restrict users of different types accordingly.
     * Also note that there is a seperate opt in/ out for the attendee list.
     *
     * @return Returns true if user has access and allowed to opt in
     */
    public boolean hasAttendeeListPermission() {
        //need to check for opt out
        return Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list) &&
                !(boolean) Sync.get("Sync_user_attendee_list_opt_out", false);
    }

    /**
     * Gets whether the user opted out of the attendee list. Note that this is not returning true
     * if the user is allowed to opt out.
     *
     * @return true if the user opted out of the attendee list
     */
    public boolean hasAttendeeListOptOut() {
        return (boolean) Sync.get("Sync_user_attendee_list_opt_out", false);
    }
    /**
     * Gets whether the user has permission to send connections or not. This is controlled as a
     * restriction within the event and you can restrict users of different types accordingly.
     *
     * @return Returns true if the user has permission
     */
    public boolean hasGameAccessPermission() {
        return Restrictions.getInstance().isAllowed(Restrictions.Permission.action_connections);
    }

    /**
     * Gets whether the user has created a profile.
     *
     * @return true if a profile was created
     */
    public boolean hasProfileCreated() {
        // This flag only records that the profile was submitted from this device; it is what stops
        // the profile import from running again.
        return (boolean) Sync.get("Sync_user_profile_exists", false);
    }

    /**
     * Sets that a profile was created.
     */
    public void setProfileCreated() {
        Sync.put("Sync_user_profile_exists", true);
    }

    /**
     * Gets whether we require the user's login to renew their access tokens correctly
     *
     * @return true if a refresh is needed
     */
    public abstract boolean needsRefresh();

    /**
     * Authenticates the user.
     *
     * @param activity the activity which this is called from
     * @param listener the on finish listener
     */
    public abstract void authenticate(FragmentActivity activity, OnFinishListener listener);

    /**
     * Logout the Api.
     */
    public void logout() {

        // The cached attendee is dropped first so getCurrentAttendee reloads it for the next user
        // rather than returning the logged-out one.
        currentAttendee = null;

        String token = (String) Sync.get("Sync_token", "");
        // The backend logout is only requested when a session token exists; it is fire-and-forget
        // and does not hold up local cleanup.
        if (Util.hasValue(token)) {
            // Logout of the account's backend.
            EbApiRequest.with(EbApiEndpoint.logout)
                    .asGet()
                    .startRequest();

        }

        NetworkUtil.clearEbApiHmacKey();

        // To see if permissions need to be refreshed after the logout all the existing
        // permissions need to be checked before Sync#onLogout()
        List<String> oldPermissions = Sync.getPermissions();
        clearUsernamePassword();
        Sync.onLogout();

        //If the permissions post logout are the same, we don't need to run the updater
        if (!oldPermissions.equals(Sync.getPermissions())) {
            // Reset the access restrictions on the disk thread
            ThreadManager.disk().run(() -> Product.getInstance()
                    .getAppComponent(DatabaseComponent.class)
                    .getAccessRestrictionUpdater()
                    .resetTable(true));
        }

        AnalyticsComponent analyticsComponent =
                Product.getInstance().getAppComponent(AnalyticsComponent.class);
        analyticsComponent.getAnalyticsTrackUseCase().track(
                new EbLogoutTrackEvent(),
                event -> event
        );
        analyticsComponent.getAnalyticsManager().reset();
        Product.getInstance().getAppComponent(UserManager.class).onLogout();

        final AppInfoProvider appInfoProvider =
                Product.getInstance().getAppComponent(AppInfoProvider.class);
        appInfoProvider.setAttendeeGroupCode("");

        // Delete user data
        UserData.getInstance().deleteDB();

        RegistrationController.getInstance().clear();

        PushTagService tagService = Product.getInstance()
                .getAppComponent(PushAppComponent.class).getTagService();
        if (tagService != null) {
            // Remove tags upon logout
            tagService.replaceTags("role", null);
            tagService.replaceTags("ua_tag", null);
            tagService.resetNamedUser();
        }
        // Delete db
        deleteDb();

        final OnAttendeeLogout onLogout = new OnAttendeeLogout();

        final EventDTO dto = appInfoProvider.getAppInfo().getEvent();

        // Navigation to the multi-event guide is skipped only when deferral was requested and the
        // event does not require login; a login-required event always navigates away.
        if (!mDeferLogoutNavigation || (dto != null && dto.isLoginRequired()) ) {
            onLogout.launchMultiEventGuide = true;
        }
        // The deferral flag is one-shot; it is reset here so the next plain logout() navigates
        // normally.
        mDeferLogoutNavigation = false;


        // Clear any cached data for the pid
        ImageUtil.clearMemoryCache();
        FileCache.getInstance().emptyCaches();

        // Clear secure storage keys for this pid
        Product.getInstance().getAppComponent(SecureStorage.class).removePreference(mPid);

        // The logout event is posted on the UI thread last, after all local state, caches and
        // secure storage for this pid have been cleared.
        Util.runOnUiThread(() -> BusProvider.post(onLogout));
    }

    /**
     * Logout the user with option to defer the logout navigation.
     *
     * @param onLogoutNavigationDeferred defer logout navigation (if true the logout navigation
     *                                   is deferred if possible)
     */
    public void logout(final Boolean onLogoutNavigationDeferred) {
        // A null argument leaves the current deferral flag unchanged instead of resetting it.
        if (onLogoutNavigationDeferred != null) {
            this.mDeferLogoutNavigation = onLogoutNavigationDeferred;
        }
        logout();
    }

    /**
     * Login and activate the badge if needed.
     *
     * @param activity the activity to run in
     */
    public void login(final FragmentActivity activity,
                      final OnAttendeeActivatedListener listener) {

        login(activity, listener, true);

    }


    /**
     * Will login and activate the user if allowed and will
     * also create a profile for them if one is not already created.
     *
     * @param activity             the activity which this is called from
     * @param listener             the on activate listener
     * @param shouldActivateBadge  set to true to actually activate the badge
     *                             once profile created.  Will be false if just logging in.
     */
    public void login(final FragmentActivity activity,
                      final OnAttendeeActivatedListener listener,
                      boolean shouldActivateBadge) {
        loginInternal(activity, listener, shouldActivateBadge, null);
    }

    /**
     * Will login but bypass activation. The finish listener will be called with the result of
     * <link>authenticate</link>
     *
     * @param activity             the activity which this is called from
     * @param listener             the on activate listener, called with result of profile creation
     *                             and badge activation
     * @param shouldActivateBadge  set to true to actually activate the badge
     *                             once profile created.  Will be false if just logging in.
     * @param finishListener       the on finish listener, called with result of <link>authenticate</link>
     */
    public void loginWithListener(final FragmentActivity activity,
                      final OnAttendeeActivatedListener listener,
                      boolean shouldActivateBadge,
                      OnFinishListener finishListener) {
        loginInternal(activity, listener, shouldActivateBadge, finishListener);
    }

    /**
     * A common internal handler for the login
     * @param activity the activity which this is called from
     * @param listener the on activate listener
     * @param shouldActivateBadge set to true to activate the badge
     * @param finishListener  if null the normal login flow is used.
     */
    private void loginInternal(final FragmentActivity activity,
                      final OnAttendeeActivatedListener listener,
                      boolean shouldActivateBadge,
                      OnFinishListener finishListener) {
        OnFinishListener sessionListener = isLoggedIn -> {

            // Success will be null for a cancelled authentication
            if (isLoggedIn == null || !isLoggedIn) {
                finishActivate(isLoggedIn, listener, false);
                return;
            }

            BusProvider.post(new OnAttendeeLogin());

            // Badge activation runs alongside the profile steps below rather than before them, so
            // the listener may be called both from here and from finishActivate.
            if (shouldActivateBadge && needsBadgeActivation()) {
                activateBadge(activity, aBoolean -> {
                    if (listener != null) {
                        if (aBoolean != null) {
                            if (aBoolean) {
                                listener.onAttendeeActivated(false);
                            } else {
                                listener.onFail();
                            }
                        } else {
                            listener.onAttendeeActivated(false);
                        }
                    }
                });
            }

            // Without attendee list access the profile step is skipped and login is reported as
            // successful straight away.
            if (!getInstance().hasAttendeeListPermission()) {
                finishActivate(true, listener, false);
                return;
            }
            checkProfileCreated(activity, listener);
        };

        if (!isLoggedIn()) {
            if (finishListener != null) {
                // When a finish listener is supplied it replaces the session listener, so the
                // login event, badge activation and profile creation do not run on this path.
                authenticate(activity, finishListener);
            } else {
                // authenticate the attendee and create profile if needed
                authenticate(activity, sessionListener);
            }
        }
        else {
            // An already logged-in user goes straight through the session steps, and a supplied
            // finish listener is also told true.
            sessionListener.onFinish(true);
            if (finishListener != null) {
                finishListener.onFinish(true);
            }
        }
    }


    private void checkProfileCreated(final Activity activity,
                                     final OnAttendeeActivatedListener listener) {

        // User has created their profile, update database and profile
        if (hasProfileCreated()) {
            // finishActivate runs before the profile-updated event, so a full data sync starts
            // before listeners react to the profile.
            sync(success -> {
                finishActivate(success, listener, false);
                profileAlreadyCreated();
            });
            return;
        }

        // User hasn't yet created a profile on the API, create it
        createAttendeeProfile(activity, success -> finishActivate(success, listener, true));
    }

    /**
     * Posts an OnAttendeeProfileUpdated event.
     */
    private void profileAlreadyCreated() {
        BusProvider.post(new OnAttendeeProfileUpdated());
    }

    /**
     * Used for callbacks with full activations and login only calls.
     *
     * @param success      the success value from the call
     * @param listener     the listener
     * @param isActivation is this call for activation
     */
    private void finishActivate(Boolean success, OnAttendeeActivatedListener listener, boolean isActivation) {
        // Maps the three-state result to the listener: true is activation, false is failure, null
        // is cancel; only success triggers the full data sync.
        if (success != null) {
            if (success) {
                syncAllDataAfterActivate();
                if (listener != null) {
                    listener.onAttendeeActivated(isActivation);
                }
            } else {
                if (listener != null) {
                    listener.onFail();
                }
            }
        } else {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }


    /**
     * Creates an attendee profile.
     *
     * @param activity the activity that will control the creation
     * @param listener the finish listener
     */
    private void createAttendeeProfile(final Activity activity,
                                       final OnFinishListener listener) {
        importProfile(activity, listener);
    }

    /**
     * Default implementation of import profile: submits an empty profile.
     *
     * @param activity the activity hosting the import
     * @param finishListener the finish listener
     */
    protected void importProfile(Activity activity,
                                 OnFinishListener finishListener) {

        // The base class imports nothing and submits an empty data map, still marking the profile
        // as created once the API accepts it.
        final Map<String, String> accountInfo = Collections.emptyMap();

        getOnSocialNetworkProfileListener(activity, finishListener)
                .onSocialNetworkProfileSuccess(accountInfo);
    }

    /**
     * Returns the profile listener that saves an imported profile to the API.
     *
     * @param activity       the activity hosting the attendee activation call
     * @param onFinishListener the on finish listener
     */
    public OnSocialNetworkProfileListener getOnSocialNetworkProfileListener(final Activity activity, final OnFinishListener onFinishListener) {
        // The activity is held weakly because the category request is asynchronous; if it is gone
        // by then the import is reported as failed.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);

        return new OnSocialNetworkProfileListener() {
            @Override
            public void onSocialNetworkProfileSuccess(final Map<String, String> profile) {


                final OnFinishListener listener = finishProfileUpdate -> {
                    // Only an explicit true marks the profile as created; null (cancel) and false
                    // are passed through unchanged so the import runs again next time.
                    if (finishProfileUpdate != null && finishProfileUpdate) {
                        // Set that a profile has been created so that we don't import again
                        setProfileCreated();
                        onFinishListener.onFinish(true);
                    } else {
                        onFinishListener.onFinish(finishProfileUpdate);
                    }
                };

                if (CONFIG.attendeeCategoryMandatory()) {
                    getCategoriesFromAPI(categories -> {

                        final Activity activity = weakActivity.get();

                        // A failed category request or a destroyed activity both end as false,
                        // never as cancel.
                        if (categories == null || activity == null) {
                            onFinishListener.onFinish(false);
                        } else {
                            // Save the profile to the API
                            showCategorySelectionPopup(
                                    activity,
                                    categories,
                                    category -> updateAttendeeProfile(profile,
                                            category,
                                            listener)
                            );
                        }
                    });
                } else {
                    // Save the profile to the API
                    updateAttendeeProfile(profile, null, listener, true);
                }

            }

            @Override
            public void onSocialNetworkProfileCancel() {
                onFinishListener.onFinish(null);
            }

            @Override
            public void onSocialNetworkProfileFail(final String failMessage) {
                onFinishListener.onFinish(false);

            }
        };
    }

    /**
     * Selects a category from the array.
     *
     * @param categories the categories
     */
    private void showCategorySelectionPopup(Activity activity,
                                            List<AttendeeCategory> categories,
                                            OnCategorySelectedListener listener) {

        // The dialog has to be built on the UI thread
        Util.runOnUiThread(() -> {
            View dialogLayout = View.inflate(activity, R.layout.attendee_select_category, null);
            final String message = SEMANTICS.attendeeCategorySelectionMessage();
            ((TextView) dialogLayout.findViewById(R.id.message)).setText(message);
            Spinner selectSpinner = (Spinner) dialogLayout.findViewById(R.id.category_selector);

            selectSpinner.setAdapter(new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1, categories)
            );

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogLayout);
            builder.setTitle(R.string.attendee_profile_select_categories_title);
            // The dialog cannot be cancelled, so the flow only continues once the user picks a
            // category with the positive button.
            builder.setCancelable(false);

            // The dialog returned here is discarded; show() below builds the one that is
            // displayed, after the positive button is set.
            builder.create();
            builder.setPositiveButton(R.string.attendee_profile_select_categories_button, (dialog, which) -> {
                dialog.dismiss();
                AttendeeCategory category = (AttendeeCategory) selectSpinner.getSelectedItem();
                listener.onCategorySelected(category);
            });

            builder.show();
        });

    }

    /**
     * Gets the categories from the API.
     *
     * @param listener the on get categories listener
     */
    public void getCategoriesFromAPI(final OnGetCategoriesListener listener) {

        EbApiRequest.with(EbApiEndpoint.profile_get_categories)
                .withJsonArrayListener((success, request, categories) -> {

                    try {
                        // Fields were loaded successfully
                        if (categories != null) {
                            final List<AttendeeCategory> newCategories = new ArrayList<>(categories.length());
                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject row = categories.getJSONObject(i);

                                // Only active categories in the list
                                if (row.getString("active").equals("1")) {
                                    int serial = row.getInt("id");
                                    String name = row.getString("category");

                                    // Add the category to the list to return
                                    AttendeeCategory category = new AttendeeCategory(serial);
                                    category.setName(name);
                                    newCategories.add(category);
                                }
                            }

                            // Return the list of callback
                            listener.onGetCategoriesListener(newCategories);

                        } else {
                            // Something went wrong when retrieving the categories
                            listener.onGetCategoriesListener(null);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error retrieving attendee categories", e);

                        // Something went wrong when retrieving the categories
                        listener.onGetCategoriesListener(null);
                    }

                }).startRequest();
    }

    /**
     * Updates the attendee profile with the given info and marks it as updated if successful.
     *
     * @param fields the fields
     * @param finishListener the finish listener
     */
    public void updateAttendeeProfile(final Map<String, String> fields,
                                      final AttendeeCategory category,
                                      final OnFinishListener finishListener) {

        updateAttendeeProfile(fields,
                category,
                finishListener,
                false);
    }

    /**
     * Updates the attendee profile with the given info and marks it as updated if successful.
     *
     * @param fields the fields
     * @param finishListener the finish listener
     * @param forceUpdate set to true if the profile should be updated
     */
    public void updateAttendeeProfile(final Map<String, String> fields,
                                      final AttendeeCategory category,
                                      final OnFinishListener finishListener,
                                      boolean forceUpdate) {
        // Prepare profile update as JSON
        final JSONObject profile = new JSONObject();

        try {
            final JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            // Field values go under "data" and the category serial under "categories"; a JSON
            // error is only logged, and whatever was built so far is still submitted.
            profile.put("data", object);

            if (category != null) {
                profile.put("categories", category.serial());
            }
        } catch (JSONException e) {
            Log.d(TAG, "updateAttendeeProfile", e);
        }

        submitProfileUpdate(profile, finishListener, forceUpdate);
    }

    /**
     * Updates the attendee profile with the given info and marks it as updated if successful.
     * The changelist returned by the API is applied to the attendee database.
     *
     * @param fields         the fields
     * @param finishListener the finish listener
     */
    public void updateAttendeeProfileWithChangelist(final Map<String, String> fields,
                                                    final AttendeeCategory category,
                                                    final OnFinishListener finishListener) {
        // Prepare profile update as JSON
        final JSONObject profile = new JSONObject();

        try {
            final JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            profile.put("data", object);

            if (category != null) {
                profile.put("categories", category.serial());
            }
        } catch (JSONException e) {
            Log.d(TAG, "updateAttendeeProfile", e);
        }

        submitProfileUpdateWithChangelist(profile, finishListener);
    }

    /**
     * Submits the profile update to the API.
     *
     * @param updates        the JSONObject to check all the updates to create fields to submit to
     *                       the API
     * @param finishListener the finish listener
     */
    public void submitProfileUpdate(JSONObject updates, OnFinishListener finishListener) {
        submitProfileUpdate(updates, finishListener, false);
    }

    /**
     * Submits the profile update to the API.
     *
     * @param updates     the JSONObject to check all the updates to create fields to submit to
     *                    the API
     * @param finishListener The finish listener.
     * @param forceUpdate Whether the profile should be updated.
     */
    public void submitProfileUpdate(JSONObject updates, OnFinishListener finishListener, boolean forceUpdate) {
        Map<String, Object> args = new HashMap<>(4);
        // The updates are sent as one serialized JSON string in the "updates" argument of a JSON
        // request.
        args.put("updates", updates.toString());

        // Add the auth token to the args if there is one
        String authToken = getAuthToken();
        if (Util.hasValue(authToken)) {
            args.put("auth_token", authToken);
        }

        EbApiRequest.with(EbApiEndpoint.profile_update)
                .withValues(args)
                .withRequestAsJSON().withJsonObjectListener((success, request, response) -> {

                    if (!success) {
                        onFinish(false, finishListener);
                        return;
                    }

                    //update Current User values
                    updateUserValues(updates, forceUpdate);
                    onFinish(true, finishListener);

                    // Sync the database and also user profile fields and leave the Api ready to be used
                    sync(onFinishListener -> Util.runOnUiThread(() -> {
                        BusProvider.post(new OnAttendeeProfileUpdated());
                    }));
                }).startRequest();

    }

    /**
     * Submits a profile update to the API and applies the returned changelist to the
     * attendee database.
     *
     * @param updates        the JSONObject to check all the updates to create fields to submit to
     *                       the API
     * @param finishListener nullable finish listener
     */
    public void submitProfileUpdateWithChangelist(JSONObject updates, OnFinishListener finishListener) {
        Map<String, Object> args = new HashMap<>(4);
        args.put("updates", updates.toString());
        // Requests the changelist in the response so the local attendee row can be updated without
        // waiting for a full database sync.
        args.put(PROFILE_KEY_CHANGELIST, "1");

        String authToken = getAuthToken();
        if (Util.hasValue(authToken)) {
            args.put("auth_token", authToken);
        }

        EbApiRequest.with(EbApiEndpoint.profile_update)
                .withValues(args)
                .withRequestAsJSON().withJsonObjectListener((success, request, response) -> {

                    if (!success) {
                        onFinish(false, finishListener);
                        return;
                    }

                    //update Current User values
                    updateUserValues(updates);
                    onFinish(true, finishListener);

                    // Sync the database and also user profile fields and leave the Api ready to be used
                    sync(onFinishListener -> {
                        // The changelist is applied inside the sync callback, after the database
                        // sync has finished, so the sync does not overwrite these rows.
                        insertAttendeeData(response);

                        Util.runOnUiThread(() -> BusProvider.post(new OnAttendeeProfileUpdated()));
                    });
                }).startRequest();
    }

    /**
     * Insert data into the current Attendee DB from a JSONObject from the profile/update API response.
     *
     * @param json The json object containing data to insert.
     */
    private void insertAttendeeData(JSONObject json) {

        String[] insertQueries = decodeChangelist(json);
        final SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();

        // With no attendee database open, for example after an opt-out, the decoded changelist is
        // dropped silently.
        if (db != null) {
            for (String query : insertQueries) {
                // Blank fragments come from the split in decodeChangelist and would be rejected by
                // execSQL, so they are skipped rather than run.
                if (!query.isBlank()) {
                    db.execSQL(query);
                }
            }
        }
    }

    /**
     * Decode the Base64 changelist from the response
     * and return an array of the individual SQL queries.
     * (this may return an empty array)
     *
     * @param response the response JSON object
     * @return an array of the individual SQL queries
     */
    private String[] decodeChangelist(JSONObject response) {
        if (response == null) {
            return new String[]{};
        }

        try {
            String changelistRaw = (String) response.get(PROFILE_KEY_CHANGELIST);
            // The changelist field is Base64 without line breaks and decodes as UTF-8 text; a
            // missing key lands in the JSONException branch and yields an empty array, so nothing
            // is executed.
            byte[] data = Base64.decode(changelistRaw, Base64.NO_WRAP);
            String changelist = new String(data, StandardCharsets.UTF_8);

            // Statements are separated by five semicolons, so single semicolons inside a statement
            // survive the split; blank pieces, such as one after a trailing separator, are skipped
            // by the caller.
            return changelist.split(";;;;;");
        } catch (JSONException e) {
            Log.d(TAG, "The key " + PROFILE_KEY_CHANGELIST + " does not exist in the response");
            return new String[]{};
        }
    }

    /**
     * Gets the external authentication token
     *
     * @return the token, or "" if there is none
     */
    public String getAuthToken() {
        return (String) Sync.get("external_token", "");
    }

    /**
     * On finish used here so overriding child classes can do extra processing
     *
     * @param success the result
     * @param finishListener the nullable finish listener
     */
    protected void onFinish(boolean success, OnFinishListener finishListener) {

        if (finishListener != null) {
            finishListener.onFinish(success);
        }

    }

    /**
     * Updates any local values that we have stored after the update was sent to the server.
     */
    private void updateUserValues(JSONObject updates) {
        updateUserValues(updates, false);
    }

    /**
     * Updates any local values that we have stored after the update was sent to the server.
     * This has an extra parameter to control if the profile will be forced to be updated.
     */
    private void updateUserValues(JSONObject updates, boolean forceUpdate) {
        if (updates != null) {
            // Nothing is changed unless both the stored and the new profile exist and the current
            // user has an Eventbase account.
            Profile newProfile = SyncLoginRequest.makeProfile(updates);
            UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
            User user = userManager.getCurrentUser();
            final EventbaseAccount eventbaseAccount = UserManagerExtKt.eventBaseAccount(user);

            if (user != null && eventbaseAccount != null) {
                Profile updatedProfile;
                Profile previousProfile = user.getProfile();
                if (previousProfile != null && newProfile != null) {
                    updatedProfile = userManager.mergeProfile(previousProfile, newProfile);
                    userManager.updateProfile(user.getId(), updatedProfile, forceUpdate);
                    // The user is read again after the update so analytics identifies it with the
                    // merged profile.
                    user = userManager.getUser(user.getId());
                    if (user != null) {
                        AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
                        analyticsComponent.getAnalyticsIdentifyUseCase().identify(user);
                    }
                }
            }
        }
    }

    /**
     * Opts the user into the attendee list.
     *
     * @param finishListener the on finish listener
     */
    public void optInAttendeeList(OnFinishListener finishListener) {
        final Map<String, String> newProfile = new HashMap<>(3);
        newProfile.put(PROFILE_KEY_PROFILE_VISIBLE, "1");
        updateAttendeeProfileWithChangelist(newProfile, null, success -> {
            // The opt-out flag is cleared only once the API confirms the update.
            if (success != null && success) {
                Sync.put("Sync_user_attendee_list_opt_out", false);
            }
            finishListener.onFinish(success);
        });
    }

    /**
     * Opts the user out of the attendee list and removes the current attendee database.
     *
     * @param finishListener the finish listener
     */
    public void optOutAttendeeList(OnFinishListener finishListener) {
        final Map<String, String> newProfile = new HashMap<>(3);
        newProfile.put(PROFILE_KEY_PROFILE_VISIBLE, "0");

        final DatabaseComponent component = Product.getInstance().getAppComponent(DatabaseComponent.class);
        // The returned use case is not used.
        component.attendeeDatabaseSyncUseCase();

        updateAttendeeProfile(newProfile, null, onFinish -> {
            // The local database is removed and the opt-out is recorded only after the server
            // confirms; on failure local state is left as is.
            if (onFinish != null && onFinish) {
                currentAttendee = null;
                Sync.put("Sync_user_attendee_list_opt_out", true);
                deleteDb();
                if (finishListener != null) {
                    finishListener.onFinish(true);
                }
            } else if (finishListener != null) {
                finishListener.onFinish(onFinish);
            }
        });
    }

    /**
     * Removes photo from the profile.
     *
     * @param finishListener the finish listener
     */
    public void removePhoto(OnFinishListener finishListener) {
        HashMap<String, String> newProfile = new HashMap<>();
        // Both picture URLs are set to empty strings to remove the photo on the server.
        newProfile.put(JSON_PICTURE_URL, "");
        newProfile.put(JSON_PICTURE_BIG_URL, "");
        updateAttendeeProfileWithChangelist(newProfile, null, finishListener);
    }

    /**
     * Imports a photo from another image source (attach path)
     *
     * @param imagePath      the image path for the photo
     * @param finishListener the finish listener
     */
    public void importPhoto(final String imagePath,
                            final OnFinishListener finishListener) {
        final ProfileImageUploadRequestBuilder task = new ProfileImageUploadRequestBuilder();
        task.setImage(imagePath);
        task.runRequest(finishListener);
    }

    /**
     * Imports a photo from a social network.
     *
     * @param activity             the activity calling the import
     * @param socialNetwork        the social network to import
     * @param onProgressUpdateTask the on progress update task to update the progress
     */
    public void importPhoto(final Activity activity,
                            final SocialNetwork socialNetwork,
                            final OnFinishListener onProgressUpdateTask) {
        // the caller shows its answer (and closes its loading dialog) on the UI thread
        final OnFinishListener onMain = success -> Util.runOnUiThread(() -> onProgressUpdateTask.onFinish(success));
        if (socialNetwork != SocialNetwork.LINKEDIN) {
            onMain.onFinish(false);
            return;
        }

        // Sign in at LinkedIn, read the member's profile picture and upload it as the attendee's
        // photo; the token and the download come in on a network thread.
        final LinkedInClient linkedIn = new LinkedInClient();
        linkedIn.signIn(activity, token -> {
            if (token == null) {
                onMain.onFinish(false);
                return;
            }
            final File picture = new File(activity.getCacheDir(), "linkedin_picture");
            final Person person = linkedIn.getPerson(token);
            if (person == null || !linkedIn.downloadPicture(person, picture)) {
                onMain.onFinish(false);
                return;
            }
            importPhoto(picture.getPath(), success -> {
                picture.delete();
                onMain.onFinish(success);
            });
        });
    }

    /**
     * Imports a profile from social networks.
     *
     * @param activity      the activity calling the import
     * @param socialNetwork the social network to import
     * @param listener      the listener
     */
    public void importProfileFromSocialNetwork(final Activity activity,
                                               final SocialNetwork socialNetwork,
                                               final OnFinishListener listener) {
    }

    /**
     * Sync all data from the attendee database at the default timing.
     */
    public void syncAllData() {
        syncAllData(CONFIG.syncDelaySeconds(), false);
    }

    /**
     * Sync data at the expedited timing.
     */
    public void syncDataExpedited(boolean agendaOnly) {

        if (agendaOnly) {
            // sync only data that is needed for agenda load
            syncAgendaData(CONFIG.syncExpeditedDelaySeconds());
        } else {
            syncAllData(CONFIG.syncExpeditedDelaySeconds(), false);
        }


    }

    /**
     * Sync all data right away (this is done after first logging in).
     */
    public void syncAllDataAfterActivate() {
        syncAllData(0, true);
    }

    /**
     * Sync all data from the attendee database at a given interval.
     *
     * @param days the number of seconds interval
     */
    protected void syncAllData(long days, boolean forceSync) {
        if (!isLoggedIn()) {
            return;
        }

        // OR all the results together so if any sync started then the bus event is posted
        boolean isSynced = syncFavorites(days) || forceSync;
        // Keep the sync call on the left of "||"; swapped, later syncs would stop running as soon
        // as any earlier one had started.
        isSynced = syncNotes(days) || isSynced;
        isSynced = syncFeedback(days) || isSynced;
        isSynced = syncMeetings(days) || isSynced;
        isSynced = syncGameActions(days) || isSynced;
        isSynced = syncAttendeeMessages(days) || isSynced;
        isSynced = syncSocialMessages(days) || isSynced;
        isSynced = syncPolls(days) || isSynced;

        if (isSynced) {
            // Fire bus events
            BusProvider.post(new OnAttendeeSyncAllData());

            sendNamedUser();
        }
    }

    /**
     * Sync data for agenda.
     */
    protected void syncAgendaData(long days) {
        if (!isLoggedIn()) {
            return;
        }

        // OR all the results together so if any sync started then we will post the bus event
        boolean isSynced = syncFavorites(days);
        isSynced = syncMeetings(days) || isSynced;

        if (isSynced) {
            // Fire bus events
            BusProvider.post(new OnAttendeeSyncAgendaData());
        }
    }

    protected boolean syncFavorites(long days) {
        if (shouldSync(PREF_FAVORITE_LAST_SYNC_TIME, days)) {
            FavoriteSyncApi.getInstance().syncFavorites(null);
            // The timestamp is written as soon as the sync is started, not when it finishes, so a
            // failed sync still waits out the full interval before retrying.
            updateSyncTime(PREF_FAVORITE_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncMeetings(long days) {
        if (shouldSync(PREF_MEETING_LAST_SYNC_TIME, days)) {
            Product.getInstance().getAppComponent(MeetingsApi.class).getMeetings();
            updateSyncTime(PREF_MEETING_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncNotes(long days) {
        if (shouldSync(PREF_NOTE_LAST_SYNC_TIME, days)) {
            Product.getInstance().getAppComponent(NoteSyncApi.class).syncNotes();
            updateSyncTime(PREF_NOTE_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncFeedback(long days) {
        if (shouldSync(PREF_FEEDBACK_LAST_SYNC_TIME, days)) {
            Product.getInstance().getFeedbackSyncApi().sync(null);
            updateSyncTime(PREF_FEEDBACK_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncGameActions(long days) {
        if (shouldSync(PREF_GAME_LAST_SYNC_TIME, days)) {
            GameApi.getInstance().sync();
            updateSyncTime(PREF_GAME_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncAttendeeMessages(long days) {
        if (shouldSync(PREF_MESSAGE_LAST_SYNC_TIME, days)) {
            // Direct messages are fetched only after the attendee database sync callback fires,
            // whatever its result, so they read from an up-to-date database.
            sync(isSyncd -> AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getContext()));
            updateSyncTime(PREF_MESSAGE_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncSocialMessages(long days) {
        if (shouldSync(PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME, days)) {
            SocialMessageApi.getInstance().syncAll();
            updateSyncTime(PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    protected boolean syncPolls(long days) {
        if (shouldSync(PREF_POLL_LAST_SYNC_TIME, days)) {
            Product.getInstance().getAppComponent(PollSyncApi.class).syncPolls();
            updateSyncTime(PREF_POLL_LAST_SYNC_TIME);
            return true;
        }
        return false;
    }

    /**
     * Sends the named user to the push tag service.
     */
    protected void sendNamedUser() {

        long userId = (long) Sync.get("Sync_user_id", -1L);

        PushTagService tagService = Product.getInstance()
                .getAppComponent(PushAppComponent.class).getTagService();
        // With no push tag service the named user is not sent; an absent user id is sent as "-1".
        if (tagService != null) {

            // Send named user
            tagService.setNamedUser(Long.toString(userId));
        }
    }

    /**
     * Clears any cached username or password values
     */
    public void clearUsernamePassword() {

    }

    /**
     * Whether needs badge activation
     */
    public boolean needsBadgeActivation() {
        return false;
    }

    /**
     * Activates badge.
     *
     * @param activity       the activity calling the activation
     * @param finishListener the finish listener
     */
    public void activateBadge(final Activity activity,
                              final OnFinishListener finishListener) {
    }

    /**
     * Asynchronously try to auto login the user. Will return true if a user has successfully logged
     * in.
     *
     * @param listener       the listener
     * @param allowAutoLogin determines whether auto login is allowed or not
     */
    public void autoLogin(OnFinishListener listener, boolean allowAutoLogin) {
        // stub
        if (listener != null && allowAutoLogin) {
            listener.onFinish(false);
        }
    }

    /**
     * Creates an attendee account.
     *
     * @param fields            the account fields
     * @param finishListener    the finish listener.
     */
    public void createAttendeeAccount(
            final Collection<CreateAccountField> fields,
            final OnFinishListener finishListener) {
    }

    /**
     * Is networking login errors okay (true result)
     *
     * @return whether networking errors are okay
     */

    public boolean isLoginNetworkErrorOk() {
        return false;
    }


    /**
     * Whether the default auth strategy is for social networks.
     *
     * @return whether the default auth strategy is for social networks
     */
    public boolean isDefaultAuthStrategySocialNetwork() {
        return false;
    }

    /**
     * Checks whether the current attendee database is present.
     */
    @Deprecated
    public boolean isDBPresent() {
        // Presence means the attendee database can be opened now.
        return AttendeeDbUtil.currentAttendeeDb() != null;
    }

    /**
     * Clears the attendee database.
     */
    @Deprecated
    protected void deleteDb() {
        FlowExtensionKt.observable(
                Product.getInstance().getAppComponent(DatabaseComponent.class)
                        .attendeeDatabaseUseCase().clear()
        ).first(false).subscribeOn(Schedulers.io()).subscribe((success, error) -> {
            if (!Boolean.TRUE.equals(success) || error != null) {
                Log.d(TAG, "Failed to clear database: " + error);
            }
        });
    }

    /**
     * Determines whether to sync, based on the last sync time and the given interval in seconds.
     */
    private boolean shouldSync(String prefName, long secondsDiff) {
        if (!NetworkUtil.isInternetConnected()) {
            return false;
        }

        // A zero or negative interval forces the sync, which is how syncAllDataAfterActivate gets
        // an immediate run; the network check above still wins, so offline nothing syncs.
        if (secondsDiff <= 0) {
            return true;
        }

        long syncTimePrevious = Prefs.getInstance().get(prefName, 0L);
        // The interval is in seconds and stored times are in milliseconds; for example 300 seconds
        // becomes 300000 ms. An unset pref reads as 0, so the first call with a positive interval
        // always syncs when online.
        return System.currentTimeMillis() - syncTimePrevious > (secondsDiff * 1000L);
    }

    private void updateSyncTime(String prefName) {
        Prefs.getInstance().put(prefName, System.currentTimeMillis());
    }


    /**
     * Callback for the result of the login and activation.
     */
    public interface OnAttendeeActivatedListener {

        /**
         * Called when the attendee has been successfully activated.
         */
        void onAttendeeActivated(boolean isActivation);

        /**
         * Called when activation is cancelled
         */
        void onCancel();

        /**
         * Called when activation fails.
         */
        void onFail();
    }

    private interface OnCategorySelectedListener {
        /**
         * Called with the category selected
         *
         * @param selected the category selected
         */
        void onCategorySelected(AttendeeCategory selected);
    }

    private interface OnGetCategoriesListener {

        /**
         * Called when the categories have been obtained from the API.
         *
         * @param categories the categories or null object if there was a fail
         */
        void onGetCategoriesListener(List<AttendeeCategory> categories);
    }

    /********************************************************************************************
     BUS EVENTS
     *******************************************************************************************/

    /**
     * Fired when the attendee database is ready for use.
     */
    public static class OnAttendeeDbReady {
    }

    /**
     * Fired after a logout action.
     */
    public static class OnAttendeeLogout {
        public boolean launchLoader;
        public boolean launchMultiEventGuide;
    }

    /**
     * Fired after authentication action.
     */
    public static class OnAttendeeLogin {
    }

    /**
     * Fired when the attendee badge has been activated.
     */
    public static class OnAttendeeBadgeActivated {
    }

    /**
     * Fired when the attendee profile has been updated.
     */
    public static class OnAttendeeProfileUpdated {
    }

    /**
     * Fired when favorites and meetings sync has been started.
     */
    public static class OnAttendeeSyncAgendaData {
    }

    /**
     * Fired when user data sync actions have been started.
     */
    public static class OnAttendeeSyncAllData {

    }

}
