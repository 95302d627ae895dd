/*
 * Implements the points-of-interest manager by forwarding every query to native functions declared
 * as external members and loaded from a shared library when the class is initialized. Each query
 * passes the manager's native handle and the shared pointer of the site, building, level or
 * category it receives. Returned native pointers are wrapped in Poi or PoiContainer. For most
 * container queries a null pointer is routed to a companion helper that logs a warning and yields
 * null. Each public query first calls notifySDKUse, either directly or through the overload it
 * delegates to.
 */
package com.brabevel.core.management

import com.brabevel.CppBackedManager
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.internal.orElse

/**
 * Receives a shared pointer to the native manager and hands it to CppBackedManager; every call
 * below passes that base's nativeRef as its first native argument.
 */
internal class PoiManagerImpl
internal constructor(cppPoiManager: CppSharedPtr) :
    CppBackedManager<PoiManager.Listener>(cppPoiManager), PoiManager {

  companion object {
    init {

      // A companion init runs during class initialization, before any instance exists, so the
      // external functions can be resolved before their first call.
      System.loadLibrary("multiplatform")
    }

    /**
     * Each helper logs a warning and returns null with the caller's nullable type, so it can serve
     * as the fallback value when the native side returns no pointer.
     */
    private fun logNullPoisForLevelWithSort(): PoiContainer? {
      Plog.w("getPois(level, type, shouldSortByProximity) returned null")
      return null
    }

    private fun logNullPoisForSiteWithSort(): PoiContainer? {
      Plog.w("getPois(site, type, shouldSortByProximity) returned null")
      return null
    }

    private fun logNullSitesForBuilding(): PoiContainer? {
      Plog.w("getSitesForSite(Building) returned null")
      return null
    }

    private fun logNullPoisForBuildingWithSort(): PoiContainer? {
      Plog.w("getPois(building, type, shouldSortByProximity) returned null")
      return null
    }

    private fun logNullSitesForLevel(): PoiContainer? {
      Plog.w("getSitesForSite(Level) returned null")
      return null
    }

    private fun logNullPoisWithNameForSite(): PoiContainer? {
      Plog.w("getPoisWithName(Site) returned null")
      return null
    }

    private fun logNullPoisWithNameForBuilding(): PoiContainer? {
      Plog.w("getPoisWithName(Building) returned null")
      return null
    }

    private fun logNullPoisWithNameForLevel(): PoiContainer? {
      Plog.w("getPoisWithName(Level) returned null")
      return null
    }

    private fun logNullSitesForSite(): PoiContainer? {
      Plog.w("getSitesForSite(Site) returned null")
      return null
    }

    /**
     * The site is interpolated with its own string form; logging both keys shows which lookup
     * failed.
     */
    private fun logMissingPoiByIdentifier(site: Site, poiIdentifier: String): Poi? {
      Plog.w("Can't find poi for query[siteId = $site and poiIdentifier=$poiIdentifier]")
      return null
    }

    private fun logMissingPoiByExternalIdentifier(
        site: Site,
        poiExternalIdentifier: String,
    ): Poi? {
      Plog.w(
          "Can't find poi for query[siteId = $site and poiExternalIdentifier=$poiExternalIdentifier]")
      return null
    }
  }

  // Native declarations: each takes the manager handle first, and any nullable CppSharedPtr result
  // means the native side produced nothing.
  private external fun getPoiWithIdentifier0(
      cppPoiManager: CppSharedPtr,
      siteCppSharedPtr: CppSharedPtr,
      searchString: String
  ): CppSharedPtr?

  private external fun getPoiWithExternalIdentifier0(
      cppPoiManager: CppSharedPtr,
      siteCppSharedPtr: CppSharedPtr,
      externalIdentifier: String
  ): CppSharedPtr?

  private external fun getPoisForSite0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      types: List<String>
  ): CppSharedPtr?

  private external fun getCategories0(nativeRef: CppSharedPtr): List<PoiCategory>

  // The sort flag is passed straight through; the ordering itself is decided natively.
  private external fun getPoisForSiteWithShouldSortByProximity0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      types: List<String>,
      shouldSortByProximity: Boolean
  ): CppSharedPtr?

  private external fun getFarthestPoi0(
      cppPoiManager: CppSharedPtr,
      locationAware: CppSharedPtr,
  ): CppSharedPtr?

  private external fun getPoisForSiteWithName0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      name: String
  ): CppSharedPtr?

  private external fun getAllPoiTypes0(nativeRef: CppSharedPtr, cppSharedPtr: CppSharedPtr): List<String>

  // This takes the site's integer identifier rather than its shared pointer.
  private external fun hasContentForSite0(
      cppPoiManager: CppSharedPtr,
      siteId: Int
  ): Boolean

  private external fun getPoisForLevel0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      types: List<String>
  ): CppSharedPtr?

  private external fun searchPoisInSite0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      searchString: String,
      types: List<String>
  ): CppSharedPtr

  private external fun getPoisForLevelWithShouldSortByProximity0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      types: List<String>,
      shouldSortByProximity: Boolean
  ): CppSharedPtr?

  private external fun getPoisForLevelWithName0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      name: String
  ): CppSharedPtr?

  private external fun getPoisForBuildingWithName0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      name: String
  ): CppSharedPtr?

  private external fun searchPoisInBuilding0(
      cppPoiManager: CppSharedPtr,
      cppSharedPtr: CppSharedPtr,
      searchString: String,
      types: List<String>
  ): CppSharedPtr

  // This is the building-scoped overload of getCategories0, distinguished from it by the trailing
  // digit.
  private external fun getCategories1(
      cppPoiManager: CppSharedPtr,
      buildingCppSharedPtr: CppSharedPtr
  ): List<PoiCategory>

  // The building pointer and type filter travel unchanged to the native side.
  private external fun getPoisForBuilding0(
      cppPoiManager: CppSharedPtr,
      buildingCppSharedPtr: CppSharedPtr,
      types: List<String>
  ): CppSharedPtr?

  private external fun getPoisForBuildingWithShouldSortByProximity0(
      cppPoiManager: CppSharedPtr,
      buildingCppSharedPtr: CppSharedPtr,
      types: List<String>,
      shouldSortByProximity: Boolean
  ): CppSharedPtr?

  private external fun getPoisForCategory0(
      cppPoiManager: CppSharedPtr,
      siteCppSharedPtr: CppSharedPtr,
      buildingCppSharedPtr: CppSharedPtr?,
      poiCategoryCppSharedPtr: CppSharedPtr,
  ): List<Poi>

  // A non-null pointer is wrapped through the Poi constructor reference; a null pointer makes the
  // elvis branch log the site and identifier and return null.
  override fun getPoiByIdentifier(site: Site, poiIdentifier: String): Poi? {
    notifySDKUse()

    val nativePoi = getPoiWithIdentifier0(this.nativeRef, site.cppSharedPtr, poiIdentifier)
    return nativePoi?.let(::Poi) ?: logMissingPoiByIdentifier(site, poiIdentifier)
  }

  // This follows the same path as the identifier lookup but searches by the external identifier.
  override fun getPoiByExternalIdentifier(site: Site, poiExternalIdentifier: String): Poi? {
    notifySDKUse()

    val nativePoi = getPoiWithExternalIdentifier0(this.nativeRef, site.cppSharedPtr, poiExternalIdentifier)
    return nativePoi?.let(::Poi)
      ?: logMissingPoiByExternalIdentifier(site, poiExternalIdentifier)
  }

  // This delegates with an empty type list, so the no-filter form shares the logging path below.
  override fun getPois(site: Site): PoiContainer? = getPois(site, listOf())

  // When the native call returns null, the safe call yields null and orElse receives the logging
  // helper as its fallback.
  override fun getPois(site: Site, types: List<String>): PoiContainer? {
    notifySDKUse()

    return orElse(getPoisForSite0(nativeRef, site.cppSharedPtr, types)?.let(::PoiContainer), ::logNullSitesForSite)
  }

  override fun getPois(building: Building): PoiContainer? = getPois(building, listOf())

  // The trailing plain let, not ?.let, runs even when the wrap produced null, so orElse still sees
  // the null and can choose the logging fallback.
  override fun getPois(building: Building, types: List<String>): PoiContainer? {
    notifySDKUse()

    return getPoisForBuilding0(this.nativeRef, building.cppSharedPtr, types)?.let(::PoiContainer).let { orElse(it, ::logNullSitesForBuilding) }
  }

  override fun getPois(level: Level): PoiContainer? = getPois(level, listOf())

  // The level variant mirrors the building one: wrap if present, otherwise hand the null to orElse
  // with the logging helper.
  override fun getPois(level: Level, types: List<String>): PoiContainer? {
    notifySDKUse()

    return getPoisForLevel0(this.nativeRef, level.cppSharedPtr, types)?.let(::PoiContainer).let { orElse(it, ::logNullSitesForLevel) }
  }

  // A null result is logged with the sorted-site message; otherwise the container is returned in
  // native order.
  override fun getPois(site: Site, types: List<String>, shouldSortByProximity: Boolean): PoiContainer? {
    notifySDKUse()

    return getPoisForSiteWithShouldSortByProximity0(
      this.nativeRef,
      site.cppSharedPtr,
      types, shouldSortByProximity
    )?.let(::PoiContainer).let { orElse(it, { logNullPoisForSiteWithSort() }) }
  }

  // A null building is passed as a null pointer, and the native list is returned unchanged with no
  // null check or logging.
  override fun getPois(site: Site, buildingInFocus: Building?, poiCategory: PoiCategory): List<Poi> {
    notifySDKUse()

    return getPoisForCategory0(this.nativeRef, site.cppSharedPtr, buildingInFocus?.cppSharedPtr, poiCategory.cppSharedPtr)
  }

  // Unlike the identifier lookups, a missing result returns null silently without a warning.
  override fun getFarthestPoi(locationAware: LocationAware): Poi? {
    notifySDKUse()

    val nativePoi = getFarthestPoi0(this.nativeRef, locationAware.cppSharedPtr)
    return nativePoi?.let(::Poi)
  }

  // The building counterpart of the sorted site query uses the same wrap-then-orElse chain.
  override fun getPois(building: Building, types: List<String>, shouldSortByProximity: Boolean): PoiContainer? {
    notifySDKUse()

    return getPoisForBuildingWithShouldSortByProximity0(
      this.nativeRef,
      building.cppSharedPtr,
      types,
      shouldSortByProximity
    )?.let(::PoiContainer).let { orElse(it, { logNullPoisForBuildingWithSort() }) }
  }

  // The level version passes the sort flag through and logs with the level-specific message on
  // null.
  override fun getPois(
    level: Level,
    types: List<String>,
    shouldSortByProximity: Boolean,
  ): PoiContainer? {
    notifySDKUse()

    return getPoisForLevelWithShouldSortByProximity0(
      this.nativeRef,
      level.cppSharedPtr,
      types, shouldSortByProximity
    )?.let(::PoiContainer).let { orElse(it, { logNullPoisForLevelWithSort() }) }
  }

  // Name queries return a container of matches; a null native result logs and yields null.
  override fun getPoisWithName(site: Site, name: String): PoiContainer? {
    notifySDKUse()

    return getPoisForSiteWithName0(this.nativeRef, site.cppSharedPtr, name)?.let(::PoiContainer).let { orElse(it, { logNullPoisWithNameForSite() }) }
  }

  override fun getPoisWithName(building: Building, name: String): PoiContainer? {
    notifySDKUse()

    return getPoisForBuildingWithName0(this.nativeRef, building.cppSharedPtr, name)?.let(::PoiContainer).let { orElse(it, { logNullPoisWithNameForBuilding() }) }
  }

  override fun getPoisWithName(level: Level, name: String): PoiContainer? {
    notifySDKUse()

    return getPoisForLevelWithName0(this.nativeRef, level.cppSharedPtr, name)?.let(::PoiContainer).let { orElse(it, { logNullPoisWithNameForLevel() }) }
  }

  // The native list of type names is returned directly, with no wrapping or null handling.
  override fun getAllPoiTypes(site: Site): List<String> {
    notifySDKUse()

    return getAllPoiTypes0(this.nativeRef, site.cppSharedPtr)
  }

  // Content is checked by internalIdentifier, so it does not depend on the site's shared pointer.
  override fun hasContentForSite(site: Site): Boolean {
    notifySDKUse()

    return hasContentForSite0(this.nativeRef, site.internalIdentifier)
  }

  // This delegates with an empty type list to the filtered search.
  override fun searchPois(site: Site, searchString: String): PoiContainer = searchPois(site, searchString, listOf())

  // searchPoisInSite0 is declared with a non-null return, so the result is always wrapped in a
  // container and there is no fallback path.
  override fun searchPois(site: Site, searchString: String, types: List<String>): PoiContainer {
    notifySDKUse()

    return searchPoisInSite0(this.nativeRef, site.cppSharedPtr, searchString, types)
      .let(::PoiContainer)
  }

  // This delegates with an empty type list to the filtered building search.
  override fun searchPois(building: Building, searchString: String): PoiContainer = searchPois(building, searchString, listOf())

  // Like the site search, the native return is non-null, so the result is wrapped directly.
  override fun searchPois(building: Building, searchString: String, types: List<String>): PoiContainer {
    notifySDKUse()

    return searchPoisInBuilding0(this.nativeRef, building.cppSharedPtr, searchString, types)
      .let(::PoiContainer)
  }

  // Without a building argument, categories come from getCategories0, which takes only the manager
  // handle.
  override fun getCategories(): List<PoiCategory> {
    notifySDKUse()
    return getCategories0(this.nativeRef)
  }

  // With a building argument, categories are scoped through getCategories1.
  override fun getCategories(building: Building): List<PoiCategory> {
    notifySDKUse()
    return getCategories1(this.nativeRef, building.cppSharedPtr)
  }

  protected override external fun a(
    cppPoiManager: CppSharedPtr,
    listener: PoiManager.Listener
  ): CppSharedPtr

  // This native override gets a wrapper handle rather than the Kotlin listener and returns
  // nothing.
  protected override external fun removeListener0(
    cppPoiManager: CppSharedPtr,
    listenerWrapper: CppSharedPtr
  )
}
