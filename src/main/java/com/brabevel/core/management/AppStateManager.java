package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;

/**
 * Tracks whether the app is in the foreground (2) or background (3), and the battery, for the
 * core.
 */
public interface AppStateManager extends Advertiser<AppStateManager.Listener> {

    int getAppState();

    void start();

    void stop();

    interface Listener extends PTRListener {
        void onAppStateManagerChangeState(int currentState, int previousState);
    }
}
