package com.selbero.azimov.interfaces;

/**
 * The view showing an AdController's banners: told the height of each newly shown banner.
 */
public interface AdControllerObserver {
    void onNewAdShown(int height);
}
