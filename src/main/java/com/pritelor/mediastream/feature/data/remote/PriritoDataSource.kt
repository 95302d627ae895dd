/*
 * Turns the Pririto SDK's callback-based venue list call into a suspending fetch that returns
 * venue DTOs. On success, each venue is mapped in the order the SDK returns it, and its list index
 * is passed as the DTO's third argument. SDK errors and exceptions thrown while building or
 * sending the request are logged and produce an empty list instead of propagating. Both callbacks
 * and the catch block share the resumed flag, so only the first outcome resumes the continuation.
 */
package com.pritelor.mediastream.feature.data.remote

import com.pritelor.mediastream.feature.data.MediaStreamVenueRemoteDataSource
import com.pritelor.mediastream.feature.data.model.MediaStreamVenueDTO
import com.pritelor.mediastream.feature.service.PriritoInstanceProvider
import com.pririto.sdk.api.VenueListCallback
import com.pririto.sdk.api.VenueListError
import com.pririto.sdk.api.VenueListRequest
import com.pririto.sdk.api.models.Venue
import io.sentry.android.core.SentryLogcatAdapter
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PriritoDataSource(
    private val priritoProvider: PriritoInstanceProvider
) : MediaStreamVenueRemoteDataSource {

    override suspend fun get(): List<MediaStreamVenueDTO> = suspendCancellableCoroutine { continuation ->
        // Guards against resuming the continuation more than once
        var resumed = false

        val callback = object : VenueListCallback {
            override fun onSuccess(venues: List<Venue>) {
                // Indices follow the SDK's order: for three venues the DTOs receive 0, 1 and 2.
                val result = venues.mapIndexed { index, venue ->
                    MediaStreamVenueDTO(
                        venue.id,
                        venue.name,
                        index
                    )
                }
                if (!resumed) {
                    resumed = true
                    continuation.resume(result)
                }
            }

            override fun onError(err: VenueListError) {
                SentryLogcatAdapter.w(TAG, "pririto venues failed: ${err.message}")
                if (!resumed) {
                    resumed = true
                    continuation.resume(emptyList())
                }
            }
        }

        // Only exceptions thrown synchronously by request building or getVenueList land here, and
        // a callback that already resumed keeps its result.
        try {
            val request = VenueListRequest.Default().build()
            priritoProvider.instance.getVenueList(request, callback)
        } catch (e: Exception) {
            SentryLogcatAdapter.w(TAG, "pririto venues failed", e)
            if (!resumed) {
                resumed = true
                continuation.resume(emptyList())
            }
        }
    }

    companion object {
        private const val TAG = "PriritoDataSource"
    }
}
