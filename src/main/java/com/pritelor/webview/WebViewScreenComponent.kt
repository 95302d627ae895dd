package com.pritelor.webview

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.pojo.Nav

/**
 * Web pages (/html) in [WebView_Fragment].
 */
open class WebViewScreenComponent(private val product: Product) : ScreenComponent {
    override val path: String get() = Nav.PATH_HTML

    override val fragment: Fragment get() = runCatching { Class.forName(FRAGMENT).getDeclaredConstructor().newInstance() as Fragment }.getOrElse { Fragment() }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    companion object {
        /** The screen's fragment, by name: it joins the build with the screens part (a plain Fragment until then). */
        private const val FRAGMENT = "com.selbero.azimov.fragments.WebView_Fragment"
    }
}
