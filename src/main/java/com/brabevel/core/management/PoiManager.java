/*
 * Declares POI lookups by identifier, external identifier, type, name or search text. Most are
 * overloaded by scope (site, building or level) and return a PoiContainer. Some can be narrowed by
 * a list of type strings or sorted by proximity. Listeners hear of site POI updates through a
 * callback that does nothing by default.
 */
package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Building;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.poi.models.Poi;
import com.brabevel.core.poi.models.PoiCategory;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.model.LocationAware;

import java.util.List;

/**
 * Finds POIs of the loaded sites by identifier, place, type, name or search text.
 */
public interface PoiManager extends Advertiser<PoiManager.Listener> {

    Poi getPoiByIdentifier(Site site, String poiIdentifier);

    Poi getPoiByExternalIdentifier(Site site, String poiExternalIdentifier);

    PoiContainer getPois(Site site);

    PoiContainer getPois(Site site, List<String> types);

    PoiContainer getPois(Building building);

    PoiContainer getPois(Building building, List<String> types);

    PoiContainer getPois(Level level);

    PoiContainer getPois(Level level, List<String> types);

    /**
     * shouldSortByProximity is a boxed Boolean, so callers may also pass null.
     */
    PoiContainer getPois(Site site, List<String> types, Boolean shouldSortByProximity);

    /**
     * Unlike the other getPois forms, this returns a plain List for one category, together with a
     * building in focus.
     */
    List<Poi> getPois(Site site, Building buildingInFocus, PoiCategory poiCategory);

    /**
     * Takes any LocationAware value rather than a site, building or level.
     */
    Poi getFarthestPoi(LocationAware locationAware);

    PoiContainer getPois(Building building, List<String> types, Boolean shouldSortByProximity);

    PoiContainer getPois(Level level, List<String> types, Boolean shouldSortByProximity);

    PoiContainer getPoisWithName(Site site, String name);

    PoiContainer getPoisWithName(Building building, String name);

    PoiContainer getPoisWithName(Level level, String name);

    List<String> getAllPoiTypes(Site site);

    /**
     * Returns a boxed Boolean, so a Java caller that unboxes a null result gets a
     * NullPointerException.
     */
    Boolean hasContentForSite(Site site);

    PoiContainer searchPois(Site site, String searchString);

    PoiContainer searchPois(Site site, String searchString, List<String> types);

    PoiContainer searchPois(Building building, String searchString);

    PoiContainer searchPois(Building building, String searchString, List<String> types);

    List<PoiCategory> getCategories();

    /**
     * The building overload lets categories be asked for one building rather than all of them.
     */
    List<PoiCategory> getCategories(Building building);

    interface Listener extends PTRListener {
        default void onPoiManagerUpdatePoisForSite(Site site) {
        }
    }
}
