/*
 * Supplies the host product with its core set of app-wide and per-screen components, each wrapped
 * in a ComponentBundle keyed by the class that callers look it up by. Both methods build their
 * objects from the same context and product passed to the constructor, and nothing is cached, so
 * every call creates fresh instances. Some app bundles also carry a third argument that pairs the
 * instance with a lazy initializer. Screen bundles are built after the app components are
 * available, because the screen list pulls the analytics component back out of the product.
 */
package com.pritelor.core

import android.content.Context

import com.pritelor.adbanners.BannersAppComponent
import com.pritelor.adbanners.DefaultBannersAppComponent
import com.pritelor.ageverification.AgeVerificationComponent
import com.pritelor.ageverification.DefaultAgeVerificationComponent
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsComponent
import com.pritelor.analytics2.DefaultAnalyticsLazyInitializer
import com.pritelor.appdatabase.AppData
import com.pritelor.auth.AuthAppComponent
import com.pritelor.appdatabase.AppDataAppComponentLazyInitializer
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconComponentLazyInit
import com.pritelor.core.bus.BusAppComponent
import com.pritelor.core.bus.EventBusAppComponent
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoLazyInit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.time.DefaultTimeComponent
import com.pritelor.core.time.TimeComponent
import com.pritelor.core.user.UserManager
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.DatabaseLazyInit
import com.pritelor.detail.DefaultDetailScreenComponent
import com.pritelor.detail.DetailScreenComponent
import com.pritelor.entitylist.feature.entitylist.components.app.DefaultEntityListAppComponent
import com.pritelor.entitylist.feature.entitylist.components.app.EntityListAppComponent
import com.pritelor.entitylist.feature.entitylist.components.screen.EntityListScreenComponent
import com.pritelor.multievent.DefaultMEGComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.MEGScreenComponent
import com.pritelor.router.RouterComponent
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.favorites.sessions.DefaultFavoriteScreenComponent
import com.pritelor.screen.favorites.sessions.FavoriteScreenComponent
import com.pritelor.screen.map.DefaultMapComponent
import com.pritelor.screen.map.MapComponent
import com.pritelor.screen.search.results.DefaultSearchScreenComponent
import com.pritelor.screen.search.results.SearchScreenComponent
import com.pritelor.screen.tos.TosComponent
import com.pritelor.ui.theming.ThemingComponent
import com.pritelor.webview.DefaultWebViewAppComponent
import com.pritelor.webview.WebViewAppComponent
import com.pritelor.webview.WebViewScreenComponent
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.controllers.AppLifecycleObserver
import com.selbero.azimov.fragments.directmessage.view.DefaultDirectInboxAppComponent
import com.selbero.azimov.fragments.directmessage.view.DefaultDirectInboxScreenComponent
import com.selbero.azimov.fragments.directmessage.view.DirectInboxAppComponent
import com.selbero.azimov.fragments.directmessage.view.DirectInboxScreenComponent
import com.selbero.azimov.fragments.notes.view.DefaultNotesScreenComponent
import com.selbero.azimov.fragments.notes.view.NotesScreenComponent
import com.selbero.azimov.services.MeetingsApi
import com.selbero.azimov.services.NoteSyncApi
import com.selbero.azimov.services.PollSyncApi

/**
 * A module that contains the core app and screen components
 */
