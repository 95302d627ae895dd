/*
 * Registers the contact screen under CONTACT_DEEPLINK with the standard menu item, and builds its
 * fragment and view-model factory. The factory takes the use case, repository and auth delegate
 * from the Connect app component and the UserManager straight from the product. The factory and
 * the theme are open, so a subclass can replace either.
 */
package com.pritelor.feature.contact

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.feature.contact.view.ContactFragment
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.DefaultConnectTheme
import com.pritelor.screen.ScreenComponent

/**
 * A contact's card (/contact, the contact's serial as the link's serial) over the Connect app
 * component.
 */
open class ContactScreenComponent(private val product: Product) : ScreenComponent {
    companion object {
        const val CONTACT_DEEPLINK = "/contact"
    }

    /**
     * Looked up on first use, so the product need not hold the component when this object is made;
     * only the view-model factory reads it.
     */
    private val appComponent: MagicBadgeAppComponent by lazy {
        product.getAppComponent(MagicBadgeAppComponent::class.java)
    }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * Each read returns a new ContactFragment; the getter keeps no instance.
     */
    override val fragment: Fragment get() = ContactFragment()

    override val path: String get() = CONTACT_DEEPLINK

    open fun getViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            // Any other requested class throws IllegalArgumentException, so a fragment asking this
            // factory for a different view model fails at once.
            ContactViewModel::class.java -> ContactViewModel(
                appComponent.getProfileDetailsUseCase,
                appComponent.connectionsRepository,
                appComponent.authStateDelegate,
                product.getAppComponent(UserManager::class.java)
            ) as T
            else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    open fun getTheme(): ConnectTheme = DefaultConnectTheme()
}
