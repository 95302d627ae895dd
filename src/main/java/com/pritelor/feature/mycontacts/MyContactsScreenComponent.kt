/*
 * Registers the My Contacts screen under the /my_contacts path and hands out a new
 * MyContactsFragment with the standard menu item. It also builds the screen's view model from the
 * MagicBadgeAppComponent it fetches from the product. MyContactsFragment looks this component up
 * to get both the view model factory and the theme. Both are open functions, so a subclass can
 * supply its own view model wiring or colours.
 */
package com.pritelor.feature.mycontacts

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.mycontacts.view.MyContactsFragment
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.DefaultConnectTheme
import com.pritelor.screen.ScreenComponent

/**
 * The attendee's contacts (/my_contacts) over the Connect app component.
 */
open class MyContactsScreenComponent(private val product: Product) : ScreenComponent {
    companion object {
        const val MY_CONTACTS_DEEPLINK = "/my_contacts"
    }

    /**
     * Lazy, so the app component is fetched once, on the first view model creation, and not when
     * the screen component is constructed.
     */
    private val appComponent: MagicBadgeAppComponent by lazy {
        product.getAppComponent(MagicBadgeAppComponent::class.java)
    }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * The getter builds a new fragment on every read. A caller holding a reference keeps its own
     * instance.
     */
    override val fragment: Fragment get() = MyContactsFragment()

    override val path: String get() = MY_CONTACTS_DEEPLINK

    /**
     * Each call returns a new factory. It knows only MyContactsViewModel; any other class,
     * including a subclass of it, falls to the else branch and throws IllegalArgumentException.
     * The UserManager is fetched from the product at creation time.
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            // The cast to T holds because this branch runs only when modelClass equals
            // MyContactsViewModel's class exactly.
            MyContactsViewModel::class.java -> MyContactsViewModel(
                appComponent.getProfileDetailsUseCase,
                appComponent.connectionsRepository,
                product.getAppComponent(UserManager::class.java)
            ) as T
            else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    /**
     * Each call returns a new theme whose colours are still unloaded. The fragment caches the one
     * it gets and loads resources into that instance.
     */
    open fun getTheme(): ConnectTheme = DefaultConnectTheme()
}
