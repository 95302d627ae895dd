/*
 * Makes the theme section writable. Each of the seven colour setters stores its String under its
 * own key without parsing it, so no colour format is checked here. A null argument is handed on to
 * setString as it is.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableThemeConfiguration extends ThemeConfiguration {

    protected MutableThemeConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setAlertColor(String value) {
        setString("alertColor", value);
    }

    public void setBackgroundColor(String value) {
        setString("backgroundColor", value);
    }

    public void setDangerColor(String value) {
        setString("dangerColor", value);
    }

    public void setForegroundColor(String value) {
        setString("foregroundColor", value);
    }

    public void setInfoColor(String value) {
        setString("infoColor", value);
    }

    public void setSuccessColor(String value) {
        setString("successColor", value);
    }

    public void setThemeColor(String value) {
        setString("themeColor", value);
    }
}
