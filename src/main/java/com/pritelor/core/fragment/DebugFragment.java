/*
 * Builds a hidden debug screen as one vertical, scrolling list of views created in code. The list
 * holds switches bound to DebugSettings flags, action buttons, and text dumps of app
 * configuration, user roles, permissions, stored sync data and login values. The root view is
 * hidden as soon as it is created. When debugging is allowed for the build, a password dialog
 * targeting this fragment is shown, and a matching entry calls onActivityResult with RESULT_CODE,
 * which makes the stored view visible. Each switch reads its starting state from DebugSettings and
 * writes changes straight back; turning Debug Mode off resets five flags and restarts the process
 * through ProcessPhoenix.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.push.PushAppComponent;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugFragment extends AzimovFragmentImpl {
    /**
     * Used only as the log tag when stored permission or data JSON fails to parse.
     */
    private static final String TAG = "DebugFragment";
    /**
     * Result code the password dialog hands to its target fragment; onActivityResult reveals the
     * screen only when it sees this value.
     */
    private static final int RESULT_CODE = 21342;
    /**
     * Root view from onCreateView, kept so onActivityResult can make it visible after the password
     * check.
     */
    private View mView;
    /**
     * Last path typed in the open-nav prompt, used to prefill the next prompt; starts empty.
     */
    private String mLastPathEntered = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so the request codes used by the dialog and by
        // setTargetFragment play no part.
        if (resultCode == RESULT_CODE) {
            // mView is assigned in onViewCreated before the dialog is shown, so it is set by the
            // time a correct password arrives.
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Password prompt shown over the debug screen; it keeps no result itself and reports success
     * by calling onActivityResult on its target fragment directly.
     */
    public static final class TopSecretDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final EditText passwordView = new EditText(getContext());
            passwordView.setTextColor(Color.BLACK);

            return new AlertDialog.Builder(getActivity())
                    .setView(passwordView)
                    .setPositiveButton(R.string.go, (dialogInterface, i) ->
                    {
                        String password = passwordView.getText().toString();

                        // The entry must equal the fixed string exactly, with no trimming or case
                        // folding; any other entry just closes the dialog and the debug screen
                        // stays hidden.
                        if (password.equals("st0rmcl0ud")) {
                            // When no target fragment was set, this is null and a correct password
                            // has no effect.
                            Fragment fragment = getTargetFragment();

                            if (fragment != null) {
                                // This direct call, not an activity result, is what delivers
                                // RESULT_CODE to DebugFragment.
                                fragment.onActivityResult(0, RESULT_CODE, null);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) ->
                            dialogInterface.dismiss())
                    .create();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = getActivity();

        final ScrollView scrollView = new ScrollView(context);
        // 8dp converted to pixels, so the padding scales with screen density.
        final int padding = Util.dpToPixel(8);
        scrollView.setPadding(padding, padding, padding, padding);

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The color can be null; each helper that receives it checks for null and otherwise leaves
        // the platform default text color.
        Integer textColor = Theme.GetColor.with(context).res(R.color.debug_text).getColor();

        // Sections appear top to bottom in the order of these calls; the three button helpers use
        // their own layout settings instead of the shared params.
        addDebugMode(linearLayout, context, textColor, params);
        addComingSoon(linearLayout, context, textColor, params);
        addSslPinning(linearLayout, context, textColor, params);
        addDbVersionCheck(linearLayout, context, textColor, params);
        addShowHiddenFeedback(linearLayout, context, textColor, params);
        addAnalyticsInstantSync(linearLayout, context, textColor, params);
        addPointrJoystickTestFeature(linearLayout, context, textColor, params);
        addShowSemanticsAsKeys(linearLayout, context, textColor, params);
        addAgeVerificationEnableDebug(linearLayout, context, textColor, params);
        addAgeVerificationTestAffectedJurisdiction(linearLayout, context, textColor, params);
        addAgeVerificationTestIsMinor(linearLayout, context, textColor, params);
        addAgeVerificationTestHasConsent(linearLayout, context, textColor, params);
        addOpenNavButton(linearLayout);
        addClearDatabaseVersion(linearLayout);
        addCrashButton(linearLayout);
        addConfiguration(linearLayout, context, textColor, params);
        addUserPermissions(linearLayout, context, textColor, params);
        addUsersRoles(linearLayout, context, textColor, params);
        addUserData(linearLayout, context, textColor, params);
        addUserInfo(linearLayout, context, textColor, params);

        return scrollView;
    }

    /**
     * Built by hand instead of through addSimpleDebugSwitch because switching it off also resets
     * other flags and restarts the app.
     */
    private void addDebugMode(@NonNull LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        SwitchCompat debugModeSwitch = new SwitchCompat(context);
        debugModeSwitch.setText("Debug Mode");
        if (textColor != null) debugModeSwitch.setTextColor(textColor);
        // The stored state is applied before the listener is attached, so filling in the switch
        // does not trigger disableDebug.
        debugModeSwitch.setChecked(DebugSettings.getInstance().getDebugMode());
        debugModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DebugSettings.getInstance().setDebugMode(isChecked);

            // Switching on only stores the flag; switching off also resets flags and restarts the
            // process.
            if (!isChecked) {
                disableDebug();
            }
        });

        linearLayout.addView(debugModeSwitch, params);
    }

    /**
     * Resets five debug flags to false and then restarts; the Pointr joystick, semantics and age
     * verification flags keep their values.
     */
    private void disableDebug() {
        AlertUtil.getPopupAlert().text("Restarting App")
                .duration(IAlertBuilder.Duration.SHORT)
                .show();

        DebugSettings.getInstance().setShowComingSoonEvents(false);
        DebugSettings.getInstance().setDebugDisableSslPinning(false);
        DebugSettings.getInstance().setDebugDisableDbVersionCheck(false);
        DebugSettings.getInstance().setShowHiddenFeedback(false);
        DebugSettings.getInstance().setAnalyticsInstantSync(false);

        // The restart runs one second later on the main looper, after the popup has been shown,
        // and takes its context from Controller rather than from this fragment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Context ctx = Controller.getContext();
            ProcessPhoenix.triggerRebirth(ctx, getRestartIntent(ctx));
        }, 1000);
    }

    /**
     * Builds an intent that relaunches this app's launcher activity in a fresh task.
     *
     * @param context The application context.
     * @return An {@link Intent}.
     */
    private static Intent getRestartIntent(Context context) {
        // A MAIN intent with the LAUNCHER category matches launcher entry activities; the flags
        // make the relaunch start a new task and clear the old one.
        Intent defaultIntent = new Intent(Intent.ACTION_MAIN, null);
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        defaultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // The query can return launcher activities of other installed packages, so the results are
        // filtered by this app's package name.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(defaultIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            // The first launcher activity of this package wins; setting its component makes the
            // intent point at this app only.
            if (activityInfo.packageName.equals(packageName)) {
                defaultIntent.setComponent(new ComponentName(packageName, activityInfo.name));
                return defaultIntent;
            }
        }

        // Reached only when no launcher activity in the query results belongs to this package.
        throw new IllegalStateException("Unable to determine default activity for "
                + packageName + ". Does an activity specify the DEFAULT category in its intent filter?");
    }

    /**
     * Shown enabled on every build.
     */
    private void addComingSoon(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Show Coming Soon Events", DebugSettings.getInstance().getShowComingSoonEvents(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setShowComingSoonEvents(isChecked);
                }, true);
    }

    private void addDbVersionCheck(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Disable \"Minimum Android Build Version\" restriction",
                DebugSettings.getInstance().getDebugDisableDbVersionCheck(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setDebugDisableDbVersionCheck(isChecked);
                }, true);
    }

    /**
     * Editable only when the installed app has FLAG_DEBUGGABLE set; otherwise the switch is
     * dimmed, still shows its stored value, and cannot be changed.
     */
    private void addSslPinning(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Disable SSL Pinning", DebugSettings.getInstance().getDebugDisableSslPinning(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setDebugDisableSslPinning(isChecked);
                }, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void addShowHiddenFeedback(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Show hidden feedback", DebugSettings.getInstance().getShowHiddenFeedback(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
                }, true);
    }

    private void addAnalyticsInstantSync(LinearLayout linearLayout, Context context,
                                         Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Enable instant sync to Analytics",
                DebugSettings.getInstance().getAnalyticsInstantSync(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setAnalyticsInstantSync(isChecked);
                }, true);
    }

    /**
     * Enabled on every build, like the coming-soon, DB version, hidden feedback, analytics and
     * semantics switches.
     */
    private void addPointrJoystickTestFeature(LinearLayout linearLayout, Context context,
                                              Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Enable Pointr Test Joystick",
                DebugSettings.getInstance().getPointrJoystickFeature(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setPointrJoystickFeature(isChecked);
                }, true);
    }

    private void addShowSemanticsAsKeys(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Show Semantics as keys", DebugSettings.getInstance().getShowSemanticsAsKeys(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setShowSemanticsAsKeys(isChecked);
                }, true);
    }

    /**
     * Like the SSL pinning switch, this and the three age verification switches below are editable
     * only in a debuggable app.
     */
    private void addAgeVerificationEnableDebug(LinearLayout linearLayout, Context context, Integer textColor,
                                               LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Enable Age Verification Debug", DebugSettings.getInstance().getAgeVerificationEnableDebug(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setAgeVerificationEnableDebug(isChecked);
                }, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void addAgeVerificationTestAffectedJurisdiction(LinearLayout linearLayout, Context context, Integer textColor,
                                                            LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Age Verification - user is in affected jurisdiction",
                DebugSettings.getInstance().getAgeVerificationTestAffectedJurisdiction(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setAgeVerificationTestAffectedJurisdiction(isChecked);
                }, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void addAgeVerificationTestIsMinor(LinearLayout linearLayout, Context context, Integer textColor,
                                               LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Age Verification - user is Minor", DebugSettings.getInstance().getAgeVerificationTestIsMinor(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setAgeVerificationTestIsMinor(isChecked);
                }, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private void addAgeVerificationTestHasConsent(LinearLayout linearLayout, Context context, Integer textColor,
                                                  LinearLayout.LayoutParams params) {
        addSimpleDebugSwitch(linearLayout, context, textColor, params,
                "Age Verification - user has Consent", DebugSettings.getInstance().getAgeVerificationTestHasConsent(),
                (buttonView, isChecked) -> {
                    DebugSettings.getInstance().setAgeVerificationTestHasConsent(isChecked);
                }, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Shared builder for a labelled switch. Callers pass the stored value, a listener that writes
     * the new value back to DebugSettings, and whether the user may change it.
     */
    private void addSimpleDebugSwitch(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params,
                                      String text, boolean isChecked, CompoundButton.OnCheckedChangeListener onCheckChangeListener,
                                      boolean enabled) {
        SwitchCompat debugPinningSwitch = new SwitchCompat(context);
        debugPinningSwitch.setText(text);

        if (textColor != null) {
            // For a disabled switch the mask clears the red, green and blue bits and keeps at most
            // the low seven alpha bits, so the label turns translucent black; for example,
            // 0xFF333333 becomes 0x7F000000.
            debugPinningSwitch.setTextColor(enabled ? textColor : textColor & 0x7F000000);
        }

        // Applied before the listener is attached, so building the list does not write anything
        // back to DebugSettings.
        debugPinningSwitch.setChecked(isChecked);
        debugPinningSwitch.setOnCheckedChangeListener(onCheckChangeListener);
        // Disabling only blocks input; the switch still displays the stored state.
        debugPinningSwitch.setEnabled(enabled);

        linearLayout.addView(debugPinningSwitch, params);
    }

    /**
     * Adds a title and one text block listing device and build details, database versions, push
     * token, cache folder, modules, and then the fields parsed out of the AppInfo and EventDTO
     * string forms.
     */
    private void addConfiguration(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        final TextView titleView = new TextView(context);
        titleView.setText("Configuration");
        if (textColor != null) titleView.setTextColor(textColor);

        linearLayout.addView(titleView, params);

        final TextView infoView = new TextView(context);
        AppInfo info = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();
        StringBuilder appInfo = new StringBuilder();
        appInfo.append("\tDevice: ").append(info.getDeviceBrand()).append(" ")
                .append(info.getDeviceName()).append(" ")
                .append(info.getDeviceModel()).append("\n");

        appInfo.append("\tOS: ").append(info.getAndroidVersion()).append("\n");
        appInfo.append("\tEvent Code: ").append(info.getEventCode()).append("\n");
        appInfo.append("\tApp Code: ").append(info.getAppCode()).append("\n");
        appInfo.append("\tCluster Group: ").append(info.getClusterGroup()).append("\n");
        appInfo.append("\tEventbase Product Version: ").append(info.getProductVersion()).append("\n");
        appInfo.append("\tApp Version: ").append(info.getVersionCode()).append("\n");
        // The schedule version is an int, so it is turned into text before the same hasValue check
        // the attendee version, already a string, goes through.
        String scheduleDbVersion = Integer.toString(info.getScheduleDatabaseVersion());

        if (Util.hasValue(scheduleDbVersion)) {
            appInfo.append("\tSchedule DB Version: ").append(scheduleDbVersion).append("\n");
        }

        String attendeeDbVersion = info.getAttendeeDatabaseVersion();

        if (Util.hasValue(attendeeDbVersion)) {
            appInfo.append("\tAttendee DB Version: ").append(attendeeDbVersion).append("\n");
        }

        // The push token and cache folder lines are added only when the value is non-null and
        // non-empty.
        String devicePushId = Product.getInstance().getAppComponent(PushAppComponent.class).getService().getDevicePushId();

        if (devicePushId != null && devicePushId.length() > 0) {
            appInfo.append("\tPush Token: ").append(devicePushId).append("\n");
        }

        String cacheFolder = Model.getAppCacheFolder(context);

        if (cacheFolder != null && cacheFolder.length() > 0) {
            appInfo.append("\tCache folder: ").append(cacheFolder).append("\n");
        }

        appInfo.append("\nModules\n");

        // One line per module, in the map's iteration order, written as the key followed by the
        // value in parentheses.
        for (Map.Entry<String, String> entry : Product.getInstance().getModulesInformation().entrySet()) {
            appInfo.append("\t").append(entry.getKey());
            appInfo.append(" (").append(entry.getValue()).append(")\n");
        }

        // Expects a form like AppInfo(a=1, b=2, event=EventDTO(...)). Splitting on the event
        // marker drops the nested event, and the next lines strip the prefix. For
        // AppInfo(appCode=x, eventCode=y, event=EventDTO(id=1)) this leaves "appCode=x,
        // eventCode=y, ", which splits into two pairs because Java drops trailing empty strings.
        String infoString = info.toString().split("event=EventDTO")[0];
        infoString = infoString.replace("AppInfo(", "");
        // Removes one parenthesis only at the very end; when the event part was cut off, the
        // string ends in a comma and space, so nothing is removed.
        infoString = infoString.replaceAll("\\)$", "");
        String[] keys = infoString.split(", ");
        String key, val;
        String[] entry;
        appInfo.append("\nApp Info\n");

        for (String keyValuePair : keys) {
            // The limit of 2 keeps any later equals signs in the value, so url=a=b gives key url
            // and value a=b.
            entry = keyValuePair.split("=", 2);
            key = entry[0];
            // Upper-cases only the first letter, so eventCode is shown as EventCode.
            key = key.substring(0, 1).toUpperCase() + key.substring(1);
            val = entry.length == 2 ? entry[1] : null;
            appInfo.append("\t").append(key).append(": ");
            // A missing value and the literal text null both leave the line as just the key and a
            // colon.
            if (Util.hasValue(val) && !val.equals("null")) appInfo.append(val);
            appInfo.append("\n");
        }

        EventDTO event = info.getEvent();

        if (event != null) {
            appInfo.append("\nEvent Info\n");
            // The event is printed the same way: strip the EventDTO( prefix and the final
            // parenthesis, then split into key and value pairs.
            infoString = event.toString().replace("EventDTO(", "");
            infoString = infoString.replaceAll("\\)$", "");
            keys = infoString.split(", ");
            for (String keyValuePair : keys) {
                entry = keyValuePair.split("=", 2);
                key = entry[0];
                key = key.substring(0, 1).toUpperCase() + key.substring(1);
                val = entry.length == 2 ? entry[1] : null;
                appInfo.append("\t").append(key).append(": ");
                if (Util.hasValue(val) && !val.equals("null")) appInfo.append(val);
                appInfo.append("\n");
            }
        }

        infoView.setText(appInfo.toString());
        if (textColor != null) infoView.setTextColor(textColor);

        int pad = Util.dpToPixel(4);
        infoView.setPadding(pad, pad, pad, pad);

        linearLayout.addView(infoView, params);
    }

    /**
     * Adds a button that resets the stored database version, waits for the schedule database to
     * close, and then asks for cleanup.
     */
    private void addClearDatabaseVersion(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        Button clearButton = new Button(context);
        clearButton.setOnClickListener((view) ->
        {
            ContentValues values = new ContentValues();
            // With a null where-clause and null arguments, the update sets db_version to 1 in
            // every row of the info table.
            values.put("db_version", 1);

            final SqliteDB db = Database.getDB();

            // If the database holder or its SQLite handle is null, the version reset is skipped,
            // but the event code cycle below still runs.
            if (db != null) {
                final SQLiteDatabase sqLiteDatabase = db.getSQLiteDatabase();

                if (sqLiteDatabase != null) {
                    sqLiteDatabase.update("info", values, null, null);
                }
            }

            final DatabaseComponent component = Product.getInstance().getAppComponent(DatabaseComponent.class);
            final AppInfoProvider appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class);
            // The event code is saved before the next line clears it, and it is restored only
            // after the wait below finishes.
            final String eventCode = appInfo.getAppInfo().getEventCode();
            appInfo.setEventCode(null);

            // Wait until the schedule database has been closed before restoring the event code
            FlowExtensionKt.observableOfOptional(component.scheduleDatabaseUseCase().database())
                    .filter(scheduleDatabase -> !scheduleDatabase.isPresent())
                    .blockingFirst();

            // blockingFirst holds this click handler until the database stream emits an empty
            // value; if no empty value ever arrives, the handler does not return.
            appInfo.setEventCode(eventCode);

            // Cleanup is requested only after the event code is back, with a zero duration
            // argument.
            component.getScheduleDatabaseCleanupUseCase().cleanUpDatabases(Duration.ZERO);
        });
        clearButton.setText("Clear DB Version");

        linearLayout.addView(clearButton);
    }

    private void addCrashButton(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        Button crashButton = new Button(context);
        crashButton.setOnClickListener((view) -> {
            // An exception thrown from a click listener propagates out of the main thread's event
            // loop, which ends the app process.
            throw new IllegalStateException("Crashed!");
        });
        crashButton.setText("Crash!");
        linearLayout.addView(crashButton);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored for onActivityResult, which makes this view visible after a correct password.
        mView = view;

        // If debugging is allowed, make sure the user goes through a password check
        if (isDebugAllowed()) {
            // Hidden until the password dialog reports success.
            view.setVisibility(View.GONE);

            // Create the Dialog Fragment and make this view be the target so that we can
            // set it to show once the user has entered the correct password.
            TopSecretDialogFragment dlg = new TopSecretDialogFragment();
            dlg.setTargetFragment(this, 1);
            dlg.show(getParentFragmentManager(), null);
        } else {
            // With debugging not allowed, the view stays hidden and no dialog is offered, so
            // nothing can make the screen visible.
            mView.setVisibility(View.GONE);
        }
    }

    private boolean isDebugAllowed() {
        // If this is a debug build or debugging is allowed for this build, show the
        // debug fragment
        return DebugUtil.isDebugBuild() || getResources().getBoolean(R.bool.allow_debug);
    }

    @Override
    public CharSequence getTitle() {
        // An empty title keeps the screen unnamed on builds where its content never becomes
        // visible.
        if (!isDebugAllowed())
            return "";

        return super.getTitle();
    }

    private void addUsersRoles(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        // Any failure while reading roles is swallowed; the text is built before any view is
        // added, so the whole section is then left out.
        try {
            // Each role becomes "id: name", joined with newlines and read synchronously with
            // blockingGet.
            @SuppressLint("CheckResult") String result = new DefaultRoleStore(UserData.getInstance().getdb()).getRoles().map(
                    role -> role.getId() + ": " + role.getName()).toList().map(s -> TextUtils.join("\n", s)).blockingGet();

            final TextView titleView = new TextView(getContext());
            titleView.setText("User Roles:");
            if (textColor != null) titleView.setTextColor(textColor);

            linearLayout.addView(titleView, params);

            final TextView infoView = new TextView(context);

            infoView.setText(result);
            int pad = Util.dpToPixel(4);
            infoView.setPadding(pad, pad, pad, pad);
            if (textColor != null) infoView.setTextColor(textColor);

            linearLayout.addView(infoView, params);
        } catch (Throwable ignored) {
        }
    }

    private void addUserData(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        try {
            // Falls back to an empty JSON object when nothing is stored, which prints as {}.
            String jsonString = (String) Sync.get("Sync_user_full_data", "{}");
            // A malformed stored string throws JSONException here, before any view is added, so
            // only a debug log is written and the section is skipped.
            JSONObject json = new JSONObject(jsonString);
            final TextView titleView = new TextView(getContext());
            titleView.setText("Data:");
            if (textColor != null) titleView.setTextColor(textColor);

            linearLayout.addView(titleView, params);

            final TextView infoView = new TextView(context);

            // The argument 4 pretty-prints the JSON with four-space indentation.
            infoView.setText(json.toString(4));
            int pad = Util.dpToPixel(4);
            infoView.setPadding(pad, pad, pad, pad);
            if (textColor != null) infoView.setTextColor(textColor);

            linearLayout.addView(infoView, params);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void addUserInfo(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        // Each value is read with a default, so a missing entry prints as empty text, or as 0 for
        // the expiry, which is shown as the raw long without formatting.
        String username = (String) Sync.get("Sync_username", "");
        String token = (String) Sync.get("Sync_token", "");
        String refreshToken = (String) Sync.get("Sync_refresh_token", "");
        long tokenExpires = (Long) Sync.get("Sync_token_expires", 0L);
        final TextView titleView = new TextView(getContext());
        titleView.setText("User Info:");
        if (textColor != null) titleView.setTextColor(textColor);

        linearLayout.addView(titleView, params);

        final TextView infoView = new TextView(context);

        infoView.setText("Username: " + username + "\nAccess Token: " + token + "\nRefresh Token: " + refreshToken + "\nToken Expiry: " + tokenExpires);
        int pad = Util.dpToPixel(4);
        infoView.setPadding(pad, pad, pad, pad);
        if (textColor != null) infoView.setTextColor(textColor);

        linearLayout.addView(infoView, params);
    }

    private void addUserPermissions(LinearLayout linearLayout, Context context, Integer textColor, LinearLayout.LayoutParams params) {
        try {
            // Same pattern as addUserData: default to {}, parse before adding views, and skip the
            // section on JSONException.
            String jsonString = (String) Sync.get("Sync_user_permissions", "{}");
            JSONObject json = new JSONObject(jsonString);

            final TextView titleView = new TextView(getContext());
            titleView.setText("User Permissions:");
            if (textColor != null) titleView.setTextColor(textColor);

            linearLayout.addView(titleView, params);

            final TextView infoView = new TextView(context);

            infoView.setText("Permissions: \n" + json.toString(4));
            int pad = Util.dpToPixel(4);
            infoView.setPadding(pad, pad, pad, pad);
            if (textColor != null) infoView.setTextColor(textColor);

            linearLayout.addView(infoView, params);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Adds a button that prompts for a URI string and posts it wrapped in a Nav.
     */
    private void addOpenNavButton(LinearLayout linearLayout) {
        Button button = new Button(linearLayout.getContext());
        button.setText(R.string.debug_open_nav);
        button.setOnClickListener(v -> {
            final EditText passwordView = new EditText(getContext());
            passwordView.setTextColor(Color.BLACK);
            // Prefilled with the previous entry so the same path can be sent again or edited.
            passwordView.setText(mLastPathEntered);

            new AlertDialog.Builder(getActivity())
                    .setView(passwordView)
                    .setPositiveButton(R.string.go, (dialogInterface, i) ->
                    {
                        // Saved before parsing, so any entry is remembered for the next prompt,
                        // whatever the navigation does with it.
                        mLastPathEntered = String.valueOf(passwordView.getText());

                        // Uri.parse does not validate the text; whatever is typed is wrapped in a
                        // Nav and handed to ReplaceInfoUtil.post.
                        Uri uri = Uri.parse(mLastPathEntered);

                        ReplaceInfoUtil.post(new Nav(uri));
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) ->
                            dialogInterface.dismiss())
                    .create()
                    .show();
        });
        // Uses its own MATCH_PARENT by WRAP_CONTENT params, the same sizes as the shared params
        // built in onCreateView.
        linearLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
