/*
 * Plugs the MediaStream feature into the host by reporting an identifier, a version read from
 * string resources, and its components. It returns one app-level component bundle paired with its
 * lazy initializer, four screen component bundles, and one details-section factory. Every bundle
 * pairs a class key with an instance built from the same Product. The details-section factory
 * fetches the app component from the product only when a section is built, so that component must
 * be registered by then. The companion adds a Product extension that returns the ActionComponent,
 * or null if the lookup fails.
 */
package com.pritelor.mediastream

import android.content.Context
import android.database.Cursor

import com.pritelor.actions.ActionComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.mediastream.component.MediaStreamAppComponent
import com.pritelor.mediastream.component.MediaStreamAppComponentLazyInit
import com.pritelor.mediastream.component.MediaStreamChannelsScreenComponent
import com.pritelor.mediastream.component.MediaStreamDetailsScreenComponent
import com.pritelor.mediastream.component.MediaStreamItemsScreenComponent
import com.pritelor.mediastream.component.MediaStreamVenuesScreenComponent
import com.pritelor.mediastream.feature.view.detailssection.MediaStreamDetailSection
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.util.Log

/**
 * Holds all [Module] injections and registrations for MediaStream feature.
 */
class MediaStreamModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val identifier: String = FEATURE_IDENTIFIER

    /**
     * Read from resources when the module is constructed, so the context must resolve resources at
     * that point.
     */
    override val version: String = context.getString(R.string.mediastream_version)

    /**
     * Each call constructs a fresh MediaStreamAppComponent; the bundled lazy initializer runs its
     * setup later, separately from construction.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> =
        arrayOf(
            ComponentBundle(
                MediaStreamAppComponent::class,
                MediaStreamAppComponent(context, product),
                MediaStreamAppComponentLazyInit(product)
            )
        )

    /**
     * All four screen components are keyed by their own class and share the module's product.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> =
        arrayOf(
            ComponentBundle(
                MediaStreamVenuesScreenComponent::class,
                MediaStreamVenuesScreenComponent(product)
            ),
            ComponentBundle(
                MediaStreamItemsScreenComponent::class,
                MediaStreamItemsScreenComponent(product)
            ),
            ComponentBundle(
                MediaStreamDetailsScreenComponent::class,
                MediaStreamDetailsScreenComponent(product)
            ),
            ComponentBundle(
                MediaStreamChannelsScreenComponent::class,
                MediaStreamChannelsScreenComponent(product)
            )
        )

    /**
     * The "mediastream_info" lambda resolves MediaStreamAppComponent from the product on every
     * invocation, not when the map is built; the nullable detailsView is passed through unchanged.
     */
    override fun getDetailSectionProviders(): Map<
            String,
            (cursor: Cursor, detailsView: DetailsView?, dataObject: DataObject) -> DetailsSection> =
        mapOf(
            "mediastream_info" to { cursor, detailsView, dataObject ->
                MediaStreamDetailSection(
                    cursor,
                    detailsView,
                    dataObject,
                    product.get(MediaStreamAppComponent::class)
                )
            }
        )

    internal companion object {
        private const val FEATURE_IDENTIFIER = "mediastream"
        private const val TAG = "MediaStreamModule"

        // Only IllegalArgumentException and ClassNotFoundException are caught, logged and turned
        // into null; any other exception propagates to the caller.
        internal fun Product.actionComponent() = try {
            this[ActionComponent::class]
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Error getting ActionComponent", e)
            null
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "Error getting ActionComponent", e)
            null
        }
    }
}
