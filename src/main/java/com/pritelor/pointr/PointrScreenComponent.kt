/*
 * Wires a map screen into the app's screen system. It hands out the fragment, menu item, path, a
 * view-model factory, custom highlight layers and a session view factory, all built from
 * dependencies pulled from the product's app component. Most collaborators are lazy, so they are
 * resolved on first use. The fragment and layer-factory getters build a new object on each access.
 * initPointrSDK starts the Pointr SDK with the configured client id, license key and base URL,
 * readies the shared PointrSource, and reports progress through a callback.
 */
package com.pritelor.pointr

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.config.PointrConfigParams
import com.pritelor.pointr.presentation.PointrMapFragment
import com.pritelor.pointr.presentation.PointrMapVenueSessionsViewFactory
import com.pritelor.pointr.presentation.PointrMapViewModel
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionDateFormater
import com.pritelor.pointr.presentation.layers.MyAgendaHighlightsCustomLayer
import com.pritelor.pointr.presentation.layers.PointrMapCustomLayer
import com.pritelor.pointr.presentation.layers.PointrMapCustomLayerFactory
import com.pritelor.pointr.presentation.layers.RecommendationsHighlightsCustomLayer
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.theme.DefaultPointrTheme
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.pritelor.pointr.presentation.transformer.PointrQuickActionFilterTransformer
import com.pritelor.pointr.presentation.transformer.PointrQuickActionTransformer
import com.pritelor.pointr.presentation.transformer.PointrUITransformer
import com.pritelor.screen.ScreenComponent
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.nativecore.wrappers.Plog

open class PointrScreenComponent(private val context: Context, private val product: Product, private val configuration: PointrConfigParams) : ScreenComponent{

    companion object {
        const val PATH = "/pointer_map"
        const val TAG = "PointrAppComponent"
        const val MAP_REGION_ID = "map_region_id"
        const val MAP_POI_ID = "pointr_poi_id"
        const val MAP_REGION_NAME = "map_region_name"
    }

    /**
     * Resolved on first access, so building this component never touches the product. The config,
     * view factories and date formatter all reach their dependencies through it.
     */
    private val appComponent by lazy {
        product.getAppComponent(PointrAppComponent::class.java)
    }

    val theme: PointrTheme by lazy {
        DefaultPointrTheme()
    }

    private val config: PointrConfig by lazy {
        appComponent.config
    }

    val mapRegionSerialKey = MAP_REGION_ID

    val mapRegionName = MAP_REGION_NAME

    /**
     * Built once, and shares this component's theme and date formatter.
     */
    open val venueSessionViewfactory: PointrMapVenueSessionsViewFactory by lazy {
        PointrMapVenueSessionsViewFactory(
            config,
            theme,
            dateFormatter,
            appComponent.scheduleScreenComponent,
            appComponent.actionComponent,
            appComponent.getSessionUseCase
        )
    }

    override val menuItem: MenuItemInflater get() {
        return StandardMenuItemVH
    }

    override val fragment: Fragment get() {
        return PointrMapFragment()
    }

    /**
     * Formats in the schedule config's default time zone, so quick-action dates use the same zone
     * as the schedule feature.
     */
    open val dateFormatter: ScheduleDateFormatter by lazy {
        QuickActionDateFormater(context, appComponent.scheduleAppComponent.config.defaultTimeZone())
    }

    /**
     * Looked up on every read rather than cached.
     */
    val scheduleTheme: ScheduleTheme
        get() {
            return product.getScreenComponent(ScheduleScreenComponent::class.java).theme
        }

