/*
 * Emits the user database to each subscriber once on subscription, then again on every login,
 * logout or user-data-changed bus event. Each subscription gets its own Listener. The Listener
 * registers itself on the bus, is handed to the observer as its Disposable, and unregisters on its
 * first dispose.
 */
package com.selbero.azimov.model.userData

import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The user's own database (favourites, notes, registrations), emitted on subscription and again
 * after each login or logout, which switch it.
 */
open class UserAccessDatabaseSource : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    /**
     * The inherited boolean is the disposed flag; it starts false.
     */
    class Listener(private val observer: Observer<in SQLiteDatabase>) : AtomicBoolean(), Disposable {

        init {
            Util.runOnUiThread { BusProvider.register(this) }
        }

        @Subscribe
        fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
            nextDatabase()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            nextDatabase()
        }

        @Subscribe
        fun onUserDataChanged(onUserDataChanged: UserData.OnUserDataChanged) {
            nextDatabase()
        }

        internal fun nextDatabase() {
            // Emits only when getdb() gives an open database and the subscriber has not disposed;
            // otherwise the event is dropped, not queued.
            UserData.getInstance().getdb()?.takeIf { it.isOpen && !isDisposed }?.let { observer.onNext(it) }
        }

        override fun isDisposed(): Boolean = get()

        override fun dispose() {
            // getAndSet lets only the first dispose unregister; later calls find true and do
            // nothing.
            if (!getAndSet(true)) {
                Util.runOnUiThread { BusProvider.unregister(this) }
            }
        }
    }
}
