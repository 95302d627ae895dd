package com.selbero.azimov.message;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Util;

import java.util.Locale;

/**
 * endpoint of api supported by eventbase for messaging interfaces
 */
public enum EbApiEndpoint {

    /**
     * Sync endpoint for favorites
     */
    favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false,
            "CONFIG_has_favorite_sync"),
    /**
     * Endpoint for sending messages
     */
    message_email("API_url_message_email", "v1/message/email/"),
    /**
     * sync endpoint for messaging
     */
    message_sync("API_url_message_sync", "v1/message/sync/", true, false, null),
    /**
     * endpoint for user notes
     */
    note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),
    /**
     * endpoint for polls
     */
    poll_sync("API_url_poll_sync", "v1/poll/sync/", true, false, null),
    /**
     * allows for profile updates and such
     */
    profile_update("API_url_profile_update", "v1/profile/update/", true, false, null),
    /**
     * retrieves the categories for profiles
     */
    profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/", true, false, null),
    /**
     * retrieves session info
     */
    session_info("API_url_session_info", "v1/session/info/", false,
            false, null),
    /**
     * endpoint for streams to sync delta
     */
    stream_sync("API_url_stream_sync", "v1/stream/sync/", true, false, null),
    /**
     * endpoint for sharing friend information
     */
    friend_share("API_url_friend_share", "v1/friend/share/", true, false,
            "CONFIG_enable_share_my_schedule"),
    /**
     * endpoint for providing session feedback
     */
    feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false,
            "CONFIG_has_feedback_sync"),
    /**
     * endpoint for provide authentication for live events
     */
    live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false,
            "CONFIG_has_live_authenticate"),
    /**
     * exchanges the session's refresh token for new session tokens
     */
    live_refresh_token("API_url_live_refresh_token", "v1/live/refresh-token/", false, false, null),
    /**
     * logout request
     */
    logout("API_url_logout", "v1/live/logout/", true, false, null),
    /**
     * request for all sections available to a service
     */
    action_get_sections("API_url_action_get_sections", "v1/action/get-sections/", true, false,
            null),
    /**
     * request for all of the user's action data
     */
    action_get_rank("API_url_action_get_rank", "v1/action/get-rank/", true, false, null),
    /**
     * request for the action leaderboard result
     */
    action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/", true, false, null),
    /**
     * request for adding user actions
     */
    action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),
    /**
     * api endpoint to obtain attendee data
     */
    attendee_data("API_attendee_data", "v1/profile/get-data/", true, false, null),
    /**
     * api endpoint for profile matches
     */
    matches("API_url_profile_matches", "v4/profile/matches/", true, false, null),

    /**
     * api endpoint for activate badge
     */
    activate_badge("API_url_activate_badge", "v1/custom/sxsw-link-badge-check/", true, false,
            null),
    /**
     * api endpoint for confirm badge activation
     */
    confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/sxsw-link-badge/",
            true, false, null),
    /**
     * Endpoint for getting PSN messages
     */
    psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true, false, null),
    /**
     * Endpoint for the next PSN messages
     */
    psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true,
            false, null),
    /**
     * endpoint for retrieving message details
     */
    psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true, false,
            null),
    /**
     * endpoint for updating liking a message, both like and unlike work through the same
     * endpoint
     */
    psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true, false, null),
    /**
     * Retrieves product guides
     */
    info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false,
            false, null),

    sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/",
            true, false, null),

    magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false, false, null),

    conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true, false, null),

    /**
     * With no override key, this endpoint always resolves through the base URL and the "{:pid:}"
     * placeholder.
     */
    image_upload(null, "v4/attendees/{:pid:}/image", true, false, null),

    /**
     * register any non predefined endpoints
     */
    custom(null, null, true, false, null);

    /**
     * secure url prefix that can be overridden
     */
    private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";

    /**
     * secure live url prefix that can be overridden
     */
    private static final String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";

    /**
     * optional URL defined in the settings
     */
    final private String overrideUrl;
    /**
     * Unique address of this URL endpoint, will be appended to the base url
     */
    final private String APIEndpoint;
    /**
     * Does the endpoint need an authorization token
     */
    final private boolean needsAuthToken;
    /**
     * key for enabling checking
     */
    final private String enableKey;
    /**
     * whether the endpoint is secure
     */
    final private boolean secure;
    /**
     * manually determined postfix url
     */
    private String mPostFix = "";

    /**
     * new endpoint
     *
     * @param overrideUrl   to override url default keys
     * @param sAPIEndpoint  endpoint of url
     * @param needsAuth     if authorization required
     * @param secure        if the endpoint is secure
     * @param enableKey     key indicating if the endpoint is enabled
     */
    EbApiEndpoint(
            final String overrideUrl,
            final String sAPIEndpoint,
            final boolean needsAuth,
            final boolean secure,
            final String enableKey
    ) {
        this.overrideUrl = overrideUrl;
        this.APIEndpoint = sAPIEndpoint;
        this.needsAuthToken = needsAuth;
        this.enableKey = enableKey;
        this.secure = secure;
    }

    /**
     * new endpoint always requiring authorization
     *
     * @param overrideUrl  to override url default keys
     * @param sAPIEndpoint endpoint of url
     */
    EbApiEndpoint(final String overrideUrl, final String sAPIEndpoint) {
        // The two-argument form requires auth, is not secure and has no enable key.
        this(overrideUrl, sAPIEndpoint, true);
    }

    /**
     * new endpoint
     *
     * @param overrideUrl  to override url default keys
     * @param sAPIEndpoint endpoint of url
     * @param needsAuth    if authorization required
     */
    EbApiEndpoint(final String overrideUrl, final String sAPIEndpoint, final boolean needsAuth) {
        this(overrideUrl, sAPIEndpoint, needsAuth, false, null);
    }

    /**
     * determines if the api requires an auth token
     *
     * @return requires auth token
     */
    public boolean needsAuthToken() {
        return this.needsAuthToken;
    }

    /**
     * retrieve the url
     *
     * @return url to post to for the given endpoint
     */
    public String getUrl() {
        final String productCode = Product.getInstance().<AppInfoProvider>getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A missing event code becomes an empty string, so "{:pid:}" is removed rather than
        // replaced with "null".
        return getUrl(TextUtils.isEmpty(productCode) ? "" : productCode);
    }

    /**
     * retrieve the url
     *
     * @return url to post to for the given endpoint
     */
    public String getUrl(String pid) {
        //get override url
        final String url = this.overrideUrl != null ? Settings.getString(this.overrideUrl) : "";
        // An override setting, when present and non-empty, replaces the built-in path. Constants
        // with a null overrideUrl (image_upload, custom) always use the default path.
        final String buildUrl = (url != null && !url.isEmpty() ? buildOverrideUrl(url) : buildDefaultUrl());

        // Every "{:pid:}" placeholder is filled in before the postfix is added, so a placeholder
        // inside the postfix is left as it is.
        final String finalUrl = runReplace(buildUrl, pid) + mPostFix;

        if (TextUtils.isEmpty(finalUrl)) {
            return finalUrl;
        }
        // Appends the language with "?" or "&" depending on whether a query string already exists.
        // For example "…/sync/" becomes "…/sync/?lang=en", and "…?a=1" becomes "…?a=1&lang=en".
        return (CONFIG.apiAppendLang()) ? addMarkup(finalUrl) + "lang=" + Locale.getDefault().getLanguage() : finalUrl;
    }

    private String addMarkup(String finalUrl) {
        if (finalUrl.contains("?")) {
            finalUrl = finalUrl + "&";
        } else {
            finalUrl = finalUrl + "?";
        }
        return finalUrl;
    }

    private String runReplace(String url, String pid) {
        return url.replace("{:pid:}", pid);
    }

    /**
     * Officially register a postfix for unregistered url endpoints for registered endpoints
     *
     * @param postFix to add to url
     */
    public void setUrlPostfix(final String postFix) {
        // Forces a trailing slash, so "abc" becomes "abc/". An empty postFix throws because
        // charAt(-1) is out of range. mPostFix is stored on the shared enum constant, so every
        // later getUrl call on it includes the postfix.
        mPostFix = (postFix.charAt(postFix.length() - 1) != '/' ? postFix + "/" : postFix);
    }

    /**
     * check if the url endpoint is enabled
     *
     * @return if endpoint enabled
     */
    public boolean isEnabled() {
        if (TextUtils.isEmpty(enableKey)) {
            return true;
        }
        // Endpoints without an enable key are always enabled. Endpoints with a key default to
        // enabled when the setting is absent.
        return Settings.getBoolean(enableKey, true);
    }

    /**
     * builds the default url from the base url and the api endpoint
     *
     * @return url based on the base url and api endpoint
     */
    private String buildDefaultUrl() {
        String url;

        url = getBaseUrl();
        url += APIEndpoint;

        return url;
    }

    /**
     * resolve an override url, either absolute or relative to the base url
     *
     * @param url override url
     * @return absolute url
     */
    private String buildOverrideUrl(final String url) {
        // Absolute overrides are returned as they are, and the prefix check ignores case. Anything
        // else is treated as a path relative to the base URL.
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            return url;
        }

        return getBaseUrl() + url;
    }

    /**
     * get rest API base url
     *
     * @return the base url used by the app as defined in the config
     */
    public static String getBaseUrl() {
        return getLiveUrl();
    }

    /**
     * get rest API live base url, which is not necessarily the same as the regular base url
     *
     * @return the live base url used by the app as defined in the config
     */
    public static String getBaseLiveUrl() {
        // start with base url
        int resId = Reflect.getResourceId("string", LIVE_URL_PREFIX_SECURE);
        // The default live URL swaps "webservice" for "live" in the base URL. A string resource,
        // if defined, replaces this entirely.
        String baseUrl = getBaseUrl().replace("webservice", "live");

        // replace based on string resource
        if (resId > 0) {
            baseUrl = Controller.getContext().getString(resId);
        }

        // postfix basic url with slash if not available
        if (Util.hasValue(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        return baseUrl;
    }

    /**
     * get rest API base url
     *
     * @return the base url used by the app as defined in the config
     */
    private static String getLiveUrl() {
        // look up the string resource
        int resId = Reflect.getResourceId("string", URL_PREFIX_SECURE);
        // This default is used unless the string resource is defined. getResourceId returns a
        // value of 0 or less when the resource does not exist.
        String baseUrl = "https://webservice.pritelor.com/";

        // replace based on string resource
        if (resId > 0) {
            baseUrl = Controller.getContext().getString(resId);
        }

        // postfix basic url with slash if not available
        if (Util.hasValue(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        return baseUrl;
    }

    /**
     * checks if this endpoint is secure
     *
     * @return true if the endpoint is secure
     */
    public boolean isSecure() {
        return secure;
    }
}
