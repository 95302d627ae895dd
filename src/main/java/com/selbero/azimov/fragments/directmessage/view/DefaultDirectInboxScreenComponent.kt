/*
 * Registers the inbox screen: its path is Nav.PATH_INBOX, its fragment is a
 * DirectInboxMessageFragment, and its menu item uses StandardMenuItemVH.
 */
package com.selbero.azimov.fragments.directmessage.view

import android.content.Context
import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.pojo.Nav

open class DefaultDirectInboxScreenComponent(
    private val product: Product,
    private val context: Context
) : DirectInboxScreenComponent {
    override val path: String get() = Nav.PATH_INBOX

    /**
     * A getter, so each access builds a new fragment instead of returning a cached one.
     */
    override val fragment: Fragment get() = DirectInboxMessageFragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH
}
