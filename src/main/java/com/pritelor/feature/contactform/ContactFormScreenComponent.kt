/*
 * Registers the contact form screen under its path, with a standard menu item and a new fragment.
 * It also builds the form's view model from the shared app component. The factory wires in the app
 * component's profile, repository, auth and analytics parts, together with a new validator.
 */
package com.pritelor.feature.contactform

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.domain.SaveProfileUseCase
import com.pritelor.domain.UploadProfilePhotoUseCase
import com.pritelor.feature.contactform.view.ContactFormFragment
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.DefaultConnectTheme
import com.pritelor.screen.ScreenComponent

/**
 * The attendee's own contact card form (/contact_form) over the Connect app component.
 */
open class ContactFormScreenComponent(product: Product) : ScreenComponent {
    /**
     * The screen's path, returned by path.
     */
    companion object {
        const val CONTACT_FORM_DEEPLINK = "/contact_form"
    }

    /**
     * Lazy, so the product is asked for the app component only when the factory first builds a
     * view model.
     */
    private val appComponent: MagicBadgeAppComponent by lazy {
        product.getAppComponent(MagicBadgeAppComponent::class.java)
    }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * A getter, so every read creates a new fragment instance.
     */
    override val fragment: Fragment get() = ContactFormFragment()

    override val path: String get() = CONTACT_FORM_DEEPLINK

    /**
     * Only ContactFormViewModel is built. Each create call makes new save and upload use cases
     * over the same contactsRepository. The when compares classes exactly, so a subclass or any
     * other class throws. The unchecked cast matches the class the branch checked.
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            ContactFormViewModel::class.java -> ContactFormViewModel(
                appComponent.getProfileDetailsUseCase,
                SaveProfileUseCase(appComponent.contactsRepository),
                UploadProfilePhotoUseCase(appComponent.contactsRepository),
                ContactFormValidator(),
                appComponent.authStateDelegate,
                appComponent.analyticsTrackUseCase
            ) as T
            else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    /**
     * Open so a subclass can supply its own theme. By default it returns a new DefaultConnectTheme
     * on each call.
     */
    open fun getTheme(): ConnectTheme = DefaultConnectTheme()
}
