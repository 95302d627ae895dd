/*
 * Registers the magic badge screen with the navigation framework by supplying a standard menu
 * item, a MagicBadgeFragment and the "/magicbadge" path. It also builds the factory that creates
 * MagicBadgeViewModel from use cases taken from the product's MagicBadgeAppComponent. That
 * component is looked up lazily, the first time a ViewModel is created. Subclasses can override
 * the factory, the nav parser and the theme.
 */
package com.pritelor.feature.magicbadge

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.feature.contact.ContactNavParser
import com.pritelor.feature.contact.DefaultContactNavParser
import com.pritelor.feature.magicbadge.view.MagicBadgeFragment
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.DefaultConnectTheme
import com.pritelor.screen.ScreenComponent

open class MagicBadgeScreenComponent(product: Product) : ScreenComponent {
    companion object {
        const val MAGIC_BADGE_DEEPLINK = "/magicbadge"
    }

    private val appComponent: MagicBadgeAppComponent by lazy {
        product.getAppComponent(MagicBadgeAppComponent::class.java)
    }

    private val defaultNavParser: ContactNavParser by lazy { DefaultContactNavParser() }

    override fun init() {
        super.init()
    }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * This is a getter, so each read creates a new fragment instance.
     */
    override val fragment: Fragment get() = MagicBadgeFragment()

    override val path: String get() = MAGIC_BADGE_DEEPLINK

    open fun getViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Matching uses the exact class, so any other requested ViewModel type throws
                // IllegalArgumentException.
                return when (modelClass) {
                    MagicBadgeViewModel::class.java -> MagicBadgeViewModel(
                        appComponent.getProfileDetailsUseCase,
                        appComponent.generateOneTimePasswordUseCase,
                        appComponent.authStateDelegate
                    ) as T
                    else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
                }
            }

        }
    }

    open fun getNavParser(): ContactNavParser = defaultNavParser
    /**
     * The nav parser is created once and reused, but a new theme instance is returned on every
     * call.
     */
    open fun getTheme(): ConnectTheme = DefaultConnectTheme()
}
