package com.pritelor.registration.feature.push

import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.push.messages.tags.PushTagService
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.RegistrationRepository
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.rx3.asObservable
import java.util.concurrent.TimeUnit

/**
 * Keeps the push tags of the [PushTagService] in sync with the
 * registrations that the current attendee has.
 */
class RegistrationPushTagListener(
    private val repository: RegistrationRepository,
    private val pushTagService: PushTagService,
    private val originalSerialProvider: (ObjectIdentifier) -> String? = defaultOriginalSerialProvider
) {
    private companion object {
        /**
         * Maps a session identifier to its original serial, or null for non-session types,
         * non-numeric ids, and null or blank serials.
         */
        val defaultOriginalSerialProvider: (ObjectIdentifier) -> String? = { it ->
            val sessionIds = setOf(
                CanonicalTypes.SESSION_OBJECT_TYPE,
                CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE,
                CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
            )
            if (it.objectType in sessionIds) {
                // Ids that do not parse as a Long yield null, so no external tag is built for
                // them.
                it.id.toLongOrNull()?.let { id ->
                    val event = Event(id)
                    val originalSerial = event.original_serial()
                    // Blank serials are treated as absent so no tag ends in an empty segment.
                    originalSerial.takeUnless { it.isNullOrBlank() }
                }
            } else {
                null
            }
        }

        private const val TAG = "RegPushTagListener"

        /**
         * The key prefix used when storing registrations to tags.
         */
        @Deprecated(message = "")
        const val REGISTRATION_PREFIX = "registration"

        /**
         * The key prefix used when storing registrations used with internal serials.
         */
        @Deprecated(message = "")
        const val INTERNAL = "internal"

        /**
         * The key prefix used when storing registrations used with external serials.
         */
        @Deprecated(message = "")
        const val EXTERNAL = "external"
    }

    private val disposables = CompositeDisposable()

    /**
     * Start listening for registrations and add the appropriate push
     * tags to the [PushTagService].
     */
    fun start() {
        // Bus registration is posted to the UI thread, so logout events may arrive only after that
        // post runs.
        Util.runOnUiThread { BusProvider.register(this) }

        // The current registrations seed the tags; the update stream below keeps them current.
        disposables.add(
            repository.get().asObservable()
                .subscribeOn(Schedulers.io())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                    onError = { SentryLogcatAdapter.w(TAG, "Failed to get registrations: ${it.message}") },
                    onNext = ::onNextRegistrations
                )
        )

        // Both streams are buffered: a batch is emitted every 400 ms or at 1000 items, whichever
        // comes first, so tag calls are grouped rather than made per registration.
        disposables.add(
            repository.updates.subscribeOn(Schedulers.io())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                    onError = { SentryLogcatAdapter.w(TAG, "Failed to get registration updates: ${it.message}") },
                    onNext = ::onNextRegistrations
                )
        )
    }

    /**
     * When the attendee logs out, remove all registration tags.
     */
    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Registration tags are cleared on logout only when the repository reports the
        // Authenticated capability.
        if (repository.capabilities.contains(RegistrationService.Capability.Authenticated)) {
            pushTagService.replaceTags(REGISTRATION_PREFIX, null)
        }
    }

    // Session registrations that are active get their tags added, all others get them removed.
    internal fun onNextRegistrations(
        registrations: List<Registration>,
    ) {
        val add = mutableSetOf<String>()
        val remove = mutableSetOf<String>()

        registrations.forEach {
            val list = setOf("session", "private_session", "locked_session")
            // This matches the plain type string, whereas the default serial provider compares
            // against CanonicalTypes values.
            if (it.objectIdentifier.objectType.type in list) {
                val sessionId = it.objectIdentifier.id
                // Each session yields an internal tag and, if a serial exists, an external one,
                // e.g. id 42 with serial S1 gives registration/session/internal/42 and
                // registration/session/external/S1.
                val tags = mutableSetOf<String>().apply {
                    add("$REGISTRATION_PREFIX/session/$INTERNAL/$sessionId")

                    originalSerialProvider(it.objectIdentifier)?.let { externalSessionId ->
                        add("$REGISTRATION_PREFIX/session/$EXTERNAL/$externalSessionId")
                    }
                }

                // Waitlisted registrations keep their tags like registered ones; every other
                // status removes them.
                when (it.status) {
                    RegistrationStatus.Mandatory,
                    RegistrationStatus.Registered,
                    RegistrationStatus.WaitListed,
                    -> {
                        add.addAll(tags)
                        remove.removeAll(tags)
                    }
                    else -> {
                        remove.addAll(tags)
                        add.removeAll(tags)
                    }
                }
            }
        }

        // The latest status of a registration within one batch decides whether its tags are added or removed.
        if (add.isNotEmpty()) {
            pushTagService.addTags(add)
        }

        if (remove.isNotEmpty()) {
            pushTagService.removeTags(remove)
        }
    }
}
