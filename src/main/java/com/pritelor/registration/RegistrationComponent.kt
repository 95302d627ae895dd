/*
 * Wires the registration feature's objects lazily. The local source reads the user-access and
 * schedule database streams. The repository joins it with the remote service on its own IO scope.
 * The use case and the action provider are built on top of these. Each property is open and reads
 * the others through their getters, so a subclass that overrides one part has that part used by
 * everything built on it. Nothing is created until first read.
 */
package com.pritelor.registration

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.proxy.registration.ProxyRegistrationService
import com.pritelor.registration.action.RegistrationActionProvider
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.feature.data.RegistrationConflictChecker
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.registration.feature.data.local.LocalRegistrationSource
import com.pritelor.registration.feature.data.local.UserDataRegistrationSource
import com.pritelor.registration.feature.domain.RegistrationUseCase
import com.pritelor.registration.feature.semantics.DefaultRegistrationSemantics
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import com.pritelor.reminders.feature.data.local.ScheduleDatabaseSource
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx3.asFlow

/**
 * Session registration: the registrations kept in the user database, synced with the proxy's
 * registration service, and the registration action.
 */
open class RegistrationComponent(
    private val context: Context,
    private val product: Product
) : AppComponent {

    open val registrationActionConfig: RegistrationActionConfig by lazy { RegistrationActionConfig() }

    open val registrationSemantics: RegistrationSemantics by lazy { DefaultRegistrationSemantics() }

    open val registrationService: RegistrationService by lazy { ProxyRegistrationService() }

    /**
     * `replay(1).refCount()` shares one upstream subscription among subscribers and hands a late
     * subscriber the latest value; the user-access stream is turned through a Flow into an RxJava
     * 2 Observable, while the schedule stream is passed as is.
     */
    internal open val localRegistrationSource: LocalRegistrationSource by lazy {
        UserDataRegistrationSource(
            UserAccessDatabaseSource().replay(1).refCount().asFlow().asObservable(),
            ScheduleDatabaseSource().replay(1).refCount(),
        )
    }

    open val registrationRepository: RegistrationRepository by lazy {
        // The repository gets its own scope with a plain `Job`; nothing in this component cancels
        // it.
        RegistrationRepository(registrationService, localRegistrationSource, CoroutineScope(Dispatchers.IO + Job()))
    }

    open val registrationUseCase: RegistrationUseCase by lazy {
        // The login check is passed as a lambda, so it is read at each use rather than fixed when
        // the use case is built.
        RegistrationUseCase(
            registrationRepository,
            { AttendeeApi.getInstance().isLoggedIn },
            RegistrationConflictChecker(),
            registrationActionConfig,
            registrationSemantics,
            product.get(AnalyticsComponent::class).analyticsTrackUseCase,
        )
    }

    open val registrationActionProvider: RegistrationActionProvider by lazy {
        // Passing `this` lets the provider take config, semantics, use case and repository from
        // this component, overrides included.
        RegistrationActionProvider(context, this)
    }
}
