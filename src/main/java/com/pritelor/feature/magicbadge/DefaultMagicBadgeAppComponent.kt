/*
 * Wires the Connect feature's data layer from one shared user-database stream, the Connect config,
 * and the product's AppInfoProvider and UserManager. Every member is lazy, so each object is built
 * on first read and then reused. Both repositories share one contacts local data source, every
 * remote data source and CreateConnectionsUseCase share one ConnectConfig, and the two badge use
 * cases share one badge repository. init only forces the contacts local data source to be built
 * early.
 */
package com.pritelor.feature.magicbadge

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.config.ConnectConfig
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.get
import com.pritelor.data.DefaultBadgeRepository
import com.pritelor.data.DefaultConnectionsRepository
import com.pritelor.data.DefaultContactsRepository
import com.pritelor.data.local.DefaultConnectionsLocalDataSource
import com.pritelor.data.local.DefaultContactsLocalDataSource
import com.pritelor.data.local.PrefBadgeLocalDataSource
import com.pritelor.data.model.ContactsTable
import com.pritelor.data.model.PendingContactsRequestTable
import com.pritelor.data.remote.DefaultBadgeRemoteDataSource
import com.pritelor.data.remote.DefaultConnectionsRemoteDataSource
import com.pritelor.data.remote.DefaultContactsRemoteDataSource
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.ConnectionsRepository
import com.pritelor.domain.ContactsRepository
import com.pritelor.domain.CreateConnectionsUseCase
import com.pritelor.domain.GenerateOneTimePasswordUseCase
import com.pritelor.domain.GetBadgeSeedUseCase
import com.pritelor.domain.GetBadgeUseCase
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.DefaultConnectSemantics
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import com.selbero.azimov.model.userData.UserData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Builds the Connect data layer over the user database (whose contacts tables it creates; the
 * program emits it again after each login and logout) and the Connect service.
 */
open class DefaultMagicBadgeAppComponent(private val product: Product) : MagicBadgeAppComponent {

    /**
     * For every emitted database, UserData is first asked to create the contacts and
     * pending-requests tables, on the IO scheduler. replay(1) hands the latest database to a
     * subscriber that arrives late. refCount keeps one upstream subscription while any subscriber
     * remains, drops it when the last one leaves, and reconnects on the next.
     */
    protected open val userDatabase: Observable<SQLiteDatabase> by lazy {
        UserAccessDatabaseSource()
            .observeOn(Schedulers.io())
            .doOnNext { listOf(ContactsTable, PendingContactsRequestTable).forEach { UserData.getInstance().createTable(it) } }
            .replay(1)
            .refCount()
    }

    private val appInfoProvider: AppInfoProvider by lazy { product.get<AppInfoProvider>() }
    private val userManager: UserManager by lazy { product.get<UserManager>() }

    override val config: ConnectConfig by lazy { ConnectConfig() }

    override val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy { product.get<AnalyticsComponent>().analyticsTrackUseCase }

    /**
     * One instance, passed to both the connections repository and the contacts repository, so both
     * read contacts through the same source.
     */
    private val contactsLocalDataSource by lazy { DefaultContactsLocalDataSource(userDatabase, appInfoProvider) }

    // subscribed at the start, so the user database has reached it before a screen first reads it
    override fun init() {
        contactsLocalDataSource
    }

    override val connectionsRepository: ConnectionsRepository by lazy {
        DefaultConnectionsRepository(
            contactsLocalDataSource,
            DefaultConnectionsLocalDataSource(userDatabase, appInfoProvider),
            DefaultConnectionsRemoteDataSource(config, appInfoProvider, userManager)
        )
    }

    override val contactsRepository: ContactsRepository by lazy {
        DefaultContactsRepository(
            contactsLocalDataSource,
            DefaultContactsRemoteDataSource(config, appInfoProvider, userManager),
            userManager
        )
    }

    /**
     * Built on contactsRepository, so the first read of this delegate also builds the contacts
     * repository and its remote data source.
     */
    override val authStateDelegate: AuthStateDelegate by lazy { AuthStateDelegate(contactsRepository, userManager) }

    override val getProfileDetailsUseCase: GetContactDetailsUseCase by lazy { GetContactDetailsUseCase(contactsRepository) }

    override val createConnectionsUseCase: CreateConnectionsUseCase by lazy {
        CreateConnectionsUseCase(connectionsRepository, analyticsTrackUseCase, config, userManager = userManager)
    }

    /**
     * Badge data is kept locally through preferences and fetched from the Connect service. Both
     * use cases below read this same repository.
     */
    private val badgeRepository by lazy {
        DefaultBadgeRepository(PrefBadgeLocalDataSource(), DefaultBadgeRemoteDataSource(config, appInfoProvider, userManager))
    }

    override val generateOneTimePasswordUseCase: GenerateOneTimePasswordUseCase by lazy {
        GenerateOneTimePasswordUseCase(GetBadgeUseCase(badgeRepository), GetBadgeSeedUseCase(badgeRepository))
    }

    override val semantics: ConnectSemantics by lazy { DefaultConnectSemantics() }
}
