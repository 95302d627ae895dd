/*
 * Deep link action of type car that targets a single level.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.PTRDeepLinkActionType

open class PTRDeepLinkNavigateCarAction(val level: PTRDeepLinkLevelLocation) : PTRDeepLinkAction() {

    override var type = PTRDeepLinkActionType.car
}
