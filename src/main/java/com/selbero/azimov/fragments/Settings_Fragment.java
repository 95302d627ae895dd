/*
 * Builds a scrolling settings screen in code, adding a row only when its configuration flag and
 * feature check pass, then fills and wires each row once the view exists. onCreate resolves the
 * analytics, push and beacon components and builds one permission helper per feature. onCreateView
 * adds section headers and empty rows to fields, and onViewCreated calls the update methods, which
 * push text, state and listeners onto each row through the nested builder. Toggles call remote
 * opt-in APIs, the push and analytics services or the permission helpers, and permission and
 * activity results come back through onRequestPermissionsResult and onActivityResult to finish
 * turning beacons, location push or push notifications on or off. The static checks, with
 * hasSettings among them, let other code ask whether any row would appear.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsUseCase;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.bluetooth.BluetoothHelper;
import com.pritelor.core.location.BackgroundLocationHelper;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.notifications.PushNotificationHelper;
import com.pritelor.core.user.UserManager;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.push.PushAppComponent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.SettingsScreenView;
import com.selbero.azimov.fragments.analytics.settings.SettingsAllowDirectMessageTrackEvent;
import com.selbero.azimov.fragments.analytics.settings.SettingsAllowEmailTrackEvent;
import com.selbero.azimov.fragments.analytics.settings.SettingsAttendeeOptInTrackEvent;
import com.selbero.azimov.fragments.analytics.settings.SettingsDeviceSettingsTrackEvent;
import com.selbero.azimov.fragments.analytics.settings.SettingsEnableLocationTrackEvent;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.AttendeeSetting;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.StringExtensionsUtilKt;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.SettingsItemHybridView;
import com.selbero.azimov.view.SettingsItemView;
import com.selbero.azimov.view.SettingsSectionView;

import java.util.Arrays;

/**
 * Settings fragment class
 */
public class Settings_Fragment extends AzimovFragmentImpl {

    /**
     * Result labels passed to the attendee opt-in analytics event; the other opt-in rows use
     * identical literal strings inline.
     */
    private static final String enabledAnalyticsResult = "Enabled";
    private static final String disabledAnalyticsResult = "Disabled";
    /**
     * Each row field stays null unless onCreateView created that row, and every update method
     * returns early on null, so a row hidden by configuration is simply skipped.
     */
    private SettingsItemHybridView inPersonBtn;
    private SettingsItemHybridView atHomeBtn;
    private AnalyticsComponent mAnalyticsComponent;
    private SettingsItemView mAttendeeListOptInBtn;
    private SettingsItemView mPushNotifyOptInBtn;
    private SettingsItemView mAnalyticsOptInBtn;
    private SettingsItemView mAnalyticsOptInUserIdBtn;
    private Button mLogoutBtn;
    private SettingsItemView mLocationOptInBtn;
    private SettingsItemView mBeaconsOptInBtn;
    private SettingsItemView deviceSettingsBtn;
    private SettingsItemView mDirectMessageBtn;
    private SettingsItemView mEmailBtn;

    /**
     * Beacons and location push each get their own location and Bluetooth helper, so the two
     * features ask for and report permissions independently.
     */
    private BackgroundLocationHelper beaconLocationHelper;
    private BackgroundLocationHelper pushLocationHelper;
    private BluetoothHelper beaconBtHelper;
    private BluetoothHelper pushBtHelper;
    private PushNotificationHelper pushNotificationHelper;
    private BeaconComponent mBeaconComponent;

    private PushAppComponent pushAppComponent;

    /**
     * Holds the negation of allowManualEventSelection as read in onCreate, and is passed unchanged
     * to logout in updateLogoutBtn.
     */
    private boolean isManualEventSelection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product product = Product.getInstance();
        mAnalyticsComponent = product.getAppComponent(AnalyticsComponent.class);
        pushAppComponent = product.getAppComponent(PushAppComponent.class);
        mBeaconComponent = product.getAppComponent(BeaconComponent.class);
        // True when the event selection use case does not allow manual selection; the value is
        // fixed for the life of this fragment instance.
        isManualEventSelection = !product.getAppComponent(MEGComponent.class).getEventSelectionUseCase().allowManualEventSelection();

        // The first constructor argument differs for every helper; 1300, given to the push
        // notification helper, is the same value onRequestPermissionsResult checks before it asks
        // that helper for the result.
        beaconLocationHelper = new BackgroundLocationHelper(1010, getString(R.string.error_message_location_required_bluetooth), getString(R.string.error_message_location_required_bluetooth_all_the_time), getString(R.string.error_message_location_required_bluetooth_x), getString(R.string.error_message_location_required_bluetooth_app_in_use));
        pushLocationHelper = new BackgroundLocationHelper(1011, getString(R.string.error_message_location_require_push), getString(R.string.error_message_location_require_push_all_the_time), getString(R.string.error_message_location_require_push_x), getString(R.string.error_message_location_required_push_app_in_use));
        beaconBtHelper = new BluetoothHelper(1212, getString(R.string.error_message_bluetooth_required_beacon));
        pushBtHelper = new BluetoothHelper(1213, getString(R.string.error_message_bluetooth_required_push));
        pushNotificationHelper = new PushNotificationHelper(1300, getString(R.string.error_message_push_notification));
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree without XML: a ScrollView holding one vertical LinearLayout, into
        // which headers and rows are appended in display order.
        FragmentActivity context = getActivity();
        ScrollView outerLayout = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.addView(layout);

