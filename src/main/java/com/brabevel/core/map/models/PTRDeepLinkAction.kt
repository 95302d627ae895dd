/*
 * Deep link actions: each subclass fixes its PTRDeepLinkActionType in type and carries the
 * locations that action needs, so type tells a reader which subclass and fields to expect.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.PTRDeepLinkActionType

/**
 * What a deep link asks the map widget to do; url is the link it came from.
 */
abstract class PTRDeepLinkAction {
    /**
     * A var, so a subclass's default value can be reassigned after construction.
     */
    abstract var type: PTRDeepLinkActionType

    /**
     * Starts empty until assigned; none of the constructors sets it.
     */
    var url: String = ""
}

/**
 * Carries only the site to act on.
 */
class PTRDeepLinkSiteAction(location: PTRDeepLinkSiteLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.site
    val site: PTRDeepLinkSiteLocation = location
}

class PTRDeepLinkBuildingAction(location: PTRDeepLinkBuildingLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.building
    val building: PTRDeepLinkBuildingLocation = location
}

class PTRDeepLinkLevelAction(location: PTRDeepLinkLevelLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.level
    val level: PTRDeepLinkLevelLocation = location
}

class PTRDeepLinkPoiAction(location: PTRDeepLinkPoiLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.poi
    val poi: PTRDeepLinkPoiLocation = location
}

class PTRDeepLinkCoordinateAction(location: PTRDeepLinkCoordinateLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.coordinate
    val coordinate: PTRDeepLinkCoordinateLocation = location
}

/**
 * Names a category within a site; the query given is kept as categoryName.
 */
class PTRDeepLinkCategoryAction(location: PTRDeepLinkSiteLocation, query: String) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.category
    val site: PTRDeepLinkSiteLocation = location
    val categoryName: String = query
}

/**
 * Only the destination is given by the link.
 */
class PTRDeepLinkPathfindingAction(val destinationLocation: PTRDeepLinkLocation) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.pathfinding
}

/**
 * Both ends of the path come from the link.
 */
class PTRDeepLinkStaticPathAction(
    val sourceLocation: PTRDeepLinkLocation,
    val destinationLocation: PTRDeepLinkLocation
) : PTRDeepLinkAction() {
    override var type = PTRDeepLinkActionType.staticPath
}
