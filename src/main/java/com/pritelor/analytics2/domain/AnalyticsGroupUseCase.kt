package com.pritelor.analytics2.domain

import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Group
import com.pritelor.core.user.Role

/**
 * Puts the user in the analytics groups of their roles while analytics is enabled.
 */
open class AnalyticsGroupUseCase(
    private val services: () -> List<AnalyticsService>,
    private val isEnabled: () -> Boolean,
) {
    open fun group(roles: List<Role>) {
        if (!isEnabled()) return
        roles.forEach { role ->
            val group = Group(role.id.toString(), mapOf("name" to role.name))
            services().forEach { it.group(group) }
        }
    }
}
