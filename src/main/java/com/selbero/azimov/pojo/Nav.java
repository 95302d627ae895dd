/*
 * Parses and builds in-app navigation uris: each instance holds a path, an optional host, a flat
 * map of string query parameters, and the fragment class name or FragmentCreator registered for
 * that path. initialize must run first, because it reads the app scheme and fills the static
 * tables BY_PATH, BY_CLASS_NAME and the two alias maps that every constructor, byPath and
 * byClassName consult. The Uri constructor fixes up a missing scheme and splits the path into a
 * screen path plus a trailing wildcard serial. It then resolves aliases, copies the query through
 * specialReplace, and finally adds screen parameters and tabs from ScreenHelper. Typed getters and
 * setters store every value as a string in mQuery, urlString writes the map back out, and
 * fragment() and obj() turn a Nav into a screen or a data object.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.auth.debug.AuthDebugFragment;
import com.pritelor.beacon.debug.BeaconDebugFragment;
import com.pritelor.beacon.debug.BeaconStatusFragment;
import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.DebugFragment;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsFragment;
import com.pritelor.core.util.LocationUtil;
import com.pritelor.screen.barcode.BarcodeViewerFragment;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.pritelor.screen.login.LoginFragment;
import com.pritelor.screen.search.SearchFragmentCreator;
import com.pritelor.screen.search.results.EventSearchResultsFragmentMvi;
import com.pritelor.screen.search.results.SearchResultsFragmentCreator;
import com.google.zxing.BarcodeFormat;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.AddTags_Fragment;
import com.selbero.azimov.fragments.AttendeeList_Activity_Fragment;
import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.fragments.BadgeScanner_Fragment;
import com.selbero.azimov.fragments.BarcodeScannerGeneric_Fragment;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.EventsWithPollList_Fragment;
import com.selbero.azimov.fragments.Favorites_Activity_Fragment;
import com.selbero.azimov.fragments.FeedbackViewPager_Fragment;
import com.selbero.azimov.fragments.GenericTabs_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Interstitial_Image_Fragment;
import com.selbero.azimov.fragments.Interstitial_Video_Fragment;
import com.selbero.azimov.fragments.LogoutFragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Notes_Fragment;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Message_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Message_Post_Fragment;
import com.selbero.azimov.fragments.RolesList_Fragment;
import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.fragments.SessionLiveStreamComposer_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.fragments.TagList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.VenueList_Fragment;
import com.selbero.azimov.fragments.VideoPlayer_F;
import com.selbero.azimov.fragments.View_Image_Fragment;
import com.selbero.azimov.fragments.ZoomImage_Fragment;
import com.selbero.azimov.fragments.directmessage.view.DirectInboxMessageFragment;
import com.selbero.azimov.game.GameActionDetails_Fragment;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.game.GameLeaderRules_F;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The purpose of this class is to encapsulate an Eventbase URI.
 *
 * Path and parameter aliases and some special parameter values are resolved in the
 * {@link Nav#Nav(Uri, Boolean)} constructor.
 *
 * A FragmentCreator may be registered for a path to create its fragment instead of
 * instantiating the class by reflection.
 */
public class Nav implements Serializable {
    private static final String TAG = "com.selbero.azimov.Nav";
    /**
     * Template Navs keyed by alias-resolved path and filled by reg. Constructors copy the class
     * name and creator from these templates, and byPath returns a copy, so a caller's setters
     * never reach the stored template.
     */
    private static HashMap<String, Nav> BY_PATH = new HashMap<>();
    /**
     * Template Navs keyed by class name. When two paths register the same class, the later reg
     * wins: PATH_ATTENDEES replaces PATH_ATTENDEE_CATEGORY for AttendeeList_Activity_Fragment, and
     * PATH_QR_VIEWER replaces PATH_BARCODE_VIEWER for BarcodeViewerFragment.
     */
    private static HashMap<String, Nav> BY_CLASS_NAME = new HashMap<>();
    /**
     * Maps an alias path to its real path. Lookup is a single step, so the value is used as is and
     * is not looked up again as an alias.
     */
    private static HashMap<String, String> ALIASES_FOR_PATH = new HashMap<>();
    /**
     * Maps an alias query key to its real key. resolveQueryAlias looks keys up here only after
     * removing the "android_" prefix.
     */
    private static HashMap<String, String> ALIASES_FOR_QUERY = new HashMap<>();
    /**
     * Empty until initialize reads the app_url_scheme resource. While it is empty, urlString(true)
     * writes no scheme or host prefix.
     */
    private static String APP_SCHEME = "";
    /**
     * Screen paths, each starting with a slash, because the Uri constructor rebuilds mPath as a
     * slash followed by path segments.
     */
    public static final String PATH_ABOUT = "/about";
    public static final String PATH_ACTION_LINKS = "/action_links";
    public static final String PATH_ACTION_TILES = "/action_tiles";
    public static final String PATH_AGENDA_ITEM = "/agenda_item";
    public static final String PATH_ALERT = "/alert";
    public static final String PATH_AROUND_ME = "/around_me";
    public static final String PATH_ATTENDEE = "/attendee";
    public static final String PATH_ATTENDEE_LIST = "/attendee_list";
    public static final String PATH_ATTENDEE_MESSAGE = "/attendee_message";
    public static final String PATH_ATTENDEE_CATEGORY = "/attendee_category";
    public static final String PATH_ATTENDEE_EMAIL = "/attendee_email";
    public static final String PATH_ATTENDEES = "/attendees";
    public static final String PATH_AURASMA = "/aurasma";
    public static final String PATH_BARCODE_VIEWER = "/barcode_viewer";
    public static final String PATH_BARCODE_SCANNER = "/barcode_scanner";
    public static final String PATH_BEACON = "/beacon";
    public static final String PATH_BEACON_DEBUG = "/beacon_debug";
    public static final String PATH_BEACON_DEBUG_STATUS = "/beacon_debug_status";
    public static final String PATH_AUTH_DEBUG = "/auth_debug";
    public static final String PATH_CLOSE = "/close";
    public static final String PATH_CREATE_ACCOUNT = "/create_account";
    public static final String PATH_CUSTOM = "/custom";
    public static final String PATH_DATA_EXTENSIONS = "/data_extensions";
    public static final String PATH_DATA_EXTENSIONS_CATEGORY = "/data_extensions_category";
    public static final String PATH_DATA_SET = "/data_set";
    public static final String PATH_DATA_SETS = "/data_sets";
    public static final String PATH_DATA_SET_CATEGORY = "/data_set_category";
    public static final String PATH_DEBUG = "/debug";
    public static final String PATH_DEEP_MAP = "/deepmap";
    public static final String PATH_EMAIL = "/email";
    public static final String PATH_EVENTS_WITH_POLL = "/sessions_with_polls";
    public static final String PATH_EVENT = "/event";
    public static final String PATH_EVENT_CATEGORY = "/event_category";
    public static final String PATH_EVENT_GUIDE = "/event_guide";
    public static final String PATH_FAVORITE = "/favorite";
    public static final String PATH_FAVORITES = "/favorites";
    public static final String PATH_FEEDBACK = "/feedback";
    public static final String PATH_FEEDBACK_EVENTBASE = "/feedback_eventbase";
    public static final String PATH_FIRST_SCREEN = "/first-screen";
    public static final String PATH_GAME = "/game";
    public static final String PATH_GAME_ACTION = "/game_action";
    public static final String PATH_GAME_RULES = "/game_rules";
    public static final String PATH_GAME_LEADERBOARD = "/leaderboard";
    public static final String PATH_GROUPME = "/groupme";
    public static final String PATH_HTML = "/html";
    public static final String PATH_IMAGE_PICKER = "/image_picker";
    public static final String PATH_INBOX = "/inbox";
    public static final String PATH_INDEX = "/index";
    public static final String PATH_INDEXES = "/indexes";
    public static final String PATH_INDEX_CATEGORY = "/index_category";
    public static final String PATH_INTERSTITIAL_VIDEO = "/interstitial_video";
    public static final String PATH_INTERSTITIAL_IMAGE = "/interstitial_image";
    public static final String PATH_INTRO = "/intro";
    public static final String PATH_LOCATION_SETTINGS = "/location_settings";
    public static final String PATH_LOGIN = "/login";
    public static final String PATH_LOGOUT = "/logout";
    public static final String PATH_LOGOUT_DIALOG = "/logout_dialog";
    public static final String PATH_MAGIC_LINK = "/magic-link";
    public static final String PATH_MAP_DETAIL = "/internal_map_detail";
    public static final String PATH_MAP = "/map";
    public static final String PATH_MATCH = "/match";
    public static final String PATH_MEETING = "/meeting";
    public static final String PATH_MESSAGES = "/messages";
    public static final String PATH_MY_PROFILE = "/my_profile";
    public static final String PATH_MY_ATTENDEE = "/my_attendee";
    public static final String PATH_NOTES = "/notes";
    public static final String PATH_PASSWORDLESS_LOGIN = "/passwordless_login";
    public static final String PATH_POINTR_MAP = "/pointr_map";
    public static final String PATH_PSN_MESSAGE = "/psn_message";
    public static final String PATH_PSN_MESSAGE_POST = "/psn_post";
    public static final String PATH_PSN = "/psn";
    public static final String PATH_QR_VIEWER = "/qr_viewer";
    public static final String PATH_ROLES = "/roles";
    public static final String PATH_RSS = "/rss";
    public static final String PATH_RSS_FEED = "/rss_feed";
    public static final String PATH_SCANNER = "/scanner";
    public static final String PATH_SEARCH = "/search";
    public static final String PATH_SEARCH_RESULTS = "/search_results";
    public static final String PATH_SESSION_EVALUATION = "/session_evaluation";
    public static final String PATH_SESSION_LIVE_STREAM_COMPOSE = "/session_live_stream_compose";
    public static final String PATH_SESSIONS = "/sessions";
    public static final String PATH_SETTINGS = "/settings";
    public static final String PATH_SHARE_PIN = "/share_pin";
    public static final String PATH_TAG_URBAN_AIRSHIP = "/tag_urban_airship";
    public static final String PATH_TABS = "/tabs";
    public static final String PATH_TAG = "/tag";
    public static final String PATH_TAGS = "/tags";
    public static final String PATH_TAGS_LIST = "/tags_list";
    public static final String PATH_TAGS_SELECTION = "/tags_selection";
    public static final String PATH_VENUES = "/venues";
    public static final String PATH_VENUE = "/venue";
    public static final String PATH_VENUE_CATEGORY = "/venue_category";
    public static final String PATH_VIDEO = "/video";
    public static final String PATH_VIEW_IMAGE = "/view_image";
    public static final String PATH_WEB = "/web";
    public static final String PATH_ZOOM_IMAGE = "/zoom_image";
    /**
     * Public query keys, used as the map keys in mQuery and as parameter names in the url.
     */
    public static final String QUERY_TITLE = "title";
    public static final String QUERY_CATEGORY_IDS = "category_ids";
    public static final String QUERY_DEFAULT_SELECTION = "default_selection";
    public static final String QUERY_REDIRECT = "redirect";
    public static final String QUERY_BARCODE_FORMAT = "barcode_format";
    /**
     * Every parameter is held as a string, and typed getters parse it again on each call. equals
     * and hashCode depend only on this map and mPath.
     */
    private HashMap<String, String> mQuery;
    /**
     * Set when the first path segment is "custom". That segment is dropped from mPath, and
     * urlString puts "/custom" back in front of the path.
     */
    private boolean mIsCustom;
    /**
     * Host of the parsed uri, which may be null. When it is non-empty, the constructor skips the
     * BY_PATH class lookup.
     */
    private String mHost;
    private String mPath;
    /**
     * Class name used by fragment() and isActivity() through reflection. It stays null for a path
     * with no registration and for uris that carry a host.
     */
    private String mClassName;
    /**
     * The Uri constructor sets this to whether the final uri has a scheme. The path constructors
     * set it to false, and reg passes it through.
     */
    private boolean mExternal;
    /**
     * Cache for isActivity(): null means not yet computed. It is not carried over by copyFrom, so
     * a copy computes it again.
     */
    private Boolean mIsActivity;
    /**
     * When set, fragment() asks it first and falls back to reflection on mClassName only when it
     * returns null.
     */
    private FragmentCreator mFragmentCreator;

