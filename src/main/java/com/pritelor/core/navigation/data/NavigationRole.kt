package com.pritelor.core.navigation.data

/**
 * A side-menu entry shown only to a role ([NavigationRoleTable]).
 */
data class NavigationRole(val id: Int, val navigationItemId: Int, val roleId: Int)
