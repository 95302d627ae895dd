package com.pritelor.library.feature.discover.data

import com.pritelor.library.feature.discover.data.local.DiscoverLocalDataSource
import com.pritelor.library.feature.discover.data.remote.DiscoverRemoteDataSource
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DefaultDiscoverRepository(
    private val localDataSource: DiscoverLocalDataSource,
    private val remoteDataSource: DiscoverRemoteDataSource,
    private val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO),
) : DiscoverRepository, Model.OnDatabaseUpdateCompleteListener {

    init {
        Util.runOnUiThread {
            Model.registerOnDatabaseUpdateCompleteListener(
                this@DefaultDiscoverRepository
            )
            BusProvider.register(this@DefaultDiscoverRepository)
        }
    }

    override suspend fun getDiscoverItems(request: DiscoverRequest): DiscoverResponse {
        return try {
            val count = localDataSource.getCount()
            // An empty local store is reset through clearAll before the expiry check, so that
            // check runs against the cleared state.
            if (count <= 0) {
                clearCacheAndEtags()
            }
            var remote: DiscoverResponse? = null

            // Only Find requests ever reach the remote source, and only when their cached entry
            // has expired; every other request is served purely from local data.
            if (request is DiscoverRequest.Find) {
                if (localDataSource.isCacheExpired(request.id)) {
                    remote = updateDiscoverItems(request.id)
                }
            }

            // Local data is read even after a remote fetch, so a Data response that
            // updateDiscoverItems just saved is returned from the local copy.
            val localResult = if (request is DiscoverRequest.Find) {
                localDataSource.get(request.id)
            } else {
                localDataSource.getAll()
            }

            when (localResult) {
                is DiscoverResponse.Data -> localResult
                is DiscoverResponse.Error -> localResult
                is DiscoverResponse.NotModified -> localResult.also {
                    Log.w(TAG, "Should not get DiscoverResponse.NotModified after read from local.")
                }

                DiscoverResponse.NotFound -> {
                    // Nothing cached locally: fall back to the remote result, if any
                    val returnRemote =
                        remote != null && (remote is DiscoverResponse.Error || remote is DiscoverResponse.Data)
                    // Remote NotFound and NotModified are dropped here. For example, an expired id
                    // whose fetch returns Error and has no local entry yields that Error; if the
                    // fetch returned NotModified, the caller gets NotFound.
                    if (returnRemote) remote
                    else DiscoverResponse.NotFound
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops instead of receiving an
            // Error response.
            throw e
        } catch (e: Exception) {
            DiscoverResponse.Error("An unexpected error occurred", throwable = e)
        }
    }

    /**
     * Returns the remote response unchanged and updates the local store as a side effect.
     */
    private suspend fun updateDiscoverItems(id: String): DiscoverResponse {
        remoteDataSource.get(id).let { response ->
            when (response) {
                is DiscoverResponse.Data -> response.data?.let { localDataSource.save(it, id) }
                DiscoverResponse.NotFound -> {}
                is DiscoverResponse.Error -> {}
                is DiscoverResponse.NotModified -> localDataSource.updateCacheExpire(id)
            }
            return response
        }
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Otto handlers are not suspending, so clearing runs on coroutineScope and this method
        // returns before the cache is empty.
        coroutineScope.launch {
            clearCacheAndEtags()
        }
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        coroutineScope.launch {
            clearCacheAndEtags()
        }
    }

    /**
     * Clears the local cache in the background each time the model signals that a database update
     * finished.
     */
    override fun onDatabaseUpdateComplete() {
        coroutineScope.launch {
            clearCacheAndEtags()
        }
    }

    private suspend fun clearCacheAndEtags() {
        localDataSource.clearAll()
    }

    companion object {
        const val TAG = "DefaultDiscoverRepository"
    }
}
