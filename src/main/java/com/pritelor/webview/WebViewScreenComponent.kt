package com.pritelor.webview

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.fragments.WebView_Fragment
import com.selbero.azimov.pojo.Nav

/**
 * Web pages (/html) in [WebView_Fragment].
 */
open class WebViewScreenComponent(private val product: Product) : ScreenComponent {
    override val path: String get() = Nav.PATH_HTML

    override val fragment: Fragment get() = WebView_Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH
}
