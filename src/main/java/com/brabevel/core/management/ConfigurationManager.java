package com.brabevel.core.management;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.management.interfaces.Advertiser;

/**
 * Gives the global and per-site configuration the core holds, and takes runtime changes.
 */
public interface ConfigurationManager extends Advertiser<ConfigurationManager.Listener> {

    Configuration getConfiguration(int siteId);

    Configuration getGlobalConfiguration();

    void updateRuntimeConfiguration(MutableConfiguration configuration);

    interface Listener extends PTRListener {
        void onConfigurationUpdate();
    }
}
