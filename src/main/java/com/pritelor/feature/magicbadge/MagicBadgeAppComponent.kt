package com.pritelor.feature.magicbadge

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.config.ConnectConfig
import com.pritelor.core.AppComponent
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.ConnectionsRepository
import com.pritelor.domain.ContactsRepository
import com.pritelor.domain.CreateConnectionsUseCase
import com.pritelor.domain.GenerateOneTimePasswordUseCase
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.common.ConnectSemantics

/**
 * The Connect feature's shared parts: its settings, analytics, and the repositories and use cases
 * over the Connect service and the user database.
 */
interface MagicBadgeAppComponent : AppComponent {
    val config: ConnectConfig
    val analyticsTrackUseCase: AnalyticsTrackUseCase
    val connectionsRepository: ConnectionsRepository
    val contactsRepository: ContactsRepository
    val authStateDelegate: AuthStateDelegate
    val getProfileDetailsUseCase: GetContactDetailsUseCase
    val createConnectionsUseCase: CreateConnectionsUseCase
    val generateOneTimePasswordUseCase: GenerateOneTimePasswordUseCase
    val semantics: ConnectSemantics
}
