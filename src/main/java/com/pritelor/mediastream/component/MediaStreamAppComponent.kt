package com.pritelor.mediastream.component

import android.content.Context

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.mediastream.action.MediaStreamActionProvider
import com.pritelor.mediastream.feature.config.DefaultMediaStreamConfig
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.data.DefaultMediaStreamVenueRepository
import com.pritelor.mediastream.feature.data.MediaStreamVenueRepository
import com.pritelor.mediastream.feature.data.remote.PriritoDataSource
import com.pritelor.mediastream.feature.domain.transform.MetadataTransformer
import com.pritelor.mediastream.feature.domain.usecase.GetMediaStreamVenuesUseCase
import com.pritelor.mediastream.feature.domain.usecase.MediaItemAvailabilityUseCase
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigateUseCase
import com.pritelor.mediastream.feature.semantics.DefaultMediaStreamSemantics
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.DefaultMediaStreamServiceProvider
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.service.PriritoInstanceProvider
import com.pritelor.mediastream.feature.service.PriritoMediaStreamService
import com.pritelor.mediastream.feature.service.PriritoMixTransformer
import com.pritelor.mediastream.feature.view.theme.DefaultMediaStreamTheme
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.selbero.azimov.util.Log

/**
 * Holds feature specific use cases and components presented on app level.
 */
open class MediaStreamAppComponent(
    private val context: Context,
    private val product: Product
) : AppComponent {
    /**
     * A Repository that retrieves all available Venues
     */
    val repository: MediaStreamVenueRepository by lazy {
        // Built on first access and then reused for the life of this component; shares the single
        // Pririto instance provider with the service.
        DefaultMediaStreamVenueRepository(config, PriritoDataSource(priritoProvider))
    }

    /**
     * A provider that for [MediaStreamService] for providing service on the event level
     */
    val serviceProvider: MediaStreamServiceProvider by lazy {
        // The service and its transformers are created once on first access, so every caller
        // shares the same service provider.
        DefaultMediaStreamServiceProvider(
            context,
            PriritoMediaStreamService(
                priritoProvider,
                PriritoMixTransformer(
                    MetadataTransformer(config)
                )
            )
        )
    }

    /**
     * Open so subclasses or tests can supply another tracker; resolved lazily from the product and
     * throws on first access if the analytics component is absent.
     */
    open val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        product[AnalyticsComponent::class].analyticsTrackUseCase
    }

    /**
     * Creates a new config object on every call; values are read from the context each time
     * instead of being cached.
     */
    val config: MediaStreamConfig
        get() = DefaultMediaStreamConfig(context)

    val semantics: MediaStreamSemantics
        get() = DefaultMediaStreamSemantics()

    /**
     * Default implementation of media item theme.
     */
    val theme: MediaStreamTheme
        get() = DefaultMediaStreamTheme()

    /**
     * A use case that emits whether an action can navigate to available Venue
     * and which Venue is available for navigation
     */
    fun navigateUseCase(): MediaStreamNavigateUseCase {
        // Returns a new use case per call, each with a fresh config.
        return MediaStreamNavigateUseCase(config)
    }

    /**
     * A use case that emits whether the Venues are active.
     */
    fun availabilityUseCase(): MediaItemAvailabilityUseCase {
        return MediaItemAvailabilityUseCase(config)
    }

    /**
     * A use case for getting all available Venues and Channels
     */
    fun mediaStreamVenuesUseCase(): GetMediaStreamVenuesUseCase {
        // Shares the lazily built repository, so venue data sources are not recreated per use
        // case.
        return GetMediaStreamVenuesUseCase(repository, MetadataTransformer(config))
    }

    /**
     * Provides Action  for schedule item
     */
    fun actionProvider(): MediaStreamActionProvider {
        return MediaStreamActionProvider(context, product, this)
    }

    /**
     * Lazy so the Pririto provider is created only when the repository or service first needs it,
     * and then shared by both.
     */
    private val priritoProvider by lazy { PriritoInstanceProvider(config) }

    /**
     * Warns when no Pririto client id is configured.
     */
    internal fun initSDK() {
        // A blank client id only logs a warning; initialization does not fail and the rest of the
        // setup still runs.
        if (config.pririToClientId().isBlank()) {
            Log.w(TAG, "Pririto SDK cannot be initialized. Missing clientId.")
        }
    }

    internal companion object {
        /**
         * Tag for logging
         */
        private const val TAG = "MediaStreamAppComponent"
    }
}
