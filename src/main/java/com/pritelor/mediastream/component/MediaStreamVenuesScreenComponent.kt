/*
 * Binds the venue list screen's route, fragment, theme and view-model creation to one product's
 * MediaStreamAppComponent. The app component is looked up from the product only on first use,
 * which is through theme or a factory's create call, and is then reused. Unlike the other screen
 * factories shown, this one passes no config: MediaStreamVenuesViewModel gets only serviceProvider
 * and the venues use case. buildNav makes a Uri whose path is PATH, the same value that path
 * reports.
 */
package com.pritelor.mediastream.component

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.venuelist.MediaStreamVenuesFragment
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.pojo.Nav

/**
 * This is the component that holds any required class for a MediaStream screen.
 */
open class MediaStreamVenuesScreenComponent( protected open val product: Product) : ScreenComponent {
    /**
     * Cached after the first read. The cast fails at runtime if product returns an object that is
     * not a MediaStreamAppComponent.
     */
    val appComponent: MediaStreamAppComponent by lazy { product.getAppComponent(MediaStreamAppComponent::class.java) as MediaStreamAppComponent }

    override val path: String
        get() = PATH

    override fun init() {
        // Init any resources that doesn't need a configuration.
    }

    /**
     * Each read builds a new fragment; nothing is cached.
     */
    override val fragment: MediaStreamVenuesFragment
        get() = MediaStreamVenuesFragment()

    override val menuItem = StandardMenuItemVH

    open val theme: MediaStreamTheme
        get() = appComponent.theme

    /**
     * Each read creates a new factory object, but every factory shares the same cached
     * appComponent.
     */
    open val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>): T {

                // This is an exact class match, so a subclass of the view model is rejected too.
                if (modelClass == MediaStreamVenuesViewModel::class.java) {
                    // mediaStreamVenuesUseCase() is called again on every create. The unchecked
                    // cast holds because modelClass was just checked equal.
                    return MediaStreamVenuesViewModel(appComponent.serviceProvider, appComponent.mediaStreamVenuesUseCase()) as T
                } else {
                    throw IllegalArgumentException("Unknown ViewModel " + modelClass)
                }
            }
        }

    companion object {
        const val PATH = "/mediastream"

        /**
         *  Returns a Nav object that can be used to navigate to this screen.
         */
        fun buildNav(): Nav {
            // For example, the result is the path "/mediastream" with no query parameters.
            return Nav(Uri.Builder().path(PATH).build())
        }
    }
}
