/*
 * Makes the banner section writable. Each setter stores its argument under one key through the
 * inherited setString or setBoolean helper, with no check of the text, icon or URL scheme values.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableBannerConfiguration extends BannerConfiguration {

    protected MutableBannerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setAndroidAppDescription(String value) {
        setString("androidAppDescription", value);
    }

    public void setAndroidAppIcon(String value) {
        setString("androidAppIcon", value);
    }

    public void setAndroidAppId(String value) {
        setString("androidAppId", value);
    }

    public void setAndroidAppName(String value) {
        setString("androidAppName", value);
    }

    public void setAndroidButtonTitle(String value) {
        setString("androidButtonTitle", value);
    }

    public void setAndroidDeepLinkUrlScheme(String value) {
        setString("androidDeepLinkUrlScheme", value);
    }

    public void setAndroidPromotionText(String value) {
        setString("androidPromotionText", value);
    }

    /**
     * androidShouldDisplayBanner and shouldDisplayAndroidBanner are two distinct keys; each setter
     * writes only its own key and leaves the other one as it was.
     */
    public void setAndroidShouldDisplayBanner(boolean value) {
        setBoolean("androidShouldDisplayBanner", value);
    }

    public void setShouldDisplayAndroidBanner(boolean value) {
        setBoolean("shouldDisplayAndroidBanner", value);
    }
}