    private static final String AMP = "&";
    private static final String COMMA = ",";
    private static final String EQUALS = "=";
    private static final String Q_MARK = "?";

    /**
     * Private query keys. These strings are the parameter names as they appear in urls after alias
     * resolution.
     */
    private static final String QUERY_ACTION = "action";
    private static final String QUERY_ALL_LEAVES = "all_leaves";
    private static final String QUERY_BUNDLE_FILENAME = "bundle_filename";
    private static final String QUERY_CAN_GO_BACK = "can_go_back";
    private static final String QUERY_CATEGORY = "category";
    private static final String QUERY_CHILD = "child";
    private static final String QUERY_CURRENT_EVENT = "current_event";
    private static final String QUERY_DATA_EXTENSION_WHITE_LIST = "data_extension_white_list";
    private static final String QUERY_DETAIL_DISPLAY_TYPES = "detail_display_types";
    private static final String QUERY_DIRECTIONS_VENUE = "directions_venue";
    private static final String QUERY_DIRECTORY = "directory";
    private static final String QUERY_EDITING = "editing";
    private static final String QUERY_EMAIL_BODY = "email_body";
    private static final String QUERY_EMAIL_RECIPIENT = "email_recipient";
    private static final String QUERY_EMAIL_SUBJECT = "email_subject";
    private static final String QUERY_EMBEDDED_HTML = "embedded_html";
    private static final String QUERY_ENABLE_CACHE = "enable_cache";
    private static final String QUERY_FORCE_DETAIL = "force_detail";
    private static final String QUERY_FORCE_LANDSCAPE = "force_landscape";
    private static final String QUERY_FORCE_LOGIN = "force_login";
    private static final String QUERY_FORCE_MASTER = "force_master";
    private static final String QUERY_FULLSCREEN = "fullscreen";
    private static final String QUERY_GROUP_ID = "group_id";
    private static final String QUERY_HIDE_ACTIONBAR = "hide_actionbar";
    private static final String QUERY_HIDE_CELL_IMAGE = "hide_cell_image";
    private static final String QUERY_HTML = "html";
    private static final String QUERY_IBEACON = "ibeacon";
    private static final String QUERY_INTERNET_REQUIRED = "internet_required";
    private static final String QUERY_IS_FROM_MAPS = "is_from_maps";
    private static final String QUERY_IS_POPUP = "is_popup";
    private static final String QUERY_LOGOUT = "logout";
    private static final String QUERY_MODAL = "modal";
    private static final String QUERY_OBJ_TYPES = "obj_types";
    private static final String QUERY_OPEN_EXTERNALLY = "open_externally";
    private static final String QUERY_ORIGINAL_SERIAL = "original_serial";
    private static final String QUERY_POPOVER_ARROW = "popover_arrow";
    private static final String QUERY_POPOVER_FROM = "popover_from";
    private static final String QUERY_REGION = "region";
    private static final String QUERY_RESET_STACK = "reset_stack";
    private static final String QUERY_ROOT = "root";
    private static final String QUERY_SCANNER_MANUAL = "scanner_manual";
    private static final String QUERY_SEARCH_TYPE = "search_type";
    private static final String QUERY_SKIP_CLEANUP = "skip_cleanup";
    private static final String QUERY_SERIAL = "serial";
    private static final String QUERY_SHORT_TYPE = "short_type";
    private static final String QUERY_SHOW_CHILD_EVENTS = "show_child_events";
    private static final String QUERY_SHOW_EVENTBASE_INFO = "show_eventbase_info";
    private static final String QUERY_SHOW_FAVORITES = "show_favorites";
    private static final String QUERY_SHOW_OVERLAY = "show_overlay";
    private static final String QUERY_SHOW_SAFARI = "show_safari";
    private static final String QUERY_SHOW_UNREAD_MESSAGE_COUNT = "show_unread_message_count";
    private static final String QUERY_SUB_TYPE = "sub_type";
    private static final String QUERY_TABLE_NAME = "table_name";
    private static final String QUERY_TILE_PATTERN = "tile_pattern";
    private static final String QUERY_PARENT_REF = "parent_ref";
    private static final String QUERY_WEB_PAGE_SERIAL = "page";
    private static final String QUERY_RSS_URL = "rss_url";
    private static final String QUERY_SESSION_ID = "session_id";
    private static final String QUERY_UA_TAGS = "ua_tags";
    private static final String QUERY_AD_PAGE = "ad_page";
    private static final String QUERY_ANIMATED = "animated";
    private static final String QUERY_TARGET_URL = "target_url";
    private static final String QUERY_FILTERS = "some_filters";
    private static final String QUERY_TOP_FILTER = "top_filter";
    private static final String QUERY_MESSAGE = "message";
    private static final String QUERY_MENU_ACTION = "menu_action";
    private static final String QUERY_TAB = "tab";
    private static final String QUERY_WEB_CUSTOM_BUTTONS = "web_custom_buttons";
    private static final String QUERY_LEFT_NAV_BUTTON = "left_nav_button";
    private static final String QUERY_RIGHT_NAV_BUTTON = "right_nav_button";
    private static final String QUERY_LEFT_TOOL_BUTTON = "left_tool_button";
    private static final String QUERY_RIGHT_TOOL_BUTTON = "right_tool_button";
    private static final String QUERY_SECTION = "section";
    private static final String QUERY_WILDCARD_SERIAL = "wildcard_serial";
    private static final String QUERY_FALLBACK_URL = "fallback_url";
    private static final String QUERY_START_TIME = "start_time";
    private static final String QUERY_DISABLE_SIDE_MENU = "disable_side_menu";
    private static final String QUERY_DISABLE_LOGIN_CHECK = "disable_login_check";
    private static final String QUERY_EMPTY_TITLE = "empty_title";
    private static final String QUERY_EMPTY_SUBTITLE = "empty_subtitle";
    private static final String QUERY_SEARCH_QUERY = "search_query";
    private static final String QUERY_SEARCH_TABS = "search_tabs";
    private static final String QUERY_SELECTED_TAB = "selected_tab";
    private static final String QUERY_MENU_ID = "menu_id";
    private static final String QUERY_MENU_TEXT = "menu_text";
    private static final String QUERY_IMAGE_URL = "image_url";
    private static final String QUERY_GEO_ID = "geo_id";
    private static final String QUERY_NAVIGATION_PAGE_REF = "navigation_page_ref";
    private static final String QUERY_DETAIL_SECTION_WHITE_LIST = "detail_section_white_list";
    private static final String QUERY_TABS = "tabs";
    private static final String QUERY_DETAIL_DISPLAY_TYPE = "detail_display_type";
    private static final String QUERY_DATE = "date";
    private static final String QUERY_LAT = "lat";
    private static final String QUERY_LNG = "lng";
    private static final String QUERY_LEVEL = "level";
    private static final String QUERY_BUG_SCREEN_SHOT_PATH = "bug_screen_shot_path";
    private static final String QUERY_ALERT_TITLE = "alert_title";
    private static final String QUERY_ALERT_BACKGROUND = "alert_background";
    private static final String QUERY_ALERT_MESSAGE = "alert_message";
    private static final String QUERY_ALERT_OK = "alert_ok";
    private static final String QUERY_ALERT_OK_URL = "alert_ok_url";
    private static final String QUERY_ALERT_NAV = "alert_nav";
    private static final String QUERY_ALERT_CHANNEL_ID = "alert_channel_id";
    private static final String QUERY_ALERT_CANCEL = "alert_cancel";
    private static final String QUERY_ALERT_CANCEL_URL = "alert_cancel_url";
    private static final String QUERY_ALERT_CANCEL_DELAY = "alert_cancel_delay";
    private static final String QUERY_ALERT_PICTURE = "alert_picture_url";
    private static final String QUERY_START_ID = "start_id";
    private static final String QUERY_START_SEARCH = "start_search";
    private static final String QUERY_DONT_TRACK_SCREEN = "dont_track_screen";
    private static final String QUERY_SOURCE = "source";
    private static final String QUERY_ID = "id";
    private static final String QUERY_FEEDBACK_SET_ID = "feedback_set_id";

    private static final String QUERY_INTERSTITIAL_DURATION = "interstitial_duration";
    private static final String QUERY_INTERSTITIAL_HIDE_SKIP = "interstitial_hide_skip_button";
    private static final String QUERY_SMART_NOTIFICATION = "smart_notification";
    private static final String QUERY_INTERSTITIAL_BG_URI = "interstitial_bg_url";
    private static final String QUERY_INTERSTITIAL_FG_URI = "interstitial_fg_url";
    /**
     * Holds the same key string as QUERY_INTERSTITIAL_FG_URI, so the image and video uri getters
     * read the value written by setInterstitialFGThemeOrUrl.
     */
    private static final String QUERY_INTERSTITIAL_URI = "interstitial_fg_url";
    private static final String QUERY_WIDTH = "width";
    private static final String QUERY_HEIGHT = "height";

    /* BEACON PARAMETER KEYS */

    private static final String QUERY_BEACON_ACTION_ID = "beacon_action_id";
    private static final String QUERY_BEACON_MAJOR = "beacon_major";
    private static final String QUERY_TOKEN = "token";
    private static final String QUERY_REFRESH = "refresh";
    private static final String QUERY_PLACEHOLDER = "placeholder";

    private static final String SLASH = "/";
    private static final String WILDCARD = "*";
    private static final String UTF8_ENCODING = "utf-8";
    /**
     * resolveQueryAlias removes this text wherever it occurs in a key: "android_nav_title" becomes
     * "nav_title", and the alias table then turns that into "title".
     */
    private static final String PREFIX_ANDROID = "android_";

    /**
     * Project id key. setPid removes it for null or empty input, and urlString never writes it to
     * the url.
     */
    private static final String QUERY_PID = "pid";
    private static final String QUERY_PREFS = "prefs";
    private static final String QUERY_POST_DATA = "post_data";

    /**
     * Interface used to create fragments
     */
    public interface FragmentCreator {
        /**
         * A null return is allowed: fragment() then builds the fragment by reflection from the
         * registered class name.
         */
        Fragment create(Nav nav);
    }

