/*
 * Registers pointr's components with the host. It offers one app component and three screen
 * components: the main map screen, the detail map screen, and a map component paired with a lazy
 * initializer. The configuration is supplied as a function, so each screen component receives
 * whatever that function returns when the components are requested.
 */
package com.pritelor.pointr

import android.content.Context

import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.pointr.config.PointrConfigParams
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.map.DefaultMapComponent
import com.pritelor.screen.map.MapComponent

/**
 * [Module] for any pointr related components
 */
class PointrModule(
    private val context: Context, private val product: Product, private val configuration: () -> PointrConfigParams
) : Module {

    override val identifier: String = FEATURE_IDENTIFIER

    /**
     * Read from string resources once, when the module is constructed.
     */
    override val version: String = context.getString(R.string.pointr_version)

    /**
     * Each call constructs a new PointrAppComponent, so every bundle array holds a separate
     * instance with its own lazies and database streams.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(
            ComponentBundle(
                clazz = PointrAppComponent::class,
                component = PointrAppComponent(context, product),
            )
        )

    /**
     * The configuration function is invoked separately for each screen component. The two screens
     * can therefore receive different params if it returns different values between calls.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> =
        arrayOf(
            ComponentBundle(
                clazz = PointrScreenComponent::class, component = PointrScreenComponent(
                    context, product, configuration.invoke()
                )
            ),
            ComponentBundle(
                clazz = PointrDetailScreenComponent::class, component = PointrDetailScreenComponent(
                    context, product, configuration.invoke()
                )
            ),
            ComponentBundle(
                clazz = MapComponent::class, component = DefaultMapComponent(), lazyInitializer = DefaultPointrComponentLazyInitializer(product)
            )
        )

    companion object {
        private const val FEATURE_IDENTIFIER = "pointr"
        private const val TAG = "PointrModule"
    }
}
