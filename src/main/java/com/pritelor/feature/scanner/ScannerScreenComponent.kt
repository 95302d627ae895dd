/*
 * Registers the scanner under /scanner with a new ScannerFragment and the standard menu item. It
 * builds ScannerViewModel from three parts of the MagicBadgeAppComponent: the connection-creation
 * use case, the auth state delegate and the profile details use case. The product's UserManager is
 * passed in as well. Here the factory and theme are open properties rather than functions, and
 * each read builds a new object.
 */
package com.pritelor.feature.scanner

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.scanner.view.ScannerFragment
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.DefaultConnectTheme
import com.pritelor.screen.ScreenComponent

/**
 * The badge scanner (/scanner): scans another attendee's badge code and asks the Connect service
 * for the exchange, over the Connect app component.
 */
open class ScannerScreenComponent(private val product: Product) : ScreenComponent {
    companion object {
        const val SCANNER_DEEPLINK = "/scanner"
    }

    /**
     * The app component is fetched once, on the first view model creation.
     */
    private val appComponent: MagicBadgeAppComponent by lazy {
        product.getAppComponent(MagicBadgeAppComponent::class.java)
    }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    override val fragment: Fragment get() = ScannerFragment()

    override val path: String get() = SCANNER_DEEPLINK

    /**
     * Each read returns a new factory. It builds only ScannerViewModel; any other class throws
     * IllegalArgumentException.
     */
    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
                // The cast to T holds because modelClass matched ScannerViewModel's class exactly.
                ScannerViewModel::class.java -> ScannerViewModel(
                    appComponent.createConnectionsUseCase,
                    appComponent.authStateDelegate,
                    appComponent.getProfileDetailsUseCase,
                    product.getAppComponent(UserManager::class.java)
                ) as T
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    /**
     * Each read returns a fresh, unloaded theme. A caller must keep the instance it loaded
     * resources into, because reading again gives back transparent colours.
     */
    open val theme: ConnectTheme get() = DefaultConnectTheme()
}