internal class CoreModule(
    private val context: Context,
    private val product: Product
) : Module {
    /**
     * A fixed key that stays the same for every CoreModule, whichever product or context it is
     * created with.
     */
    override val identifier: String = "Core"
    /**
     * Resolved once, when the module is constructed, from the context it receives. Later
     * configuration changes do not update it.
     */
    override val version: String = context.getString(R.string.product_version)


    /**
     * Overrides the interface default, which returns null, and always returns a non-null array of
     * 24 bundles. Every key class appears only once. In each bundle the key can differ from the
     * concrete type; for example, a lookup by TimeComponent yields a DefaultTimeComponent. Exactly
     * five entries pass a lazy initializer: AppInfoProvider, DatabaseComponent, AppData,
     * AnalyticsComponent and BeaconComponent.
     */
    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>>? {
        // Every argument is evaluated eagerly while this array is built. That includes
        // Controller.getInstance() for the database initializer and product.crashManager for the
        // app-info initializer, so both must already be usable when this method runs. A new
        // PreferenceHelper is created for the analytics component on each call.
        return arrayOf(
            ComponentBundle(SSLPinningRegistry::class, SSLPinningRegistry()),
            ComponentBundle(SecureStorage::class, SecureStorage(context)),
            ComponentBundle(AppInfoProvider::class, AppInfoProvider(context, product), AppInfoLazyInit(product.crashManager)),
            ComponentBundle(DatabaseComponent::class, DatabaseComponent(context, product), DatabaseLazyInit(Controller.getInstance())),
            ComponentBundle(AppData::class, AppData(context, product), AppDataAppComponentLazyInitializer()),
            ComponentBundle(MEGComponent::class, DefaultMEGComponent(context)),
            ComponentBundle(
                AnalyticsComponent::class,
                DefaultAnalyticsComponent(context, product, PreferenceHelper()),
                DefaultAnalyticsLazyInitializer(context)
            ),
            ComponentBundle(UserManager::class, UserManager()),
            ComponentBundle(AuthAppComponent::class, AuthAppComponent()),
            ComponentBundle(RouterComponent::class, RouterComponent()),
            ComponentBundle(NavigationComponent::class, NavigationComponent()),
            ComponentBundle(ThemingComponent::class, ThemingComponent(context, product)),
            ComponentBundle(BeaconComponent::class, BeaconComponent(product), BeaconComponentLazyInit(product)),
            ComponentBundle(MeetingsApi::class, MeetingsApi()),
            ComponentBundle(NoteSyncApi::class, NoteSyncApi()),
            ComponentBundle(PollSyncApi::class, PollSyncApi()),
            ComponentBundle(TimeComponent::class, DefaultTimeComponent()),
            ComponentBundle(BusAppComponent::class, EventBusAppComponent()),
            ComponentBundle(WebViewAppComponent::class, DefaultWebViewAppComponent(context, product)),
            ComponentBundle(DirectInboxAppComponent::class, DefaultDirectInboxAppComponent(product)),
            ComponentBundle(AppLifecycleObserver::class, AppLifecycleObserver()),
            ComponentBundle(AgeVerificationComponent::class, DefaultAgeVerificationComponent(context)),
            ComponentBundle(EntityListAppComponent::class, DefaultEntityListAppComponent(context, product)),
            ComponentBundle(BannersAppComponent::class, DefaultBannersAppComponent(context = context, product = product)),
        )
    }


    /**
     * Overrides the null default and always returns a non-null array of ten screen bundles with
     * distinct keys. None of them supplies a lazy initializer.
     */
    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>>? {
        // The lookup throws if AnalyticsComponent is not registered as an AnalyticsComponent
        // instance, or if this method runs before the app components have been registered with the
        // product. The analytics instance is fetched once per call and handed to TosComponent.
        val analyticsComponent: AnalyticsComponent = product.getAppComponent(AnalyticsComponent::class.java)
        // TosComponent receives the analytics instance fetched above rather than the product. Four
        // entries register a concrete class under its own type as the key: TosComponent,
        // WebViewScreenComponent, EntityListScreenComponent and MEGScreenComponent. The others are
        // looked up by an interface and backed by a Default implementation.
        return arrayOf(
            ComponentBundle(TosComponent::class, TosComponent(analyticsComponent)),
            ComponentBundle(DetailScreenComponent::class, DefaultDetailScreenComponent(product)),
            ComponentBundle(MapComponent::class, DefaultMapComponent()),
            ComponentBundle(WebViewScreenComponent::class, WebViewScreenComponent(product)),
            ComponentBundle(DirectInboxScreenComponent::class, DefaultDirectInboxScreenComponent(product, context)),
            ComponentBundle(NotesScreenComponent::class, DefaultNotesScreenComponent(product, context)),
            ComponentBundle(SearchScreenComponent::class, DefaultSearchScreenComponent(product, context)),
            ComponentBundle(FavoriteScreenComponent::class, DefaultFavoriteScreenComponent()),
            ComponentBundle(EntityListScreenComponent::class, EntityListScreenComponent(product)),
            ComponentBundle(MEGScreenComponent::class, MEGScreenComponent()),
        )
    }
}
