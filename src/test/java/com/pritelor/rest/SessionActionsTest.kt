package com.pritelor.rest

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.interests.action.InterestActionType
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.model.userData.EventFavorites
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The actions on a session, from the program's start: mark an interest. */
@RunWith(RobolectricTestRunner::class)
class SessionActionsTest {

    private val server: EventBackendServer = RestStart.server()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        RestStart.connectNetwork()
        shadowOf(RestStart.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = server.shutdown()

    private val session = ObjectIdentifier(ObjectType(Event(1).canonicalType()), "1")

    /** Runs the session's action of that type as its action view does and gives the last state. */
    private fun invoke(type: ActionType): ActionModel {
        val actions = Product.getInstance().getAppComponent(ActionComponent::class.java)
        // as the action views do: the action is read off the main thread, then invoked
        val states = Observable.fromCallable { actions.registry[type]!!.actionSource.getAction(session) }
            .subscribeOn(Schedulers.io())
            .flatMap { actions.actionInvocationUseCase.invokeAction(it) }
            .test()
        RestStart.waitFor { states.await(1, java.util.concurrent.TimeUnit.MILLISECONDS) }
        return states.assertNoErrors().values().last()
    }

    @Test
    fun markAnInterest() {
        server.start(8765)
        RestStart.launch()
        invoke(InterestActionType)
        val serials = EventFavorites.getActiveEvents().map { it.serial() }
        assertTrue(serials.toString(), 1L in serials)
    }
}
