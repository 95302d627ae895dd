/*
 * Exposes the terms-of-use screen to navigation under a fixed path, with a new fragment on each
 * read.
 */
package com.pritelor.screen.tos

import androidx.fragment.app.Fragment
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

/**
 * The terms-of-use screen (/terms_of_use) and its use case.
 */
class TosComponent(private val analyticsComponent: AnalyticsComponent) : ScreenComponent {

    /**
     * Made once with its own config, so every provideTosUseCase call returns this same instance.
     */
    private val tosUseCase = TosUseCase(TosConfig())

    override val path: String get() = PATH

    override val fragment: Fragment get() = TosFragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    fun provideTosUseCase(): TosUseCase = tosUseCase

    companion object {
        const val PATH = "/terms_of_use"
    }
}
