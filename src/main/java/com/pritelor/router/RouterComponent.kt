package com.pritelor.router

import com.pritelor.core.AppComponent
import com.pritelor.multievent.EventGuideScope
import com.pritelor.router.data.RoutingContext

/**
 * The app's deep-link router (the Loader hands it the link the app was opened with).
 */
open class RouterComponent : AppComponent {

    /** The scopes of the app's routes (the core's: the event picker; a subclass supplies more). */
    protected open val scopes: List<Scope> = listOf(EventGuideScope())

    private val router: Router by lazy { DefaultRouter(scopes) }

    fun route(url: String, contextData: Map<String, Any?>, handler: (routingContext: RoutingContext) -> Unit) {
        router.route(url, contextData, handler)
    }
}
