/*
 * Turns database refresh callbacks and attendee logout bus events into an RxJava stream of the
 * current UserData singleton. Each subscription builds its own Listener. The Listener registers
 * with the Otto bus and with Model's update listeners, emits once at subscription and again on
 * each event, and unregisters on dispose.
 */
package com.pritelor.library.feature.discover.data.local.sql

import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A class emits [UserData] on subscription, on a database refresh and on attendee logout
 */
class DiscoverDatabaseSource: Observable<UserData>() {

    /**
     * onSubscribe comes before the first emission, so the observer already holds the Disposable,
     * and can dispose, before any value arrives.
     */
    override fun subscribeActual(observer: Observer<in UserData>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    /**
     * The inherited AtomicBoolean value is the disposed flag: false while active, true once
     * dispose has run.
     */
    class Listener(private val observer: Observer<in UserData>): AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {
        init {
            Util.runOnUiThread {
                BusProvider.register(this)
                Model.registerOnDatabaseUpdateCompleteListener(this)
            }
        }

        override fun onDatabaseUpdateComplete() = nextDatabase()

        /**
         * Otto calls this for each OnAttendeeLogout posted while the listener is registered on the
         * bus.
         */
        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) = nextDatabase()

        /**
         * Events that arrive after dispose, before the posted unregistration has run, are dropped.
         */
        internal fun nextDatabase() {
            if (!isDisposed) {
                observer.onNext(UserData.getInstance())
            }
        }

        override fun isDisposed(): Boolean = get()

        override fun dispose() {
            // getAndSet lets only the first dispose call, even among concurrent ones, schedule
            // unregistration; later calls do nothing.
            if (!getAndSet(true)) {
                Util.runOnUiThread {
                    BusProvider.unregister(this)
                    Model.removeOnDatabaseUpdateCompleteListener(this)
                }
            }
        }
    }
}