    /**
     * Must run before any Nav is built from a path or uri, since constructors, byPath and
     * byClassName read only the tables filled here. reg files each template under its
     * alias-resolved path, so a path registered after an alias for it lands under the alias
     * target. A later reg or regAlias with the same key replaces the earlier one.
     */
    public static void initialize(Context context) {
        APP_SCHEME = context.getResources().getString(R.string.app_url_scheme);

        reg(PATH_ABOUT, About_Fragment.class.getName());

        regAlias("/info", PATH_ABOUT);

        // Registers a path with no class. A Nav for it gets a null class name, so isValidScreen()
        // is false and fragment() can only return null, and nothing is added to BY_CLASS_NAME.
        reg("/action_link", null);
        reg(PATH_ACTION_LINKS, ActionLinks_Fragment.class.getName());
        regAlias(PATH_ACTION_TILES, PATH_ACTION_LINKS);

        reg("/around_me", AroundMeFragment.class.getName());

        regAlias("/attendee_around_me", PATH_AROUND_ME);
        reg(PATH_ATTENDEE_LIST, AttendeeList_F.class.getName());
        regAlias("/attendee_table", PATH_ATTENDEE_LIST);
        reg(PATH_ATTENDEE_CATEGORY, AttendeeList_Activity_Fragment.class.getName());
        // Uris with the attendee message path resolve to the inbox path and so open the inbox
        // screen registered below.
        regAlias("/attendee_message", PATH_INBOX);
        reg(PATH_ATTENDEES, AttendeeList_Activity_Fragment.class.getName());

        reg(PATH_BARCODE_VIEWER, BarcodeViewerFragment.class.getName());
        reg(PATH_QR_VIEWER, BarcodeViewerFragment.class.getName());
        reg(PATH_BARCODE_SCANNER, BarcodeScannerGeneric_Fragment.class.getName());

        reg(PATH_BEACON_DEBUG, BeaconDebugFragment.class.getName());
        reg(PATH_BEACON_DEBUG_STATUS, BeaconStatusFragment.class.getName());
        reg(PATH_AUTH_DEBUG, AuthDebugFragment.class.getName());

        reg(PATH_CREATE_ACCOUNT, CreateAccountFragment.class.getName());
        // Registered with a plain name rather than a class's getName(). byClassName finds it only
        // under that exact string, and fragment() depends on Util.getClassFromString resolving it.
        reg(PATH_DATA_SETS, "PidPickerVC");
        regAlias("/data_set_categories", PATH_DATA_SETS);
        reg(PATH_DEBUG, DebugFragment.class.getName());
        regAlias("/xomo_debug", PATH_DEBUG);

        reg(PATH_EVENT_CATEGORY, EventCategoryList_Fragment.class.getName());
        regAlias("/event_categories", PATH_EVENT_CATEGORY);
        regAlias(PATH_DATA_SET_CATEGORY, PATH_EVENT_GUIDE);

        reg(PATH_EVENTS_WITH_POLL, EventsWithPollList_Fragment.class.getName());

        reg(PATH_FAVORITES, Favorites_Activity_Fragment.class.getName());
        reg(PATH_FEEDBACK, FeedbackViewPager_Fragment.class.getName());
        regAlias("/incomplete_feedback", PATH_FEEDBACK);
        regAlias("/feedback_favorites", PATH_FEEDBACK);
        regAlias(PATH_SESSION_EVALUATION, PATH_FEEDBACK);

        reg(PATH_GAME, Game_Fragment.class.getName());
        reg(PATH_GAME_ACTION, GameActionDetails_Fragment.class.getName());
        reg(PATH_GAME_RULES, GameLeaderRules_F.class.getName());
        reg(PATH_GAME_LEADERBOARD, GameLeaderBoard_F.class.getName());

        reg(PATH_PSN_MESSAGE, Private_Social_Network_Message_Fragment.class.getName());
        // Web paths resolve to the html path, which the constructors then look up in BY_PATH.
        regAlias("/web", PATH_HTML);

        reg(PATH_INBOX, DirectInboxMessageFragment.class.getName());

        regAlias("/event_type", PATH_INDEX);
        reg(PATH_INDEX_CATEGORY, IndexCategoryList_Fragment.class.getName());
        regAlias("/event_type_category", PATH_INDEX_CATEGORY);
        regAlias("/event_type_categories", PATH_INDEX_CATEGORY);
        regAlias("/index_categories", PATH_INDEX_CATEGORY);
        reg(PATH_INDEXES, IndexList_Fragment.class.getName());
        regAlias("/event_types", PATH_INDEXES);

        reg(PATH_INTERSTITIAL_VIDEO, Interstitial_Video_Fragment.class.getName());
        reg(PATH_INTERSTITIAL_IMAGE, Interstitial_Image_Fragment.class.getName());
        reg(PATH_INTRO, "IntroVC");
        reg(PATH_LOGIN, LoginFragment.class.getName());
        reg(PATH_LOGOUT, LogoutFragment.class.getName());
        reg(PATH_LOGOUT_DIALOG, LogoutDialog_Fragment.class.getName());

        reg(PATH_MAP, Places_GMap_Activity_Fragment.class.getName());
        reg(Nav.PATH_MAP_DETAIL, DetailMapFragment.class.getName());
        reg(PATH_MESSAGES, DirectMessageConversation_Fragment.class.getName());
        reg("/my_profile", MyProfile_Fragment.class.getName());
        regAlias("/my_attendee", PATH_MY_PROFILE);
        reg("/notes", Notes_Fragment.class.getName());
        regAlias(PATH_PASSWORDLESS_LOGIN, PATH_LOGIN);
        regAlias(PATH_MAGIC_LINK, PATH_LOGIN);
        reg(PATH_PSN_MESSAGE_POST, Private_Social_Network_Message_Post_Fragment.class.getName());
        reg(PATH_PSN, Private_Social_Network_Fragment.class.getName());
        reg(PATH_ROLES, RolesList_Fragment.class.getName());
        reg(PATH_SCANNER, BadgeScanner_Fragment.class.getName());
        // The creator builds the search fragment. The class name is still registered so
        // byClassName and isActivity() work for this path.
        reg(PATH_SEARCH, Search_Activity_Fragment.class.getName(), new SearchFragmentCreator());
        reg(PATH_SEARCH_RESULTS, EventSearchResultsFragmentMvi.class.getName(), new SearchResultsFragmentCreator());
        reg(PATH_SESSION_LIVE_STREAM_COMPOSE, SessionLiveStreamComposer_F.class.getName());
        reg("/settings", Settings_Fragment.class.getName());
        regAlias("/preferences", PATH_SETTINGS);
        reg("/tabs", GenericTabs_Fragment.class.getName());
        reg("/tags", AttendeeTagsFragment.class.getName());
        reg("/tags_list", TagList_Fragment.class.getName());
        reg("/tags_selection", AddTags_Fragment.class.getName());
        reg("/venue_category", VenueCategoryList_Fragment.class.getName());
        regAlias("/venue_categories", PATH_VENUE_CATEGORY);
        reg("/venues", VenueList_Fragment.class.getName());
        reg("/video", VideoPlayer_F.class.getName());
        reg("/view_image", View_Image_Fragment.class.getName());
        reg("/zoom_image", ZoomImage_Fragment.class.getName());
        // Query aliases applied by resolveQueryAlias for uri, json and bundle input. For example
        // "nav_title=Home" is stored under title, and "url", "home_url" and "bundle_filename" are
        // all stored under target_url.
        ALIASES_FOR_QUERY.put("default_search_term", QUERY_SEARCH_QUERY);
        ALIASES_FOR_QUERY.put("obj_type", QUERY_OBJ_TYPES);
        ALIASES_FOR_QUERY.put("type", QUERY_OBJ_TYPES);
        ALIASES_FOR_QUERY.put("url", QUERY_TARGET_URL);
        ALIASES_FOR_QUERY.put("home_url", QUERY_TARGET_URL);
        ALIASES_FOR_QUERY.put(QUERY_BUNDLE_FILENAME, QUERY_TARGET_URL);
        ALIASES_FOR_QUERY.put("nav_title", QUERY_TITLE);
        ALIASES_FOR_QUERY.put("show_browser_controls", QUERY_WEB_CUSTOM_BUTTONS);

    }

    public String getQueryBundleFilename() {
        return mQuery.get(QUERY_BUNDLE_FILENAME);
    }

    public String getEmbeddedHtml() {
        return mQuery.get(QUERY_EMBEDDED_HTML);
    }

    /**
     * Returns -1 when the page parameter is missing or not a long. For example "page=12" gives 12
     * and "page=abc" gives -1.
     */
    public long getHtmlPageSerial() {
        return stringToLong(mQuery.get(QUERY_WEB_PAGE_SERIAL));
    }

