package com.pritelor.database

import android.content.Context
import com.pritelor.core.LazyInitializer
import com.selbero.azimov.Settings
import com.selbero.azimov.model.KeyValueDbTable
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Follows the open schedule database: its settings table becomes the live source of Settings,
 * and every newly opened or updated database is announced to the Model's listeners on the main thread.
 */
class DatabaseLazyInit(private val context: Context) : LazyInitializer<DatabaseComponent>() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun run(component: DatabaseComponent) {
        scope.launch {
            component.scheduleDatabaseUseCase().database().distinctUntilChanged().collect { database ->
                @Suppress("DEPRECATION")
                val raw = database?.raw() as? SQLiteDatabase
                Settings.setTable(raw?.let { KeyValueDbTable(it, SETTINGS_TABLE, "key", "value", "default_value") })
                // On the main thread, where the listeners register: a listener whose registration is
                // still queued there hears of a database that opened meanwhile.
                if (database != null) Util.runOnUiThread { Model.notifyDatabaseUpdateComplete() }
            }
        }
    }

    companion object {
        /** The schedule database's table of live settings. */
        const val SETTINGS_TABLE = "settings"
    }
}
