package com.selbero.azimov.util;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.push.PushAppComponent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.RatingDialogFragment;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static utility methods
 *
 */
public class Util {

    public static final int REQUEST_ENABLE_BT = 4040;

    // The receiver of a turnBluetoothOn request that still waits for a state change.
    private static BroadcastReceiver sBluetoothReceiver;

    private static final String TAG = "UTIL";

    /**
     * This is written by the app lifecycle through setAppInForeground and read without
     * synchronization, and it is not volatile.
     */
    private static boolean sIsAppInForeground = false;

    /**
     * Pref value for unique id.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Pref for if the market has been opened for rating
     */
    private static final String PREF_MARKET_OPENED = "market_opened";

    private static String uniqueID = null;

    /**
     * Return the apps Version Code
     *
     * @return App version code
     */
    public static int getVersionCode() {
        Context context = Controller.getContext();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is deprecated in newer APIs but is still read here as an int. 0 means
            // the lookup failed.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("UTIL", "getVersionCode " + e.getMessage());
        }
        return 0;
    }

    /**
     * Return the apps version Name
     *
     * @return The app version Name
     */
    public static String getVersionName() {
        Context context = Controller.getContext();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("UTIL", "getVersionName " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the device Advertising Id or null
     *
     * @return String deviceUniqueId or null
     */
    @Nullable
    public static String getAdvertisingId() {
        Context context = Controller.getContext();
        // A null result covers missing Play services, an ad-tracking limit set by the user, and
        // lookup failures.
        if (isGooglePlayStoreAvailable(context)) {
            try {
                // This call blocks, so it must not run on the main thread. The
                // IllegalStateException caught below is the one thrown for main-thread use.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (!info.isLimitAdTrackingEnabled()) {
                    return info.getId();
                }
            } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException
                    | GooglePlayServicesRepairableException e) {
                Log.d("UTIL", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Convert from pixel to dp
     *
     * @param dp
     * @return convertPixelToDp
     */
    public static int pixelToDp(int dp) {
        Context context = Controller.getContext();
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Get pixels
     *
     * @param dp dp
     * @return int
     */
    public static int dpToPixel(int dp) {
        // Unlike pixelToDp, this truncates without rounding: 10 at density 2.75 gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Controller.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Get pixels to sp
     *
     * @param pixels
     * @return sp size of pixels
     */
    public static float pixelsToSp(float pixels) {
        float scaledDensity = Controller.getContext().getResources().getDisplayMetrics().scaledDensity;
        // The result is divided by scaledDensity, which includes the user's font scale. For
        // example, 42px at scaledDensity 3.5 gives 12sp.
        return pixels / scaledDensity;
    }

    /**
     * Returns a unique ID for the device, or generates one if it has never been before.
     *
     * @param context
     * @return The unique ID
     */
    public static synchronized String deviceUniqueId(Context context) {
        // The ID is cached in a static field after the first read, so later calls never touch
        // preferences. The method is synchronized so that two first callers cannot generate
        // different UUIDs.
        if (uniqueID == null) {
            // The preferences file and the key inside it share the same name.
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID,
                    Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // The write is asynchronous. The in-memory value is returned immediately, and only
                // a process death before the write finishes would lose it.
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Opens the given URI in a view intent, assuming http if no scheme was given.
     *
     * @param context The application context
     * @param url     The URI to attempt to open
     */
    public static void browser_intent(Context context, @Nullable String url) {
        if (url == null) {
            return;
        }
        browser_intent(context, url, true);
    }

    /**
     * Opens the given URI in a view intent.
     *
     * @param context  The application context
     * @param url      The URI to attempt to open
     * @param fallback Should we assume url to have http prefix, if no other was provided
     */
    public static void browser_intent(Context context, String url, boolean fallback) {
        // The "http" prefix check is case-insensitive and also matches "https". Strings shorter
        // than 4 characters, and the app's own scheme, are left unprefixed.
        if (fallback
                && url != null
                && url.length() >= 4
                && !url.substring(0, 4).equalsIgnoreCase("http")
                && !url.startsWith(context.getString(R.string.app_url_scheme))) {
            // force assumption of http when using fallback, if protocol was not specified
            url = "http://" + url;
        }
        intent_actionView(context, url);
    }

    /**
     * Show the action bar from the activity - note the activity must be an AppCompatActivity
     *
     * @param activity
     */
    public static void showActionBar(FragmentActivity activity) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
        View paddingView = activity.findViewById(R.id.view_padding);
        if (paddingView != null) {
            paddingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the action bar from the avtivity - note the activity must be an AppCompatActivity
     *
     * @param activity
     */
    public static void hideActionBar(FragmentActivity activity) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
        }
        View paddingView = activity.findViewById(R.id.view_padding);
        if (paddingView != null) {
            paddingView.setVisibility(View.GONE);
        }
    }

    /**
     * Make a comma-separated list of question marks for use in creating a constraint.
     * <p/>
     * e.g. 3 |-> ?,?,?
     *
     * @param len The number of question marks, >= 1
     * @return A non-empty string
     */
    public static String makePlaceholders(int len) {
        // Zero or a negative count throws rather than returning an empty string, because "IN ()"
        // is invalid SQL.
        if (len < 1) {
            // It will lead to an invalid query anyway...
            throw new RuntimeException("No placeholders invalid length");
        } else {
            // The capacity is exact: len '?' characters plus len-1 commas. For example, 3 gives 5
            // characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Get the bluetooth adapter if available
     *
     * @return BluetoothAdapter, can be null
     */
    @Nullable
    private static BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) Controller.getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        return bluetoothManager.getAdapter();
    }

    /**
     * BLUETOOTH
     * Check if the bluetooth is enabled. Note this method does not check the permisions, guard in the respective
     * Manger classes
     *
     * @return is bluetooth enabled
     */
    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * BLUETOOTH
     * Asks the activity to enable bluetooth.
     * This method routes to the "onActivityResult" method in the given Activity.
     * A check for the requestId "Util.REQUEST_ENABLE_BT" can be made to see if this came from the BT request,
     * and the result is then passed to onBluetoothRequestResult.
     * Note this method does not check the permissions, guard in the respective Manger classes
     *
     * @param onFinishListener trigger on finish, if opened or not open.
     */
    public static void turnBluetoothOn(final Activity activity, final OnFinishListener onFinishListener) {
        // Broadcast receiver to listen for when the blue tooth state change
        final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            // The receiver unregisters itself on the first definite state. TURNING_ON counts as
            // success and TURNING_OFF counts as failure, so the listener fires at most once from
            // here. Other states, such as ERROR, keep it registered. A declined prompt broadcasts
            // nothing; onBluetoothRequestResult then hands it STATE_OFF.
            @Override
            public void onReceive(Context context, Intent intent) {
                final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (onFinishListener != null) {
                            onFinishListener.onFinish(false);
                        }
                        context.unregisterReceiver(this);
                        sBluetoothReceiver = null;
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_ON:
                        if (onFinishListener != null) {
                            onFinishListener.onFinish(true);
                        }
                        context.unregisterReceiver(this);
                        sBluetoothReceiver = null;
                        break;
                }
            }
        };

        // Register to listen to the bluetooth changes
        sBluetoothReceiver = mReceiver;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the application context before the request is made, so it
        // cannot miss a state change. Every unregister call must use that same context.
        ContextCompat.registerReceiver(Controller.getContext(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Request enabling on the disk thread
        ThreadManager.disk().run(() -> {
            try {
                BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                if (bluetoothAdapter != null) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // This routes to the onActivity Result method on the Activity. A check must
                    // be made
                    // to guard this Request id.
                    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // With no adapter, the receiver is removed and the listener is never called.
                    Controller.getContext().unregisterReceiver(mReceiver);
                }
            } catch (SecurityException e) {
                Log.d(TAG, e.getMessage());
                // Always unregister the receiver
                Controller.getContext().unregisterReceiver(mReceiver);
                // On UI thread to match the receiver-callback
                runOnUiThread(() -> {
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(false);
                    }
                });
            }
        });
    }

    /**
     * BLUETOOTH
     * Takes the result of the REQUEST_ENABLE_BT prompt from "onActivityResult". When the user
     * declined, no state change is broadcast, so the waiting receiver of turnBluetoothOn is told
     * STATE_OFF: its listener gets false and it is unregistered.
     */
    public static void onBluetoothRequestResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK && sBluetoothReceiver != null) {
            sBluetoothReceiver.onReceive(Controller.getContext(), new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        }
    }

    /**
     * Start an Url with http(s) if no scheme is set
     *
     * @param url to start, can be null
     * @return url
     */
    @Nullable
    public static String startUrlWithHttp(@Nullable String url) {
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return "https://" + url;
            }
        }
        return url;
    }

    /**
     * Check if a string has a value
     *
     * @param value to check
     * @return hasValue
     */
    public static boolean hasValue(@Nullable String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Has value
     *
     * @param map
     * @return hasValue
     */
    public static boolean hasValue(@Nullable Map map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isWebLink(@Nullable String url) {
        return hasValue(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void setAppInForeground(boolean appInForeground) {
        sIsAppInForeground = appInForeground;
    }

    public static boolean isAppInForeground() {
        return sIsAppInForeground;
    }

    public static void loadPdfUrl(final String url, final Activity activity) {
        FileCacher.loadPdf(activity, url, false, null, (loadedUrl, file, mime, freshlyDownloaded) -> {
            runOnUiThread(() -> {
                if (file != null) {
                    openPdf(activity, file);
                }
            });
        }, (current, max) -> {
            // no need to update progress bar
        });
    }

    /**
     * Grant permission
     *
     * @param intent
     * @param uri
     */
    public static void grantUriPermission(Intent intent, Uri uri) {
        if (intent != null && uri != null) {
            final Context context = Controller.getContext();
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Read and write are granted to every activity that can handle the intent.
            // revokeUriPermission removes both grants for all packages at once.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

    }

    /**
     * Revoke permission
     *
     * @param intent
     * @param uri
     */
    public static void revokeUriPermission(Intent intent, Uri uri) {
        if (intent != null && uri != null) {
            final Context context = Controller.getContext();
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

    }

    /**
     * Create camera intent
     *
     * @param context
     * @param file
     * @return
     */
    @Nullable
    public static Intent createCameraIntent(Context context, File file) {
        Uri photoUri = getUriForAppFile(context, file);
        if (photoUri != null) {
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.putExtra("return-data", true);
            // Only read is granted, although the camera writes to EXTRA_OUTPUT. The write grant
            // comes from grantUriPermission.
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return cameraIntent;
        }
        return null;
    }

    /**
     * Get content uri for file
     *
     * @param context
     * @param file
     * @return
     */
    @Nullable
    public static Uri getUriForAppFile(Context context, File file) {
        // get cache folder
        String appLocalFolder = Model.getAppCacheFolder(context);

        // compare, we can only share files from the app folder
        if (file.toString().startsWith(appLocalFolder)) {
            try {
                // The authority must match the FileProvider declared in the manifest as
                // "<package>.fileprovider".
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Open a PDF file in other app
     *
     * @param context
     * @param file
     */
    public static void openPdf(Context context, File file) {
        if (context != null && file != null) {
            // get folder
            String appLocalFolder = Model.getAppCacheFolder(context);

            // compare
            Intent intent;
            if (file.toString().startsWith(appLocalFolder)) {
                // local
                try {
                    Uri contentUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (Exception e) {
                    AlertUtil.getPopupAlert().text(e.getLocalizedMessage()).duration(IAlertBuilder.Duration.LONG).show();
                    return;
                }
            } else {
                // A raw file URI can't be handed to another app (FileUriExposedException), so this
                // goes through the provider too; a file outside its paths is reported as above.
                try {
                    Uri fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(fileUri, "application/pdf");
                } catch (Exception e) {
                    AlertUtil.getPopupAlert().text(e.getLocalizedMessage()).duration(IAlertBuilder.Duration.LONG).show();
                    return;
                }
            }
            // check has pdf app installed
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                AlertUtil.getPopupAlert().text(R.string.err_missing_pdf_viewer).duration(IAlertBuilder.Duration.LONG)
                        .show();
            } else {
                Intent choose = Intent.createChooser(intent, context.getString(R.string.open_using));
                // The chooser is started with NEW_TASK so that this also works from a non-activity
                // context, such as the application context.
                choose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(choose);
            }
        }
    }

    public static void googleMapsDirectionsIntent(Context context, LatLng coords, String address) {
        String locationString = null;
        // A coordinate of exactly 0,0 is treated as unset, and the address is used instead.
        if (coords != null && (coords.latitude != 0 || coords.longitude != 0)) {
            locationString = coords.latitude + "," + coords.longitude;
        } else {
            locationString = Uri.encode(address);
        }

        // Coordinates are concatenated as is, while an address is URL-encoded before it goes
        // through Uri.parse.
        String daddr = "https://maps.google.com/maps?daddr=" + locationString;

        intent_actionView(context, daddr);

    }

    public static void dial_intent(Context context, String number, String prompt) {
        Uri uri = Uri.parse("tel:" + number);
        dialUri(context, prompt, uri);
    }

    /**
     * @param context
     * @param prompt
     * @param uri     either 'number' or 'voicemail'
     */
    public static void dialUri(Context context, String prompt, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(Intent.createChooser(intent, prompt));
    }

    public static void intent_actionView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Create and start email intent
     *
     * @param context     {@link Context context}
     * @param to          {@link String String}[] recipient address
     * @param subject     {@link String String} subject
     * @param body        {@link String String} body .. HTML text will be interpreted
     * @param file        {@link File File}
     * @param dialogTitle {@link String String}
     */
    public static void email(Context context, String[] to, String subject, String body, File file, String dialogTitle) {

        Intent mailIntent = new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        Spanned html = null;

        // check if html exist and add html body
        if (body != null && body.contains("<html>") && body.contains("</html>")) {
            mailIntent.setType("text/html");
            html = Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY);
            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, html);

        } else {

            // The first type is overwritten at once, so "message/rfc822" is what the chooser
            // filters on.
            mailIntent.setType("plain/text");
            mailIntent.setType("message/rfc822");

            // add text body
            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        }

        // add attachment file
        if (file != null) {
            // The attachment URI is null when the file is outside the cache folder, and the extra
            // is then set to null.
            mailIntent.putExtra(Intent.EXTRA_STREAM, getUriForAppFile(context, file));
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent i = Intent.createChooser(mailIntent,
                (!TextUtils.isEmpty(dialogTitle)) ? dialogTitle : context.getString(R.string.email));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    @NonNull
    public static String getDeviceDescription(Context context) {
        Product product = Product.getInstance();
        String pushId = product.getAppComponent(PushAppComponent.class).getService().getDevicePushId();
        AppInfo info = product.getAppComponent(AppInfoProvider.class).getAppInfo();
        UserManager userManager = product.getAppComponent(UserManager.class);
        User user = userManager.getCurrentUser();

        StringBuilder sb = new StringBuilder();
        // The leading blank lines and "---" separator make this block suitable for appending below
        // a message body, such as a support email.
        sb.append("\n\n\n---\n")
                .append("Brand: ").append(info.getDeviceBrand())
                .append("\nDevice: ").append(info.getDeviceName())
                .append("\nModel: ").append(info.getDeviceModel())
                .append("\nAndroid Version: ").append(info.getAndroidVersion())
                .append("\nEventbase product version: ").append(info.getProductVersion())
                .append("\nApplication version: ").append(info.getVersionCode())
                .append("\nCluster group: ").append(info.safeClusterGroup())
                .append("\nApp code: ").append(info.getAppCode())
                .append("\nEvent code: ").append(info.getEventCode());
        sb.append("\nSchedule version: ").append(info.getScheduleDatabaseVersion());
        sb.append("\nPush ID: ").append((!TextUtils.isEmpty(pushId)) ? pushId : "Not set");
        sb.append("\nUnsynced Sessions: ").append(FavoriteUtil.getUnsynchedSessionCount());
        sb.append("\nUnsynced External Sessions: ").append(FavoriteUtil.getUnsynchedSessionCountExt());
        // show timestamps
        sb.append("\nFavs Version: ").append(Prefs.getInstance().get("PREF_FAVORITES_SYNC_VERSION", ""));
        sb.append("\nFavs TimeStamp: ").append(Prefs.getInstance().get("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", ""));
        // eb
        sb.append("\nEB: ").append(user == null ? String.valueOf(-1L) : user.getId());

        sb.append("\nBeacon Opt-in: ")
                .append(Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isUserEnabled());

        return sb.toString();
    }

    /**
     * Parses a mailto url and uses
     * {@link #email(android.content.Context, String[], String, String, java.io.File, String)}
     * to actually send
     *
     * @param context   {@link Context context}
     * @param mailToUrl {@link String String} mailto url
     */
    public static void email(Context context, @Nullable String mailToUrl) {
        if (context != null && !TextUtils.isEmpty(mailToUrl) && mailToUrl.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(mailToUrl);

            // Only the mailto "to" field is used. Any cc recipients are dropped.
            String[] to = new String[]{mailTo.getTo()};
            email(context, to, mailTo.getSubject(), mailTo.getBody(), null, null);
        }
    }

    /**
     * @param context The application context
     * @param to      The recipient of the message
     * @param msg     The body of the message
     */
    public static void sendSms(Context context, String to, String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", msg);
        if (to != null) {
            sendIntent.putExtra("address", to);
        }
        // The recipient is passed in the "address" extra, because the "sms:" URI carries no
        // number.
        context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
    }

    /**
     * Opens the market application for this app.
     *
     * @param activity Activity to use as the context of the select dialog
     * @param said     Prompt to write in the select market dialog
     */
    public static void market(Activity activity, String said) {
        // Only the market scheme is used, so a device without a market app shows an empty chooser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, said));
    }

    /**
     * Open app in market
     *
     * @param context
     * @param appUrl
     */
    public static void openInMarket(Context context, String appUrl) {

        if (TextUtils.isEmpty(appUrl)) {
            return;
        }

        // send the app to the market
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl));
        // NEW_TASK is needed only when starting from a non-activity context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * Parses a url and returns the bundle of parameters
     *
     * @param url  The url with parameters
     * @return A bundle containing the url parameters
     */
    public static Bundle parseUrl(String url) {
        // parameters after '#' are parsed like query parameters
        String urlForParse = url.contains("?") ? url.replace("#", "&") : url.replace("#", "?");
        try {
            URL u = new URL(urlForParse);
            return decodeUrl(u.getQuery());
        } catch (MalformedURLException e) {
        }
        // Malformed URLs yield an empty bundle, never null.
        return new Bundle();
    }

    /**
     * Decode a url
     *
     * @param s
     * @return Bundle
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            try {
                // Each pair is split on '=' and both parts are URL-decoded as UTF-8. A repeated
                // key keeps its last value.
                String array[] = s.split("&");
                for (String parameter : array) {
                    String v[] = parameter.split("=");
                    params.putString(URLDecoder.decode(v[0], "utf-8"),
                            v.length > 1 ? URLDecoder.decode(v[1], "utf-8") : "");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        return params;
    }

    /**
     * Get a class from settings
     *
     * @param key          The key for the settings class
     * @param defaultClass The default class if not found in settings
     * @return Class of settings could be found
     */
    @Deprecated
    public static Class<?> getClassFromSettings(String key, Class<?> defaultClass) {
        String classString = Settings.getString(key);
        if (!TextUtils.isEmpty(classString)) {
            return getClassFromString(classString);
        }
        return defaultClass;
    }

    /**
     * Get class from string
     *
     * @param sClass
     * @return Class of classpath
     */
    @Deprecated
    public static Class<?> getClassFromString(String sClass) {
        if (TextUtils.isEmpty(sClass)) {
            return null;
        }
        try {
            return Class.forName(sClass);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class " + sClass + " not found");
            return null;
        }
    }

    /**
     * Opens the keyboard for this edit text
     *
     * @param verye    The context
     * @param editText The edittext field
     */
    public static void showSoftKeyboardForEditText(Context verye, View editText) {

        InputMethodManager imm = (InputMethodManager) verye.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
            imm.showSoftInput(editText, 1);
        }
    }

    /**
     * Hides the keyboard
     *
     * @param fragment The fragment of the activity and window view
     */
    public static void hideKeyboard(Fragment fragment) {
        hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    /**
     * Hides the keyboard
     *
     * @param ctx  The context of the activity
     * @param view The view from the window (get focus from)
     */
    public static void hideKeyboard(@Nullable Activity ctx, @Nullable View view) {
        if (view != null) {
            hideKeyboard(ctx, view.getWindowToken());
        }
    }

    /**
     * Hide from window token
     *
     * @param ctx         The context
     * @param windowToken The windows token
     */
    public static void hideKeyboard(@Nullable Activity ctx, @Nullable IBinder windowToken) {
        if (ctx != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Finish the activity and start it again with the same data and extras.
     *
     * @param activity
     * @param cls      The activity class same or sub class of activity
     */
    public static void recreateActivity(Activity activity, Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.setData(activity.getIntent().getData());
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // finish is called before startActivity. The new instance gets the original data and
        // extras, but not the flags or action.
        activity.finish();
        activity.startActivity(intent);
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * If on main thread, just execute. If not, post on main thread.
     *
     * @param action
     */
    public static void runOnUiThread(Runnable action) {
        if (isOnMainThread()) {
            action.run();
        } else {
            // A new Handler is created for each post. Work posted from a background thread runs
            // later and out of line with the caller.
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public static boolean isOpenGlV2Ready(Context context) {
        return getOpenGlVersionFromPackageManager(context) >= 2;
    }

    public static boolean isGooglePlayStoreAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Is tablet
     *
     * @return
     */
    public static boolean isTablet() {
        // This is true only when the sw600 resource qualifier matches and tablet mode is enabled
        // in the config.
        return Controller.getContext().getResources().getBoolean(R.bool.screen_sw600) && CONFIG.enableTablet();
    }

    /**
     * Is tablet in dualpane
     *
     * @param activity {@link Activity Activity}
     * @param mode     {@link FragmentPlacement FragmentPlacement}
     * @return
     */
    public static boolean isTabletInDualPane(Activity activity, FragmentPlacement mode) {
        return !isMasterInDualPanel(activity, mode) && isTablet();
    }

    /**
     * Is landscape
     *
     * @return
     */
    public static boolean isLandscape() {
        return Controller.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Is landscape in dual pane
     *
     * @param activity {@link Activity Activity}
     * @param mode     {@link FragmentPlacement FragmentPlacement}
     * @return
     */
    public static boolean isLandscapeInDualPane(Activity activity, FragmentPlacement mode) {
        return !isMasterInDualPanel(activity, mode) && isLandscape();
    }

    /**
     * Is Master view in dual pane
     *
     * @param activity {@link Activity Activity}
     * @param mode     {@link FragmentPlacement FragmentPlacement}
     * @return
     */
    public static boolean isMasterInDualPanel(Activity activity, FragmentPlacement mode) {
        // In dual pane, every placement other than SLAVE counts as master, including a null
        // placement.
        return isTabletDualPaneShown(activity) && !FragmentPlacement.SLAVE.equals(mode);
    }

    /**
     * Is tablet in landscape
     *
     * @return
     */
    public static boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    }

    /**
     * Is tablet dualpane
     *
     * @param activity {@link Activity Activity}
     * @return
     */
    public static boolean isTabletDualPane(Activity activity) {
        // Dual pane requires the resource flag, a child frame in the current layout, and tablet
        // mode. A null activity gives false.
        return activity != null && activity.getResources().getBoolean(R.bool.dual_pane)
                && activity.findViewById(R.id.frame_child) != null && isTablet();
    }

    /**
     * Is tablet dualpane and shown
     *
     * @param activity {@link Activity Activity}
     * @return tablet is shown
     */
    public static boolean isTabletDualPaneShown(Activity activity) {
        return activity != null && isTabletDualPane(activity)
                && activity.findViewById(R.id.frame_child).isShown();
    }

    private static int getOpenGlVersionFromPackageManager(Context context) {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null && features.length > 0) {
            for (FeatureInfo featureInfo : features) {
                // The system-wide OpenGL ES entry is the feature with no name. The first such
                // entry decides the result, and named features are skipped.
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        return getOpenGlMajorVersion(featureInfo.reqGlEsVersion);
                    } else {
                        // A nameless feature without a defined GL version is reported as version
                        // 1, so isOpenGlV2Ready returns false.
                        return 1;
                    }
                }
            }
        }
        // When the package manager lists no nameless feature, or no features at all, the result is
        // also 1.
        return 1;
    }

    private static int getOpenGlMajorVersion(int contextCreationVersion) {
        // The major version sits in the upper 16 bits of reqGlEsVersion. For example, 0x00030001
        // (GLES 3.1) masks to 0x00030000 and shifts down to 3. The mask keeps the sign bit from
        // spreading into the result for any realistic value.
        return (contextCreationVersion & 0xffff0000) >> 16;
    }

    /**
     * Returns the first dialog we find starting up the fragment hierarchy.
     *
     * @param frag
     * @return
     */
    public static Dialog getFragmentOrAncestorDialog(Fragment frag) {
        if (frag == null) {
            return null;
        }
        // Only AzimovDialog_F fragments are checked. Plain DialogFragments are passed over.
        if (frag instanceof AzimovDialog_F) {
            AzimovDialog_F dial = (AzimovDialog_F) frag;
            if (dial.isDialog()) {
                return dial.getDialog();
            }
        }
        // The search walks up through parent fragments. An AzimovDialog_F not shown as a dialog is
        // skipped, and null is returned at the top.
        return getFragmentOrAncestorDialog(frag.getParentFragment());
    }

    /**
     * Parse a json string array to a list of strings
     *
     * @param json Json array as a string
     * @return Parsed strings
     */
    public static List<String> jsonArrayToStringList(String json) {
        if (TextUtils.isEmpty(json)) {
            // Both empty input and malformed JSON produce an immutable empty list, so callers must
            // not add to it.
            return Collections.emptyList();
        } else {
            try {
                return jsonArrayToStringList(new JSONArray(json));
            } catch (JSONException e) {
                Log.w("Util", "jsonArrayToStringList", e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Parse JSON array into an array list
     *
     * @param ja array
     * @return array list
     */
    public static ArrayList<String> jsonArrayToStringList(JSONArray ja) throws JSONException {

        ArrayList<String> list = new ArrayList<>(ja.length());
        for (int i = 0; i < ja.length(); i++) {
            //noinspection ConstantConditions
            list.add(ja.getString(i));
        }

        return list;
    }

    /**
     * Parse json array to integer list
     *
     * @param json array
     * @return parsed array
     */
    public static List<Integer> jsonArrayToIntegerList(String json) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        } else {
            try {
                return jsonArrayToIntegerList(new JSONArray(json));
            } catch (JSONException e) {
                Log.w("Util", "jsonArrayToIntegerList", e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Parse json array into an array list
     *
     * @param ja array
     * @return array list
     */
    public static ArrayList<Integer> jsonArrayToIntegerList(JSONArray ja) {

        ArrayList<Integer> list = new ArrayList<>(ja.length());
        for (int i = 0; i < ja.length(); i++) {
            //noinspection ConstantConditions
            list.add(ja.optInt(i));
        }

        return list;
    }

    /**
     * Calculate the intersection of 2 sets
     *
     * @param a
     * @param b
     * @return intersection
     */
    public static <T> Set<T> intersection(Set<T> a, Set<T> b) {
        // The result is a new HashSet. Neither input is modified, and the order is not kept.
        Set<T> result = new HashSet<>();
        for (T s : a) {
            if (b.contains(s)) {
                result.add(s);
            }
        }

        return result;
    }

    /**
     * Map json object to a map of strings
     *
     * @param jo json object
     * @return map
     */
    public static Map<String, String> jsonObjectToMapOfStrings(JSONObject jo) {

        HashMap<String, String> map = new HashMap<>(jo.length());

        Iterator<String> iterator = jo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Every value is flattened to its string form, and a JSON null becomes an empty
            // string.
            String value = jo.optString(key);
            map.put(key, value);
        }

        return map;
    }

    /**
     * Parse a Map to a json Object
     *
     * @param payload
     * @return JSONObject
     */
    public static JSONObject mapToJsonObject(Map<String, Object> payload) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            try {
                // Values JSON cannot hold, such as NaN doubles, are dropped one at a time, so the
                // rest of the map is still converted.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // entries that can't be put are skipped
            }
        }

        return jsonObject;
    }

    /**
     * Should we show rating dialog to the user, return if it should be shown
     *
     * @return dialog fragment to show rating
     */
    @Nullable
    public static DialogFragment getRatingDialog() {
        // Once the market flag is set, the prompt is suppressed for good, since nothing shown here
        // clears it.
        if (hasMarketBeenOpened()) {
            // Don't show any more Rating Prompts once opened
            return null;
        }
        return new RatingDialogFragment();
    }

    public static void setMarketOpened(boolean opened) {
        Prefs.getInstance().put(PREF_MARKET_OPENED, opened);
    }

    /**
     * @return has market been opened
     */
    public static boolean hasMarketBeenOpened() {
        return Prefs.getInstance().get(PREF_MARKET_OPENED, false);
    }

    /**
     * Eventbase open web view site builder
     */
    public static class OpenWebSite {

        private String mUri; // url as uri?
        private Context mContext;
        private String mTitle;
        private String mHtmlString;
        /**
         * Back navigation defaults to enabled, and no builder method changes it.
         */
        private boolean mBackEnabled = true;
        private boolean mOpenExternal;
        private boolean mNoActionBar;
        private FragmentActivity mActivity;
        private boolean mForceLandscape;
        private boolean mDisableLoginCheck;
        private boolean mOpenAsDialog;

        /**
         * Open web link on WebView_Fragment or browser
         *
         * @param context from `Context`
         * @param uri     to open link from
         * @return builder
         */
        public static OpenWebSite with(FragmentActivity context, @Nullable String uri) {
            OpenWebSite builder = new OpenWebSite();
            // Both contexts are kept. The application context is used for strings and intents that
            // outlive the activity, and the activity is needed for fragment transactions.
            builder.mContext = context.getApplicationContext();
            builder.mActivity = context;
            builder.mUri = uri;
            return builder;
        }

        /**
         * Show html on WebView_Fragment
         *
         * @param ctx  from `Activity`
         * @param html string
         * @return builder
         */
        public static OpenWebSite withHtml(FragmentActivity ctx, String html) {
            OpenWebSite builder = new OpenWebSite();
            builder.mContext = ctx.getApplicationContext();
            builder.mActivity = ctx;
            builder.mHtmlString = html;
            return builder;
        }

        /**
         * By default external link is showed on WebView_Fragment
         *
         * @return builder
         */
        public OpenWebSite setOpenExternal() {
            mOpenExternal = true;
            return this;
        }

        public OpenWebSite setNoActionBar() {
            mNoActionBar = true;
            return this;
        }

        public OpenWebSite setForceLandscape(boolean forceLandscape) {
            mForceLandscape = forceLandscape;
            return this;
        }

        public OpenWebSite disableLoginCheck() {
            mDisableLoginCheck = true;
            return this;
        }

        public OpenWebSite openAsDialog() {
            mOpenAsDialog = true;
            return this;
        }


        public OpenWebSite setTitle(String title) {
            mTitle = title;
            return this;
        }

        public void open() {
            // Without a URI, only HTML content or the other builder fields are shown. The web view
            // is opened with a null target URL.
            if (TextUtils.isEmpty(mUri)) {
                openWebViewFragment();
                return;
            }

            String appScheme = mContext.getString(R.string.app_url_scheme);
            // A bare path is turned into an app-scheme link. Joining the scheme, "://" and the
            // path gives three slashes before the path.
            if (mUri.startsWith("/")) {
                // fix incorrect url
                mUri = appScheme + "://" + mUri;
            }
            // This test runs after the leading-slash rewrite, so a path such as "/x" becomes
            // "<scheme>:///x" and is handled as an app link here.
            boolean appLink = mUri.startsWith(appScheme);

            // The branches are checked in order: mailto first, then app links, then
            // forced-external, then in-app web view. A mailto URI never reaches the web view.
            if (mUri.startsWith("mailto:")) {
                Util.email(mContext, mUri);
            } else if (appLink) {
                Nav nav = new Nav(Uri.parse(mUri));
                if (mTitle != null && TextUtils.isEmpty(nav.getTitle())) {
                    nav.setTitle(mTitle);
                }
                // mUri is rewritten from the Nav, so any title added above is carried in the
                // stored URI.
                mUri = nav.toUri().toString();
                ReplaceInfoUtil.post(nav);

            } else if (mOpenExternal
                    || MultiEventMode.isMultieventMode() || mUri.contains("/play.spotify.com/")) {
                Util.browser_intent(mContext, mUri);

            } else {
                if (mActivity != null) {

                    // A PDF is checked by suffix only. It is downloaded and handed to an external
                    // viewer instead of the web view, and the dialog flag is then ignored.
                    if (mUri.endsWith(".pdf")) {
                        Util.loadPdfUrl(mUri, mActivity);
                        return;
                    }

                    if (mOpenAsDialog) {
                        // The dialog path builds the same "/web" Nav as openWebViewFragment but
                        // shows it directly with this activity's fragment manager, rather than
                        // posting it.
                        WebView_Fragment web_f = new WebView_Fragment();

                        Nav nav = new Nav("/web");
                        setArgs(nav);
                        Bundle args = new Bundle();
                        NavUtil.insertNavToBundle(nav, args);
                        web_f.setArguments(args);
                        web_f.setStyle(DialogFragment.STYLE_NO_TITLE, web_f.getTheme());
                        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                        web_f.show(fragmentManager, "dialog");
                        return;
                    }

                    openWebViewFragment();

                } else if (mContext != null) {
                    openWebViewFragment();
                }
            }

        }

        private void openWebViewFragment() {
            Nav nav = new Nav("/web");
            setArgs(nav);
            ReplaceInfoUtil.post(nav);
        }

        /**
         * Every builder field except the contexts and the external/dialog flags is copied onto the
         * Nav. Null title and HTML values are passed through as they are.
         */
        private void setArgs(Nav nav) {
            nav.setTargetUrl(mUri);
            nav.setTitle(mTitle);
            nav.setHtml(mHtmlString);
            nav.setCanGoBack(mBackEnabled);
            nav.setHideActionBar(mNoActionBar);
            nav.setForceLandscape(mForceLandscape);
            nav.setDisableLoginCheck(mDisableLoginCheck);
        }
    }
}
