/*
 * Wraps the schedule database in an RxJava Observable. Each subscriber gets a Listener that emits
 * the current raw SQLCipher database right away and again whenever the model reports a finished
 * database update. The Listener's AtomicBoolean is its disposed flag, and it registers with the
 * model and is removed from it on the UI thread.
 */
package com.pritelor.reminders.feature.data.local

import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * The open schedule database, emitted on subscription and again after each database update (the
 * RxJava 2 form the reminders read it in).
 */
open class ScheduleDatabaseSource : Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val listener = Listener(observer)
        observer.onSubscribe(listener)
        listener.nextDatabase()
    }

    class Listener(private val observer: Observer<in SQLiteDatabase>) :
        AtomicBoolean(), Disposable, Model.OnDatabaseUpdateCompleteListener {

        init {
            Util.runOnUiThread { Model.registerOnDatabaseUpdateCompleteListener(this) }
        }

        override fun onDatabaseUpdateComplete() {
            nextDatabase()
        }

        internal fun nextDatabase() {
            val rawDatabase = Product().get(DatabaseComponent::class).scheduleDatabaseUseCase()
                .currentDatabase()
                ?.raw() as? SQLiteDatabase
            // Nothing is emitted when there is no current database, when it is not a SQLCipher
            // database, when it is closed, or after dispose.
            rawDatabase?.takeIf { it.isOpen && !isDisposed }?.let { observer.onNext(it) }
        }

        override fun isDisposed() = get()

        override fun dispose() {
            // getAndSet makes the removal run once, however often dispose is called.
            if (!getAndSet(true)) {
                Util.runOnUiThread { Model.removeOnDatabaseUpdateCompleteListener(this) }
            }
        }
    }
}
