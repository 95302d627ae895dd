/*
 * Runs one-time setup for MediaStreamAppComponent when the LazyInitializer calls run. It checks
 * the SDK config, registers the action provider and a player menu item, watches app info so the
 * stream service stops when the event code becomes null, and finally runs the caller's block. Both
 * registrations swallow and log any failure, so later steps still run. The app-info lookup has no
 * such guard.
 */
package com.pritelor.mediastream.component

import com.pritelor.actions.ActionComponent
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.util.get
import com.pritelor.library.mediastream.feature.view.sidemenu.MediaStreamPlayerMenuItemInflater
import com.selbero.azimov.util.Log

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Initialization logic for media stream [AppComponent]
 */
open class MediaStreamAppComponentLazyInit(
    private val product: Product,
    private val block: MediaStreamAppComponent.() -> Unit = {}
) : LazyInitializer<MediaStreamAppComponent>() {

    // Holds the app-info subscription created in monitorEventChange.
    protected val disposables = CompositeDisposable()

    // The block runs last, so it sees the component after every registration and the subscription
    // are in place.
    override fun run(component: MediaStreamAppComponent) {
        initSDK(component)
        integrateAction(component)
        integratePlayerMenuItem(component)
        monitorEventChange(component)
        block.invoke(component)
    }

    fun initSDK(component: MediaStreamAppComponent) {
        component.initSDK()
    }

    fun integrateAction(component: MediaStreamAppComponent) {
        try {
            product[ActionComponent::class].registry + component.actionProvider()
        } catch (t: Throwable) {
            Log.w(TAG, "Unable to register Media Stream action")
        }
    }

    fun integratePlayerMenuItem(component: MediaStreamAppComponent) {
        try {
            // Reading serviceProvider and analyticsTrackUseCase here triggers their lazy creation,
            // and serviceProvider in turn creates the shared Pririto provider.
            product[NavigationComponent::class]
                .menuItemViewHolderFactory
                .registerMenuItem(
                    PLAYER_PATH,
                    MediaStreamPlayerMenuItemInflater(
                        component.serviceProvider,
                        component.navigateUseCase(),
                        component.analyticsTrackUseCase,
                        component.semantics,
                        component.theme
                    )
                )
        } catch (t: Throwable) {
            Log.w(TAG, "Unable to register Media Stream Player Menu Item")
        }
    }

    fun monitorEventChange(component: MediaStreamAppComponent) {
        // Runs outside any try, so a failed lookup escapes run and the caller's block never
        // executes.
        val appInfoProvider = product[AppInfoProvider::class]

        disposables.add(
            appInfoProvider.appInfo()
                .distinctUntilChanged { appInfo -> appInfo.eventCode.toString() }
                .subscribe { appInfo ->
                    if (appInfo.eventCode == null) {
                        component.serviceProvider.stopService()
                    }
                }
        )
    }

    companion object {
        /**
         * Path key the player menu item is registered under.
         */
        const val PLAYER_PATH = "/mediastream_player"

        /**
         * Tag for logging
         */
        private const val TAG = "MediaStreamAppComponentLazyInit"
    }
}
