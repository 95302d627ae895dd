package com.pritelor.multievent

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.multievent.view.MEGFragment
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.pojo.Nav

/**
 * The multi-event guide's event picker (/event_guide), where the Loader sends the user when the
 * app has no event of its own.
 */
class MEGScreenComponent : ScreenComponent {

    override val path: String get() = Nav.PATH_EVENT_GUIDE

    override val fragment: Fragment get() = MEGFragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH
}