    /**
     * Each call returns a new factory that builds only PointrMapViewModel and throws
     * IllegalArgumentException for any other class. The transformers are created fresh for each
     * view model.
     */
    open fun getViewModelFactory(highlightTypes: List<PointrMapHighlightType> = emptyList()) = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass == PointrMapViewModel::class.java) {
                // The cast holds because modelClass was just found equal to PointrMapViewModel.
                @Suppress("UNCHECKED_CAST")
                return PointrMapViewModel(
                    config,
                    appComponent.getPointrMapUseCase,
                    appComponent.getVenueUseCase,
                    appComponent.getPointrFavsUseCase,
                    appComponent.upNextSessionUseCase,
                    appComponent.getQuickActionsUseCase,
                    appComponent.getUserLocationUseCase,
                    PointrQuickActionTransformer(
                        appComponent.getVenueUseCase,
                        PointrQuickActionFilterTransformer(),
                        PointrUITransformer()
                    ),
                    PointrQuickActionFilterTransformer(),
                    PointrUITransformer()
                ) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }
    }

    // A new factory is created on every access
    open val customLayersFactory: PointrMapCustomLayerFactory
        get() = object : PointrMapCustomLayerFactory {
            // Returns a fresh list on each call, with the agenda layer first and the
            // recommendations layer second.
            override fun create(): List<PointrMapCustomLayer> {
                return listOf(
                    MyAgendaHighlightsCustomLayer(
                        context,
                        config
                    ),
                    RecommendationsHighlightsCustomLayer(
                        context,
                        config
                    )
                )
            }
        }

    override val path: String get() {
        return PATH
    }

    override fun init() {
        super.init()
    }

    /**
     * Does nothing if the shared instance already reports RUNNING, so repeat calls neither restart
     * the SDK nor invoke the callback. If PointrSource still has no instance after initialization,
     * nothing starts and the callback is never called. Any exception on this path is logged and
     * reported once as POINTR_CONFIGURATION_ERROR.
     */
    open fun initPointrSDK(sdkInitCallback: (PointrSDKState) -> Unit) {
        try {
            if (PointrSource.pointr?.state != Pointr.State.RUNNING) {
                // Initialize Pointr parameters and start the SDK
                val ptrParams = PTRParams(
                    configuration.clientId,
                    configuration.licenseKey,
                    configuration.baseUrl
                )
                ptrParams.logLevel = Plog.LogLevel.WARNING
                Pointr.with(this.context, ptrParams)
                // This must come after Pointr.with, so that PointrSource's one-time lazy
                // Pointr.getPointr call runs only after setup. Before this call,
                // PointrSource.pointr is null.
                PointrSource.initializePointr() // Initialize singleton object
                // Once Pointr is available, listen for its state and start it up
                if (PointrSource.pointr != null) {
                    // The listener is added before start, so state updates raised by start reach
                    // it.
                    PointrSource.pointr?.addListener(object : PointrListener {
                      override fun onStateUpdated(state: Pointr.State) {
                        when (state) {
                            Pointr.State.RUNNING -> {
                                // Removes every listener on the instance, not just this one, so no
                                // later state reaches this callback.
                                PointrSource.pointr?.removeAllListeners()
                                sdkInitCallback(PointrSDKState.POINTR_RUNNING)
                            }

                            Pointr.State.NO_INTERNET -> {
                                PointrSource.pointr?.removeAllListeners()
                                sdkInitCallback(PointrSDKState.POINTR_NO_INTERNET_ERROR)
                            }

                            else -> {
                                // Any other state reports POINTR_VALIDATING and keeps the
                                // listener, so the callback can fire several times before a final
                                // state.
                                sdkInitCallback(PointrSDKState.POINTR_VALIDATING)
                            }
                        }
                      }
                    })
                    PointrSource.pointr?.start()
                }
            }
        } catch (ex: Exception) {
            com.selbero.azimov.util.Log.w(TAG, "Unable to initialize Pointr SDK: ${ex.message}")
            sdkInitCallback(PointrSDKState.POINTR_CONFIGURATION_ERROR)
        }
    }

    /**
     * RUNNING and NO_INTERNET_ERROR end the listening, VALIDATING may repeat, and
     * CONFIGURATION_ERROR comes only from a caught exception.
     */
    enum class PointrSDKState {
        POINTR_RUNNING,
        POINTR_NO_INTERNET_ERROR,
        POINTR_CONFIGURATION_ERROR,
        POINTR_VALIDATING
    }

}
