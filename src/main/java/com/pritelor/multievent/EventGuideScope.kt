package com.pritelor.multievent

import android.app.Activity
import android.net.Uri
import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.router.Scope
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.failed
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.pojo.Nav
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.lang.ref.WeakReference

/**
 * The link to the event picker (/event_guide), which the Loader opens itself with when the user
 * must choose the event: the picker takes over from the activity that routes the link (data
 * "currentActivity"), and the routing is cancelled, so that activity ends.
 */
class EventGuideScope : Scope {

    override fun match(routingContext: RoutingContext): RoutingContext =
        if (Nav(Uri.parse(routingContext.url.toString())).path == Nav.PATH_EVENT_GUIDE) {
            routingContext.copy(state = RoutingState.Matched, previousContext = routingContext)
        } else {
            routingContext.failed(RouteMatchNotFoundException("not the event guide"))
        }

    override fun processPipelines(routingContext: Observable<RoutingContext>): Observable<RoutingContext> =
        routingContext.observeOn(AndroidSchedulers.mainThread()).map { context ->
            val activity = (context.data["currentActivity"] as? WeakReference<*>)?.get() as? Activity
            if (activity == null) {
                context.failed(IllegalStateException("no activity to open the event guide from"))
            } else {
                NavActivityIntent.Builder().build().launch(activity, Uri.parse(context.url.toString()))
                context.copy(state = RoutingState.Cancelled, previousContext = context)
            }
        }
}
