package com.selbero.azimov.game;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.GameUserAction;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game API
 */
public class GameApi {
    private static final String PREF_LEADERBOARD_JSON_ARRAY = "PREF_LEADERBOARD_JSON_ARRAY";
    private static final String PREF_GAME_TABS_JSON_ARRAY = "PREF_GAME_TABS_JSON_ARRAY";
    private static final String PREF_GAME_USER_GLOBAL_STATS = "PREF_GAME_USER_GLOBAL_STATS";
    private static final String PREF_MENU_ITEM_CLICKED = "PREF_MENU_ITEM_CLICKED";
    private static final String TAG = GameApi.class.getName();
    /**
     * One GameApi per pid, created lazily by getInstance(); each keeps its own cached tabs,
     * actions, leaderboard and stats.
     */
    protected static Map<String, GameApi> INSTANCES_PER_PID = new HashMap<>();
    private ArrayList<GameTab> mGameTabs;
    private Map<String, GameAction> mAvailableActions;
    private ArrayList<GameLeader> mLeaderboard;
    private GameUserGlobalStats mGameUserGlobalStats;

    /**
     * Protected constructor
     */
    protected GameApi() {
    }

    /**
     * Get an instance of the GameApi class
     *
     * @return the GameApi instance
     */
    public static GameApi getInstance() {
        // The instance is keyed by the current pid, so a pid change yields a separate instance
        // whose caches start empty.
        String pid = Model.getPid();
        if (!INSTANCES_PER_PID.containsKey(pid)) {
            INSTANCES_PER_PID.put(pid, new GameApi());
        }
        return INSTANCES_PER_PID.get(pid);
    }

    /**
     * Get the game tabs
     *
     * @return the list of game tabs
     * @throws GameActionsNoPermissionException If there is no access to use the game actions
     */
    public ArrayList<GameTab> getTabs() throws GameActionsNoPermissionException {

        // Throws only for a logged-in user without access; logged-out users still get the request
        // and any cached tabs.
        if (!isEnabled() && isLoggedIn()) {
            throw new GameActionsNoPermissionException();
        }

        // send the request
        EbApiRequest.with(EbApiEndpoint.action_get_sections).asGet().withJsonArrayListener((success, request, arr) -> {

            // check for errors
            if (!success || arr == null || arr.length() == 0) {
                // A failed or empty response is ignored, so previously cached tabs stay in place.
                return;
            }

            // save the array
            saveTabsJSONArrayInPrefs(arr);

            // parse the tabs
            mGameTabs = parseTabsFromJSONArray(arr, true);
        }).startRequest();

        // if this is the first time we try to get the tabs
        // use the prefs as cache
        if (mGameTabs == null) {

            // load tabs from prefs if any
            JSONArray arr = loadTabsJSONArrayFromPrefs();
            // Cached tabs are parsed without bus events, so listeners only hear about data fresh
            // from the server.
            if (arr != null) {
                mGameTabs = parseTabsFromJSONArray(arr, false);
            }
        }

        // Never returns null; callers get an empty list until the asynchronous request fills
        // mGameTabs on a later call.
        if (mGameTabs == null) {
            mGameTabs = new ArrayList<>();
        }

        return mGameTabs;
    }

