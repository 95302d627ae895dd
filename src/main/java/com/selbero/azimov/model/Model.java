package com.selbero.azimov.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * App-wide state of the legacy code: the selected event code, the app's folders, the app version
 * and language last seen, and the listeners told when the schedule database has been updated.
 */
public final class Model {

    private static final String TAG = "Model";
    public static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";
    private static final String PREF_APP_VERSION = "com.selbero.azimov.model.Model.PREF_APP_VERSION";
    private static final String PREF_LANGUAGE = "com.selbero.azimov.model.Model.PREF_LANGUAGE";
    /** Assets folder whose files are copied into the app's cache folder. */
    private static final String ASSETS_CACHE_FOLDER = "cache";

    /** Told when an update of the schedule database has completed. */
    public interface OnDatabaseUpdateCompleteListener {
        void onDatabaseUpdateComplete();
    }

    private static final Set<OnDatabaseUpdateCompleteListener> sListeners =
            Collections.synchronizedSet(new LinkedHashSet<>());

    private Model() {
    }

    /** The selected event's code ("pid"), "" when none is selected. */
    public static String getPid() {
        String code = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        return code == null ? "" : code;
    }

    /** The app's code in its cluster. */
    public static String getCID(Context context) {
        return context.getString(R.string.app_code);
    }

    /** The app's data folder (its legacy databases lived in "databases" under it). */
    public static String getAppFolder(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** The app's cache folder, ending with a separator. */
    public static String getAppCacheFolder(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /** Whether this start runs a version of the app other than the last one seen. */
    public static boolean isNewAppUpdate() {
        return PrefsGlobal.getInstance().get(PREF_APP_VERSION, -1L) != versionCode();
    }

    public static void saveNewVersion() {
        PrefsGlobal.getInstance().put(PREF_APP_VERSION, versionCode());
    }

    /**
     * When the device language differs from the one last seen, the values cached from the
     * schedule database (in that language) are dropped.
     */
    public static void handleLanguageChange() {
        String language = Locale.getDefault().getLanguage();
        if (!language.equals(PrefsGlobal.getInstance().get(PREF_LANGUAGE, language))) {
            PrefsCache.getInstance().clearPrefsCache();
        }
        PrefsGlobal.getInstance().put(PREF_LANGUAGE, language);
    }

    /** Copies the files bundled in the assets' cache folder into the app's cache folder, once. */
    public static void copyAssetsCacheToDevice(Context context) {
        if (PrefsGlobal.getInstance().get(PREF_CACHED_FILES_COPIED, false)) return;
        AssetManager assets = context.getAssets();
        try {
            String[] files = assets.list(ASSETS_CACHE_FOLDER);
            File folder = new File(getAppCacheFolder(context));
            if (files != null) {
                for (String name : files) {
                    try (InputStream in = assets.open(ASSETS_CACHE_FOLDER + "/" + name);
                         OutputStream out = new FileOutputStream(new File(folder, name))) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                    }
                }
            }
            PrefsGlobal.getInstance().put(PREF_CACHED_FILES_COPIED, true);
        } catch (IOException e) {
            Log.w(TAG, "copyAssetsCacheToDevice", e);
        }
    }

    public static void registerOnDatabaseUpdateCompleteListener(OnDatabaseUpdateCompleteListener listener) {
        sListeners.add(listener);
    }

    public static void removeOnDatabaseUpdateCompleteListener(OnDatabaseUpdateCompleteListener listener) {
        sListeners.remove(listener);
    }

    /** Tells the listeners that the schedule database has been updated. */
    public static void notifyDatabaseUpdateComplete() {
        OnDatabaseUpdateCompleteListener[] listeners;
        synchronized (sListeners) {
            listeners = sListeners.toArray(new OnDatabaseUpdateCompleteListener[0]);
        }
        for (OnDatabaseUpdateCompleteListener listener : listeners) {
            listener.onDatabaseUpdateComplete();
        }
    }

    private static long versionCode() {
        Context context = Controller.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
