/*
 * Adds setters for the POI section; categories is stored as one String passed through unchanged,
 * and the two flags as booleans, each under its own key.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutablePoiManagerConfiguration extends PoiManagerConfiguration {

    protected MutablePoiManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setCategories(String value) {
        setString("categories", value);
    }

    public void setShouldIncludeDefaultLanguageInPoiResults(boolean value) {
        setBoolean("shouldIncludeDefaultLanguageInPoiResults", value);
    }

    public void setShouldShowPortalsAsPois(boolean value) {
        setBoolean("shouldShowPortalsAsPois", value);
    }
}
