package com.pritelor.library.feature.schedule.actions.config

import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.config.ScheduleConfig

/**
 * Which actions of a session row are shown as buttons ([primaryActions]) and which as icons
 * ([secondaryActions]).
 */
data class ActionLayoutConfig(
    val primaryActions: Set<ActionType>,
    val secondaryActions: Set<ActionType>,
)

interface ActionConfigProvider {
    val actionLayoutConfig: ActionLayoutConfig
}

/**
 * The action types named in the schedule's primary actions setting are buttons; every other
 * registered type is an icon.
 */
open class DefaultActionConfigProvider(
    protected val config: ScheduleConfig,
    protected val actionTypes: () -> Set<ActionType>
) : ActionConfigProvider {
    override val actionLayoutConfig: ActionLayoutConfig
        get() {
            val primaryNames = config.primaryActionNames()
            val types = actionTypes()
            val primary = primaryNames.mapNotNull { name -> types.firstOrNull { it.name == name } }.toSet()
            return ActionLayoutConfig(primary, types - primary)
        }
}
