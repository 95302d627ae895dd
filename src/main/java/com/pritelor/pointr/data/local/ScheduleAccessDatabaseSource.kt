/*
 * Turns schedule-database changes into an RxJava stream of open SQLCipher databases. Each
 * subscription gets its own Listener, which emits the current database once at subscribe time. It
 * emits again whenever the model reports a finished database update or the event bus posts an
 * attendee login or logout. The Listener is also the Disposable and keeps its disposed flag in the
 * AtomicBoolean it extends. Disposing it unregisters it from the bus and the model through
 * Util.runOnUiThread.
 */
package com.pritelor.pointr.data.local

import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import net.zetetic.database.sqlcipher.SQLiteDatabase

class ScheduleAccessDatabaseSource : io.reactivex.rxjava3.core.Observable<SQLiteDatabase>() {

    protected override fun subscribeActual(observer: io.reactivex.rxjava3.core.Observer<in SQLiteDatabase>) {
        val listener = Listener(observer)
        // onSubscribe must come before the first emission so the observer already holds the
        // Disposable when onNext fires.
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    class Listener(private val observer: io.reactivex.rxjava3.core.Observer<in SQLiteDatabase>) :
        java.util.concurrent.atomic.AtomicBoolean(), io.reactivex.rxjava3.disposables.Disposable,
        Model.OnDatabaseUpdateCompleteListener {

        init {
            Util.runOnUiThread {
                BusProvider.register(this)
                Model.registerOnDatabaseUpdateCompleteListener(this)
            }
        }

        override fun onDatabaseUpdateComplete() {
            nextDatabase()
        }

        @Subscribe
        fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
            nextDatabase()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            nextDatabase()
        }

        // Emits the current schedule database, but only if it is an open SQLCipher database.
        internal fun nextDatabase() {
            Product()[DatabaseComponent::class].scheduleDatabaseUseCase().currentDatabase()?.let {
                (it.raw() as? SQLiteDatabase)?.takeIf { it.isOpen && !isDisposed }?.also(observer::onNext)
            }
        }

        override fun isDisposed(): Boolean {
            return super.get()
        }

        override fun dispose() {
            // getAndSet makes teardown run at most once; a second dispose call finds true already
            // set and returns.
            if (getAndSet(true)) {
                return
            }
            Util.runOnUiThread {
                BusProvider.unregister(this)
                Model.removeOnDatabaseUpdateCompleteListener(this)
            }
        }
    }
}
