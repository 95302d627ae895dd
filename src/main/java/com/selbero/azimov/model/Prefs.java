package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences of one event: each event code has its own file, so switching events switches the
 * stored state (favourite sync versions, intro seen, interstitial shown, ...).
 */
public final class Prefs extends SharedPreference {

    private static final String FILE_PREFIX = "azimov_event_";
    private static final Map<String, Prefs> sInstances = new HashMap<>();

    private Prefs(Context context, String eventCode) {
        super(context.getSharedPreferences(FILE_PREFIX + eventCode, Context.MODE_PRIVATE));
    }

    /** The preferences of the selected event. */
    public static Prefs getInstance() {
        return getInstance(Controller.getContext(), currentEventCode());
    }

    public static synchronized Prefs getInstance(Context context, String eventCode) {
        String code = eventCode == null ? "" : eventCode;
        Prefs prefs = sInstances.get(code);
        if (prefs == null) {
            prefs = new Prefs(context.getApplicationContext(), code);
            sInstances.put(code, prefs);
        }
        return prefs;
    }

    /** Clears the selected event's preferences. */
    public static void clear() {
        getInstance().clearAll();
    }

    private static String currentEventCode() {
        Product product = Product.getInstance();
        if (product == null) return "";
        String code = product.getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        return TextUtils.isEmpty(code) ? "" : code;
    }
}
