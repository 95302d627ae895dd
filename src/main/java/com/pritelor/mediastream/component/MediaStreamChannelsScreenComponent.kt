/*
 * Binds the channels screen's route, fragment, theme and view-model creation to one product's
 * MediaStreamAppComponent. That app component is looked up from the product only on first use,
 * which is through theme or a factory's create call, and is then reused. The factory gives the app
 * component's config and serviceProvider to MediaStreamChannelsViewModel. buildNav makes a Uri
 * whose path is PATH, the same value that path reports.
 */
package com.pritelor.mediastream.component

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.mediastream.feature.view.mediaitemchannels.MediaStreamChannelsFragment
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.pojo.Nav

/**
 * This is the component that holds any required class for a MediaStream channels screen.
 */
open class MediaStreamChannelsScreenComponent(protected open val product: Product) : ScreenComponent {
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
    override val fragment: MediaStreamChannelsFragment
        get() = MediaStreamChannelsFragment()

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
                if (modelClass == MediaStreamChannelsViewModel::class.java) {
                    // The unchecked cast to T holds because modelClass was just checked equal.
                    return MediaStreamChannelsViewModel(appComponent.config, appComponent.serviceProvider) as T
                } else {
                    throw IllegalArgumentException("Unknown ViewModel " + modelClass)
                }
            }
        }

    companion object {
        const val PATH = "/mediastream_channels"

        fun buildNav(): Nav {
            return Nav(Uri.Builder().path(PATH).build())
        }
    }

}
