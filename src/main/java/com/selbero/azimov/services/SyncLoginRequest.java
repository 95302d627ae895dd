/*
 * Sends a username and password to the live authentication endpoint as a JSON POST and, when the
 * reply is accepted, stores the returned user, profile, roles, accounts and preferences before
 * reporting back. The static run checks connectivity and then queues the request on the network
 * thread; when offline it calls the listener's onNetworkError straight away. The HttpRequest base
 * drives uri, onSendHeaders, onWrite, onRead and onFinish. onRead parses the body and calls
 * saveProfile. Results reach the listener through onFullyFinished or onNetworkError, which both
 * switch to the UI thread and dismiss the loading dialog before calling it.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.EventbaseProfile;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLoginRequest extends HttpRequest {

        private static final String TAG = "SyncLoginRequest";

        protected static final String MERGE_IDS = "merge_ids";

        private static final String JSON_QR_CODE = "qr_code";

        private static final String JSON_ORIGINAL_SERIAL = "original_serial";

        /**
         * Listener for a SyncLoginRequest.
         */
        public interface OnSyncLoginRequest {
            /**
             * error carries the server's error_code when a reply contained one, otherwise 0; msg
             * is the raw message, possibly null or empty, not the text shown to the user.
             */
            void onFullyFinished(boolean success, int error, String msg);
            void onNetworkError();
        }

        protected boolean mHasMergeIds = false;

        protected OnSyncLoginRequest mOnSyncLoginRequest;

        /**
         * Taken from Controller at field initialisation, so it is available before any constructor
         * body runs; it is used for preferences and string resources.
         */
        protected final Context mContext = Controller.getContext();

        /**
         * Only the four-argument constructor sets this; with the one-argument constructor it stays
         * null, which is why both completion paths null-check it.
         */
        private DialogFragment mLoginDialog;

        protected SharedPreferences mDefaultPrefs;

        protected String mUsername;

        protected String mPassword;

        /**
         * Sets no credentials and shows no dialog; subclasses that supply their own getPostValues
         * can start from here.
         */
        public SyncLoginRequest(OnSyncLoginRequest callback) {
            mOnSyncLoginRequest = callback;
            mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

    /**
     * Connectivity is checked before the request is built, so no loading dialog appears when
     * offline. ctx is handed to the constructor, but the constructor does not use it; mContext is
     * used instead.
     */
    public static void run(Context ctx, String username, String password, OnSyncLoginRequest callback) {
        if (NetworkUtil.isInternetConnected()) {
            ThreadManager.network().run(new SyncLoginRequest(ctx, username, password, callback));
        } else {
            callback.onNetworkError();
        }
    }

        public SyncLoginRequest(Context ctx, String login, String password, OnSyncLoginRequest callback) {
            this(callback);

            mUsername = login;
            mPassword = password;

            // Runs on the caller's thread during construction, so the dialog is already showing
            // before the request reaches the network thread.
            mLoginDialog = DialogController.showLoadingDialog();
        }

        @Override
        public String uri() {
            return EbApiEndpoint.live_authenticate.getUrl();
        }

        @Override
        protected boolean onSendHeaders(HttpURLConnection connection) throws IOException {

            super.onSendHeaders(connection);
            connection.setRequestProperty("Content-Type", "application/json");

            return false;
        }

        @Override
        protected Object onWrite() throws IOException {

            // getPostValues is the hook subclasses override. The push id is added afterwards, so
            // it is sent whatever that hook returns.
            Map<String, Object> map = getPostValues();

            // The push component is optional. When it exists and the device push id is non-null,
            // the id is sent under the key that the push service names.
            PushAppComponent pushAppComponent = Product.getInstance().getAppComponent(PushAppComponent.class);
            if (pushAppComponent != null) {
                String val = pushAppComponent.getService().getDevicePushId();
                if (val != null) {
                    map.put(pushAppComponent.getService().getDevicePushIdKey(), val);
                }
            }

            // Entries are copied in map iteration order. A JSONException stops the loop at the
            // failing entry, and the entries copied before it are still sent.
            JSONObject obj = new JSONObject();
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Log.d(TAG, "onWrite", e);
            }

            return obj.toString();
        }

        protected Map<String, Object> getPostValues() {
            Map<String, Object> map = new HashMap<String, Object>(3);
            map.put("user", mUsername);
            map.put("pass", mPassword);
            map.put("pid", Model.getPid()); // pid should be loaded from the asset options

            return map;
        }

        @Override
        protected void onRead(HttpURLConnection connection) throws IOException {

            JSONObject jsonObj = null;

            // A non-empty errorResponse from the base means the server sent an error body; the
            // normal body is then not read at all.
            String errorResponse = errorResponse();

            if (TextUtils.isEmpty(errorResponse)) {
                String response = readString(connection);
                Log.d(TAG, response);

                try {
                    jsonObj = new JSONObject(response);
                    // A reply read without an error body can still carry error_code. For example,
                    // {"error_code": 5} leads to onFullyFinished(false, null, 5), so the listener
                    // sees code 5 with a null message.
                    if (jsonObj.has("error_code")) {
                        int error_code = jsonObj.getInt("error_code");
                        onFullyFinished(false, null, error_code);
                    } else {

                        // The username is stored before saveProfile, so it persists even if saving
                        // the profile later throws.
                        if (Util.hasValue(mUsername)) {
                            Sync.put("Sync_username", mUsername);
                        }

                        // A JSONException here, such as a missing user.id, lands in the catch
                        // below and reports failure, even though steps saveProfile already
                        // finished stay saved.
                        saveProfile(jsonObj, mPid, connection);

                        onFullyFinished(true, jsonObj);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onRead: " + e.getMessage());
                    onFullyFinished(false);
                }
            } else {

                // The error body is parsed only to log its "message". The outcome is failure
                // either way, and a body that is not JSON is logged as-is.
                try {
                    JSONObject obj = new JSONObject(errorResponse);

                    String error = obj.getString("message");
                    Log.i(TAG, "failed=" + error);

                } catch (JSONException e) {
                    Log.d(TAG,"Sync.LoginRequest(): " + e.getMessage());
                    Log.i(TAG, "failed=" + errorResponse);
                }
                onFullyFinished(false);
            }
        }

        /**
         * A hook that gives subclasses the parsed reply; the base ignores the JSON and reports
         * only success.
         */
        protected void onFullyFinished(boolean success, JSONObject usr_and_prof_json_obj) {
            onFullyFinished(success);
        }

        /**
         * roles_map maps id strings to names; for example, {"12":"Speaker"} becomes Role(12,
         * "Speaker"). A missing map or a non-string value yields an empty list, discarding any
         * roles already added. A key that is not numeric throws NumberFormatException, which this
         * catch does not handle.
         */
        private static List<Role> makeRoles(JSONObject obj) {
            List<Role> roles = null;
            try {
                roles = new ArrayList<Role>();
                JSONObject roleJson = obj.getJSONObject("roles_map");
                Iterator<String> keys = roleJson.keys();
                while(keys.hasNext()) {
                    String role_id = keys.next();
                    String role_name = roleJson.getString(role_id);
                    roles.add(new Role(Long.parseLong(role_id), role_name));
                }
            } catch (JSONException e) {
                Log.d(TAG,"SyncLoginRequest.makeRoles(): " + e.getMessage());
                roles = new ArrayList<Role>();
            }

            return roles;
        }

        /**
         * Returns null when EventbaseProfile cannot parse the JSON, and saveProfile passes that
         * null on to UserManager.
         */
        static Profile makeProfile(JSONObject json) {
            Profile profile = null;
            try {
                profile = new EventbaseProfile(json);
            } catch (JSONException e) {
                Log.d(TAG,"SyncLoginRequest.makeUser(): " + e.getMessage());
            }

            return profile;
        }

        /**
         * Replaces the whole "ua_tag" tag group with the set built from user.ua_tags, so
         * duplicates collapse. A missing array leaves the tags unchanged, while an empty array
         * replaces them with an empty set.
         */
        private static void addPushServiceTags(JSONObject obj) {

            PushAppComponent pushAppComponent = Product.getInstance().getAppComponent(PushAppComponent.class);
            PushTagService pushTagService = pushAppComponent != null ? pushAppComponent.getTagService() : null;
            if (pushTagService != null) {
                try {
                    JSONObject user = obj.optJSONObject("user");
                    if (user != null) {
                        JSONArray tags = user.optJSONArray("ua_tags");
                        if (tags != null) {
                            Set<String> tagsArray = new HashSet<String>();
                            for (int i = 0; i < tags.length(); i++) {
                                tagsArray.add(tags.getString(i));
                            }
                            pushTagService.replaceTags("ua_tag", tagsArray);
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
                }
            }
        }

        /**
         * The three nested objects are read before any write, so a missing user, profile or data
         * object aborts with nothing stored. Optional fields default to "" for permissions and
         * game role, false for populated and -1 for top_filter.
         */
        private static void saveInternalPrefs(JSONObject obj, String pid) {
            try {
                JSONObject user_json = obj.getJSONObject("user");
                JSONObject profile = user_json.getJSONObject("profile");
                JSONObject profile_data = profile.getJSONObject("data");

                String permissions = obj.optString("permissions");
                String gameRole = obj.optString("game_role");

                boolean isProfilePopulated = profile.optBoolean("populated", false);

                // The user counts as opted out only when profile_visible is exactly "0"; a missing
                // value defaults to "1", which means visible.
                boolean attendeeListOptoutPref = profile_data.optString("profile_visible", "1").equals("0");

                int top_filter = profile_data.optInt("top_filter", -1);
                String qr_code = profile_data.optString(JSON_QR_CODE);
                String originalSerial = profile_data.optString(JSON_ORIGINAL_SERIAL);
                String profilePrefs = profile_data.toString();

                //get full user data
                Sync.setUserFullData(user_json.toString());
                Sync.put("Sync_user_permissions", permissions);
                Sync.put("Sync_user_game_role", gameRole);
                Sync.put("Sync_user_profile_exists", isProfilePopulated);
                Sync.put("top_filter", top_filter);
                Sync.put("pref_qr_code", qr_code);
                Sync.put("Sync_original_serial", originalSerial);
                Sync.cacheUserData(profilePrefs);
                Sync.put("Sync_user_attendee_list_opt_out", attendeeListOptoutPref);

            } catch (JSONException e) {
                Log.d(TAG,"SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
            }
        }

        void saveProfile(JSONObject jsonObj, String pid, HttpURLConnection connection) throws JSONException {

            if (jsonObj != null) {


                    // This is computed before the user is stored, so analytics can tell a fresh
                    // login from a repeat one.
                    boolean first = !AttendeeApi.getInstance().isLoggedIn();

                    Product.getInstance().getAppComponent(AppInfoProvider.class).setAttendeeGroupCode(jsonObj.optString("attendee_group_code", ""));

                    UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
                    Profile profile = makeProfile(jsonObj);
                    // makeAccounts lets subclasses supply extra accounts. The Eventbase account,
                    // stamped with the current time, is always appended last.
                    List<Account> accounts = makeAccounts();
                    accounts.add(new EventbaseAccount(jsonObj, System.currentTimeMillis()));
                    List<Role> roles = makeRoles(jsonObj);
                    long user_id = jsonObj.getJSONObject("user").getLong("id");

                    // A known user id is updated in place through profile, accounts and roles; an
                    // unknown id creates a new user with all three at once.
                    if (userManager.getUser(user_id) != null) {
                        userManager.updateProfile(user_id, profile);
                        userManager.addAccounts(user_id, pid, accounts);
                        userManager.updateRoles(user_id, pid, roles);
                    } else {
                        userManager.createUser(user_id, pid, profile, roles, accounts);
                    }

                    addPushServiceTags(jsonObj);
                    // Permissions are captured before saveInternalPrefs overwrites them, so the
                    // access-restriction table is reset only when the stored list actually
                    // changes.
                    List<String> beforePermissions = Sync.getPermissions();
                    saveInternalPrefs(jsonObj, pid);
                    if (!beforePermissions.equals(Sync.getPermissions())) {
                        Product.getInstance().getAppComponent(DatabaseComponent.class).getAccessRestrictionUpdater().resetTable(true);
                    }

                    analytics(userManager.getCurrentUser(), connection, first);
            }

            // The session header is read even when jsonObj is null; the HMAC key is saved only
            // when the header has a value.
            String sessionInfo = connection.getHeaderField("X-Session-Info");
            if (Util.hasValue(sessionInfo)) {
                NetworkUtil.saveEbApiHmacKey(sessionInfo);
            }
        }

        protected List<Account> makeAccounts() {
            return new ArrayList<>();
        }

        /**
         * identify runs even for a null user; grouping by roles happens only when a user exists.
         */
        private void analytics(User user, HttpURLConnection connection, boolean first) {

            AnalyticsComponent analyticsComponent = Product.getInstance().getAppComponent(AnalyticsComponent.class);
            analyticsComponent.getAnalyticsIdentifyUseCase().identify(user);

            if (user != null) {
                analyticsComponent.getAnalyticsGroupUseCase().group(user.getRoles());
            }

            if (first) {

                // The mode becomes "custom" as soon as any account's provider id differs from
                // "eb". For example, accounts with ids "eb" and "sso" give "custom".
                String authMode = "eventbase";
                if (user != null) {
                    for (Account account : user.getAccounts()) {
                        if (!account.getProviderId().equals("eb")) {
                            authMode = "custom";
                        }
                    }
                }

                // The login event is tracked only on the first login, not when an already
                // logged-in user re-authenticates.
                analyticsComponent.getAnalyticsTrackUseCase().track(new LoginTrackEvent(authMode), (e) -> e);

            }
        }

        @Override
        protected void onFinish(boolean success) {
            if (!success) {
                // On failure, HTTP 401 is reported as a login failure and any other code as a
                // network error. When success is true nothing happens here, because onRead has
                // already reported the result.
                if (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    onFullyFinished(false);
                } else { // Must be network error
                    onNetworkError();
                }
            }
        }

        protected void onFullyFinished(final boolean success) {
            // The base's error message becomes msg, and the error code is 0.
            onFullyFinished(success, getErrorMessage(),  0);
        }

        protected void onFullyFinished(final boolean success, final String msg, final int error){
            // Callers run on the network thread, but dismissing the dialog, showing alerts and
            // calling the listener are posted to the UI thread.
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mLoginDialog != null && mLoginDialog.isAdded()) {
                        mLoginDialog.dismiss();
                    }


                    final String text;

                    // A non-empty msg wins; otherwise a success or failure string is chosen. Only
                    // the success text is ever displayed.
                    if(TextUtils.isEmpty(msg)) {
                        if(success) {
                            text = mContext.getString(R.string.Login_successful);
                        } else {
                            text = SEMANTICS.loginDialogFailureDialogMessage();
                        }
                    } else {
                        text = msg;
                    }

                    if (success) {
                        AlertUtil.getPopupAlert()
                                .text(text)
                                .show();
                    }

                    // The listener receives the raw msg, not the chosen display text.
                    mOnSyncLoginRequest.onFullyFinished(success, error, msg);
                }
            });
        }

        /**
         * Dismisses the loading dialog on the UI thread first, so the listener never runs while it
         * is still showing.
         */
        protected void onNetworkError(){
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mLoginDialog != null && mLoginDialog.isAdded()) {
                        mLoginDialog.dismiss();
                    }
                    mOnSyncLoginRequest.onNetworkError();
                }
            });
        }

    }
