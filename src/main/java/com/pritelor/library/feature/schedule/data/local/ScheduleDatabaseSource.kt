/*
 * An RxJava Observable that hands each subscriber the current schedule SQLCipher database once on
 * subscribe, then again whenever the model reports a finished database update or an attendee logs
 * in or out. Each subscription gets its own Listener, which is also the subscription's Disposable.
 * The Listener registers with the event bus and the model's update listeners through
 * Util.runOnUiThread, and unregisters the same way on its first dispose. No database is emitted if
 * it is missing, is not an SQLiteDatabase or is closed, and nothing is emitted after disposal.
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

/**
 * An Observable that represents a database which updates when the database is changed.
 *
 */
open class ScheduleDatabaseSource : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {

        val listener = Listener(observer)
        // onSubscribe comes before the first emission so the observer holds the Disposable first;
        // the initial database is then emitted on the subscribing thread.
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    /**
     * The inherited AtomicBoolean is the disposed flag: false until dispose is first called.
     */
    class Listener(private val observer: Observer<in SQLiteDatabase>) :
        AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

        /**
         * Registration is handed to Util.runOnUiThread instead of running inline, so it may finish
         * after the constructor returns.
         */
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

            // Each event starts its own IO coroutine; the isDisposed check in
            // nextDatabaseBackground stops an emission that lands after disposal.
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

            val rawDatabase = Product().get(DatabaseComponent::class).scheduleDatabaseUseCase()
                .currentDatabase()
                ?.raw() as? SQLiteDatabase

            rawDatabase?.takeIf { it.isOpen }
                ?.let {
                    // The database is looked up on IO but delivered to the observer on the Main
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        if (!isDisposed) observer.onNext(it)
                    }
                }
        }

        internal fun nextDatabase() {
            val rawDatabase = Product().get(DatabaseComponent::class).scheduleDatabaseUseCase()
                .currentDatabase()
                ?.raw() as? SQLiteDatabase

            rawDatabase?.takeIf { it.isOpen }
                ?.let {
                    if (!isDisposed) observer.onNext(it)
                }
        }


        override fun isDisposed() = get()

        override fun dispose() {
            // getAndSet lets only the first dispose call unregister; later or concurrent calls see
            // true and do nothing.
            if (!getAndSet(true)) {
                Util.runOnUiThread {
                    BusProvider.unregister(this)
                    Model.removeOnDatabaseUpdateCompleteListener(this)

                }
            }
        }
    }
}