        // Headers and rows both take full width and wrap their height; only the parameter class
        // differs.
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The header is shown when at least one of the three attendee rows will appear; the row
        // checks below repeat the same tests, so the header never appears without a row under it.
        if (hasAttendeeSettings()) {
            SettingsSectionView hdr = new SettingsSectionView(getActivity());
            hdr.setTitle(SEMANTICS.settingsAttendeeSectionTitle());
            hdr.setSubtitle(SEMANTICS.settingsAttendeeSectionSubtitle());
            hdr.setAccessibilityHeading(true);
            layout.addView(hdr, sectionParams);
        }
            // attendee opt-in
            if (hasAttendeeListOptInSetting()) {
                mAttendeeListOptInBtn = new SettingsItemView(getActivity());
                layout.addView(mAttendeeListOptInBtn, layoutParams);
            }
            // direct message opt-in
            if (hasDirectMessagingOptInSetting(getApplicationContext())) {
                mDirectMessageBtn = new SettingsItemView(getActivity());
                layout.addView(mDirectMessageBtn, layoutParams);
            }
            // email opt-in
            if (hasEmailOptInSetting(getApplicationContext())) {
                mEmailBtn = new SettingsItemView(getActivity());
                layout.addView(mEmailBtn, layoutParams);
            }

        // The notification header and its device settings row appear together whenever the push,
        // beacon or location row would appear.
        if (Settings_Fragment.this.hasNotificationSettings()) {
            SettingsSectionView hdr = new SettingsSectionView(getActivity());
            hdr.setTitle(SEMANTICS.settingsNotificationSectionTitle());
            hdr.setSubtitle(SEMANTICS.settingsNotificationSectionSubtitle());
            hdr.setAccessibilityHeading(true);
            layout.addView(hdr, sectionParams);


            deviceSettingsBtn = new SettingsItemView(getActivity());
            deviceSettingsBtn.setTitle(SEMANTICS.settingsManagePushNotificationsText());
            deviceSettingsBtn.setAction(SEMANTICS.settingsManagePushNotificationsButtonText(), view ->
            {
                // The tap is tracked before the system screen opens, so the event is recorded even
                // if the activity start fails.
                mAnalyticsComponent.getAnalyticsTrackUseCase().track(new SettingsDeviceSettingsTrackEvent(), trackEvent -> trackEvent);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI tells the app details settings screen which app to open, here
                // this app's own package.
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivity(intent);
            });
            layout.addView(deviceSettingsBtn, layoutParams);
        }

            // push notification opt-in
            if (hasPushNotificationOptInSetting()) {
                mPushNotifyOptInBtn = new SettingsItemView(getActivity());
                layout.addView(mPushNotifyOptInBtn, layoutParams);
            }

            // beacons opt-in
            if (hasBeaconsSettings()) {
                mBeaconsOptInBtn = new SettingsItemView(getActivity());
                layout.addView(mBeaconsOptInBtn, layoutParams);
            }
            // location opt-in
            if (hasLocationSettings()) {
                mLocationOptInBtn = new SettingsItemView(getActivity());
                layout.addView(mLocationOptInBtn, layoutParams);
            }

        // Only the header depends on hasPrivacySettings; the two analytics rows below are checked
        // on their own.
        if (Settings_Fragment.this.hasPrivacySettings()) {
            SettingsSectionView hdr = new SettingsSectionView(getActivity());
            hdr.setTitle(SEMANTICS.settingsPrivacySectionTitle());
            hdr.setAccessibilityHeading(true);
            layout.addView(hdr, sectionParams);
        }

        // analytics opt-in
            if (hasAnalyticsOptInSetting()) {
                mAnalyticsOptInBtn = new SettingsItemView(getActivity());
                layout.addView(mAnalyticsOptInBtn, layoutParams);
            }
            // analytics opt-in user id tracking
            if (hasAnalyticsOptInUserIdSetting()) {
                mAnalyticsOptInUserIdBtn = new SettingsItemView(getActivity());
                layout.addView(mAnalyticsOptInUserIdBtn, layoutParams);
            }

