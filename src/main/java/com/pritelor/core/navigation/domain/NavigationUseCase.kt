/*
 * Loads sections, entries, entry-role links and the user's roles together, then pairs each section
 * with its visible entries, numbered by their order within that section.
 */
package com.pritelor.core.navigation.domain

import com.pritelor.beacon.BeaconDelegateManager
import com.pritelor.core.navigation.data.NavigationStore
import com.pritelor.core.user.RoleStore
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.rxjava3.core.Single

/**
 * The side menu: its sections in order, each with the entries the user's roles may see (an entry
 * linked to roles shows only to those roles).
 */
class NavigationUseCase(
    private val navigationStore: NavigationStore,
    private val roleStore: RoleStore,
    private val attendeeApi: AttendeeApi,
    private val beaconDelegateManager: BeaconDelegateManager
) {

    /**
     * The zip emits once all four streams are collected into lists, and an error in any one fails
     * the whole Single.
     */
    fun getMenu(): Single<List<Pair<NavMenuSection, List<NavMenuItem>>>> =
        Single.zip(
            navigationStore.navigationSections.toList(),
            navigationStore.navigationItems.toList(),
            navigationStore.navigationRoles.toList(),
            roleStore.getRoles().map { it.id.toInt() }.toList()
        ) { sections, items, itemRoles, userRoles ->
            val rolesByItem = itemRoles.groupBy({ it.navigationItemId }, { it.roleId })
            val visible = items.filter { item ->
                val roles = rolesByItem[item.id]
                // An entry with no role links shows to everyone, e.g. links to roles 2 and 5 show
                // it to a user holding role 5.
                roles == null || roles.any { it in userRoles }
            }
            // Sections keep the store's order, and entries whose section id matches no section are
            // left out.
            sections.map { section ->
                NavMenuSection(section.id, section.title, section.pinned) to visible
                    .filter { it.sectionId == section.id }
                    .mapIndexed { index, item -> NavMenuItem(item.id, item.icon, item.title, item.linkUri, item.options, index) }
            }
        }
}
