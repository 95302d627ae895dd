package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Configurations regarding poi consumption and processing.
 */
public class PoiManagerConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected PoiManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * List of mappings between C++ categories and native-specific icons, colours, identifiers, etc... which will be used while rendering POIs.
     * @return list of mappings between C++ categories and native-specific icons, colours, identifiers, etc.
     */
    public String getCategories() {
        // Returned as a single string, not a parsed list. Any parsing is left to the caller.
        return getString("categories");
    }

    /**
     * True if the poi translations that uses the default language should be included in the keywords of the poi.
     *
     * @return true if the poi translations that uses the default language should be included in the keywords of the poi.
     */
    public boolean getShouldIncludeDefaultLanguageInPoiResults() {
        return getBoolean("shouldIncludeDefaultLanguageInPoiResults");
    }

    /**
     * True if POIs will be shown as POIs entity if the type of the POI is marked as PORTAL.
     * @return true if POIs will be shown as POIs entity if the type of the POI is marked as PORTAL.
     */
    public boolean getShouldShowPortalsAsPois() {
        return getBoolean("shouldShowPortalsAsPois");
    }
}
