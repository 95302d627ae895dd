/*
 * Wires up the schedule and attendee databases. Each database has a manager over the app folder,
 * an access use case on that manager, and an update use case that pairs the manager with a
 * download service on the API base URL. Every one of these is created lazily on first use and then
 * kept, so each getter returns the same instance every time. The update use cases share one IO
 * scope, where a SupervisorJob stops one failed child from cancelling the others. The attendee
 * manager and the legacy migration take SecureStorage from the product.
 */
package com.pritelor.database

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.attendee.AttendeeDatabaseAccessUseCase
import com.pritelor.database.attendee.AttendeeDatabaseManager
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.attendee.AttendeeDatabaseSyncUseCase
import com.pritelor.database.data.AccessRestrictionUpdater
import com.pritelor.database.data.DatabaseLegacyMigration
import com.pritelor.database.data.DatabasePasswordStorage
import com.pritelor.database.domain.DatabaseUpdateUseCase
import com.pritelor.database.schedule.ScheduleDatabaseAccessUseCase
import com.pritelor.database.schedule.ScheduleDatabaseAssetUseCase
import com.pritelor.database.schedule.ScheduleDatabaseCleanupUseCase
import com.pritelor.database.schedule.ScheduleDatabaseManager
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.MathUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import java.io.File

/**
 * The app's databases: the event's schedule database (made by the server, downloaded, updated
 * by change lists) and the attendee database, each kept in its own folder under the app folder.
 */
open class DatabaseComponent(
    private val context: Context,
    private val product: Product
) : AppComponent {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unlike the lazy members, the app folder is resolved as soon as the component is constructed.
     */
    private val appFolder = File(Model.getAppFolder(context))
    /**
     * Looked up from the product on first use, so it only has to be registered by then.
     */
    private val appInfoProvider: AppInfoProvider by lazy { product.get<AppInfoProvider>() }

    private val scheduleDatabaseManager by lazy {
        ScheduleDatabaseManager(Dispatchers.IO, appFolder, appInfoProvider)
    }

    private val attendeeDatabaseManager by lazy {
        // Uses attendeePasswordStorage, declared below; lazy initialisation makes the order of
        // declarations irrelevant.
        AttendeeDatabaseManager(Dispatchers.IO, appFolder, appInfoProvider, attendeePasswordStorage)
    }

    private val attendeePasswordStorage: DatabasePasswordStorage by lazy {
        SecurePasswordStorage(product.get<SecureStorage>())
    }

    private val scheduleDatabaseUseCase by lazy { ScheduleDatabaseAccessUseCase(scheduleDatabaseManager) }

    private val attendeeDatabaseUseCase by lazy { AttendeeDatabaseAccessUseCase(attendeeDatabaseManager) }

    /**
     * Each update use case builds its own OkHttpClient and reads the base URL when it is first
     * used.
     */
    private val scheduleDatabaseUpdateUseCase by lazy {
        DatabaseUpdateUseCase(
            scope,
            scheduleDatabaseManager,
            ScheduleDatabaseService(EbApiEndpoint.getBaseUrl(), OkHttpClient())
        )
    }

    private val attendeeDatabaseUpdateUseCase by lazy {
        DatabaseUpdateUseCase(
            scope,
            attendeeDatabaseManager,
            AttendeeDatabaseService(EbApiEndpoint.getBaseUrl(), OkHttpClient())
        )
    }

    /**
     * Gets the same attendee update use case and manager instances that the getters return.
     */
    private val attendeeDatabaseSyncUseCase by lazy {
        AttendeeDatabaseSyncUseCase(attendeeDatabaseUpdateUseCase, appInfoProvider, attendeeDatabaseManager)
    }

    private val restrictionUpdater by lazy { AccessRestrictionUpdater(context, scheduleDatabaseUseCase) }

    private val cleanupUseCase by lazy {
        ScheduleDatabaseCleanupUseCase(scheduleDatabaseManager, appInfoProvider)
    }

    /**
     * Creating this also creates both managers and the schedule update use case if they do not
     * exist yet; the legacy migration gets both managers.
     */
    private val startupUseCase by lazy {
        ScheduleDatabaseStartupUseCase(
            scheduleDatabaseManager,
            DatabaseLegacyMigration(
                context,
                product.get<SecureStorage>(),
                appInfoProvider,
                PreferenceHelper(),
                scheduleDatabaseManager,
                attendeeDatabaseManager
            ),
            ScheduleDatabaseAssetUseCase(context.assets, scheduleDatabaseManager),
            scheduleDatabaseUpdateUseCase
        )
    }

    private val databaseSemantics by lazy { DatabaseSemantics() }

    fun scheduleDatabaseUseCase(): ScheduleDatabaseAccessUseCase = scheduleDatabaseUseCase

    fun attendeeDatabaseUseCase(): AttendeeDatabaseAccessUseCase = attendeeDatabaseUseCase

    fun scheduleDatabaseUpdateUseCase(): DatabaseUpdateUseCase = scheduleDatabaseUpdateUseCase

    fun attendeeDatabaseUpdateUseCase(): DatabaseUpdateUseCase = attendeeDatabaseUpdateUseCase

    fun attendeeDatabaseSyncUseCase(): AttendeeDatabaseSyncUseCase = attendeeDatabaseSyncUseCase

    fun getScheduleDatabaseStartupUseCase(): ScheduleDatabaseStartupUseCase = startupUseCase

    fun getAccessRestrictionUpdater(): AccessRestrictionUpdater = restrictionUpdater

    fun getScheduleDatabaseCleanupUseCase(): ScheduleDatabaseCleanupUseCase = cleanupUseCase

    fun getSemantics(): DatabaseSemantics = databaseSemantics

    /**
     * Passwords of encrypted database files, kept in SecureStorage under the file's group (its
     * folder) and keyed by the SHA-256 of the file's path.
     */
    private class SecurePasswordStorage(private val storage: SecureStorage) : DatabasePasswordStorage {
        /**
         * The password lives in the preference group named after the file's folder, under the
         * SHA-256 of its full path, so files with the same name in different folders get different
         * keys; a missing entry gives "".
         */
        override fun get(file: File): String =
            storage.getPreference(group(file)).get(MathUtil.sha256(file.path), "") ?: ""

        override fun set(file: File, password: String?) {
            storage.getPreference(group(file)).put(MathUtil.sha256(file.path), password)
        }

        override fun remove(file: File) {
            storage.getPreference(group(file)).remove(MathUtil.sha256(file.path))
        }

        override fun removeAll() {
        }

        /**
         * A file with no parent folder falls back to an empty group name.
         */
        private fun group(file: File): String = file.parentFile?.name ?: ""
    }
}
