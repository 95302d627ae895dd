/*
 * Builds the reminders feature's objects. init registers the notification channel, and open
 * getters create the action provider, action config, semantics, local source, remote service, use
 * case and push helper. In this class every getter except reminderRepository returns a new
 * instance on each access, so two reads never share an object. The repository is built once, on
 * first access, and then reused. Because its lazy block reads the overridable remindersSource and
 * reminderService properties, a subclass that overrides those getters also changes what the
 * repository receives.
 */
package com.pritelor.reminders

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.notifications.PushNotificationHelper
import com.pritelor.core.util.get
import com.pritelor.reminders.action.ReminderActionProvider
import com.pritelor.reminders.action.domain.DefaultReminderActionConfig
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.local.LocalDataReminderSource
import com.pritelor.reminders.feature.data.local.LocalReminderSource
import com.pritelor.reminders.feature.data.local.RemindersDao
import com.pritelor.reminders.feature.data.local.RemindersDatabase
import com.pritelor.reminders.feature.data.local.ScheduleDatabaseSource
import com.pritelor.reminders.feature.domain.ReminderUseCase
import com.pritelor.reminders.feature.semantics.DefaultReminderSemantics
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import com.pritelor.reminders.feature.service.Notifications
import com.pritelor.reminders.feature.service.PushReminderService
import com.pritelor.reminders.feature.service.ReminderService
import io.reactivex.schedulers.Schedulers
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The reminders component.
 */
open class RemindersComponent(
    private val context: Context,
    private val product: Product
) : AppComponent {

    /**
     * Initialize, setting up notification channels etc.
     */
    override fun init() {
        // Registers the channel under the fixed id "com.pritelor.reminders", with its name and
        // description taken from this module's string resources.
        Notifications.createChannel(
            context,
            "com.pritelor.reminders",
            context.getString(R.string.reminders_channel_name),
            context.getString(R.string.reminders_channel_description)
        )
    }

    /**
     * Get the provider for reminder actions.
     */
    open val reminderActionProvider: ReminderActionProvider
        get() {
            return ReminderActionProvider(context, this)
        }

    /**
     * Get the configuration for reminder action semantics.
     */
    open val reminderActionConfig: ReminderActionConfig
        get() {
            return DefaultReminderActionConfig()
        }

    /**
     * Get the reminder semantics.
     */
    open val reminderSemantics: ReminderSemantics
        get() {
            return DefaultReminderSemantics()
        }

    /**
     * Get the local reminders source.
     */
    open val remindersSource: LocalReminderSource
        get() {
            // Emissions move to the IO scheduler, and replay(1).refCount() lets concurrent
            // subscribers share one upstream subscription. Late subscribers get the latest item,
            // and the upstream is dropped when the last subscriber leaves. Each access to this
            // getter builds a separate chain.
            val dataSource =
                ScheduleDatabaseSource()
                    .observeOn(Schedulers.io())
                    .replay(1)
                    .refCount()
            val dao: RemindersDao = RemindersDatabase
                .getDatabase(context)
                .remindersDao()
            // The clock is passed as a lambda, so the current Instant is read each time the source
            // calls it, not once when the source is built.
            return LocalDataReminderSource(
                dao,
                dataSource,
                reminderActionConfig,
                { Instant.now() },
            )
        }

    /**
     * Get the lazily initialized reminder repository.
     */
    private val lazyReminderRepository: ReminderRepository by lazy {
        // Runs on the first read only. Kotlin's default lazy mode is synchronized, so concurrent
        // first reads still create a single repository. The scope uses the main dispatcher with a
        // plain Job, so a child that fails cancels the scope.
        ReminderRepository(
            remindersSource,
            reminderService,
            CoroutineScope(Dispatchers.Main + Job())
        )
    }

    /**
     * The actual reminder repository.
     */
    open val reminderRepository: ReminderRepository
        get() {
            // A subclass that overrides this getter bypasses the cached instance. The base version
            // always returns the same repository.
            return lazyReminderRepository
        }

    /**
     * Get the access to reminder features.
     */
    open val reminderUseCase: ReminderUseCase
        get() {
            // Builds a new use case on each access over the shared repository, with the tracking
            // use case taken from the product's AnalyticsComponent.
            return ReminderUseCase(
                reminderRepository,
                product.get(AnalyticsComponent::class).analyticsTrackUseCase
            )
        }

    /**
     * Get a remote reminder service.
     */
    open val reminderService: ReminderService
        get() {
            // Reads reminderActionConfig and reminderSemantics through their open getters, so
            // subclass overrides of those reach the service.
            return PushReminderService(
                context,
                reminderActionConfig,
                reminderSemantics,
                product.get(AppInfoProvider::class)
            )
        }

    /**
     * Push notification helper.
     */
    open val reminderPushNotificationHelper: PushNotificationHelper
        get() {
            // The fallback text comes from the com.selbero.azimov resources, not from this
            // module's R class.
            val fallbackMessage = context.getString(com.selbero.azimov.R.string.error_message_push_notification)
            return PushNotificationHelper(
                1300,
                fallbackMessage
            )
        }
}