            // The legal section is static text with no toggle, so no update method touches it
            // later.
            if (CONFIG.showTermsAndConditionsEnabled()) {
                SettingsSectionView hdr = new SettingsSectionView(getActivity());
                hdr.setTitle(getString(R.string.settings_legal_section_title));
                hdr.setAccessibilityHeading(true);
                layout.addView(hdr, sectionParams);
                TextView legalTextView = new AzimovTextView(getActivity());
                legalTextView.setTextAppearance(R.style.settings_legal_item_title);
                legalTextView.setText(SEMANTICS.termsAndConditionsText());
                legalTextView.setPadding(Util.pixelToDp(17), 0, 0, 0);

                layout.addView(legalTextView, layoutParams);
            }
        // Both presence rows are created together; updateAttendeePresenceBtn needs both of them
        // non-null before it does anything.
        if (Settings_Fragment.hasAttendeePresence()) {
            SettingsSectionView hdr = new SettingsSectionView(getActivity());
            hdr.setTitle(SEMANTICS.settingsHybridSectionTitle());
            hdr.setAccessibilityHeading(true);
            layout.addView(hdr, sectionParams);

            inPersonBtn = new SettingsItemHybridView(getActivity());
            layout.addView(inPersonBtn, layoutParams);

            atHomeBtn = new SettingsItemHybridView(getActivity());
            layout.addView(atHomeBtn, layoutParams);
        }
        // logout button
        if (AttendeeApi.getInstance().isLoggedIn() && CONFIG.settingsShowLogout()) {
            mLogoutBtn = new AzimovButton(getActivity());
            //Add a view size listener to change margins just after creation and size is known.
            mLogoutBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //This is only triggered once!
                    mLogoutBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLogoutBtn.getLayoutParams();
                    int measure = Util.dpToPixel(8);
                    params.setMargins(measure, measure, measure, 0);
                }
            });
            LinearLayout.LayoutParams mlLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(mLogoutBtn, mlLayoutParams);
        }
        // The background goes on the outer ScrollView so the theme colour fills the screen even
        // when the rows are shorter than it.
        outerLayout.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.default_main_bg));
        return outerLayout;
    }

    private boolean hasAttendeeSettings() {
        // Uses the same three checks that decide which attendee rows onCreateView adds.
        return hasAttendeeListOptInSetting() || hasDirectMessagingOptInSetting(getApplicationContext()) || hasEmailOptInSetting(getApplicationContext());
    }

    /**
     * Check if we should show the notifications category
     *
     * @return if the notifications section should be shown
     */
    private boolean hasNotificationSettings() {
        return hasPushNotificationOptInSetting() || hasBeaconsSettings() || hasLocationSettings();
    }

    /**
     * Check if we should show the privacy category
     *
     * @return if the privacy section should be shown
     */
    private boolean hasPrivacySettings() {
        return hasAnalyticsOptInSetting() || hasAnalyticsOptInUserIdSetting();
    }

    /**
     * Runs after onCreateView, so every row that will exist is already in its field; the update
     * methods then fill them and attach their listeners.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateAttendeeListOptInBtn();
        updateDirectMessageOptInBtn();
        updateEmailOptInBtn();
        updatePushNotifyOptInBtn();
        updateAnalyticsOptInBtn();
        updateAnalyticsOptInUserIdBtn();
        updateLocationOptInBtn();
        updateBeaconsOptInBtn();
        updateAttendeePresenceBtn();
        updateLogoutBtn();
    }

    /**
     * The push row is refreshed on every resume, so its switch shows the service's current state
     * again when the user comes back from another screen, such as the system app details page
     * opened by the device settings row.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
        updatePushNotifyOptInBtn();
    }

    protected void trackScreenView() {
        // Skips tracking when there is no navigation object to build the screen view from or the
        // fragment has no context.
        if (getNav() == null || getContext() == null) return;
        ScreenViewUtil.trackScreenView(new SettingsScreenView(getNav()));
    }

    /**
     * The switch shows the inverse of the attendee list opt-out flag: opted out means unchecked.
     */
    private void updateAttendeeListOptInBtn() {

        if (mAttendeeListOptInBtn == null) {
            return;
        }

        new SettingsItemViewUpdater(mAttendeeListOptInBtn)
                .setTitle(SEMANTICS.settingsAttendeeOptin())
                .setSubtitle(SEMANTICS.settingsAttendeeOptinSubtitle())
                .setContentDescription(getString(R.string.settings_attendee_list_content_description))
                .setChecked(!AttendeeApi.getInstance().hasAttendeeListOptOut())
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The listener acts only when the row reports its switch as changed; in every
                    // other case it does nothing, so no event is tracked and no API call is made.
                    if (mAttendeeListOptInBtn.getSwitchChanged()) {
                        String result = isChecked ? enabledAnalyticsResult : disabledAnalyticsResult;
                        SettingsAttendeeOptInTrackEvent event = new SettingsAttendeeOptInTrackEvent(result);
                        mAnalyticsComponent.getAnalyticsTrackUseCase().track(event, trackEvent -> trackEvent);
                        // Once the API call finishes, the email and direct message rows are
                        // rebuilt, because both disable themselves whenever the attendee is opted
                        // out of the list.
                        Settings_Fragment.attendeeOptOut(isChecked, () -> {
                            updateEmailOptInBtn();
                            updateDirectMessageOptInBtn();
                        });
                    }
                })
                .update();
    }

    /**
     * Shows a non-cancellable loading dialog titled for the direction of the change, then calls
     * the opt-in or opt-out API. Only a non-null true result writes to Sync, and the stored flag
     * is the inverse of enable: opting in (enable true) stores false under the opt-out key. A null
     * or false result leaves Sync as it was. On either result the dialog is dismissed on the UI
     * thread if it is still added, and then the callback runs.
     */
    public static void attendeeOptOut(boolean enable, Runnable callback) {
        DialogFragment loadingDialog = DialogController.showLoadingDialog(enable ? SEMANTICS.settingsAttendeeOptin() : SEMANTICS.settingsAttendeeOptout(), 0);
        loadingDialog.setCancelable(false);
        OnFinishListener finishListener = result -> {
            if (result != null && result) {
                Sync.put("Sync_user_attendee_list_opt_out", !enable);
            }
            Util.runOnUiThread(() -> {
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                callback.run();
            });
        };
        AttendeeApi api = AttendeeApi.getInstance();
        if (enable) {
            api.optInAttendeeList(finishListener);
        } else {
            api.optOutAttendeeList(finishListener);
        }
    }

    /**
     * While the attendee is opted out of the list the row is disabled, and neither a checked state
     * nor a click listener is set, so the builder defaults leave it unchecked with no listener
     * attached.
     */
    private void updateDirectMessageOptInBtn() {
        if (mDirectMessageBtn == null) return;
        String title = SEMANTICS.settingsDirectMessageOptin();
        Context context = getContext();
        String contentDesc = StringExtensionsUtilKt.getResStringOrDefault(context, R.string.settings_allow_emails_content_description, title);
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(mDirectMessageBtn)
                .setTitle(title)
                .setSubtitle(SEMANTICS.settingsDirectMessageOptinSubtitle())
                .setContentDescription(contentDesc);
        boolean attendeeOptOut = AttendeeApi.getInstance().hasAttendeeListOptOut();
        if (attendeeOptOut) {
            updater.setEnabled(false);
        } else {
            updater.setChecked(AttendeeMessagingApi.hasCurrentAttendeeAllowedSetting(AttendeeSetting.DIRECT_MESSAGE));
            // Reads the switch state after the click has toggled it. For example, turning it on
            // gives checked true, an "Enabled" event and a dialog titled with the opt-in text. If
            // the API then returns null or false, an error popup is shown and the switch goes back
            // to false; the dialog is dismissed in both cases.
            updater.setOnClickListener(v -> {
                SettingsItemView btn = (SettingsItemView) v;
                boolean checked = btn.isChecked();
                String actionName = checked ? "Enabled" : "Disabled";
                SettingsAllowDirectMessageTrackEvent event = new SettingsAllowDirectMessageTrackEvent(actionName);

                mAnalyticsComponent.getAnalyticsTrackUseCase().track(event, trackEvent -> trackEvent);

                String allowEmailsTitle = !checked ? SEMANTICS.settingsDirectMessageOptout() : title;
                DialogFragment loadingDialog = DialogController.showLoadingDialog(allowEmailsTitle, 0);
                AttendeeMessagingApi.getInstance().optInOutDirectMessages(checked, success ->
                        Util.runOnUiThread(() -> {
                    if (success == null || !success) {
                        AlertUtil.getPopupAlert().text(R.string.generic_error_msg).show();
                        btn.setChecked(!checked);
                    }
                    loadingDialog.dismissAllowingStateLoss();
                }));
            });
        }
        updater.update();
    }

    /**
     * Works the same way as the direct message row, but reads and changes the EMAIL setting
     * through optInOutEmails.
     */
    private void updateEmailOptInBtn() {
        if (mEmailBtn == null) return;
        String title = SEMANTICS.settingsEmailOptin();
        Context context = getContext();
        String contentDesc = StringExtensionsUtilKt.getResStringOrDefault(context, R.string.settings_allow_emails_content_description, title);
        SettingsItemViewUpdater updater = new SettingsItemViewUpdater(mEmailBtn)
                .setTitle(title)
                .setSubtitle(SEMANTICS.settingsEmailOptinSubtitle())
                .setContentDescription(contentDesc);
        boolean attendeeOptOut = AttendeeApi.getInstance().hasAttendeeListOptOut();
        if (attendeeOptOut) {
            updater.setEnabled(false);
        } else {
            updater.setChecked(AttendeeMessagingApi.hasCurrentAttendeeAllowedSetting(AttendeeSetting.EMAIL));
            updater.setOnClickListener(v -> {
                SettingsItemView btn = (SettingsItemView) v;
                boolean checked = btn.isChecked();
                String actionName = checked ? "Enabled" : "Disabled";
                SettingsAllowEmailTrackEvent event = new SettingsAllowEmailTrackEvent(actionName);
                mAnalyticsComponent.getAnalyticsTrackUseCase().track(event, trackEvent -> trackEvent);
                // An unchecked switch means the user is turning emails off, so the loading dialog
                // shows the opt-out text; otherwise it shows the row title.
                String allowEmailsTitle = !checked ? SEMANTICS.settingsEmailOptout() : title;
                DialogFragment loadingDialog = DialogController.showLoadingDialog(allowEmailsTitle, 0);
                AttendeeMessagingApi.getInstance().optInOutEmails(checked, success ->
                        Util.runOnUiThread(() -> {
                    if (success == null || !success) {
                        AlertUtil.getPopupAlert().text(R.string.generic_error_msg).show();
                        btn.setChecked(!checked);
                    }
                    loadingDialog.dismissAllowingStateLoss();
                }));
            });
        }
        updater.update();
    }

    /**
     * The switch mirrors the push service's user-enabled flag as read now; onResume calls this
     * again to pick up changes made elsewhere.
     */
    private void updatePushNotifyOptInBtn() {
        if (mPushNotifyOptInBtn == null) {
            return;
        }
        boolean currentState = pushAppComponent.getService().isUserEnabled();
        new SettingsItemViewUpdater(mPushNotifyOptInBtn)
                .setTitle(SEMANTICS.settingsPushOptin())
                .setSubtitle(SEMANTICS.settingsPushOptinSubtitle())
                .setContentDescription(getString(R.string.settings_notifications_content_description))
                .setChecked(currentState).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // isPressed is true only while the user is touching the switch, so this
                    // ignores changes made in code, such as the setChecked calls in the permission
                    // callback and in togglePushSettingsAndPushService.
                    if (!buttonView.isPressed()) return;
                    if (isChecked) {
                        // Without notification permission the helper is asked to enable it, and
                        // its callback sets the service and the switch only when it gets
                        // Boolean.TRUE. A null or false result unchecks the switch. When
                        // permission is already held, the service is switched on directly.
                        boolean hasEnabledPermission = pushNotificationHelper.hasEnabledPermission();
                        if (!hasEnabledPermission) pushNotificationHelper.enable(this, success -> {
                            if (Boolean.TRUE.equals(success)) {
                                pushAppComponent.getService().setUserEnabled(true);
                                mPushNotifyOptInBtn.setChecked(true);
                            } else mPushNotifyOptInBtn.setChecked(false);
                        });
                        else {
                            pushAppComponent.getService().setUserEnabled(true);
                        }
                    } else {
                        // Turning the row off changes only the service flag; the system
                        // notification permission is left as it is.
                        pushAppComponent.getService().setUserEnabled(false);
                    }
                }).update();
    }

    /**
     * Keeps the switch and the push service flag in step; onRequestPermissionsResult uses it with
     * the result of the push notification permission request.
     */
    private void togglePushSettingsAndPushService(boolean enabled){
        mPushNotifyOptInBtn.setChecked(enabled);
        pushAppComponent.getService().setUserEnabled(enabled);
    }

    /**
     * The switch shows whether analytics is enabled; the same isPressed guard as the push row
     * ignores changes made in code.
     */
    private void updateAnalyticsOptInBtn() {
        if (mAnalyticsOptInBtn == null) {
            return;
        }

        new SettingsItemViewUpdater(mAnalyticsOptInBtn)
                .setTitle(SEMANTICS.settingsAnalyticsOptinTitle())
                .setContentDescription(getString(R.string.settings_analytics_content_description))
                .setChecked(mAnalyticsComponent.getAnalyticsUseCase().isEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    AnalyticsUseCase analyticsUseCase = mAnalyticsComponent.getAnalyticsUseCase();
                    if (!buttonView.isPressed()) return;

                    // enable or disable analytics
                    if (isChecked) {
                        analyticsUseCase.enable();
                    } else {
                        analyticsUseCase.disable();
                    }
                    // The user id row is usable only while analytics is on, matching the enabled
                    // state set in updateAnalyticsOptInUserIdBtn.
                    if (mAnalyticsOptInUserIdBtn != null) {
                        mAnalyticsOptInUserIdBtn.setEnabled(isChecked);
                    }
                }).update();
    }

    /**
     * The two presence rows behave like a radio pair driven by one boolean in Sync,
     * "pref_hybrid_at_home", which defaults to false. For example, a stored true checks the
     * at-home row and unchecks the in-person row. A click stores the new value, calls this method
     * again to redraw both rows and then tracks the choice.
     */
    private void updateAttendeePresenceBtn() {
        if (inPersonBtn == null || atHomeBtn == null) {
            return;
        }
        boolean currentState = (Boolean) Sync.get("pref_hybrid_at_home", false);
        Boolean inPresonChecked = false;
        Boolean atHomeChecked = false;
        if (currentState) {
            atHomeChecked = true;
        } else {
            inPresonChecked = true;
        }

        // These builders use the hybrid constructor, so they must end with updateHybridViews;
        // update writes only to the plain row field, which is left null here.
        new SettingsItemViewUpdater(inPersonBtn)
                .setTitle(SEMANTICS.settingsHybridInPersonText())
                .setChecked(inPresonChecked)
                .setOnClickListener(v -> {
                    Sync.put("pref_hybrid_at_home", false);
                    updateAttendeePresenceBtn();
                    AttendeePresenceTrackEvent event = new AttendeePresenceTrackEvent("inPerson");
                    mAnalyticsComponent.getAnalyticsTrackUseCase().
                            track(event, trackEvent -> trackEvent);
                })
                .updateHybridViews();

        new SettingsItemViewUpdater(atHomeBtn)
                .setTitle(SEMANTICS.settingsHybridAtHomeText())
                .setChecked(atHomeChecked)
                .setOnClickListener(v -> {
                    Sync.put("pref_hybrid_at_home", true);
                    updateAttendeePresenceBtn();
                    AttendeePresenceTrackEvent event = new AttendeePresenceTrackEvent("atHome");
                    mAnalyticsComponent.getAnalyticsTrackUseCase().
                            track(event, trackEvent -> trackEvent);

                })
                .updateHybridViews();
    }


    /**
     * The switch is checked when analytics is not anonymous, and it is enabled only while
     * analytics itself is enabled.
     */
    private void updateAnalyticsOptInUserIdBtn() {
        if (mAnalyticsOptInUserIdBtn == null) {
            return;
        }
        AnalyticsUseCase analyticsUseCase = mAnalyticsComponent.getAnalyticsUseCase();
        new SettingsItemViewUpdater(mAnalyticsOptInUserIdBtn)
                .setTitle(SEMANTICS.settingsAnalyticsUserTrackingOptInSubtitle())
                .setChecked(!analyticsUseCase.isAnonymous())
                .setEnabled(analyticsUseCase.isEnabled())
                .setOnCheckedChangeListener((buttonView, isChecked) -> updateUserTracking(isChecked))
                .update();

    }

    /**
     * The privacy event is tracked with the current analytics state and the new choice before
     * anonymity changes. Anonymity is then set to the inverse of the switch: checked means
     * identified. Last, the current user from UserManager is identified again through the
     * analytics identify use case.
     */
    private void updateUserTracking(boolean isChecked) {
        boolean analyticsEnabled = mAnalyticsComponent.getAnalyticsUseCase().isEnabled();
        PrivacySettingTrackEvent event = new PrivacySettingTrackEvent(analyticsEnabled, isChecked);
        mAnalyticsComponent.getAnalyticsTrackUseCase().track(event, tr -> tr);
        mAnalyticsComponent.getAnalyticsUseCase().setAnonymous(!isChecked);
        mAnalyticsComponent.getAnalyticsIdentifyUseCase()
                .identify(Product.getInstance().getAppComponent(UserManager.class).getCurrentUser());
    }

    /**
     * The switch shows the service's location flag only when both the location and the Bluetooth
     * push helpers report minimum permission; if either is missing it shows false, whatever the
     * flag says.
     */
    private void updateLocationOptInBtn() {
        if (mLocationOptInBtn == null) {
            return;
        }
        boolean currentState = pushLocationHelper.hasMinimumPermission() && pushBtHelper.hasMinimumPermission() ? pushAppComponent.getService().isLocationUserEnabled() : false;
        new SettingsItemViewUpdater(mLocationOptInBtn)
                .setTitle(SEMANTICS.settingsPushLocation())
                .setSubtitle(SEMANTICS.settingsPushLocationSubtitle())
                .setContentDescription(getString(R.string.settings_location_notifications_content_description))
                .setChecked(currentState).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // With both permissions held, Bluetooth is enabled first and location only if
                    // that succeeds, because && stops early; the combined result is stored in the
                    // service. With a permission missing, Bluetooth is asked for before location
                    // and the switch takes that call's return value. The service flag is then set
                    // in onRequestPermissionsResult.
                    if (isChecked) {
                        if (pushBtHelper.hasMinimumPermission() && pushLocationHelper.hasMinimumPermission()) {
                            boolean enabled = pushBtHelper.enable(this) && pushLocationHelper.enable(this, null);
                            pushAppComponent.getService().setLocationUserEnabled(enabled);
                        } else if (!pushBtHelper.hasMinimumPermission()) {
                            mLocationOptInBtn.setChecked(pushBtHelper.enable(this));
                        } else if (!pushLocationHelper.hasMinimumPermission()) {
                            mLocationOptInBtn.setChecked(pushLocationHelper.enable(this, null));
                        }
                    } else {
                        // Turning the row off clears only the service flag; no permission is given
                        // up.
                        pushAppComponent.getService().setLocationUserEnabled(false);
                    }
                }).update();
    }

    /**
     * As with the location row, the switch shows the beacon manager's feature state only when both
     * beacon helpers report minimum permission.
     */
    private void updateBeaconsOptInBtn() {
        if (mBeaconsOptInBtn == null) return;
        boolean currentState = beaconLocationHelper.hasMinimumPermission() && beaconBtHelper.hasMinimumPermission() ? mBeaconComponent.getBeaconDelegateManager().isFeatureEnabled() : false;
        new SettingsItemViewUpdater(mBeaconsOptInBtn)
                .setTitle(SEMANTICS.settingsBeacons())
                .setSubtitle(SEMANTICS.settingsBeaconsSubtitle())
                .setContentDescription(getString(R.string.settings_location_alerts_content_description))
                .setChecked(currentState).
                setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView.isPressed()) {
                        String actionName = isChecked ? "Enabled" : "Disabled";
                        SettingsEnableLocationTrackEvent event = new SettingsEnableLocationTrackEvent(actionName);
                        mAnalyticsComponent.getAnalyticsTrackUseCase().track(event, trackEvent -> trackEvent);
                        if (isChecked) {
                            // With minimum permissions and background location granted, Bluetooth
                            // and location are enabled in turn and the combined result goes to
                            // enableBeacon. Without background location, the location helper is
                            // asked again, and its callback passes true to enableBeacon.
                            if (beaconBtHelper.hasMinimumPermission() && beaconLocationHelper.hasMinimumPermission()) {
                                if (beaconLocationHelper.bgLocationPermissionEnabled()) {
                                    boolean enabled = beaconBtHelper.enable(this) && beaconLocationHelper.enable(this, null);
                                    enableBeacon(buttonView, enabled);
                                } else {
                                    beaconLocationHelper.enable(this, success -> enableBeacon(buttonView, true));
                                }
                            } else if (!beaconBtHelper.hasMinimumPermission()) {
                                mBeaconsOptInBtn.setChecked(beaconBtHelper.enable(this));
                            } else if (!beaconLocationHelper.hasMinimumPermission()) {
                                mBeaconsOptInBtn.setChecked(beaconLocationHelper.enable(this, null));
                            }
                        } else {
                            // Turning the row off goes through enableBeacon with false, so the
                            // beacon manager is told and the switch is set only after it reports
                            // success.
                            enableBeacon(buttonView, false);
                        }
                    }
                }).update();
    }

    /**
     * The switch is set to the requested value only when the beacon manager's callback reports
     * success, and is left untouched otherwise. Enabling also stores the location notification
     * flag in Sync at once, before the manager answers; disabling leaves that flag as it is.
     */
    private void enableBeacon(CompoundButton buttonView, boolean enabled) {
        mBeaconComponent.getBeaconDelegateManager().setUserEnabled(getActivity(), enabled, (success) -> {
            if (success) buttonView.setChecked(enabled);
        });
        if (enabled) Sync.put("Sync_location_based_notifications", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 34 either enables beacons or unchecks the beacon row.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                enableBeacon(mBeaconsOptInBtn.mSwitch, true);
            } else {
                mBeaconsOptInBtn.setChecked(false);
            }
        } else if (requestCode == Util.REQUEST_ENABLE_BT) {
            Util.onBluetoothRequestResult(resultCode);
            if (resultCode == Activity.RESULT_OK) {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(new LocationRequest());

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SettingsClient client = LocationServices.getSettingsClient(activity);
                    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
                    task.addOnSuccessListener(success -> enableBeacon(mBeaconsOptInBtn.mSwitch, true));
                }
            } else {
                mBeaconsOptInBtn.setChecked(false);
            }
        }
    }

    /**
     * Every helper gets the same result, and a null answer means that helper has nothing to
     * report. This lets the beacon, push location and notification blocks below all run for one
     * result while only the helpers that answer act on it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Boolean beaconBgLocationPermission = beaconLocationHelper.onRequestPermissionsResult(this, requestCode, grantResults, success -> enableBeacon(this.mBeaconsOptInBtn.mSwitch, true));
        if (beaconBgLocationPermission != null) {
            // With Bluetooth permission held, beacons are enabled with the returned value only
            // when the request held exactly one permission and that permission was background
            // location. If Bluetooth permission is missing, it is asked for next.
            if (beaconBtHelper.hasMinimumPermission()) {
                if (permissions.length == 1 && Arrays.asList(permissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && mBeaconsOptInBtn != null) {
                    enableBeacon(mBeaconsOptInBtn.mSwitch, beaconBgLocationPermission);
                }
            } else {
                mBeaconsOptInBtn.setChecked(beaconBtHelper.enable(this));
            }
        }

        Boolean beaconBtPermission = beaconBtHelper.onRequestPermissionResult(this, requestCode, grantResults);
        // Once Bluetooth permission is granted for beacons, beacons are enabled if location
        // permission is already held; otherwise location permission is asked for and the switch
        // takes that call's return value.
        if (beaconBtPermission != null && beaconBtPermission) {
            if (beaconLocationHelper.hasMinimumPermission()) {
                if (mBeaconsOptInBtn != null) {
                    enableBeacon(mBeaconsOptInBtn.mSwitch, beaconBtPermission);
                } else {
                    mBeaconsOptInBtn.setChecked(beaconLocationHelper.enable(this, null));
                }
            } else
                mBeaconsOptInBtn.setChecked(beaconLocationHelper.enable(this, null));
        }

        Boolean pushBgLocationPermission = pushLocationHelper.onRequestPermissionsResult(this, requestCode, grantResults, null);
        // The push location blocks apply the returned value to both the service and the switch
        // when the other permission is held. Otherwise they ask for the missing one: Bluetooth
        // after a location result, location after a Bluetooth result.
        if (pushBgLocationPermission != null) {
            if (pushBtHelper.hasMinimumPermission() && mLocationOptInBtn != null) {
                pushAppComponent.getService().setLocationUserEnabled(pushBgLocationPermission);
                mLocationOptInBtn.setChecked(pushBgLocationPermission);
            } else {
                mLocationOptInBtn.setChecked(pushBtHelper.enable(this));
            }
        }

        Boolean pushBtPermission = pushBtHelper.onRequestPermissionResult(this, requestCode, grantResults);
        if (pushBtPermission != null) {
            if (pushLocationHelper.hasMinimumPermission() && mLocationOptInBtn != null) {
                pushAppComponent.getService().setLocationUserEnabled(pushBtPermission);
                mLocationOptInBtn.setChecked(pushBtPermission);
            } else {
                mLocationOptInBtn.setChecked(pushLocationHelper.enable(this, null));
            }
        }

        // Only request code 1300 reaches the push notification helper. A grant turns push on, and
        // a denial turns it off and shows the helper's permission warning built from the grant
        // results.
        if (requestCode == 1300) {
            Boolean permission = pushNotificationHelper.onRequestPermissionResult(requestCode, grantResults);
            if (permission != null){
                if(permission){
                    togglePushSettingsAndPushService(true);
                }else{
                    togglePushSettingsAndPushService(false);
                    pushNotificationHelper.showPermissionWarning(grantResults,this);
                }
            }
        }
    }

    // handle Logout section
    private void updateLogoutBtn() {
        if (mLogoutBtn == null) {
            return;
        }
        Reflect.setViewBackgroundDrawable(mLogoutBtn, ContextCompat.getDrawable(requireActivity(), R.drawable.btn_default_secondary_normal));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLogoutBtn.getLayoutParams();
        int measure = Util.dpToPixel(8);
        params.setMargins(measure, measure, measure, 0);


        mLogoutBtn.setText(R.string.logout);
        // The text colour is set only when the theme resolves one, otherwise the button's default
        // colour stays.
        Integer color = Theme.GetColor.with(getContext()).res(R.color.default_btn_secondary_text_color).getColor();
        if(color != null) {
            mLogoutBtn.setTextColor(color);
        }
        mLogoutBtn.setOnClickListener((view) ->
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.logout);
            alert.setMessage(R.string.logout_prompt);
            // On confirmation the screen changes first and logout runs second. The previous screen
            // is used when manual event selection is allowed. The launch screen is used when it is
            // not allowed and the selected event requires login. The previous screen is used in
            // every other case.
            alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) ->
            {
                if (allowManualEventSelection()) {
                    DualScreenUtils.goToPreviousScreen(getActivity());
                } else if (getSelectedEvent().isLoginRequired()) {
                    DualScreenUtils.goToLaunchScreen(getActivity());
                } else {
                    DualScreenUtils.goToPreviousScreen(getActivity());
                }
                AttendeeApi.getInstance().logout(isManualEventSelection);
            });
            alert.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = alert.create();
            dialog.show();
        });
    }

    private boolean allowManualEventSelection() {
        // Reads the use case each time it is called, unlike isManualEventSelection, which is read
        // once in onCreate.
        return Product.getInstance().getAppComponent(MEGComponent.class).getEventSelectionUseCase().allowManualEventSelection();
    }

    private EventDTO getSelectedEvent() {
        // The currently selected event, as reported by the app info provider.
        return Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEvent();
    }

    /**
     * Check if any setting is available
     *
     * @param context in which we want to check for direct messaging permission
     * @return if at least one setting should be shown
     */
    public static boolean hasSettings(Context context) {
        // Covers every toggle and the presence rows, but not the legal text or the logout button,
        // so a screen showing only those counts as having no settings.
        return hasAttendeeListOptInSetting() || hasDirectMessagingOptInSetting(context) ||
                hasEmailOptInSetting(context) || hasPushNotificationOptInSetting() || hasAnalyticsOptInSetting() ||
                hasAnalyticsOptInUserIdSetting() || hasLocationSettings() || hasBeaconsSettings() || hasAttendeePresence();
    }

    /**
     * Check if we have the attendee opt in setting
     *
     * @return if has the attendee opt in settings
     */
    static private Boolean hasAttendeeListOptInSetting() {
        // Requires both the configuration flag and the attendee_list restriction to allow the row.
        return CONFIG.settingsShowAttendeeOptin() && Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list);
    }

    private static Boolean hasDirectMessagingOptInSetting(Context context){
        // Requires the configuration flag and the current attendee's direct message permission,
        // which is checked with the given context.
        return CONFIG.settingsShowDirectMessageOptin() && AttendeeMessagingApi.hasCurrentAttendeeDirectMessagePermission(context);
    }

    private static Boolean hasEmailOptInSetting(Context context){
        // Same pattern as the direct message check, with the email flag and the email permission.
        return CONFIG.settingsShowEmailOptin() && AttendeeMessagingApi.hasCurrentAttendeeEmailPermission(context);
    }

    /**
     * Check if we have the push notification opt in setting
     *
     * @return if has the push notification opt in setting
     */
    static private boolean hasPushNotificationOptInSetting() {
        // The row also needs the push component to report the feature as enabled, not just the
        // configuration flag.
        return CONFIG.settingsShowPushNotifOptin() && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().featureEnabled();
    }

    /**
     * Check if we have the analytics opt in setting
     *
     * @return if has the analytics opt in setting
     */
    static private boolean hasAnalyticsOptInSetting() {
        return CONFIG.settingsShowAnalyticsOptin();
    }

    static private boolean hasAnalyticsOptInUserIdSetting() {
        // Depends only on configuration; whether analytics is enabled controls only the row's
        // enabled state, not whether the row appears.
        return CONFIG.settingsShowAnalyticsTrackUserId();
    }

    /**
     * Check if we have the geo push setting
     *
     * @return if has the geo push setting
     */
    static private boolean hasLocationSettings() {
        // Needs both the configuration flag and geo push enabled in the push component's config.
        return CONFIG.settingsShowPushLocation() && Product.getInstance().getAppComponent(PushAppComponent.class).getConfig().geoPushEnabled();
    }

    static private boolean hasBeaconsSettings() {
        // The beacon row appears only when the beacon delegate manager reports an available
        // service.
        return CONFIG.settingsShowIbeacon() && Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().hasAvailableService();
    }

    static private boolean hasAttendeePresence() {
        // The presence section depends only on the hybrid time zone configuration flag.
        return CONFIG.enableHybridTimeZoneSetting();
    }

    /**
     * Settings Item View Updater class
     */
    private static class SettingsItemViewUpdater {

        private SettingsItemView mSettingsItemView;
        private SettingsItemHybridView settingsItemHybridView;

        private String mTitle = null;
        private String mSubtitle = null;
        private boolean mChecked = false;
        private boolean mEnabled = true;
        private String contentDescription = null;
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;
        private View.OnClickListener mOnClickListener = null;

        /**
         * The two constructors fill different fields, so each builder must finish with the
         * matching method: update for a plain row, updateHybridViews for a hybrid row.
         */
        SettingsItemViewUpdater(SettingsItemView itemView) {
            mSettingsItemView = itemView;
        }

        SettingsItemViewUpdater(SettingsItemHybridView hybridView) {
            settingsItemHybridView = hybridView;
        }

        public SettingsItemViewUpdater setTitle(String title) {
            mTitle = title;
            return this;
        }

        public SettingsItemViewUpdater setSubtitle(String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public SettingsItemViewUpdater setChecked(boolean checked) {
            mChecked = checked;
            return this;
        }

        public SettingsItemViewUpdater setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public SettingsItemViewUpdater setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            mOnCheckedChangeListener = onCheckedChangeListener;
            return this;
        }

        public SettingsItemViewUpdater setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public SettingsItemViewUpdater setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public void update() {
            // The enabled and checked state are applied before the listeners, so the listener
            // built in this pass is not attached yet while this state is written.
            mSettingsItemView.setTitle(mTitle);
            mSettingsItemView.setSubtitle(mSubtitle);
            mSettingsItemView.setEnabled(mEnabled);
            mSettingsItemView.setChecked(mChecked);
            mSettingsItemView.setContentDescriptionPrefix(contentDescription);
            mSettingsItemView.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mSettingsItemView.setOnClickListener(mOnClickListener);
        }

        public void updateHybridViews() {
            // There is no setEnabled call here, so the enabled value has no effect on hybrid rows.
            settingsItemHybridView.setTitle(mTitle);
            settingsItemHybridView.setSubtitle(mSubtitle);
            settingsItemHybridView.setChecked(mChecked);
            settingsItemHybridView.setContentDescriptionPrefix(contentDescription);
            settingsItemHybridView.setOnCheckedChangeListener(mOnCheckedChangeListener);
            settingsItemHybridView.setOnClickListener(mOnClickListener);
        }
    }
}