    /**
     * Parses a long and returns -1 for null, empty or malformed input. The parse failure is logged
     * rather than thrown.
     */
    private long stringToLong(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid param to long", e);
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * setForceLogin stores "true" or "false". getQueryBoolean reads "1" and "true", in any case,
     * as true.
     */
    public boolean isForceLogin() {
        return getQueryBoolean(QUERY_FORCE_LOGIN);
    }

    public void setForceLogin(boolean forceLogin) {
        setQuery(QUERY_FORCE_LOGIN, forceLogin);
    }

    /**
     * Copies every json entry, overwriting any parameter already present under the same resolved
     * key.
     */
    public void addArgsFromJson(JSONObject jso) {
        addArgsFromJson(jso, false);
    }

    /**
     * Adds the json values as query parameters
     *
     * @param jso          The json holding the parameters
     * @param keepExisting Whether parameters already present are left unchanged
     */
    public void addArgsFromJson(JSONObject jso, boolean keepExisting) {
        Iterator<String> keys = jso.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                if (keepExisting && mQuery.get(key) != null) {
                    continue;
                }
                // An entry that fails to read is logged and skipped, and the loop goes on with the
                // remaining keys.
                String value = jso.getString(key);
                String resolvedKey = resolveQueryAlias(key);
                mQuery.put(resolvedKey, value);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * For top_filter only, turns a json array string into a comma list, so "[1,2]" becomes "1,2"
     * and invalid json becomes "". Values for other keys come back unchanged.
     */
    private String validate(String key, String value) {
        if (!key.equals(QUERY_TOP_FILTER)) {
            return value;
        }
        try {
            return new JSONArray(value).join(COMMA);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid top filter value", e);
            return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Nav nav = (Nav) o;
        if (mPath != null ? !mPath.equals(nav.mPath) : nav.mPath != null) {
            return false;
        }
        return mQuery != null ? mQuery.equals(nav.mQuery) : nav.mQuery == null;
    }

    @Override
    public int hashCode() {
        int result = mPath != null ? mPath.hashCode() : 0;
        result = 31 * result + (mQuery != null ? mQuery.hashCode() : 0);
        return result;
    }

    public String getSearchQuery() {
        return getQueryString(QUERY_SEARCH_QUERY);
    }

    public void setSearchQuery(String searchQuery) {
        setQueryString(QUERY_SEARCH_QUERY, searchQuery);
    }

    public int getSelectedTab() {
        // Returns -1 when the parameter is missing or not an int.
        return getQueryInt(QUERY_SELECTED_TAB);
    }

    public int getMenuId() {
        return getQueryInt(QUERY_MENU_ID);
    }

    public void setSelectedTab(int selectedTab) {
        setQuery(QUERY_SELECTED_TAB, selectedTab);
    }

    public void setGeoId(int geoId) {
        setQuery(QUERY_GEO_ID, geoId);
    }

    public int getGeoId() {
        return getQueryInt(QUERY_GEO_ID);
    }

    public void setAllLeaves(boolean allLeaves) {
        setQuery(QUERY_ALL_LEAVES, allLeaves);
    }

    public boolean getAllLeaves() {
        return getQueryBoolean(QUERY_ALL_LEAVES);
    }

    public boolean getHideActionBar() {
        return getQueryBoolean(QUERY_HIDE_ACTIONBAR);
    }

    public void setHideActionBar(boolean hideActionBar) {
        setQuery(QUERY_HIDE_ACTIONBAR, hideActionBar);
    }

    public boolean getForceLandscape() {
        return getQueryBoolean(QUERY_FORCE_LANDSCAPE);
    }

    public void setForceLandscape(boolean forceLandscape) {
        setQuery(QUERY_FORCE_LANDSCAPE, forceLandscape);
    }

    public void setCanGoBack(boolean canGoBack) {
        setQuery(QUERY_CAN_GO_BACK, canGoBack);
    }

    public boolean getCanGoBack() {
        // Defaults to true: a missing or empty value allows going back, and only a stored value
        // that does not read as true turns it off.
        return getQueryBoolean(QUERY_CAN_GO_BACK, true);
    }

    public void setDisableSideMenu(boolean disableSideMenu) {
        setQuery(QUERY_DISABLE_SIDE_MENU, disableSideMenu);
    }

    public void setDisableLoginCheck(boolean disableLoginCheck) {
        setQuery(QUERY_DISABLE_LOGIN_CHECK, disableLoginCheck);
    }

    public void setFilters(String filters) {
        setQueryString(QUERY_FILTERS, filters);
    }

    public String getFilters() {
        return getQueryString(QUERY_FILTERS);
    }

    public void setIsPopup(boolean isPopup) {
        setQuery(QUERY_IS_POPUP, isPopup);
    }

    public boolean getIsPopup() {
        return getQueryBoolean(QUERY_IS_POPUP);
    }

    /**
     * Counts the json entries whose value matches the query value of the same key
     * ("*" matches any present value)
     */
    public int getNumOfMatches(JSONObject jso) {
        Iterator<String> keys = jso.keys();
        int matches = 0;
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                String value = jso.getString(key);
                String queryValue = mQuery.get(key);
                if (value != null && queryValue != null
                        && (WILDCARD.equals(value) || ArrayUtil.isElementsIdentical(value.split(COMMA), queryValue.split(COMMA)))) {
                    matches++;
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return matches;
    }

    public boolean isFromMaps() {
        return getQueryBoolean(QUERY_IS_FROM_MAPS);
    }

    public void setFromMaps(boolean fromMaps) {
        setQuery(QUERY_IS_FROM_MAPS, fromMaps);
    }

    public boolean showLoadingOverlay() {
        return getQueryBoolean(QUERY_SHOW_OVERLAY);
    }

    public void setShowLoadingOverlay(boolean showOverlay) {
        setQuery(QUERY_SHOW_OVERLAY, showOverlay);
    }

    public void setTime(long time) {
        // setQuery(long) removes the key for a negative time, so getTime then returns -1.
        setQuery(QUERY_START_TIME, time);
    }

    public long getTime() {
        return getQueryLong(QUERY_START_TIME);
    }

    /**
     * Same parse rules as stringToLong: -1 for a missing, empty or malformed value.
     */
    private long getQueryLong(String key) {
        String longStr = mQuery.get(key);
        if (!TextUtils.isEmpty(longStr)) {
            try {
                return Long.parseLong(longStr);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "getQueryInt", ex);
                return -1L;
            }
        }
        return -1L;
    }

    public void setMenuId(int menuId) {
        setQuery(QUERY_MENU_ID, menuId);
    }

    public void setMenuText(String menuText) {
        setQueryString(QUERY_MENU_TEXT, menuText);
    }

    public String getMenuText() {
        return getQueryString(QUERY_MENU_TEXT);
    }

    public void setImageUrl(String imageUrl) {
        setQueryString(QUERY_IMAGE_URL, imageUrl);
    }

    public String getImageUrl() {
        return getQueryString(QUERY_IMAGE_URL);
    }

    /**
     * Resolves the object through obj() and returns it only when it is a Venue; any other type, or
     * no object, gives null.
     */
    public Venue getVenue() {
        DataObject obj = obj();
        if (obj instanceof Venue) {
            return (Venue) obj;
        }
        return null;
    }

    /**
     * skipOverrideQueryParams must be non-null because it is unboxed below. Passing true leaves
     * out ScreenHelper's screen parameters and tabs.
     */
    protected Nav(Uri uri, Boolean skipOverrideQueryParams) {
        mQuery = new HashMap<>();
        mIsCustom = false;
        mHost = "";
        mPath = null;
        mClassName = null;
        mExternal = false;
        mIsActivity = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            // A uri without a scheme, such as "/event/42?title=X", is parsed again with the
            // project id as scheme. The remaining steps can then read host, path and query from a
            // complete uri.
            if (scheme == null || scheme.contains(SLASH)) {
                uri = Uri.parse(Model.getPid() + "://" + uri.toString());
            }

            // getHost may return null. The isEmpty checks below and urlString both accept that.
            mHost = uri.getHost();

            String path = uri.getPath();
            // Everything below runs only when the uri has a non-empty path, query parsing
            // included. A uri with an empty path keeps a null path and an empty query.
            if (!TextUtils.isEmpty(path)) {
                // "/event/42" splits into ["", "event", "42"], so the first real segment is at
                // index 1.
                String[] segments = path.split(SLASH);

                // The first segment might be empty
                if (segments.length > 1 && segments[1].equals("custom")) {
                    // "/custom/event/42" gives ["", "custom", "event", "42"]. Dropping index 0
                    // leaves ["custom", "event", "42"], so index 1 is again the screen segment and
                    // the path becomes "/event" with serial "42".
                    mIsCustom = true;
                    segments = Arrays.copyOfRange(segments, 1, segments.length);
                }

                // The old pin-sharing form sets its own path, class and location. When it matches,
                // the normal path and class lookup is skipped, but query parsing below still runs.
                if (!parseOldPinSharingFormat(segments, uri)) {
                    StringBuilder pathBuilder = new StringBuilder();
                    // The path is the first segment through the second-to-last, and the last
                    // segment becomes the wildcard serial once there are three or more.
                    // "/event/42" gives "/event" with serial "42", "/a/b/c" gives "/a/b" with
                    // serial "c", and "/event" gives "/event" with no serial.
                    if (segments.length > 1) {
                        pathBuilder.append(SLASH);
                        pathBuilder.append(segments[1]);
                        if (segments.length > 2) {
                            for (int i = 2; i < segments.length - 1; i++) {
                                pathBuilder.append(SLASH);
                                pathBuilder.append(segments[i]);
                            }

                            String serial = segments[segments.length - 1];
                            setWildcardSerial(serial);
                        }
                    }

                    // With fewer than two segments the builder is empty, so mPath becomes ""
                    // rather than null.
                    mPath = pathBuilder.toString();
                    // An empty path on the xomo_debug host opens the debug screen
                    if (mPath != null && mPath.isEmpty() && "xomo_debug".equals(uri.getHost())) {
                        // mHost is cleared so the registry lookup below runs, and "/xomo_debug"
                        // then resolves to the debug path through its alias.
                        mPath = "/xomo_debug";
                        mHost = "";
                    }

                    // The alias is resolved only after the serial is split off, so "/info/7"
                    // becomes "/about" with serial "7".
                    mPath = resolvePathAlias(mPath);

                    Nav byPath = null;
                    // Only host-less uris take their class and creator from the registry. Because
                    // of this, a uri with a host keeps a null class name unless a later step sets
                    // one.
                    if (TextUtils.isEmpty(mHost)) {
                        byPath = BY_PATH.get(mPath);
                    }

                    if (byPath != null) {
                        mClassName = byPath.mClassName;
                        mFragmentCreator = byPath.mFragmentCreator;
                    }
                }

                // If the names cannot be read, the set stays empty and no parameters are copied.
                Set<String> queryParameterNames = new HashSet<>();
                try {
                    queryParameterNames = uri.getQueryParameterNames();
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, e.getMessage());
                }

                for (String param : queryParameterNames) {
                    // Keys are alias-resolved, and empty values are skipped, so "?title=" leaves
                    // title unset. specialReplace runs after the path is known because it compares
                    // against mPath and may replace it.
                    String value = uri.getQueryParameter(param);
                    String resolvedParam = resolveQueryAlias(param);
                    if (!TextUtils.isEmpty(resolvedParam) && !TextUtils.isEmpty(value)) {
                        value = specialReplace(resolvedParam, value);
                        mQuery.put(resolvedParam, value);
                    }
                }

                // If the path is not /tabs but we have a tabs query, then set the path to /tabs
                if (!"/tabs".equals(mPath) && mQuery.containsKey(QUERY_TABS)) {
                    // Switching to "/tabs" here changes only the path. mClassName keeps whatever
                    // the registry lookup above found for the original path.
                    mPath = "/tabs";
                }

                if ("/tabs".equals(mPath)) {
                    // The tabs container itself is not tracked as a screen
                    mQuery.put(QUERY_DONT_TRACK_SCREEN, "1");
                }

                // After the scheme fix-up above, this reflects the scheme of the uri actually
                // parsed.
                mExternal = uri.getScheme() != null;
                if (!skipOverrideQueryParams) {
                    // Screen parameters go in first, and their putAll overwrites uri values under
                    // the same keys. loadTabs runs after them because it checks for tabs
                    // parameters that either step may have added.
                    dangerousParamOverride();
                    loadTabs();
                }
            }
        }
    }

    /**
     * Used by byPath and byClassName so callers get their own copy. Host, custom flag and activity
     * cache start at their defaults, and no screen parameters or tabs are applied.
     */
    private Nav(Nav nav) {
        mQuery = new HashMap<>();
        mIsCustom = false;
        mHost = "";
        mPath = null;
        mClassName = null;
        mExternal = false;
        mIsActivity = null;

        copyFrom(nav);
    }

    /**
     * Expects a bare path with no query string or serial. The alias is resolved before the class
     * and creator lookup, so "/info" gets the About class. A path with no registration keeps a
     * null class name.
     */
    public Nav(String path) {
        mQuery = new HashMap<>();
        mIsCustom = false;
        mHost = "";
        mPath = null;
        mClassName = null;
        mExternal = false;
        mIsActivity = null;

        path = resolvePathAlias(path);

        mPath = path;
        mClassName = resolvePathClassName(path);
        mFragmentCreator = resolvePathFragmentCreator(path);

        mExternal = false;
        dangerousParamOverride();
        loadTabs();
    }

    /**
     * Used only by reg. It applies no screen parameters or tabs, and a non-null query map is
     * adopted as given rather than copied.
     */
    private Nav(String path, String className, HashMap<String, String> query, FragmentCreator fragmentCreator, boolean isFullyQualifiedURL) {
        mQuery = new HashMap<>();
        mIsCustom = false;
        mHost = "";
        mPath = null;
        mClassName = null;
        mExternal = false;
        mIsActivity = null;

        mPath = resolvePathAlias(path);
        mClassName = className;
        mFragmentCreator = fragmentCreator;
        if (query != null) {
            mQuery = query;
        }
        mExternal = isFullyQualifiedURL;
    }

    /**
     * "/info" returns "/about", "/about" returns itself, and null stays null.
     */
    private static String resolvePathAlias(String path) {
        String aliasPath = null;
        if (path != null) {
            aliasPath = ALIASES_FOR_PATH.get(path);
        }
        if (aliasPath != null) {
            return aliasPath;
        }
        return path;
    }

    /**
     * Expects an already resolved path. An unregistered path gives null.
     */
    private static FragmentCreator resolvePathFragmentCreator(String path) {
        Nav nav = BY_PATH.get(path);
        if (nav != null) {
            return nav.mFragmentCreator;
        }
        return null;
    }

    /**
     * "android_url" first loses its prefix to become "url", then maps to "target_url". A key with
     * no alias comes back with only the prefix removed.
     */
    private static String resolveQueryAlias(String query) {
        String qValue = null;
        String resolvedQuery = query != null ? query.replace(PREFIX_ANDROID, "") : null;
        if (resolvedQuery != null) {
            qValue = ALIASES_FOR_QUERY.get(resolvedQuery);
        }

        if (qValue != null) {
            return qValue;
        }

        return resolvedQuery;
    }

    /**
     * Does no alias resolution: "/about" returns the About class name, while "/info" returns null
     * unless it was registered directly.
     */
    public static String resolvePathClassName(String path) {
        Nav nav = BY_PATH.get(path);
        if (nav != null) {
            return nav.mClassName;
        }
        return null;
    }

    /**
     * Returns null, after logging an error, for a path that contains "?", and otherwise returns
     * the path unchanged.
     */
    private static String verifyPath(String path) {
        if (path != null) {
            if (path.contains(Q_MARK)) {
                Log.e(TAG, "Path should not contain a query string");
                path = null;
            }
        }

        return path;
    }

    /**
     * obj must be non-null. Its type becomes the only obj type, and its uid is stored both as
     * serial and as wildcard serial; a null uid leaves both unset.
     */
    public Nav(String path, DataObject obj) {
        this(path);

        setObjTypes(new String[]{obj.getType()});
        setSerial(obj.uid());
        setWildcardSerial(obj.uid());
    }

    /**
     * Applies screen parameters and tabs, unlike the two-argument form called with true.
     */
    public Nav(Uri uri) {
        this(uri, false);
    }

    /**
     * The wildcard serial prefers the uid and falls back to the original serial. For example uid
     * null and original serial "ABC" give no serial, original_serial "ABC" and wildcard "ABC".
     * With neither set, the empty serial removes the wildcard.
     */
    public Nav(DataObject obj) {
        this(resolvePathAlias(obj.getNavPath()));

        String serial = "";
        setObjTypes(new String[]{obj.getType()});

        String uid = obj.uid();
        if (uid != null) {
            setSerial(uid);
            serial = uid;
        }

        String originalSerial = obj.original_serial();
        if (originalSerial != null) {
            setOriginalSerial(originalSerial);
            if (TextUtils.isEmpty(serial)) {
                serial = originalSerial;
            }
        }

        setWildcardSerial(serial);

        setPid(Model.getPid());
    }

    private void copyFrom(Nav from) {
        mPath = from.mPath;
        mClassName = from.mClassName;
        // The query map is copied, so setters on the copy do not change the source Nav.
        mQuery = new HashMap<>(from.mQuery);
        mFragmentCreator = from.mFragmentCreator;
        mExternal = from.mExternal;
    }

    public String getClassName() {
        return mClassName;
    }

    @Override
    public String toString() {
        return urlString(false);
    }

    public boolean isCustom() {
        return mIsCustom;
    }

    public static void reg(String path, String navClassName) {
        reg(path, navClassName, null);
    }

    public static void regCustom(String path, String navClassName) {
        reg(path, navClassName, null);
    }

    /**
     * The template is keyed by nav.getPath(), which the private constructor has already
     * alias-resolved. A null class name registers the path without adding anything to
     * BY_CLASS_NAME.
     */
    private static void reg(String path, String navClassName, FragmentCreator fragmentCreator) {
        Nav nav = new Nav(path, navClassName, null, fragmentCreator, false);
        BY_PATH.put(nav.getPath(), nav);
        if (navClassName != null) {
            BY_CLASS_NAME.put(navClassName, nav);
        }
    }

    /**
     * Method used to register an alias for the Nav paths
     *
     * @param alias     The alias used
     * @param realValue The real path to lead to this code
     */
    public static void regAlias(String alias, String realValue) {
        // A second call for the same alias replaces the first. The target is not checked against
        // BY_PATH.
        ALIASES_FOR_PATH.put(alias, realValue);
    }

    public static Nav byClassName(Class className) {
        return byClassName(className.getName());
    }

    /**
     * Returns a fresh copy of the registered template, or null for an unknown name. The copy
     * carries no screen parameters or tabs.
     */
    public static Nav byClassName(String className) {
        Log.d(TAG, "Getting Nav for " + className);
        Nav nav = BY_CLASS_NAME.get(className);

        if (nav != null) {
            return new Nav(nav);
        }

        Log.e(TAG, "ClassName " + className + " is not recognized as a valid Nav class");
        return null;
    }

    public static Nav byPath(String path) {
        // Looks up the path as given, without alias resolution, and returns a copy or null.
        Nav nav = BY_PATH.get(path);

        if (nav != null) {
            return new Nav(nav);
        }

        return null;
    }

    public static String appScheme() {
        return APP_SCHEME;
    }

    /**
     * Create the fragment
     *
     * @return Fragment instance
     */
    public Fragment fragment() {
        Fragment fragment = null;

        if (mFragmentCreator != null) {
            // A fragment from the creator is returned as built; the arguments bundle below is
            // added only on the reflection path.
            fragment = mFragmentCreator.create(this);
        }

        if (fragment == null) {
            Class<?> fragmentClass = Util.getClassFromString(mClassName);

            if (fragmentClass != null) {

                try {
                    Object instance = fragmentClass.newInstance();
                    if (instance instanceof Fragment) {
                        fragment = (Fragment) instance;
                        Bundle args = new Bundle();
                        // Puts this Nav into the arguments so the new fragment can read its
                        // parameters back.
                        NavUtil.insertNavToBundle(this, args);
                        fragment.setArguments(args);
                        return fragment;
                    }
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "IllegalAccessException: " + e.getMessage());
                } catch (InstantiationException e) {
                    Log.d(TAG, "InstantiationException: " + e.getMessage());
                }
            }
        }

        return fragment;
    }

