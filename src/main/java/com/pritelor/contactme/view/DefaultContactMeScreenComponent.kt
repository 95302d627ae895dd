package com.pritelor.contactme.view

import androidx.fragment.app.Fragment

import com.pritelor.contactme.ContactMeAppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH

/**
 * Default ContactMe screen; each read of fragment builds a new ContactMeFragment.
 */
class DefaultContactMeScreenComponent(private val product: Product) : ContactMeScreenComponent {

    /**
     * Lazy, so the app component is looked up on first use and the lookup throws if the product
     * holds another type.
     */
    override val appComponent: ContactMeAppComponent by lazy { product.getAppComponent(ContactMeAppComponent::class.java) }
    /**
     * Must match the path that ContactMeSection passes to Nav to reach this screen.
     */
    override val path = "/contact_request"
    override val fragment: Fragment
        get() = ContactMeFragment()
    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH.Companion
    override fun init() {}
}
