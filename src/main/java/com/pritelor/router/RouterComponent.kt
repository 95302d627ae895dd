package com.pritelor.router

import com.pritelor.core.AppComponent
import com.pritelor.router.data.RoutingContext

/**
 * The app's deep-link router (the Loader hands it the link the app was opened with).
 */
open class RouterComponent : AppComponent {

    /** The scopes of the app's routes (none in the core; a subclass supplies them). */
    protected open val scopes: List<Scope> = emptyList()

    private val router: Router by lazy { DefaultRouter(scopes) }

    fun route(url: String, contextData: Map<String, Any?>, handler: (routingContext: RoutingContext) -> Unit) {
        router.route(url, contextData, handler)
    }
}