    public String getPid() {
        return mQuery.get(QUERY_PID);
    }

    public void setPid(String pid) {
        // An empty pid removes the key, so getPid() then returns null.
        if (pid == null || pid.length() == 0) {
            mQuery.remove(QUERY_PID);
        } else {
            mQuery.put(QUERY_PID, pid);
        }
    }

    public Location getLocation() {
        return LocationUtil.fromStrings(mQuery.get(QUERY_LAT), mQuery.get(QUERY_LNG));
    }

    /**
     * Null removes both coordinates. Otherwise each is stored through Double.toString, so a
     * latitude of 45.5 is stored as "45.5".
     */
    public void setLocation(Location loc) {
        if (loc == null) {
            mQuery.remove(QUERY_LAT);
            mQuery.remove(QUERY_LNG);
            return;
        }

        mQuery.put(QUERY_LAT, Double.toString(loc.getLatitude()));
        mQuery.put(QUERY_LNG, Double.toString(loc.getLongitude()));
    }

    private boolean getQueryFlag(String key) {
        return getQueryBoolean(key);
    }

    public boolean getQueryBoolean(String key) {
        return getQueryBoolean(key, false);
    }

    /**
     * Reads "1" or any-case "true" as true. Values such as "0", "false" or "yes" read as false,
     * and a missing or empty value gives defaultValue.
     */
    public boolean getQueryBoolean(String key, boolean defaultValue) {
        String val = mQuery.get(key);
        if (TextUtils.isEmpty(val)) {
            return defaultValue;
        }

        return "1".equals(val) || Boolean.parseBoolean(val);
    }

    /**
     * Stores "1" or removes the key, so a cleared flag reads back as the caller's default.
     * setQuery(boolean) instead keeps the key with "false".
     */
    private void setQueryFlag(String key, boolean value) {
        if (value) {
            mQuery.put(key, "1");
        } else {
            mQuery.remove(key);
        }
    }

    private Date getQueryDate(String key) {
        String date = mQuery.get(key);

        // A missing key gives null; any other string is handed to DateUtil.datetime_from_utc.
        if (date == null) {
            return null;
        }

        return DateUtil.datetime_from_utc(date);
    }

    private void setQueryDate(String key, Date date) {
        if (date == null) {
            mQuery.remove(key);
        } else {
            // Stored as a UTC ISO string so getQueryDate can parse it back.
            mQuery.put(key, DateUtil.getDatetimeAsUtcIsoString(date));
        }
    }

    public int getQueryInt(String key) {
        return getQueryInt(key, -1);
    }

    /**
     * Returns intVal for a missing, empty or malformed value. "3.5" and values beyond int range
     * such as "99999999999" both fall back to intVal.
     */
    public int getQueryInt(String key, int intVal) {
        String intStr = mQuery.get(key);
        if (!TextUtils.isEmpty(intStr)) {
            try {
                return Integer.parseInt(intStr);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "getQueryInt", ex);
            }
        }

