/*
 * Deep link action of type mcar; the level constructor also fills site from the level's site
 * identifier, otherwise level stays null.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.PTRDeepLinkActionType

open class PTRDeepLinkMarkCarAction(val site: PTRDeepLinkSiteLocation) : PTRDeepLinkAction() {

    override var type = PTRDeepLinkActionType.mcar

    constructor(level: PTRDeepLinkLevelLocation) : this(PTRDeepLinkSiteLocation(level.siteInternalIdentifier)) {
        this.level = level
    }

    var level: PTRDeepLinkLevelLocation? = null
}
