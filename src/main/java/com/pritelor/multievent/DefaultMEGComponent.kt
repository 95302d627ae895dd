package com.pritelor.multievent

import android.content.Context
import com.pritelor.appdatabase.AppData
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseSemantics
import com.pritelor.multievent.data.DefaultEventApi
import com.pritelor.multievent.data.EventRepository
import com.pritelor.multievent.domain.EventSelectionUseCase
import com.pritelor.multievent.domain.EventUseCase
import com.selbero.azimov.R
import com.selbero.azimov.util.Util

/**
 * The multi-event guide over the cluster guide service and the app database; built on first use,
 * once the app info and the app database are registered.
 */
class DefaultMEGComponent(private val context: Context) : MEGComponent {

    private val repository by lazy {
        EventRepository(
            DefaultEventApi(Product().get<AppInfoProvider>()),
            Product().get<AppData>().eventStore,
            context.getString(R.string.app_code)
        )
    }

    override val semantics: DatabaseSemantics = DatabaseSemantics()

    override fun getEventRepository(): EventRepository = repository

    override fun getEventUseCase(): EventUseCase = EventUseCase(repository)

    override fun getEventSelectionUseCase(): EventSelectionUseCase =
        EventSelectionUseCase(repository, Product().get<AppInfoProvider>(), Util.getVersionCode())
}
