package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * The configuration section of the core's AppStateManager (read only).
 */
public class AppStateManagerConfiguration extends ConfigurationSection {
    protected AppStateManagerConfiguration(CppSharedPtr cppConfigurationSection) {
        super(cppConfigurationSection);
    }
}
