package com.selbero.azimov.game;

import java.util.Locale;

/**
 * The app's own game actions; each is sent under its key, the lower-case name.
 */
public enum GameActionType {
    ABOUT_RATE,
    ABOUT_SEND_FEEDBACK,
    ACTION_LINK,
    APP_OPEN,
    BANNER_CLICK,
    CODE,
    DETAIL_DOCUMENT,
    DETAIL_EMAIL,
    DETAIL_PHONE,
    DETAIL_WEBSITE,
    ENABLE_BLUETOOTH,
    NAV_ITEM;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
