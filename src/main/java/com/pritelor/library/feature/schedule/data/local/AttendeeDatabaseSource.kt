/*
 * Emits the current open attendee database to each subscriber on subscribe, and again after every
 * model database update and every attendee login or logout bus event. Each subscriber gets its own
 * Listener, which serves as its Disposable and registers for those callbacks on the UI thread.
 * Nothing is emitted when there is no current database, when it is not an SQLiteDatabase, or when
 * it is closed, so a subscriber may wait with no value.
 */
package com.pritelor.library.feature.schedule.data.local

import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteDatabase

open class AttendeeDatabaseSource :
    Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {

        val listener = Listener(observer)
        // onSubscribe comes before the first emission, so the observer holds the Disposable before
        // any onNext.
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    class Listener(
        private val observer: Observer<in SQLiteDatabase>,
    ) : AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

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
            // The database is fetched on IO and delivered on Main; the scope is not tied to the
            // listener, so only the isDisposed check stops late deliveries.
            CoroutineScope(Dispatchers.IO).launch {
                nextDatabaseBackground()
            }
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
            CoroutineScope(Dispatchers.IO).launch {
                nextDatabaseBackground()
            }
        }

        internal suspend fun nextDatabaseBackground() {
            Product().get(DatabaseComponent::class)
                .attendeeDatabaseUseCase()
                .currentDatabase()
                ?.raw()
                ?.let { it as? SQLiteDatabase }
                ?.takeIf { it.isOpen }
                ?.let {
                    withContext(Dispatchers.Main) {
                        if (!isDisposed) observer.onNext(it)
                    }
                }
        }

        /**
         * Runs on the caller's thread, both at subscribe time and in the update callback.
         */
        internal fun nextDatabase() {
            Product().get(DatabaseComponent::class)
                .attendeeDatabaseUseCase()
                .currentDatabase()
                ?.raw()
                ?.let { it as? SQLiteDatabase }
                ?.takeIf { it.isOpen }
                ?.let {
                    if (!isDisposed) observer.onNext(it)
                }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        override fun dispose() {
            // getAndSet means unregistration is scheduled only once, even if dispose is called
            // repeatedly or concurrently.
            if (!getAndSet(true)) {
                Util.runOnUiThread {
                    BusProvider.unregister(this)
                    Model.removeOnDatabaseUpdateCompleteListener(this)
                }
            }
        }
    }
}
