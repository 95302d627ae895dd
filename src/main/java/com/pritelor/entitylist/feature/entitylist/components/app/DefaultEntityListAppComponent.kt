/*
 * Builds entity list view models over one shared data source. That data source follows whichever
 * schedule database the product's database component has open at the time.
 */
package com.pritelor.entitylist.feature.entitylist.components.app

import android.content.Context
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.entitylist.data.local.DefaultEntityListLocalDataSource
import com.pritelor.entitylist.data.local.EntityListLocalDataSource
import com.pritelor.entitylist.feature.entitylist.view.EntityListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import net.zetetic.database.sqlcipher.SQLiteDatabase

class DefaultEntityListAppComponent(
    private val context: Context,
    private val product: Product
) : EntityListAppComponent {

    /**
     * A supervisor job on the IO dispatcher that lives as long as this component and keeps the
     * database flow below collected.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The entity lists read the schedule database the app currently has open. */
    private val localDataSource: EntityListLocalDataSource by lazy {
        // Each database state is unwrapped to its raw SQLCipher database, or to null when none is
        // open or the raw handle is another type. Eagerly starts collecting at once.
        DefaultEntityListLocalDataSource(
            product.get<DatabaseComponent>().scheduleDatabaseUseCase().databaseStateFlow()
                .map { it?.raw() as? SQLiteDatabase }
                .stateIn(scope, SharingStarted.Eagerly, null)
        )
    }

    /**
     * Each call returns a new view model, and they all share the one lazily built data source.
     */
    override fun getEntityListViewModel(type: String): EntityListViewModel =
        EntityListViewModel(type, localDataSource)
}
