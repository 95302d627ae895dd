/*
 * Binds the items screen's route, fragment, theme and view-model creation to one product's
 * MediaStreamAppComponent. It also holds a parser that reads the venue id from a navigation Uri.
 * The app component is looked up from the product only on first use, which is through theme or a
 * factory's create call. The factory passes config, serviceProvider and a venues use case to
 * MediaStreamItemsViewModel. The Uri from buildNav has no query, so a screen reached through it
 * gets no venue id from the parser.
 */
package com.pritelor.mediastream.component

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.mediastream.feature.view.mediaitemlist.MediaStreamFragment
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.pojo.Nav

/**
 * This is the component that holds any required class for a MediaStream items screen.
 */
open class MediaStreamItemsScreenComponent(protected open val product: Product) : ScreenComponent {
    /**
     * Created on first read. Because it is open, a subclass can supply a different parser.
     */
    open val navParser: MediaStreamItemsNavParser by lazy { MediaStreamItemsNavParser() }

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
    override val fragment: MediaStreamFragment
        get() = MediaStreamFragment()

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
                if (modelClass == MediaStreamItemsViewModel::class.java) {

                    // mediaStreamVenuesUseCase() is called again on every create. The unchecked
                    // cast holds because modelClass was just checked equal.
                    return MediaStreamItemsViewModel(appComponent.config, appComponent.serviceProvider, appComponent.mediaStreamVenuesUseCase()) as T
                } else {
                    throw IllegalArgumentException("Unknown ViewModel " + modelClass)
                }
            }
        }

    companion object {
        const val PATH = "/mediastream_items"

        /**
         *  Returns a Nav object that can be used to navigate to this screen.
         */
        fun buildNav(): Nav {
            // For example, the result has path "/mediastream_items" and no venue_id, so
            // parseNavUri on that Uri would return null.
            return Nav(Uri.Builder().path(PATH).build())
        }
    }
}
