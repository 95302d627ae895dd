/*
 * Builds the app's About screen as one scrolling list. Rows are chosen by a JSON array of typed
 * sections from CONFIG, with a fixed layout as fallback. initDataset parses that array and passes
 * a shared MergeAdapter to one init method per section type; each method appends its views in
 * array order. The static action methods (feedback e-mail, rating, share sheet, data-officer
 * contact) run from row clicks and can also be called from outside. The showLeftImage field is set
 * at the start of initDataset, so the row builders read it only after parsing has begun.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.AppInfoUtil;
import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class About_Fragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "About_Fragment";
    /**
     * Fallback layout: the logo image, then the configured action rows, then the description text.
     * CONFIG.aboutSections returns it when no sections are configured.
     */
    private static final String DEFAULT_JSON = "[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]";

    /**
     * Whether action rows get a left thumbnail icon. It is set in initDataset before any row is
     * built. initRateThisApp and initSettings's caller path read it differently: rate-this-app
     * reads CONFIG directly.
     */
    boolean showLeftImage;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paints the fragment's root view with the themed main background colour, behind the list
		// rows.
		view.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.default_main_bg));
	}

    @Override
    protected void initDataset() {

        MergeAdapter adapter = new MergeAdapter();

        showLeftImage = CONFIG.aboutSectionsShowLeftImage();
        String json = CONFIG.aboutSections(DEFAULT_JSON);

        // determine if we have to use the defaults
        boolean useDefaults = true;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);
                // getString throws when "type" is missing. That aborts the whole loop, keeping
                // rows already added and skipping all later entries. By contrast, optString on
                // "title" returns an empty string, and every init method then replaces an empty
                // string with its own default label.
                String type = obj.getString("type");
                String title = obj.optString("title");

                switch (type) {
                    case "info_image":
                        initInfoImage(adapter);
                        useDefaults = false;
                        break;
                    case "info_text":
                        initInfoText(adapter);
                        useDefaults = false;
                        break;
                    case "action_list":
                        initActionList(adapter);
                        useDefaults = false;
                        break;
                    case "settings":
                        initSettings(adapter, title);
                        useDefaults = false;
                        break;
                    case "ratethisapp":
                        initRateThisApp(adapter, title);
                        useDefaults = false;
                        break;
                    case "tellafriend":
                        initTellAFriend(adapter, title);
                        useDefaults = false;
                        break;
                    case "sendfeedback":
                        initSendFeedback(adapter, title);
                        useDefaults = false;
                        break;
                    case "poweredby":
                        initPoweredBy(adapter, title);
                        useDefaults = false;
                        break;
                    case "view_terms_of_service":
                        initViewTermsOfService(adapter, title);
                        useDefaults = false;
                        break;
                    case "contact_data_protection_officer_email":
                        initContactDataProtectionOfficerByEmail(adapter, title);
                        useDefaults = false;
                        break;
                    case "contact_data_protection_officer_url":
                        initContactDataProtectionOfficerByURL(adapter, title);
                        useDefaults = false;
                        break;
                    case "custom":
                    case "url":
                        // custom URL item
                        String name = obj.optString("text");
                        if (TextUtils.isEmpty(name)) {
                            name = obj.optString("title");
                        }

                        // try multiple link keys
                        String link = obj.optString("url");
                        if (TextUtils.isEmpty(link)) {
                            link = obj.optString("link_url");
                        }
                        if (TextUtils.isEmpty(link)) {
                            link = obj.optString("link");
                        }

                        // try multiple icon keys
                        String icon = obj.optString("icon_android");
                        if (TextUtils.isEmpty(icon)) {
                            icon = obj.optString("icon_url");
                        }
                        if (TextUtils.isEmpty(icon)) {
                            icon = obj.optString("picture_url");
                        }

                        initUrl(adapter, name, link, icon);
                        useDefaults = false;
                        break;
                }
            }

        } catch (JSONException e) {
            // A malformed array or entry is only logged. Sections parsed before the failure remain
            // in the adapter.
            Log.d(TAG, e.getMessage());
        }

        // if about screen is not properly configured, use defaults
        if (useDefaults) {
            initInfoImage(adapter);
            initActionList(adapter);
            initInfoText(adapter);
        }


        // The adapter is attached only after every section is appended. Rows therefore show in
        // JSON order, or in default order.
        setListAdapter(adapter);

        Nav navOpts = getNav();

        // auto send feedback?
        if (navOpts != null && TextUtils.equals(navOpts.getAction(), "send_feedback")) {
            sendFeedback(getApplicationContext());
        }
    }

    /**
     * Returns true for icon names that match the built-in themed icons used by the fixed rows. A
     * custom URL row using one of these names then shows that local drawable instead of loading
     * the name as a URL. The icon must not be null.
     */
    private boolean isDuplicate(String icon) {
        return icon.equals("ic_social_rate") ||
                icon.equals("ic_social_tellafriend") ||
                icon.equals("ic_social_feedback") ||
                icon.equals("ic_social_eventbase") ||
                icon.equals("ic_contact_data_protection_officer") ||
                icon.equals("ic_view_terms_of_service");
    }

    /**
     * Adds a clickable row that opens link in the in-app web opener. The click does nothing when
     * the device is offline (an alert is shown by NetworkUtil) or the link has no value.
     */
    protected void initUrl(MergeAdapter adapter, String name, final String link, String icon) {

        View view;

        ViewUtil.MakeRowItem i = ViewUtil.MakeRowItem
                .with(getActivity(), name);


        if (isDuplicate(icon)) {
            Drawable id = Theme.getDrawable(icon, true);
            i.setThumbnailDefault(id);
        } else {
            // Any other icon string is treated as an image URL. The website icon is the
            // placeholder used when it is empty or cannot be loaded.
            i.setThumbnailUrl(icon);
            i.setThumbnailDefault(R.drawable.ic_social_website);
        }

        // come view to return
        view = i.setOnClickListener(v -> {
            if (NetworkUtil.internetConnectedOrAlert() && Util.hasValue(link)) {
                Util.OpenWebSite.with(getActivity(), link)
                        .open();
            }
        }).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));
        adapter.addView(view, true);
    }

    /**
     * Adds the logo as a full-width image row. The false flag makes it a disabled list entry, so
     * it takes no clicks or selection.
     */
    protected void initInfoImage(MergeAdapter adapter) {

        ImageView image = new AzimovImageView(getActivity());
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageDrawable(
                Theme.DrawableBuilder.with(getActivity())
                        .res(R.drawable.info_res_info_logo).build());
        image.setAdjustViewBounds(true);
        adapter.addView(image, false);
    }

    /**
     * Get the default description of the app
     *
     * @return the description text, or null
     */
    protected String getDescription() {
        return INFO.infoText();
    }

    /**
     * Adds a text row with the app description, optionally followed by a device number. With
     * display on, infoUUID becomes two newlines plus the formatted string. With display off and a
     * null description, infoStr is "" and no row is added.
     */
    private void initInfoText(MergeAdapter adapter) {
        String infoUUID = "\n\n";
        boolean display = getResources().getBoolean(R.bool.info_show_uuid);
        try {
            if (display) {
                // Shows the absolute value of the high 64 bits of the device UUID as a decimal
                // number.
                UUID uniqueDevice = UUID.fromString(Util.deviceUniqueId(getActivity()));
                infoUUID += getString(R.string.x_uuid,
                        String.valueOf(Math.abs(uniqueDevice.getMostSignificantBits())));
            } else {
                infoUUID = "";
            }
        } catch (NullPointerException e) {
            // A NullPointerException here, for example from a detached fragment or a missing
            // device id, closes the hosting activity. The code still continues with an empty
            // suffix.
            getActivity().finish();
            infoUUID = "";
        }

        String description = getDescription();
        String infoStr = infoUUID;
        // A null description leaves only the device-number text, which starts with the two
        // newlines.
        if (description != null) {
            infoStr = description + infoUUID;
        }
        if (!TextUtils.isEmpty(infoStr)) {
            AzimovTextView text = new AzimovTextView(getActivity());
            ViewUtil.setDescriptionText(infoStr, text);
            text.setLineSpacing(
                    Theme.GetDimension.with(getActivity()).res(R.dimen.line_space_extra_description).getDimensionFloat(),
                    1f);
            // Uses the same 10-unit padding on all four sides, converted by Util.pixelToDp.
            int pw = Util.pixelToDp(10);
            text.setPadding(pw, pw, pw, pw);
            text.setBackground(Theme.getDrawableSelector("list_line", true));

            adapter.addView(text);
        }
    }

    /**
     * Adds the "rate this app" row. A null or empty title becomes the localised default.
     */
    private void initRateThisApp(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.rate_this_app);
        }

        // Reads the left-image flag from CONFIG again instead of using the showLeftImage field.
        // Both come from the same CONFIG call.
        boolean bShowLeftImageVisible = CONFIG.aboutSectionsShowLeftImage();

        View view;
        ViewUtil.MakeRowItem rateThisApp = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (bShowLeftImageVisible) {
            rateThisApp.setThumbnailDefault(Theme.getDrawable("ic_social_rate", true));
        }

        // come view to return
        view = rateThisApp.setOnClickListener(v -> rateThisApp(getActivity())).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));

        adapter.addView(view, true);
    }

    /**
     * Adds the row that starts the feedback e-mail with the activity as context.
     */
    private void initSendFeedback(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.send_feedback);
        }

        View view;
        ViewUtil.MakeRowItem sendFeedback = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            sendFeedback.setThumbnailDefault(Theme.getDrawable("ic_social_feedback", true));
        }

        // come view to return
        view = sendFeedback.setOnClickListener(v -> sendFeedback(getActivity())).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));
        adapter.addView(view, true);
    }

    /**
     * Adds the row that opens the terms-of-service page.
     */
    private void initViewTermsOfService(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.view_terms_of_service_title);
        }


        View view;
        ViewUtil.MakeRowItem viewTermsOfService = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            viewTermsOfService.setThumbnailDefault(Theme.getDrawable("ic_view_terms_of_service", true));
        }

        // come view to return
        view = viewTermsOfService.setOnClickListener(v -> viewTermsOfService(getActivity())).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));

        adapter.addView(view, true);
    }

    /**
     * Adds the row that opens an e-mail to the data protection officer. It shares its default
     * title and icon with the URL variant.
     */
    private void initContactDataProtectionOfficerByEmail(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        View view;
        ViewUtil.MakeRowItem contactDPO = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            contactDPO.setThumbnailDefault(Theme.getDrawable("ic_contact_data_protection_officer", true));
        }

        // come view to return
        view = contactDPO.setOnClickListener(v -> contactDataProtectionOfficerByEmail(getActivity())).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));

        adapter.addView(view, true);
    }

    /**
     * URL variant of the data-officer contact. Only a "contact_data_protection_officer_url"
     * section adds it, because initActionList adds the e-mail variant only.
     */
    private void initContactDataProtectionOfficerByURL(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);
        }

        View view;
        ViewUtil.MakeRowItem contactDPO = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            contactDPO.setThumbnailDefault(Theme.getDrawable("ic_contact_data_protection_officer", true));
        }

        // come view to return
        view = contactDPO.setOnClickListener(v -> contactDataProtectionOfficerByURL(getActivity())).getView();
        view.setBackground(Theme.getDrawableSelector("list_line", true));

        adapter.addView(view, true);
    }

    /**
     * Adds the "powered by" row, whose click opens the configured website when online.
     */
    private void initPoweredBy(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.powered_by_company);
        }

        View view;
        ViewUtil.MakeRowItem tellAFriend = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            tellAFriend.setThumbnailDefault(Theme.getDrawable("ic_social_eventbase", true));
        }

        // come view to return
        view = tellAFriend.setOnClickListener(v -> poweredByClick()).getView();

        view.setBackground(Theme.getDrawableSelector("list_line", true));
        adapter.addView(view, true);
    }

    private void initTellAFriend(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.tell_a_friend);
        }

        View view;
        ViewUtil.MakeRowItem tellAFriend = ViewUtil.MakeRowItem
                .with(getActivity(), title);

        // thumbnails
        if (showLeftImage) {
            tellAFriend.setThumbnailDefault(Theme.getDrawable("ic_social_tellafriend", true));
        }

        // come view to return
        view = tellAFriend.setOnClickListener(v -> tellAFriendShareSheet(getActivity())).getView();

        view.setBackground(Theme.getDrawableSelector("list_line", true));
        adapter.addView(view, true);
    }


    /**
     * Adds a row that posts navigation to "/settings". If Settings_Fragment reports no settings,
     * nothing is added, even when a section explicitly asks for it.
     */
    private void initSettings(MergeAdapter adapter, String title) {

        if (TextUtils.isEmpty(title)) {
            title = getApplicationContext().getString(R.string.app_preferences);
        }

        // if we have some settings
        if (Settings_Fragment.hasSettings(getApplicationContext())) {

            View view;
            ViewUtil.MakeRowItem settings = ViewUtil.MakeRowItem
                    .with(getActivity(), title);

            // thumbnails
            if (showLeftImage) {
                settings.setThumbnailDefault(R.drawable.ic_social_settings);
            }

            // come view to return
            view = settings.setOnClickListener(v -> {
                        ReplaceInfoUtil.post(new Nav("/settings"));
                    }
            ).getView();

            view.setBackground(Theme.getDrawableSelector("list_line", true));
            adapter.addView(view, true);
        }
    }

    /**
     * Appends the standard action rows in a fixed order, each gated by its own CONFIG switch and
     * given the default title: settings, rate, tell a friend, feedback, powered by. Enabled terms
     * of service add two more rows after these.
     */
    private void initActionList(MergeAdapter adapter) {

        if (CONFIG.aboutDisplayAppSettings()) {
            initSettings(adapter, null);
        }
        if (CONFIG.aboutDisplayRateThisApp()) {
            initRateThisApp(adapter, null);
        }
        if (CONFIG.aboutDisplayTellAFriend()) {
            initTellAFriend(adapter, null);
        }
        if (CONFIG.aboutDisplaySendFeedback()) {
            initSendFeedback(adapter, null);
        }
        if (CONFIG.aboutDisplayPoweredBy()) {
            initPoweredBy(adapter, null);
        }
        if (new TosConfig().termsOfServiceEnabled()) {
            initViewTermsOfService(adapter, null);
            initContactDataProtectionOfficerByEmail(adapter, null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Actions
    // ---------------------------------------------------------------------------------------------

    public static void sendFeedback(Context context) {

        // Both the body and the subject pass through Settings.formatString. The app-info summary
        // appended next is added without that formatting.
        String feedbackBody = Settings.formatString(INFO.infoFeedbackBody());
        String feedbackSubject = Settings.formatString(INFO.infoFeedbackSubject());
        String feedbackBodyExtras = AppInfoUtil.toFeedbackString(Product.getInstance()
                .getAppComponent(AppInfoProvider.class).getAppInfo());

        feedbackBody += feedbackBodyExtras;

        Util.email(context,
                new String[]{INFO.infoFeedbackEmail()}, feedbackSubject, feedbackBody,
                null, context.getString(R.string.send_feedback));

        // The game action is recorded right after the e-mail is handed to Util.email. It does not
        // depend on whether a message is actually sent.
        GameApi.getInstance().triggerAction(GameActionType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Opens the terms URL from resources. An empty resource string makes the click do nothing.
     */
    private void viewTermsOfService(Context context) {
        String url = context.getString(R.string.terms_of_service_more_info_uri);
        if (!TextUtils.isEmpty(url)) {
            Util.OpenWebSite.with(getActivity(), url).open();
        }
    }

    /**
     * Builds an e-mail to the configured officer address. The body has three blank lines for the
     * user's text, then a "----" separator with the app and event codes. The whole body is then
     * run through Settings.formatString.
     */
    public static void contactDataProtectionOfficerByEmail(final Context context) {
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();
        String email = context.getString(R.string.terms_of_service_contact_data_protection_officer_email);
        String subject = INFO.infoDataOfficerSubject();
        String subjectFormatted = Settings.formatString(subject);
        String chooserTitle = context.getString(R.string.SEMANTICS_privacy_contact_data_protection_officer);

        // append some simple info
        String body = "";
        body += "\n";
        body += "\n";
        body += "\n";
        body += "----";
        body += "\nApp Code: " + appInfo.getAppCode();
        body += "\nEvent Code: " + appInfo.getEventCode();
        body = Settings.formatString(body);

        Util.email(context, new String[]{email}, subjectFormatted, body, null, chooserTitle);
    }

    /**
     * Unlike the terms and custom URL rows, this opens the system browser via Util.browser_intent,
     * and it does not check connectivity first.
     */
    private void contactDataProtectionOfficerByURL(Context context) {
        String url = context.getString(R.string.terms_of_service_contact_data_protection_officer_uri);
        if (!TextUtils.isEmpty(url)) {
            Util.browser_intent(getActivity(), url);
        }
    }

    /**
     * Opens the store listing and records the rate action, but only when online. Offline, neither
     * happens.
     */
    public static void rateThisApp(Activity activity) {
        if (NetworkUtil.internetConnectedOrAlert()) {
            Util.market(activity, activity.getString(R.string.rate_this_app) + "...");
            GameApi.getInstance().triggerAction(GameActionType.ABOUT_RATE);
        }
    }

    /**
     * Shares plain text through the system chooser. The subject is the same in both branches.
     */
    public static void tellAFriendShareSheet(Activity activity) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();
        String eventName = appInfo.getEvent().getTitle();
        String text, subject;
        // The store-links message is used only when both upgrade URLs are non-null. Otherwise the
        // default message is built from the event name and this app's package name.
        if (appInfo.getPlayStoreUpgradeUrl() != null && appInfo.getAppStoreUpgradeUrl() != null) {
            subject = String.format(activity.getString(R.string.tell_a_friend_subject), eventName);
            text = String.format(activity.getString(R.string.tell_a_friend_body), eventName,
                    appInfo.getPlayStoreUpgradeUrl(),
                    appInfo.getAppStoreUpgradeUrl());
        } else {
            subject = String.format(activity.getString(R.string.tell_a_friend_subject), eventName);
            // The default body template is read through Controller's context, while the other
            // strings use the activity.
            text = String.format(Controller.getContext().getString(R.string.tell_a_friend_default),
                    eventName, activity.getPackageName());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // createChooser is given a null title, so the system's default chooser heading is used.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens the powered-by website in the system browser when online and the resource string is
     * not empty.
     */
    private void poweredByClick() {
        if (NetworkUtil.internetConnectedOrAlert()) {
            String url = getString(R.string.powered_by_website);
            if (!TextUtils.isEmpty(url)) {
                Util.browser_intent(getActivity(), url);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
