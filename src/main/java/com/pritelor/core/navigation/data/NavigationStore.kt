package com.pritelor.core.navigation.data

import io.reactivex.rxjava3.core.Flowable

/**
 * The side menu as the schedule database holds it.
 */
interface NavigationStore {
    val navigationItems: Flowable<NavigationItem>
    val navigationSections: Flowable<NavigationSection>
    val navigationRoles: Flowable<NavigationRole>
}
