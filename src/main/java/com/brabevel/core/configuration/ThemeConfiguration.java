package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Customizable colours of elements that is being used in the app.
 */
public class ThemeConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected ThemeConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Hexadecimal colour that will be applied where alert/warning is required.
     * Example: "#E41C11"
     * @return hexadecimal colour that will be applied to elements which will highlight alert/warning
     */
    public String getAlertColor() {
        // Returned as the stored string. The "#RRGGBB" form in the example is not checked here.
        return getString("alertColor");
    }

    /**
     * Hexadecimal colour that will be applied where there is already a foreground colour on the element (like text, icon, etc).
     * @return hexadecimal colour that will be applied where there is already a foreground colour on the element (like text, icon, etc)
     */
    public String getBackgroundColor() {
        // Returned as the stored string, with no format check.
        return getString("backgroundColor");
    }

    /**
     * Hexadecimal colour that will be applied where danger request to the user.
     * @return hexadecimal colour that will be applied where danger request to the user
     */
    public String getDangerColor() {
        return getString("dangerColor");
    }

    /**
     * Hexadecimal colour that will be applied where there is already a background colour on the element (like text, container, etc).
     * @return hexadecimal colour that will be applied where there is already a background colour on the element (like text, container, etc)
     */
    public String getForegroundColor() {
        // Returned as the stored string, with no format check.
        return getString("foregroundColor");
    }

    /**
     * Hexadecimal colour that will be applied where info is required.
     * Example: "#E41C11"
     * @return hexadecimal colour that will be applied where info is required
     */
    public String getInfoColor() {
        return getString("infoColor");
    }

    /**
     * Hexadecimal colour that will be applied where success action has been completed or success state should be displayed.
     * @return hexadecimal colour that will be applied where success action has been completed or success state should be displayed
     */
    public String getSuccessColor() {
        return getString("successColor");
    }

    /**
     * Hexadecimal colour that will be applied to theme-managed objects which appears on the top of the UI. This configuration most of the time includes the accent colour of the brand on which the app is being used.
     * @return hexadecimal colour that will be applied to theme-managed objects which appears on the top of the UI
     */
    public String getThemeColor() {
        // Returned as the stored string. MutableUserInterfaceConfiguration has no setter for theme
        // colours.
        return getString("themeColor");
    }
}