    /**
     * Save in preference the JSON array for the tabs
     *
     * @param jsonArray The tabs JSON array
     */
    private void saveTabsJSONArrayInPrefs(JSONArray jsonArray) {
        Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_GAME_TABS_JSON_ARRAY, jsonArray.toString());
    }

    /**
     * Load in preference the JSON array for the tabs
     */
    private JSONArray loadTabsJSONArrayFromPrefs() {
        JSONArray result = null;
        Prefs prefs = Prefs.getInstance();
        // The contains() check makes the null default unreachable for the parse below.
        if (prefs.contains(PREF_GAME_TABS_JSON_ARRAY)) {
            try {
                // A corrupt cached value is logged and treated as if nothing were cached.
                result = new JSONArray(prefs.get(PREF_GAME_TABS_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing tabs JSON array from prefs", e);
            }
        }
        return result;
    }

    /**
     * Parse the tabs from the JSON array
     */
    private ArrayList<GameTab> parseTabsFromJSONArray(JSONArray jsonArray, boolean eventBusUpdate) {
        ArrayList<GameTab> parsedTabs = new ArrayList<>(jsonArray.length());
        // The action map is rebuilt on every parse, including the cached one, so actions from an
        // earlier parse are dropped.
        mAvailableActions = new HashMap<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                // The factory may return null for an entry; such entries are skipped and produce
                // no event.
                GameTab gameTab = GameTabFactory.makeGameTab(jsonArray.getJSONObject(i));

                if (gameTab != null) {
                    if (gameTab instanceof GameTabActions) {
                        // putAll lets a later tab overwrite an action with the same key from an
                        // earlier tab.
                        mAvailableActions.putAll(((GameTabActions) gameTab).getAvailableActions());
                    }
                    parsedTabs.add(gameTab);
                    if (eventBusUpdate) {
                        // Each tab's event is posted as soon as it is parsed, before the event for
                        // the full list.
                        BusProvider.post(new OnGameTabUpdated(gameTab));
                    }
                }
            }

            if (eventBusUpdate) {
                BusProvider.post(new OnGameTabsUpdated(parsedTabs));
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry. Tabs parsed so far are still returned, but
            // OnGameTabsUpdated is not posted.
            Log.e(TAG, "error parsing action_get_sections JSON", e);
        }

        return parsedTabs;
    }

    /**
     * Get the global stats of the user
     *
     * @return the global stats of the user
     */
    public GameUserGlobalStats getUserGlobalStats() {
        // send the request
        EbApiRequest.with(EbApiEndpoint.action_get_rank).asGet().withJsonObjectListener((success, request, obj) -> {
            // check for errors
            if (!success || obj == null) {
                return;
            }
            // receive the user data
            onReceiveGameUserGlobalStats(obj);
        }).startRequest();

        // if this is the first time we try to get the user stats
        // use the prefs as cache
        if (mGameUserGlobalStats == null) {
            // Only the first call reads prefs; after that the in-memory stats are returned until a
            // response replaces them.
            mGameUserGlobalStats = loadGameUserGlobalStatsFromPrefs();
        }

        // create a default one in case we have no result to return
        if (mGameUserGlobalStats == null) {
            // Guarantees a non-null result for callers that read fields directly.
            mGameUserGlobalStats = new GameUserGlobalStats();
        }
        return mGameUserGlobalStats;
    }

    /**
     * Handle the result of the get user stats or sync action
     *
     * @param jsonObject The JSON object of the stats
     */
    private void onReceiveGameUserGlobalStats(JSONObject jsonObject) {
        // Server stats replace the cached object, are persisted, and are then broadcast, in that
        // order.
        mGameUserGlobalStats = new GameUserGlobalStats(jsonObject);

        // save the object
        saveGameUserGlobalStatsToPrefs(jsonObject);

        // notify the event bus
        BusProvider.post(new OnGameUserGlobalStatsChanged(mGameUserGlobalStats));
    }


    /**
     * Load in preference the object for the user stats
     */
    private GameUserGlobalStats loadGameUserGlobalStatsFromPrefs() {
        GameUserGlobalStats result = null;
        Prefs prefs = Prefs.getInstance();
        if (prefs.contains(PREF_GAME_USER_GLOBAL_STATS)) {
            try {
                // The "{}" default is never used because contains() was checked first.
                result = new GameUserGlobalStats(new JSONObject(prefs.get(PREF_GAME_USER_GLOBAL_STATS, "{}")));
            } catch (JSONException e) {
                // Unreadable cached stats fall back to a default object in getUserGlobalStats().
                result = null;
            }
        }
        return result;
    }

    /**
     * Save in preference the JSON object for the user stats
     *
     * @param jsonObject The user stats JSON object
     */
    private void saveGameUserGlobalStatsToPrefs(JSONObject jsonObject) {
        Prefs.getInstance().put(PREF_GAME_USER_GLOBAL_STATS, jsonObject.toString());
    }

    /**
     * Get the leaderboard
     *
     * @return The leaderboard, empty if none is available yet
     */
    public ArrayList<GameLeader> getLeaderboard() {

        Map<String, Object> values = new HashMap<>();
        // Sent as the string "1" so the server includes names.
        values.put("show_names", "1");

        // send the request
        EbApiRequest.with(EbApiEndpoint.action_leaderboard).asGet().withValues(values).withJsonArrayListener((success, request, jsonArray) -> {
            // check for errors
            if (!success || jsonArray == null) {
                // Unlike tabs, an empty array is accepted, so it clears the leaderboard and is
                // saved.
                return;
            }

            // save the array
            saveLeaderboardToPrefs(jsonArray);

            // get the leaders
            mLeaderboard = parseLeaderboardJSONArray(jsonArray);

            // notify the event bus
            BusProvider.post(new OnLeaderboardUpdated(mLeaderboard));
        }).startRequest();

        if (mLeaderboard == null) {
            // load leaderboard from prefs if any
            JSONArray arr = loadLeaderboardJSONArrayFromPrefs();
            if (arr != null) {
                // The cached leaderboard is parsed without posting OnLeaderboardUpdated.
                mLeaderboard = parseLeaderboardJSONArray(arr);
            }
        }

        // Never returns null; the server result arrives asynchronously and is broadcast on the
        // bus.
        if (mLeaderboard == null) {
            mLeaderboard = new ArrayList<>();
        }

        return mLeaderboard;
    }

    /**
     * Load in preference the JSON array for the leaders
     */
    private JSONArray loadLeaderboardJSONArrayFromPrefs() {
        JSONArray result = null;
        Prefs prefs = Prefs.getInstance();
        if (prefs.contains(PREF_LEADERBOARD_JSON_ARRAY)) {
            try {
                result = new JSONArray(prefs.get(PREF_LEADERBOARD_JSON_ARRAY, null));
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing leaderboard JSON array from prefs", e);
            }
        }
        return result;
    }

    /**
     * Save in preference the JSON array for the leaders
     *
     * @param jsonArray The leaderboard JSON array
     */
    private void saveLeaderboardToPrefs(JSONArray jsonArray) {
        Prefs.getInstance().put(PREF_LEADERBOARD_JSON_ARRAY, jsonArray.toString());
    }

    /**
     * Parse the leaderboard from the JSON array
     *
     * @param jsonArray The leaderboard JSON array
     * @return The leaderboard
     */
    private ArrayList<GameLeader> parseLeaderboardJSONArray(JSONArray jsonArray) {
        // parse the leaderboard
        ArrayList<GameLeader> leaderboard = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // to GameLeader as is.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            GameLeader leader = new GameLeader(jsonObject);
            leaderboard.add(leader);
        }
        return leaderboard;
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param gameActionType The game action type
     */
    public void triggerAction(GameActionType gameActionType) {
        triggerAction(gameActionType.toString(), null, null);
    }

    public void triggerAction(String actionKey) {
        triggerAction(actionKey, null, null);
    }

    /**
     * Method to call when the user triggers an action with data
     *
     * @param gameActionType The game action type
     * @param dataObject     The data object
     */
    public void triggerActionWithDataObject(GameActionType gameActionType, DataObject dataObject) {
        triggerActionWithDataObject(gameActionType.toString(), dataObject, null, null);
    }

    /**
     * Method to call when the user triggers an action with "extended" data (stores a hashed value)
     *
     * @param gameActionType The game action type
     * @param dataObject     The data object
     * @param hashData       Data that needs to be hashed
     */
    public void triggerActionWithDataExt(GameActionType gameActionType, DataObject dataObject, String hashData) {
        triggerActionWithDataExt(gameActionType.toString(), dataObject, hashData);
    }

    /**
     * Method to call when the user triggers an action with "extended" data (stores a hashed value)
     *
     * @param actionKey     The game action type
     * @param dataObject    The data object
     * @param rawOriginData Data that needs to be hashed and sent as data: {hash: hash_data}
     */
    public void triggerActionWithDataExt(String actionKey, DataObject dataObject, String rawOriginData) {
        // Empty or null raw data records no action at all.
        if (TextUtils.isEmpty(rawOriginData)) {
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        // Only the first 7 hex characters of the SHA-256 digest are sent. For example, a
        // 64-character digest becomes its leading 7 characters.
        params.put("hash", MathUtil.sha256(rawOriginData).substring(0, 7));

        triggerActionWithDataObject(actionKey, dataObject, params, null);
    }

    /**
     * Method to call when the user triggers an action with data
     *
     * @param gameActionType The game action type
     * @param dataObject     The data object
     * @param data           the additional data to send with the action
     */
    public void triggerActionWithDataObject(GameActionType gameActionType, DataObject dataObject, Map<String, Object> data) {
        triggerActionWithDataObject(gameActionType.toString(), dataObject, data, null);
    }

    /**
     * Method to call when the user triggers an action with data and a result listener
     *
     * @param gameActionType The game action type
     * @param dataObject     The data object
     * @param resultListener listener which will be called after request synchronization
     */
    public void triggerActionWithDataObject(GameActionType gameActionType, DataObject dataObject,
                                            OnFinishResultListener <String> resultListener) {
        triggerActionWithDataObject(gameActionType.toString(), dataObject, null, resultListener);
    }

    /**
     * Method to call when the user triggers an action with data
     *
     * @param key        The action key
     * @param dataObject The data object
     * @param additional Additional metadata to the action
     */
    public void triggerActionWithDataObject(String key, DataObject dataObject, Map<String, Object> additional,
                                            OnFinishResultListener<String> onFinishResultListener) {
        Map<String, Object> data = new HashMap<>();
        // dataObject must be non-null; serial and type are always included.
        data.put("serial", dataObject.serial());
        data.put("type", dataObject.getDetailsDisplayType());
        if (additional != null) {
            // Additional entries are added after serial and type, so they can override them.
            data.putAll(additional);
        }
        triggerAction(key, data, onFinishResultListener);
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param gameActionType The game action type
     * @param dataKey        The data key
     * @param dataValue      The data value
     */
    public void triggerAction(GameActionType gameActionType, String dataKey, Object dataValue) {

        // A null type is dropped silently.
        if (gameActionType == null) {
            // No game action type provided, return
            return;
        }

        Map<String, Object> data = new HashMap<>();
        // HashMap accepts a null dataKey, which then becomes a null key in the payload.
        data.put(dataKey, dataValue);

        triggerAction(gameActionType.toString(), data);
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param gameActionType The game action type
     * @param content        The data content
     */
    public void triggerAction(GameActionType gameActionType, Map<String, Object> content) {
        if (gameActionType == null) {
            // No game action type provided, return
            return;
        }
        triggerAction(gameActionType.toString(), content, null);
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param key     The action key
     * @param content The data content
     */
    public void triggerAction(String key, Map<String, Object> content) {
        if (key == null) {
            // No game action type provided, return
            return;
        }
        triggerAction(key, content, null);
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param gameActionType       The game action type
     * @param content              The data content
     * @param onFinishResultListener listener which will be called after request synchronization
     */
    public void triggerAction(GameActionType gameActionType, Map<String, Object> content, OnFinishResultListener<String> onFinishResultListener) {
        if (gameActionType == null) {
            // No game action type provided, return
            return;
        }
        triggerAction(gameActionType.toString(), content, onFinishResultListener);
    }

    /**
     * Method to call when the user triggers an action
     *
     * @param key                  The action key
     * @param content              The data content
     * @param onFinishResultListener listener which will be called after request synchronization
     */
    public void triggerAction(String key, Map<String, Object> content, OnFinishResultListener<String> onFinishResultListener) {
        // Returns at once; the checks, storage and sync all run on the network thread.
        ThreadManager.network().run(() -> triggerActionAsync(key, content, onFinishResultListener));
    }

    /**
     * Method to call when the user triggers an action (async)
     *
     * @param key                  The action key
     * @param content              The data content
     * @param onFinishResultListener listener which will be called after request synchronization
     */
    private void triggerActionAsync(String key, Map<String, Object> content, OnFinishResultListener<String> onFinishResultListener) {
        // When gameSaveActionsBeforeLogin is set, only actionsEnabled can block recording. Login,
        // action availability and max usage are then ignored and the action is stored locally.
        if (!CONFIG.actionsEnabled() ||
                // user is not logged in and saving actions before login is forbidden
                (!AttendeeApi.getInstance().isLoggedIn() && !CONFIG.gameSaveActionsBeforeLogin()) ||
                // game action is not enabled and saving actions before login is forbidden
                (!isGameActionTypeEnabled(key) && !CONFIG.gameSaveActionsBeforeLogin()) ||
                // max usage reached and saving actions before login is forbidden
                (isGameActionMaxUsageReached(key) && !CONFIG.gameSaveActionsBeforeLogin())) {
            return;
        }
        if (GameActionType.NAV_ITEM.toString().equals(key)) {
            // we track only NAV_ITEMS actions once, other actions we track always
            Prefs prefs = Prefs.getInstance();
            // The one-time flag is keyed by content's "index"; content must be non-null for
            // NAV_ITEM. A missing index gives the key suffix "null".
            final String triggeredItemSerial = PREF_MENU_ITEM_CLICKED + content.get("index");
            if (prefs.contains(triggeredItemSerial)) {
                return;
            }
            // The flag is set before the action is stored, so that index is never recorded twice
            // on this device.
            prefs.put(triggeredItemSerial, true);
        }
        // store user activity in database
        GameUserAction.addGameUserAction(key, content);

        // don't sync app open action on the fly
        if (!GameActionType.APP_OPEN.toString().equals(key)) {
            // sync to server if possible
            if (NetworkUtil.isInternetConnected()) {
                // APP_OPEN is stored but only sent with the next sync of another action or with
                // sync().
                syncGameUserActions(onFinishResultListener);
            }
        }
    }

    private boolean isGameActionMaxUsageReached(String key) {
        if (key != null && mAvailableActions != null) {
            // Action keys are matched in lower case, as the server sends them.
            GameAction gameAction = mAvailableActions.get(key.toLowerCase());
            if (gameAction != null
                    && gameAction.getMaxUses() != null
                    && gameAction.getUserData() != null
                    && gameAction.getUserData().getCount() >= gameAction.getMaxUses()
                    && gameAction.getMaxUses() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isLoggedIn() {
        // Determine whether attendee is logged in
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Determine whether game actions section is enabled or not
     */
    private boolean isEnabled() {
        return CONFIG.actionsEnabled() && Restrictions.getInstance().isAllowed(Restrictions.Permission.action_connections);
    }

    private boolean isGameActionTypeEnabled(String key) {
        // CODE is always allowed, even before tabs have loaded.
        return GameActionType.CODE.toString().equals(key) || (mAvailableActions != null && key != null && mAvailableActions.containsKey(key.toLowerCase()));
    }

    /**
     * Sync the game user actions
     */
    public void sync() {
        // Unlike recording, sync() does not require login; it only checks config and restrictions.
        if (!isEnabled()) {
            // game actions are not enabled ==> do nothing
            return;
        }

        syncGameUserActions(null);
    }

    /**
     * Sync the game user actions
     *
     * @param onFinishResultListener the listener which will be called after the sync
     */
    private void syncGameUserActions(final OnFinishResultListener<String> onFinishResultListener) {
        // get the cursor of all un-synced actions
        Cursor cursor = GameUserAction.getAllUnSynchronised();
        // Every path below closes the cursor, either here or in the finally block.
        int count = cursor.getCount();

        if (count == 0) {
            // no un-synced actions ==> close the cursor and return
            closeUnsyncedCursor(cursor);
            return;
        }

        // build the actionsArray for the API request
        List<Integer> proceededActionIds;
        JSONArray actionsArray;
        try {
            // init the object
            proceededActionIds = new ArrayList<>(count);
            actionsArray = new JSONArray();

            // process all the actions
            while (cursor.moveToNext()) {
                // add this action id to the list of actions to notify when the sync is complete
                int index = 0;
                // Columns are read by position: id, key, data, then UTC datetime.
                proceededActionIds.add(cursor.getInt(index++));

                String key = cursor.getString(index++);
                String data = cursor.getString(index++);
                String dateTime = cursor.getString(index);

                // build the JSON object
                JSONObject userAction = new JSONObject();
                // Locale.US keeps lower-casing independent of the device locale; for example, "I"
                // must not become a dotless i.
                userAction.put("key", key.toLowerCase(Locale.US));
                if (!TextUtils.isEmpty(data)) {
                    // Stored data must be a JSON object string. Otherwise the whole batch is
                    // abandoned and every action stays unsynced.
                    userAction.put("data", new JSONObject(data));
                }
                String isoTimestampString = DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(dateTime));
                userAction.put("timestamp", isoTimestampString);

                // add it to the actionsArray
                actionsArray.put(userAction);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error when building the game actions JSON payload", e);
            // Returns without a request, and the listener is never called; the finally block still
            // closes the cursor.
            return;
        } finally {
            // close the cursor
            closeUnsyncedCursor(cursor);
        }

        // send the request
        Map<String, Object> values = new HashMap<>();
        values.put("actions", actionsArray.toString());
        // On failure nothing is marked synced, so the same actions are resent on the next sync.
        EbApiRequest.with(EbApiEndpoint.action_add_actions).withValues(values).withRequestAsJSON().withJsonObjectListener((success, request, jsonObject) -> {
            // check for errors
            if (!success || jsonObject == null) {
                return;
            }

            // mark the actions as synchronised
            GameUserAction.setSynchronised(proceededActionIds);

            // handle the result stats
            if (jsonObject.has("rank")) {
                // Rank stats in the response update the cache, prefs and bus, just as a direct
                // rank request does.
                onReceiveGameUserGlobalStats(jsonObject.optJSONObject("rank"));
            }
            // if exist listener, get response from request
            if (onFinishResultListener != null) {
                JSONArray responseArray = jsonObject.optJSONArray("request");
                // if response array is not empty
                if (responseArray != null && responseArray.length() >= 1) {
                    // get the last response object
                    JSONObject responseObject = responseArray.optJSONObject(responseArray.length() - 1);

                    // Reports only the last response entry, which matches the most recently stored
                    // action in the batch.
                    boolean isSuccess = !responseObject.has("error");
                    String message = responseObject.optString("info");

                    onFinishResultListener.onFinish(isSuccess, message);
                } else {
                    // A missing or empty "request" array reports neither success nor failure.
                    onFinishResultListener.onFinish(null, null);
                }
            }
        }).startRequest();
    }

    /**
     * Close the unsynced cursor and safely log error
     *
     * @param cursor The cursor to close
     */
    private void closeUnsyncedCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            // A close failure is only logged, so a sync never fails because of it.
            Log.e(TAG, "syncGameUserActions close", e);
        }
    }

    public GameAction getGameActionByKey(String key) {
        // No actions, try to fetch them
        if (mAvailableActions == null) {
            try {
                // getTabs() only fills the action map synchronously from prefs; the network result
                // comes later.
                getTabs();
            } catch (GameActionsNoPermissionException e) {
                Log.d(TAG, "No permission to fetch game sections");
            }
        }

        // Try again to retrieve actions, else create an empty map
        if (mAvailableActions == null) {
            // An empty map stops later calls from requesting tabs again.
            mAvailableActions = new HashMap<>();
        }

        // The key is used as given, without the lower-casing applied elsewhere.
        return mAvailableActions.get(key);
    }
}
