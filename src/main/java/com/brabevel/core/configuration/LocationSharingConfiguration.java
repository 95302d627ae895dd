package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * The configuration section of the core's LocationSharing (read only).
 */
public class LocationSharingConfiguration extends ConfigurationSection {
    protected LocationSharingConfiguration(CppSharedPtr cppConfigurationSection) {
        super(cppConfigurationSection);
    }
}
