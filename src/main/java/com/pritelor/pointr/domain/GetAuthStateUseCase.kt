/*
 * Exposes the attendee's logged-in state as a flow that follows login, profile-update and logout
 * events from the Otto bus. Collecting state() refreshes the value and registers this object on
 * the bus, and completion unregisters it.
 */
package com.pritelor.pointr.domain

import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

open class GetAuthStateUseCase {

    /**
     * Created on first use with the current login state. StateFlow skips a value equal to the
     * current one, so events that change nothing emit nothing.
     */
    private val stateFlow: MutableStateFlow<Boolean> by lazy { MutableStateFlow(currentAuthState()) }

    private fun currentAuthState() = AttendeeApi.getInstance().isLoggedIn

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.OnAttendeeLogin) {
        // The state is re-read from AttendeeApi rather than taken from the event, so all three
        // handlers behave alike.
        stateFlow.value = currentAuthState()
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: AttendeeApi.OnAttendeeProfileUpdated) {
        stateFlow.value = currentAuthState()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.OnAttendeeLogout) {
        stateFlow.value = currentAuthState()
    }

    fun state(): Flow<Boolean> = stateFlow.asStateFlow()
        .onStart {
            stateFlow.value = currentAuthState()
            // Registration and unregistration both run on the main dispatcher.
            withContext(Dispatchers.Main) {
                BusProvider.register(this@GetAuthStateUseCase)
            }
        }
        .onCompletion {
            withContext(Dispatchers.Main) {
                BusProvider.unregister(this@GetAuthStateUseCase)
            }
        }

}
