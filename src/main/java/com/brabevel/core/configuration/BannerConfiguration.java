package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Contains the banner configuration for Android
 */
@SuppressWarnings("WeakerAccess")
public class BannerConfiguration extends ConfigurationSection {
    /**
     * Protected so that only Configuration, in the same package, builds this from the native
     * banner section handle.
     */
    protected BannerConfiguration(CppSharedPtr cppConfigurationSection) {
        super(cppConfigurationSection);
    }

    /**
     * The Android app description
     *
     * @return Android banner description
     */
    public String getAndroidAppDescription() {
        // The key strings must match the native names exactly. Renaming a Java method does not
        // change which key is read.
        return getString("androidAppDescription");
    }

    /**
     * The URL of the the Android app icon
     *
     * @return URL of the Android icon
     */
    public String getAndroidAppIcon() {
        // Returned as a plain string. Nothing here checks that it is a well-formed URL.
        return getString("androidAppIcon");
    }

    /**
     * The bundle id of the Android app
     *
     * @return Android app id
     */
    public String getAndroidAppId() {
        return getString("androidAppId");
    }

    /**
     * The name of the Android app
     *
     * @return name of the Android banner
     */
    public String getAndroidAppName() {
        return getString("androidAppName");
    }

    /**
     * The button title of the Android banner
     *
     * @return Android banner call to action button title
     */
    public String getAndroidButtonTitle() {
        return getString("androidButtonTitle");
    }

    /**
     * The deep link url schemes of the Android app
     *
     * @return Android deep link url scheme
     */
    public String getAndroidDeepLinkUrlScheme() {
        return getString("androidDeepLinkUrlScheme");
    }

    /**
     * The promotion text of the android banner
     *
     * @return Android banner promo
     */
    public String getAndroidPromotionText() {
        return getString("androidPromotionText");
    }

    /**
     * Whether banner should be displayed on Android
     *
     * @return should display banner
     */
    public boolean getAndroidShouldDisplayBanner() {
        // Reads "androidShouldDisplayBanner", a different key from the one read by
        // getShouldDisplayAndroidBanner. The two values are independent and may differ.
        return getBoolean("androidShouldDisplayBanner");
    }

    /**
     * Whether Android banner should be displayed on Android phones
     *
     * @return should display banner
     */
    public boolean getShouldDisplayAndroidBanner() {
        // Reads "shouldDisplayAndroidBanner", separate from the key read by
        // getAndroidShouldDisplayBanner above.
        return getBoolean("shouldDisplayAndroidBanner");
    }
}
