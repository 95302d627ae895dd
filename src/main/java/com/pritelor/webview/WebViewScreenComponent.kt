/*
 * Registers the web page screen with navigation and supplies what its fragment needs: a theme for
 * the error state and a factory for its view model. Each read of viewModelFactory returns a new
 * factory. Each create call builds a fresh HTTP client and link exchange service against the event
 * backend's base URL, then wraps the service in the repository, use case and view model.
 * Subclasses can replace the theme or the factory.
 */
package com.pritelor.webview

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.screen.ScreenComponent
import com.pritelor.webview.data.DefaultLinkExchangeRepository
import com.pritelor.webview.data.remote.api.LinkExchangeService
import com.pritelor.webview.domain.usecase.GetLinkExchangeUseCase
import com.pritelor.webview.view.WebViewViewModel
import com.pritelor.webview.view.theme.WebViewTheme
import com.selbero.azimov.fragments.WebView_Fragment
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.pojo.Nav
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Web pages (/html) in [WebView_Fragment].
 */
open class WebViewScreenComponent(open val product: Product) : ScreenComponent {
    override val path: String get() = Nav.PATH_HTML

    override val fragment: Fragment get() = WebView_Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /** The look of the error state (its resources loaded by the fragment). */
    open val theme: WebViewTheme = WebViewTheme()

    /**
     * Builds [WebViewViewModel] over the event backend's link exchange.
     */
    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any other class fails at once with IllegalArgumentException instead of being
                // cast to the wrong type.
                require(modelClass == WebViewViewModel::class.java) { "Unknown view model $modelClass" }
                // The same app info configures the HTTP client and gives the repository the event
                // code.
                val appInfoProvider = product[AppInfoProvider::class]
                val service = Retrofit.Builder()
                    .client(EbOkHttp.Builder().appInfo(appInfoProvider).build())
                    .baseUrl(EbApiEndpoint.getBaseUrl())
                    .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
                    .build()
                    .create(LinkExchangeService::class.java)
                @Suppress("UNCHECKED_CAST")
                return WebViewViewModel(GetLinkExchangeUseCase(DefaultLinkExchangeRepository(service, appInfoProvider))) as T
            }
        }
}