        return intVal;
    }

    private void setQuery(String key, boolean value) {
        mQuery.put(key, String.valueOf(value));
    }

    /**
     * Negative values are stored, unlike setQuery(long), which removes the key.
     */
    private void setQuery(String key, int value) {
        mQuery.put(key, Integer.toString(value));
    }

    /**
     * Null when Util.hasValue rejects the key or the stored value, or when the value is not a json
     * object.
     */
    private JSONObject getQueryJso(String key) {
        JSONObject jso = null;

        if (Util.hasValue(key)) {
            String pojoJso = mQuery.get(key);
            if (Util.hasValue(pojoJso)) {
                try {
                    jso = new JSONObject(pojoJso);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }

        return jso;
    }

    private void setQueryJso(String key, JSONObject jso) {
        if (jso == null) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, jso.toString());
        }
    }

    /**
     * JSONTokener.nextValue gives a JSONObject for "{...}", a JSONArray for "[...]", and a String,
     * Boolean or number for other text. Callers must check the type. Any failure gives null.
     */
    private Object getQueryJsoOrJsa(String key) {
        try {
            String value = mQuery.get(key);
            if (!TextUtils.isEmpty(value)) {
                JSONTokener tokener = new JSONTokener(value);
                return tokener.nextValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "getQueryJsoOrJsa", e);
        }

        return null;
    }

    private void setQueryJsoOrJsa(String key, Object json) {
        if (json == null) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, json.toString());
        }
    }

    /**
     * Null or empty removes the key, so the string setters never store an empty value.
     */
    private void setQueryString(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, value);
        }
    }

    private String[] getQueryStringArray(String key) {
        String value = mQuery.get(key);
        // "a,b" gives ["a", "b"], while String.split drops trailing empty parts, so "a,," gives
        // ["a"]. Missing or empty gives null.
        if (value == null || value.length() == 0) {
            return null;
        }

        return value.split(COMMA);
    }

    private List<String> getQueryStringList(String key) {
        String value = mQuery.get(key);
        if (value == null || value.length() == 0) {
            return null;
        }

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove elements.
        return Arrays.asList(value.split(COMMA));
    }

    private void setQueryStringArray(String key, String[] values) {
        if (values == null || values.length == 0) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, TextUtils.join(COMMA, values));
        }
    }

    private void setQueryStringList(String key, List<String> values) {
        if (values == null || values.size() == 0) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, TextUtils.join(COMMA, values));
        }
    }

    /**
     * A negative value removes the key, so the -1 used for "unset" reads back as missing and
     * getQueryLong returns -1.
     */
    private void setQuery(String key, long value) {
        if (value < 0) {
            mQuery.remove(key);
        } else {
            mQuery.put(key, value + "");
        }
    }

    /*
     * Custom getters/setters
     */

    public void setAction(String action) {
        setQueryString(QUERY_ACTION, action);
    }

    public String getAction() {
        return mQuery.get(QUERY_ACTION);
    }

    /**
     * Without an ad_page parameter, the two attendee paths map to fixed names and any other path
     * is used without its leading slash, so "/event" gives "event". This fallback needs a non-null
     * mPath.
     */
    public String getAdPage() {
        String def = mQuery.get(QUERY_AD_PAGE);
        if (def == null && "/attendee_categories".equals(mPath)) {
            def = "attendee_categories";
        }
        if (def == null && PATH_ATTENDEES.equals(mPath)) {
            def = "attendees";
        }

        if (def == null) {
            return mPath.substring(1);
        }

        return def;
    }

    public void setAdPage(String value) {
        setQueryString(QUERY_AD_PAGE, value);
    }

    public boolean isAnimated() {
        // Only the exact value "0" disables animation. setAnimated therefore stores "0" for false
        // and removes the key for true.
        return !"0".equals(mQuery.get(QUERY_ANIMATED));
    }

    public void setAnimated(boolean animated) {
        if (animated) {
            mQuery.remove(QUERY_ANIMATED);
        } else {
            mQuery.put(QUERY_ANIMATED, "0");
        }
    }

    public String getBugScreenShotPath() {
        return mQuery.get(QUERY_BUG_SCREEN_SHOT_PATH);
    }

    public void setBugScreenShotPath(String value) {
        setQueryString(QUERY_BUG_SCREEN_SHOT_PATH, value);
    }

    public String getCategory() {
        return mQuery.get(QUERY_CATEGORY);
    }

    public String getCategoryId() {
        return mQuery.get(QUERY_CATEGORY_IDS);
    }

    public void setCategory(String value) {
        setQueryString(QUERY_CATEGORY, value);
    }

    public void setCategoryId(String value) {
        setQueryString(QUERY_CATEGORY_IDS, value);
    }

    public boolean isChild() {
        return getQueryFlag(QUERY_CHILD);
    }

    public void setChild(boolean isChild) {
        setQueryFlag(QUERY_CHILD, isChild);
    }

    public Date getDate() {
        return getQueryDate(QUERY_DATE);
    }

    public void setDate(Date date) {
        setQueryDate(QUERY_DATE, date);
    }

    public boolean isDefaultSelection() {
        return getQueryFlag(QUERY_DEFAULT_SELECTION);
    }

    public void setDefaultSelection(boolean isDefaultSelection) {
        setQueryFlag(QUERY_DEFAULT_SELECTION, isDefaultSelection);
    }

    public int getDetailDisplayType() {
        return getQueryInt(QUERY_DETAIL_DISPLAY_TYPE);
    }

    public void setDetailDisplayType(int detailDisplayType) {
        setQuery(QUERY_DETAIL_DISPLAY_TYPE, detailDisplayType);
    }

    public String getDirectory() {
        return mQuery.get(QUERY_DIRECTORY);
    }

    public void setDirectory(String value) {
        setQueryString(QUERY_DIRECTORY, value);
    }

    public long getDirectionsVenue() {
        return getQueryLong(QUERY_DIRECTIONS_VENUE);
    }

    public void setDirectionsVenue(long venueSerial) {
        // Stores the number even when negative: -1 is kept as "-1" and read back as -1.
        setQueryString(QUERY_DIRECTIONS_VENUE, String.valueOf(venueSerial));
    }

    public boolean isEditing() {
        return getQueryFlag(QUERY_EDITING);
    }

    public void setEditing(boolean isEditing) {
        setQueryFlag(QUERY_EDITING, isEditing);
    }

    public String getEmailBody() {
        return mQuery.get(QUERY_EMAIL_BODY);
    }

    public String getEmailRecipient() {
        return mQuery.get(QUERY_EMAIL_RECIPIENT);
    }

    public String getEmailSubject() {
        return mQuery.get(QUERY_EMAIL_SUBJECT);
    }

    public String getEmptySubtitle() {
        return mQuery.get(QUERY_EMPTY_SUBTITLE);
    }

    public void setEmptySubtitle(String emptySubtitle) {
        setQueryString(QUERY_EMPTY_SUBTITLE, emptySubtitle);
    }

    public String getEmptyTitle() {
        return mQuery.get(QUERY_EMPTY_TITLE);
    }

    public void setEmptyTitle(String emptyTitle) {
        setQueryString(QUERY_EMPTY_TITLE, emptyTitle);
    }

    public boolean isCacheEnabled() {
        return getQueryFlag(QUERY_ENABLE_CACHE);
    }

    public void setCacheEnabled(boolean enabled) {
        setQueryFlag(QUERY_ENABLE_CACHE, enabled);
    }

    public String getFeedbackSetId(){
        return mQuery.get(QUERY_FEEDBACK_SET_ID);
    }

    public void setFeedbackSetId(String feedbackSetId){
        setQueryString(QUERY_FEEDBACK_SET_ID,feedbackSetId);
    }

    public boolean forceDetail() {
        return getQueryFlag(QUERY_FORCE_DETAIL);
    }

    public void setForceDetail(boolean forceDetail) {
        setQueryFlag(QUERY_FORCE_DETAIL, forceDetail);
    }

    public boolean forceMaster() {
        return getQueryFlag(QUERY_FORCE_MASTER);
    }

    public void setForceMaster(boolean forceMaster) {
        setQueryFlag(QUERY_FORCE_MASTER, forceMaster);
    }

    public boolean isFullscreen() {
        return getQueryFlag(QUERY_FULLSCREEN);
    }

    public void setFullscreen(boolean fullscreen) {
        setQueryFlag(QUERY_FULLSCREEN, fullscreen);
    }

    public String getGroupId() {
        return mQuery.get(QUERY_GROUP_ID);
    }

    public void setGroupId(String category) {
        setQueryString(QUERY_GROUP_ID, category);
    }

    public boolean getHideCellImage() {
        return getQueryBoolean(QUERY_HIDE_CELL_IMAGE);
    }

    public String getHtml() {
        return mQuery.get(QUERY_HTML);
    }

    public void setHtml(String html) {
        setQueryString(QUERY_HTML, html);
    }

    public String getIbeacon() {
        return mQuery.get(QUERY_IBEACON);
    }

    public void setIbeacon(String ibeacon) {
        setQueryString(QUERY_IBEACON, ibeacon);
    }

    public boolean isInternetRequired() {
        return getQueryBoolean(QUERY_INTERNET_REQUIRED);
    }

    /**
     * Test if destination is an activity
     *
     * @return A flag indicating if the destination Nav is an activity
     */
    public boolean isActivity() {
        if (mIsActivity == null) {
            Class<?> navClass = Util.getClassFromString(getClassName());
            if (navClass != null) {
                Object instance = null;

                try {
                    instance = navClass.newInstance();
                } catch (InstantiationException e) {
                    Log.d(TAG, "InstantiationException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "IllegalAccessException: " + e.getMessage());
                }

                mIsActivity = instance instanceof Activity;
            } else {
                mIsActivity = false;
            }
        }

        return mIsActivity;
    }

    /**
     * Returns whatever the stored json text parses to, usually a JSONObject or JSONArray, or null
     * when it is missing or unreadable.
     */
    public Object getLeftNavButton() {
        return getQueryJsoOrJsa(QUERY_LEFT_NAV_BUTTON);
    }

    public void setLeftNavButton(Object button) {
        setQueryJsoOrJsa(QUERY_LEFT_NAV_BUTTON, button);
    }

    public Object getLeftToolButton() {
        return getQueryJsoOrJsa(QUERY_LEFT_TOOL_BUTTON);
    }

    public void setLeftToolButton(Object button) {
        setQueryJsoOrJsa(QUERY_LEFT_TOOL_BUTTON, button);
    }

    public String getLevel() {
        return getQueryString(QUERY_LEVEL);
    }

    public void setLevel(String level) {
        setQueryString(QUERY_LEVEL, level);
    }

    public String getMenuAction() {
        return mQuery.get(QUERY_MENU_ACTION);
    }

    public void setMenuAction(String menusAction) {
        setQueryString(QUERY_MENU_ACTION, menusAction);
    }

    public String getMessage() {
        return mQuery.get(QUERY_MESSAGE);
    }

    public void setMessage(String message) {
        setQueryString(QUERY_MESSAGE, message);
    }

    public boolean isModal() {
        return getQueryFlag(QUERY_MODAL);
    }

    public void setModal(boolean modal) {
        setQueryFlag(QUERY_MODAL, modal);
    }

    public int getNavigationPageRef() {
        return getQueryInt(QUERY_NAVIGATION_PAGE_REF);
    }

    public void setNavigationPageRef(int val) {
        setQuery(QUERY_NAVIGATION_PAGE_REF, val);
    }


    /**
     * The path-based lookup comes first. Only when it finds nothing, and an obj type exists, are
     * the lookups by type tried, using just the first type: obj_types "event,venue" searches as
     * "event".
     */
    private DataObject findObject(long serial) {
        DataObject obj = null;

        String[] objTypes = objTypes();
        String type = null;

        if (objTypes != null && objTypes.length != 0) {
            type = objTypes[0];
        }

        obj = DataObject.getObjectFromPath(mPath, serial);

        if (obj == null && !TextUtils.isEmpty(type)) {
            obj = DataObjectUtil.getObject(type, serial);
            if (obj == null) {
                obj = DataObject.getObjectShort(type, serial);
            }
        }

        return obj;
    }

    /**
     * The wildcard serial is tried first, as a number, then through the original_serial parameter,
     * then as an original serial itself. After that come serial, category and original serial in
     * that order. For example wildcard "42" with a matching object returns it directly.
     */
    public DataObject obj() {
        DataObject obj = null;
        String wildcard = getWildcardSerial();
        if (wildcard != null) {
            try {
                // A wildcard that is not a number, such as "ABC", leaves obj null and is resolved
                // as an original serial below.
                obj = findObject(Long.parseLong(wildcard));
            } catch (NumberFormatException ex) {
                // Not numeric, looked up as an original serial below
            }

            if (obj == null) {
                String orig = getOriginalSerial();
                if (!TextUtils.isEmpty(orig)) {
                    obj = findObject(DataObject.getSerialFromPathAndOriginalSerial(mPath, orig));
                }
            }

            if (obj == null) {
                obj = findObject(DataObject.getSerialFromPathAndOriginalSerial(mPath, wildcard));
            }

            if (obj != null) {
                return obj;
            }
        }

        long serial = -1;
        String serialS = getSerial();
        if (TextUtils.isEmpty(serialS)) {
            // Check the category
            serialS = getCategory();

            if (TextUtils.isEmpty(serialS)) {
                String orig = getOriginalSerial();
                if (TextUtils.isEmpty(orig)) {
                    // No wildcard hit and no serial, category or original serial: there is nothing
                    // to look up.
                    return null;
                }
                serial = DataObject.getSerialFromPathAndOriginalSerial(mPath, orig);
            }
        }

        if (serial == -1) {
            try {
                serial = Long.parseLong(serialS);
            } catch (NumberFormatException ex) {
                // A malformed serial or category leaves serial at -1, and findObject is still
                // called with -1.
                Log.e(TAG, "invalid serial " + serialS, ex);
            }
        }

        obj = findObject(serial);

        if (obj instanceof Venue) {
            // With current_event set, a venue is replaced by an Event for the venue's current
            // event serial. A serial of -1 keeps the venue.
            if (isCurrentEvent()) {
                serial = ((Venue) obj).getCurrentEventSerial();
                if (serial > -1) {
                    obj = new Event(serial);
                }
            }
        }

        return obj;
    }

    public String[] subTypes() {
        return getQueryStringArray(QUERY_SUB_TYPE);
    }

    public String[] objTypes() {
        return getQueryStringArray(QUERY_OBJ_TYPES);
    }

    /**
     * Stored as a comma list; null or empty removes the key.
     */
    public void setObjTypes(String[] objTypes) {
        setQueryStringArray(QUERY_OBJ_TYPES, objTypes);
    }

    public boolean getOpenExternally() {
        return getQueryBoolean(QUERY_OPEN_EXTERNALLY);
    }

    public void setOpenExternally(boolean openExternally) {
        setQueryFlag(QUERY_OPEN_EXTERNALLY, openExternally);
    }

    public String getOriginalSerial() {
        return mQuery.get(QUERY_ORIGINAL_SERIAL);
    }

    public void setOriginalSerial(String value) {
        setQueryString(QUERY_ORIGINAL_SERIAL, value);
    }

    public String getPlaceholder() {
        return mQuery.get(QUERY_PLACEHOLDER);
    }

    public void setPlaceholder(String placeholder) {
        setQueryString(QUERY_PLACEHOLDER, placeholder);
    }

    public JSONObject getPrefs() {
        return getQueryJso(QUERY_PREFS);
    }

    public void setPrefs(JSONObject jso) {
        setQueryJso(QUERY_PREFS, jso);
    }

    public int getPopoverArrow() {
        return getQueryInt(QUERY_POPOVER_ARROW);
    }

    public void setPopoverArrow(int val) {
        setQuery(QUERY_POPOVER_ARROW, val);
    }

    /**
     * Expects four comma-separated ints: left, top, width and height. Right and bottom are found
     * by adding width and height. Example: "10,20,30,40" gives Rect(10,20,40,60). setPopoverFrom
     * writes width and height in the last two places.
     */
    public Rect getPopoverFrom() {
        String value = mQuery.get(QUERY_POPOVER_FROM);
        // Anything other than exactly four parts, such as "10,20", gives null, and so does any
        // part that is not an int.
        String[] rect = value == null ? null : value.split(COMMA);
        if (rect != null && rect.length == 4) {
            try {
                int left = Integer.parseInt(rect[0]);
                int top = Integer.parseInt(rect[1]);
                return new Rect(left, top, left + Integer.parseInt(rect[2]), top + Integer.parseInt(rect[3]));
            } catch (NumberFormatException ex) {
                Log.e(TAG, "getPopoverFrom", ex);
            }
        }

        return null;
    }

    public void setPopoverFrom(Rect rect) {
        String value = null;
        if (rect != null) {
            // Writes width and height, not right and bottom, matching how getPopoverFrom reads
            // them. A null rect removes the key.
            value = Integer.toString(rect.left) + COMMA + Integer.toString(rect.top) + COMMA + Integer.toString(rect.width()) + COMMA + Integer.toString(rect.height());
        }

        setQueryString(QUERY_POPOVER_FROM, value);
    }

    public Object getRightNavButton() {
        return getQueryJsoOrJsa(QUERY_RIGHT_NAV_BUTTON);
    }

    public void setRightNavButton(Object button) {
        setQueryJsoOrJsa(QUERY_RIGHT_NAV_BUTTON, button);
    }

    public Object getRightToolButton() {
        return getQueryJsoOrJsa(QUERY_RIGHT_TOOL_BUTTON);
    }

    public void setRightToolButton(Object button) {
        setQueryJsoOrJsa(QUERY_RIGHT_TOOL_BUTTON, button);
    }

    public long getRegion() {
        // Returns -1 when the region is missing or not a long.
        return stringToLong(mQuery.get(QUERY_REGION));
    }

    public void setRegion(long id) {
        // A negative id removes the key, so getRegion then returns -1.
        setQuery(QUERY_REGION, id);
    }

    public boolean resetStack() {
        return getQueryFlag(QUERY_RESET_STACK);
    }

    public void setResetStack(boolean resetStack) {
        setQueryFlag(QUERY_RESET_STACK, resetStack);
    }

    public boolean isRoot() {
        return getQueryFlag(QUERY_ROOT);
    }

    public void setRoot(boolean isRoot) {
        setQueryFlag(QUERY_ROOT, isRoot);
    }

    public String getScannerManual() {
        return mQuery.get(QUERY_SCANNER_MANUAL);
    }

    public void setScannerManual(String manual) {
        setQueryString(QUERY_SCANNER_MANUAL, manual);
    }

    public String getSection() {
        return mQuery.get(QUERY_SECTION);
    }

    public void setSection(String path) {
        setQueryString(QUERY_SECTION, path);
    }

    public String getSerial() {
        return mQuery.get(QUERY_SERIAL);
    }

    public void setSerial(String value) {
        setQueryString(QUERY_SERIAL, value);
    }

    public boolean getSkipCleanup() {
        return getQueryFlag(QUERY_SKIP_CLEANUP);
    }

    /**
     * bool must be non-null because it is unboxed by setQueryFlag.
     */
    public void setSkipCleanup(Boolean bool) {
        setQueryFlag(QUERY_SKIP_CLEANUP, bool);
    }

    public void setIntSerial(int serial) {
        setSerial(String.valueOf(serial));
    }

    public int getIntSerial() {
        // Requires a numeric serial: a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getSerial());
    }

    public String getTableName() {
        return getQueryString(QUERY_TABLE_NAME);
    }

    // Returns the query value, or an empty string when it is missing
    public String getQueryString(String key) {
        String val = mQuery.get(key);
        return val == null ? "" : val;
    }

    public boolean getShowEventbaseInfo() {
        return getQueryFlag(QUERY_SHOW_EVENTBASE_INFO);
    }

    public void setEventbaseInfo(boolean state) {
        setQueryFlag(QUERY_SHOW_EVENTBASE_INFO, state);
    }

    public boolean isShowChildEvents() {
        return getQueryFlag(QUERY_SHOW_CHILD_EVENTS);
    }

    public void setShowChildEvents(boolean state) {
        setQueryFlag(QUERY_SHOW_CHILD_EVENTS, state);
    }

    public boolean getShowFavorites() {
        return getQueryFlag(QUERY_SHOW_FAVORITES);
    }

    public void setShowFavorites(boolean showFavorites) {
        setQueryFlag(QUERY_SHOW_FAVORITES, showFavorites);
    }

    public boolean getShowSafari() {
        return getQueryFlag(QUERY_SHOW_SAFARI);
    }

    public void setShowSafari(boolean showSafari) {
        setQueryFlag(QUERY_SHOW_SAFARI, showSafari);
    }

    public boolean getShowUnreadMessageCount() {
        return getQueryFlag(QUERY_SHOW_UNREAD_MESSAGE_COUNT);
    }

    public void setShowUnreadMessageCount(boolean showChildCount) {
        setQueryFlag(QUERY_SHOW_UNREAD_MESSAGE_COUNT, showChildCount);
    }

    public String getTilePattern() {
        return mQuery.get(QUERY_TILE_PATTERN);
    }

    public void setTilePattern(String tilePattern) {
        setQueryString(QUERY_TILE_PATTERN, tilePattern);
    }

    public void setParentRef(String parent_ref) {
        setQueryString(QUERY_PARENT_REF, parent_ref);
    }

    public String getParentRef() {
        String ref = mQuery.get(QUERY_PARENT_REF);
        // Returns "0" when the parameter is missing or empty.
        return TextUtils.isEmpty(ref) ? "0" : ref;
    }

    public void setRssUrl(String rssUrl) {
        setQueryString(QUERY_RSS_URL, rssUrl);
    }

    public String getRssUrl() {
        return getQueryString(QUERY_RSS_URL);
    }

    public String getTab() {
        return mQuery.get(QUERY_TAB);
    }

    public void setTab(String value) {
        setQueryString(QUERY_TAB, value);
    }

    public String getTargetUrl() {
        return getQueryString(QUERY_TARGET_URL);
    }

    public void setTargetUrl(String value) {
        setQueryString(QUERY_TARGET_URL, value);
    }

    public String getFallbackUrl() {
        return getQueryString(QUERY_FALLBACK_URL);
    }

    public void setFallbackUrl(String value) {
        setQueryString(QUERY_FALLBACK_URL, value);
    }

    public String rawTitle() {
        return getQueryString(QUERY_TITLE);
    }

    /**
     * Falls back to the title configured for the path when the query has none
     * @return title string used for screen
     */
    public String getTitle() {
        String title = getQueryString(QUERY_TITLE);
        if (TextUtils.isEmpty(title)) {
            // ScreenHelper supplies the title configured for this Nav's path when the query has
            // none.
            return ScreenHelper.getInstance().getTitleFromPath(this);
        }
        return title;
    }

    /**
     * @return the title in the query, or an empty string
     */
    public String getTitleFromQueryString() {
        return getQueryString(QUERY_TITLE);
    }

    public void setTitle(String title) {
        setQueryString(QUERY_TITLE, title);
    }

    public int getTopFilter() {
        // Returns -1 when top_filter is missing or not an int.
        return getQueryInt(QUERY_TOP_FILTER);
    }

    public void setTopFilter(int topFilter) {
        setQuery(QUERY_TOP_FILTER, topFilter);
    }

    public boolean getWebCustomButtons() {
        return getQueryFlag(QUERY_WEB_CUSTOM_BUTTONS);
    }

    public boolean isLogout(){
        return getQueryFlag(QUERY_LOGOUT);
    }

    public void setWebCustomButtons(boolean customButtons) {
        setQueryFlag(QUERY_WEB_CUSTOM_BUTTONS, customButtons);
    }

    public String getWildcardSerial() {
        return mQuery.get(QUERY_WILDCARD_SERIAL);
    }

    public void setWildcardSerial(String wildcardSerial) {
        setQueryString(QUERY_WILDCARD_SERIAL, wildcardSerial);
    }

    public String getPath() {
        return mPath;
    }

    public String urlString(boolean includePrefix) {
        String prefix = "";
        if (includePrefix && !appScheme().equals("")) {
            prefix = appScheme() + "://" + (mHost != null ? mHost : "");
        }

        StringBuilder surl = new StringBuilder(prefix);
        if (mIsCustom) {
            surl.append("/custom");
        }

        surl.append(mPath);
        String wildcard = getWildcardSerial();
        // The wildcard serial is written as the last path segment, which is where the Uri
        // constructor reads it back from.
        if (wildcard != null) {
            surl.append(SLASH).append(wildcard);
        }

        boolean first = true;
        // Keys follow HashMap order, so the parameter order in the string can vary between Navs
        // that are equal.
        for (String key : mQuery.keySet()) {
            if (QUERY_PID.equals(key)) {
                // The PID is not written to the url
                continue;
            }

            // Skipped because it was already written as a path segment above.
            if (QUERY_WILDCARD_SERIAL.equals(key)) {
                continue;
            }

            surl.append(first ? Q_MARK : AMP).append(key).append(EQUALS);
            String value = mQuery.get(key);

            try {
                // URLEncoder encodes a space as "+" and other reserved characters as percent
                // escapes. Keys are written without encoding.
                value = URLEncoder.encode(value, UTF8_ENCODING);
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, "urlString", ex);
            }

            surl.append(value);
            first = false;
        }

        return surl.toString();
    }

    public String getSessionId() {
        return getQueryString(QUERY_SESSION_ID);
    }

    public void setSessionId(String sessionId) {
        setQueryString(QUERY_SESSION_ID, sessionId);
    }

    public String getUaTags() {
        return getQueryString(QUERY_UA_TAGS);
    }

    public boolean isCurrentEvent() {
        return getQueryBoolean(QUERY_CURRENT_EVENT);
    }

    public void setCurrentEvent(boolean currentEvent) {
        setQueryFlag(QUERY_CURRENT_EVENT, currentEvent);
    }

    public String link_url() {
        return urlString(true);
    }

    public Uri toUri() {
        // Parsing this through the Uri constructor gives back the same path, wildcard serial and
        // non-empty parameters, apart from pid.
        return Uri.parse(urlString(true));
    }

    public URI toURI() {
        return URI.create(urlString(true));
    }

    /**
     * Handles "/pin/.../<lat>_<lng>_<msg>", and also a host of that form when the path splits into
     * no segments (for example a path of "/"). "45.5_-73.6_Hello%20there" gives latitude 45.5,
     * longitude -73.6 and message "Hello there". "45.5_-73.6" has only two parts and returns
     * false.
     */
    private boolean parseOldPinSharingFormat(String[] segments, Uri uri) {
        String location = null;
        if (segments.length > 2 && "pin".equals(segments[1])) {
            location = segments[segments.length - 1];
        } else if (segments.length == 0 || (segments.length == 1 && segments[0].length() == 0)) {
            location = uri.getHost();
        }

        if (location != null) {
            String[] components = location.split("_");
            if (components.length > 2) {
                try {
                    // Both coordinates are parsed before any field changes, so a
                    // NumberFormatException leaves the Nav untouched and the caller falls back to
                    // normal path parsing.
                    double lat = Double.parseDouble(components[0]);
                    double lng = Double.parseDouble(components[1]);

                    // The share pin path is set without alias resolution. Its class is copied only
                    // when that path is registered.
                    mPath = PATH_SHARE_PIN;

                    Nav shareNav = BY_PATH.get(PATH_SHARE_PIN);
                    if (shareNav != null) {
                        mClassName = shareNav.mClassName;
                    }

                    setFullscreen(true);
                    setLocation(com.selbero.azimov.util.LocationUtil.createLocation(lat, lng));

                    if (components.length > 2) {
                        try {
                            // URLDecoder also turns "+" into a space.
                            setMessage(URLDecoder.decode(components[2], UTF8_ENCODING));
                        } catch (java.io.UnsupportedEncodingException ex) {
                            Log.e(TAG, "parseOldPinSharingFormat", ex);
                        }
                    }

                    return true;
                } catch (NumberFormatException ex) {
                    // Ignore and return
                }
            }
        }

        return false;
    }

    public PendingIntent toPendingIntent(int reqCode) {
        // The target is rebuilt from the prefix-less string, so it goes through the Uri
        // constructor again: the project id becomes the scheme, and specialReplace, screen
        // parameters and tabs are applied once more. The alert message is then removed from that
        // copy.
        Uri uri = Uri.parse(urlString(false));
        Nav nav = new Nav(uri);
        nav.setAlertMessage(null);

        Context context = Controller.getContext();
        Intent intent = new Intent(context, Loader.getLoaderClass());
        intent.putExtra("navigation", nav.toUri());
        intent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", reqCode);

        TaskStackBuilder stack = TaskStackBuilder.create(context);
        // Adds DualPanelActivity's declared parent chain ahead of the loader intent in the task
        // stack.
        stack.addParentStack(DualPanelActivity.class);
        stack.addNextIntent(intent);

        // reqCode is both the request code and the notification id extra, so different codes give
        // separate pending intents. FLAG_UPDATE_CURRENT replaces the extras of an existing one
        // with the same code, and FLAG_IMMUTABLE keeps receivers from changing the intent.
        return stack.getPendingIntent(reqCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /*
        ALERT BOX
    */

    public String getAlertMessage() {
        return getQueryString(QUERY_ALERT_MESSAGE);
    }

    public void setAlertMessage(String message) {
        setQueryString(QUERY_ALERT_MESSAGE, message);
    }

    public String getAlertTitle() {
        return getQueryString(QUERY_ALERT_TITLE);
    }

    public void setAlertTitle(String value) {
        setQueryString(QUERY_ALERT_TITLE, value);
    }

    public String getAlertOk() {
        return getQueryString(QUERY_ALERT_OK);
    }

    public void setAlertOk(String value) {
        setQueryString(QUERY_ALERT_OK, value);
    }

    public void setAlertNav(String uri) {
        setQueryString(QUERY_ALERT_NAV, uri);
    }

    public Nav getAlertNav() {
        String uri = getQueryString(QUERY_ALERT_NAV);
        // Returns null when no alert nav is stored. Otherwise the stored uri is parsed through the
        // full Uri constructor.
        return TextUtils.isEmpty(uri) ? null : new Nav(Uri.parse(uri));
    }

    public void setAlertChannelId(String id) {
        setQueryString(QUERY_ALERT_CHANNEL_ID, id);
    }

    public String getAlertChannelId() {
        return getQueryString(QUERY_ALERT_CHANNEL_ID);
    }

    public String getAlertOkUrl() {
        return getQueryString(QUERY_ALERT_OK_URL);
    }

    public void setAlertOkUrl(String value) {
        setQueryString(QUERY_ALERT_OK_URL, value);
    }

    public String getAlertCancel() {
        return getQueryString(QUERY_ALERT_CANCEL);
    }

    public void setAlertCancel(String value) {
        setQueryString(QUERY_ALERT_CANCEL, value);
    }

    public String getAlertCancelUrl() {
        return getQueryString(QUERY_ALERT_CANCEL_URL);
    }

    public void setAlertCancelUrl(String value) {
        setQueryString(QUERY_ALERT_CANCEL_URL, value);
    }

    public String getAlertCanceldelay() {
        return getQueryString(QUERY_ALERT_CANCEL_DELAY);
    }

    public void setAlertCanceldelay(String value) {
        setQueryString(QUERY_ALERT_CANCEL_DELAY, value);
    }

    public String getAlertPicture() {
        return getQueryString(QUERY_ALERT_PICTURE);
    }

    public void setAlertPicture(String value) {
        setQueryString(QUERY_ALERT_PICTURE, value);
    }

    public void setDetailSectionWhiteList(List<String> sectionWhiteList) {
        setQueryStringList(QUERY_DETAIL_SECTION_WHITE_LIST, sectionWhiteList);
    }

    public void setDetailSectionWhiteList(String[] sectionWhiteList) {
        setQueryStringArray(QUERY_DETAIL_SECTION_WHITE_LIST, sectionWhiteList);
    }

    public List<String> getDetailSectionWhiteList() {
        return getQueryStringList(QUERY_DETAIL_SECTION_WHITE_LIST);
    }

    public void setDataExtensionWhiteList(List<String> extensionWhiteList) {
        setQueryStringList(QUERY_DATA_EXTENSION_WHITE_LIST, extensionWhiteList);
    }

    public void setDataExtensionWhiteList(String[] extensionWhiteList) {
        setQueryStringArray(QUERY_DATA_EXTENSION_WHITE_LIST, extensionWhiteList);
    }

    public List<String> getDataExtensionWhiteList() {
        return getQueryStringList(QUERY_DATA_EXTENSION_WHITE_LIST);
    }

    public void setStartId(int startId) {
        setQuery(QUERY_START_ID, startId);
    }

    public int getStartId() {
        return getQueryInt(QUERY_START_ID);
    }

    public void setStartSearch(boolean startSearch) {
        setQuery(QUERY_START_SEARCH, startSearch);
    }

    public boolean getStartSearch() {
        return getQueryBoolean(QUERY_START_SEARCH);
    }

    public boolean isAlertBackgroundEnabled() {
        return getQueryBoolean(QUERY_ALERT_BACKGROUND);
    }

    public void setAlertBackgroundEnabled(boolean alertBackground) {
        setQueryFlag(QUERY_ALERT_BACKGROUND, alertBackground);
    }

    public void setInterstitialFGThemeOrUrl(String themeOrUrl) {
        setQueryString(QUERY_INTERSTITIAL_FG_URI, themeOrUrl);
    }

    public void setInterstitialBGTheme(String theme) {
        setQueryString(QUERY_INTERSTITIAL_BG_URI, theme);
    }

    public String getInterstitialBGTheme() {
        return getQueryString(QUERY_INTERSTITIAL_BG_URI);
    }

    public String getInterstitialImageUri() {
        // Reads the same key as the video getter and as setInterstitialFGThemeOrUrl, so the image
        // and video uri are one stored value.
        return getQueryString(QUERY_INTERSTITIAL_URI);
    }

    public String getInterstitialVideoUri() {
        return getQueryString(QUERY_INTERSTITIAL_URI);
    }

    public void setRedirect(Nav nav) {
        // Stores the Nav without scheme or host prefix, as toString writes it.
        setQueryString(QUERY_REDIRECT, nav.toString());
    }

    public void setRedirect(URI uri) {
        setQueryString(QUERY_REDIRECT, uri.toString());
    }

    public Uri getRedirect() {
        // Never null: a missing redirect parses "" into an empty Uri.
        return getQueryUri(QUERY_REDIRECT);
    }

    private Uri getQueryUri(String key) {
        return Uri.parse(getQueryString(key));
    }

    /**
     * Checks if the current nav is a valid screen
     * @return whether a class name is mapped for this nav
     */
    public boolean isValidScreen() {
        // True only when a class name was resolved for this Nav. A path with only a
        // FragmentCreator and no class name would count as invalid.
        return !TextUtils.isEmpty(mClassName);
    }

    public boolean isSkipButtonHidden() {
        return getQueryBoolean(QUERY_INTERSTITIAL_HIDE_SKIP);
    }

    public int getInterstitialDuration() {
        return getQueryInt(QUERY_INTERSTITIAL_DURATION);
    }

    public boolean isSmartNotification() {
        return getQueryBoolean(QUERY_SMART_NOTIFICATION);
    }

    public int getWidth() {
        return getQueryInt(QUERY_WIDTH);
    }

    public int getHeight() {
        return getQueryInt(QUERY_HEIGHT);
    }

    public String getBarcodeFormatString() {
        // The QR viewer path always gives "QR_CODE", whatever is in the query. Other paths give
        // the barcode_format value, or "" when it is missing.
        if(Objects.equals(getPath(), PATH_QR_VIEWER)){
            return BarcodeFormat.QR_CODE.toString();
        }
        return getQueryString(QUERY_BARCODE_FORMAT);
    }

    public void setBeaconActionId(String actionId) {
        setQueryString(QUERY_BEACON_ACTION_ID, actionId);
    }

    public String getBeaconActionId() {
        return getQueryString(QUERY_BEACON_ACTION_ID);
    }

    public void setBeaconMajor(String action) {
        setQueryString(QUERY_BEACON_MAJOR, action);
    }

    public String getBeaconMajor() {
        return getQueryString(QUERY_BEACON_MAJOR);
    }

    public List<String> getDetailDisplayTypes() {
        String qDisplayTypes = getQueryString(QUERY_DETAIL_DISPLAY_TYPES);
        // Gives an empty list when the parameter is missing. The list is fixed-size because it
        // comes from Arrays.asList.
        return Arrays.asList(!TextUtils.isEmpty(qDisplayTypes) ? qDisplayTypes.split(COMMA) : new String[]{});
    }

    @SuppressWarnings("unchecked")
    public void setQueryTabs(JSONArray tabs) {
        // An empty array, as JSONUtil.isEmpty judges it, leaves any existing tabs value unchanged
        // rather than clearing it.
        if (!JSONUtil.isEmpty(tabs)) {
            setQueryString(QUERY_TABS, tabs.toString());
        }
    }

    public boolean isPasswordlessLogin() {
        String token = getToken();
        String refresh = getRefresh();
        // Checked after alias resolution, so "/magic-link?token=a&refresh=b" resolves to "/login"
        // and returns true. Either value missing gives false.
        return PATH_LOGIN.equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
    }

    public String getToken() {
        return getQueryString(QUERY_TOKEN);
    }

    public String getRefresh() {
        return getQueryString(QUERY_REFRESH);
    }

    /**
     * @return if there is tabs json
     */
    public boolean hasQueryTabs() {
        // Tests only that the key is present, not that it holds a valid array.
        return mQuery.containsKey(QUERY_TABS);
    }

    public JSONArray getQueryTabs() {
        String tabsJson = getQueryString(QUERY_TABS);
        JSONArray tabs = new JSONArray();
        try {
            // Percent escapes are decoded first, so both plain and encoded json parse. A missing
            // value or invalid json gives an empty array.
            String tabsJsonDecoded = Uri.decode(tabsJson);
            tabs = new JSONArray(tabsJsonDecoded);
        } catch (JSONException e) {
            Log.d(TAG, "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    public void setQuerySearchTabs(JSONArray array) {
        if (!JSONUtil.isEmpty(array)) {
            setQueryString(QUERY_SEARCH_TABS, array.toString());
        }
    }

    public boolean hasQuerySearchTabs() {
        return mQuery.containsKey(QUERY_SEARCH_TABS);
    }

    public JSONArray getQuerySearchTabs() {
        String tabsJson = getQueryString(QUERY_SEARCH_TABS);
        JSONArray tabs = new JSONArray();
        try {
            String tabsJsonDecoded = Uri.decode(tabsJson);
            tabs = new JSONArray(tabsJsonDecoded);
        } catch (JSONException e) {
            Log.d(TAG, "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    public void setQuerySearchType(String value) {
        setQueryString(QUERY_SEARCH_TYPE, value);
    }

    public String getQuerySearchType() {
        return getQueryString(QUERY_SEARCH_TYPE);
    }

    /**
     * Override some of the query params based on the path
     */
    private void dangerousParamOverride() {
        // putAll overwrites any parameter already parsed from the uri under the same key.
        Map<String, String> params = ScreenHelper.getInstance().getParamsFromPath(this);
        if(params != null) {
            mQuery.putAll(params);
        }
    }

    public boolean dontTrackScreen() {
        return getQueryBoolean(QUERY_DONT_TRACK_SCREEN);
    }

    private void loadTabs() {
        // The search path gets ScreenHelper tabs under search_tabs, unless legacy search is
        // enabled or tabs are already present. Its path is not changed.
        if(PATH_SEARCH.equals(mPath)) {
            // Fill up the tabs if required (not registered and no query tabs)
            if(!CONFIG.searchLegacyEnabled() && !hasQuerySearchTabs()) {
                setQuerySearchTabs(ScreenHelper.getInstance().getTabsForPath(this));
            }
        } else {
            // Fill up the tabs if required (not registered and no query tabs)
            if (!hasQueryTabs()) {
                setQueryTabs(ScreenHelper.getInstance().getTabsForPath(this));
            }

            if(hasQueryTabs()) {
                // Unlike the Uri constructor's own "/tabs" switch, this does not add
                // dont_track_screen.
                this.mPath = PATH_TABS;
                Nav nav = BY_PATH.get(PATH_TABS);
                if(nav != null) {
                    this.mClassName = nav.mClassName;
                    this.mFragmentCreator = nav.mFragmentCreator;
                }
            }
        }
    }

    public String getSource() {
        return getQueryString(QUERY_SOURCE);
    }

    public long getId() {
        // Returns -1 when id is missing or not a long.
        return getQueryLong(QUERY_ID);
    }


    private String specialReplace(String key, String value) {
        // This placeholder value is replaced with the stored top filter, using -1 as the default
        // passed to Sync.get, so the parameter is stored as a plain number string.
        if ("{:user.top_filter:}".equals(value)) {
            value = "" + ((Integer) Sync.get("top_filter", -1)).intValue();
        }

        /*
         * An interstitial foreground url on another screen turns this nav into the
         * interstitial image or video screen, which redirects to the original nav.
         */
        if (QUERY_INTERSTITIAL_FG_URI.equals(key)
            && !PATH_INTERSTITIAL_IMAGE.equals(mPath)
            && !PATH_INTERSTITIAL_VIDEO.equals(mPath)) {
            String uriForVideoCheck = null;
            // The copy is made before the foreground url is stored, so the redirect target does
            // not carry that url and does not open the interstitial again.
            Nav originalNav = new Nav(this);
            if (!Util.isWebLink(value)) {
                // A value that is not a web link is treated as a theme key, and the theme's string
                // is checked for ".mp4" as well.
                uriForVideoCheck = Theme.getThemeString(value);
            }
            setInterstitialFGThemeOrUrl(value); // call redirect only after this line
            setRedirect(originalNav.toURI());

            // A ".mp4" ending, checked without regard to case, on either the raw value or the
            // theme value selects the video screen. Anything else selects the image screen. The
            // path, class name and creator all change to those of the chosen screen.
            if (value.toLowerCase().endsWith(".mp4") || (uriForVideoCheck != null && uriForVideoCheck.toLowerCase().endsWith(".mp4"))) {
                mPath = new Nav(PATH_INTERSTITIAL_VIDEO).getPath();
            } else {
                mPath = new Nav(PATH_INTERSTITIAL_IMAGE).getPath();
            }
            mClassName = resolvePathClassName(mPath);
            mFragmentCreator = resolvePathFragmentCreator(mPath);
            // Stores "true" through setQuery(boolean), so the interstitial screen opens without an
            // action bar.
            setHideActionBar(true);
        }

        return value;
    }

    /**
     * Keys are alias-resolved, and values are stored through toString: an Integer 3 becomes "3",
     * and Boolean true becomes "true", which getQueryBoolean reads as true. Null values are
     * skipped, and existing parameters under the same key are overwritten.
     */
    public void setQueryByArgs(Bundle args) {
        for (String s : args.keySet()) {
            String key = resolveQueryAlias(s);
            Object value = args.get(s);
            if (value != null) {
                mQuery.put(key, value.toString());
            }
        }
    }
}
