package com.pritelor.database.domain

import com.pritelor.core.io.IndeterminateProgress
import com.pritelor.core.io.Progress
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.DatabaseService
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.util.Util
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

/**
 * Class handling database updates.
 *
 * This class ensures that any update requests operate in a serial manner, i.e. one
 * request at a time.
 */
class DatabaseUpdateUseCase(
    scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val databaseService: DatabaseService
) {

    /**
     * Check if the database is currently updating.
     */
    val isUpdating: Boolean
      get() = currentState.value != null

    /**
     * Request defining a database update.
     */
    data class Request @JvmOverloads constructor(val group: String, val forceCheck: Boolean = false)

    /**
     * State representing the state of the database update operation.
     */
    data class State(
        val skipped: Boolean = false,
        val downloading: Boolean = false,
        val completed: Boolean = false,
        val progress: Progress = IndeterminateProgress,
        val error: Throwable? = null
    )

    /**
     * Track the version that has been updated.
     */
    private var updated = mutableMapOf<String, Long>()

    /**
     * The current request.
     */
    private val currentRequest = MutableStateFlow<Request?>(null)

    /**
     * The current progress state of the current update request.
     */
    private val currentState = MutableStateFlow<State?>(null)

    /**
     * Return a flow which follows the current state of the current update operation.
     */
    fun currentState(): Flow<State?> = currentState

    /**
     * Channel used to collect update requests.
     */
    private val requests = Channel<DeferredRequest>()

    /**
     * Internal class used to collect requests.
     */
    private data class DeferredRequest(
      val request: Request
    ) {
      // Completed by the serial loop with the update flow, once this request reaches the front of
      // the queue.
      val deferred: CompletableDeferred<Flow<State>> = CompletableDeferred()
    }

    init {
        Util.runOnUiThread {
            BusProvider.register(this)
        }

      // Handle incoming update requests one at a time.
      scope.launch {
        // Requests are taken in the order they were sent. Because runUpdate suspends until the
        // previous update flow completes, only one update runs at a time.
        for (req in requests) {
          currentRequest.value = req.request
          runUpdate(req)
          currentRequest.value = null
        }
      }
    }

    /**
     * Create a flow which can be used to receive update information for any database update.
     *
     * The returned flow does not complete until the update operation is complete.
     */
    fun updateDatabase(request: Request): Flow<State> = flow {
        // Create a new task that will be sent to the update channel.
        val deferredRequest = DeferredRequest(request)

        // Put the request in the update channel.
        requests.send(deferredRequest)

        // Wait for the update flow of this request.
        val updates = try {
            deferredRequest.deferred.await()
        } catch (e: CancellationException) {
            // Release the serial loop: drop the request, or run out the flow already handed over.
            if (!deferredRequest.deferred.completeExceptionally(e)) deferredRequest.deferred.getCompleted().collect {}
            throw e
        }

        // Clear the current state once the update flow is done.
        val awaiter = updates.onCompletion {
            // Runs on normal completion, on error and on cancellation of the caller's collection,
            // so isUpdating returns false once the caller stops collecting.
            currentState.value = null
        }

      // Each state is published to currentState before it reaches this caller, so other observers
      // see the same progress.
      awaiter.collect {
        currentState.value = it
        emit(it)
      }
    }

  /**
   * Run the database update.
   */
  private suspend fun runUpdate(deferredRequest: DeferredRequest) {
    // Suspends the serial loop until the flow handed to the caller finishes, so the next queued
    // request starts only after this one's collection completes. If the caller never collects, the
    // loop stays blocked here.
    suspendCoroutine<Unit> { continuation ->
      val updates = update(deferredRequest.request).onCompletion { continuation.resume(Unit) }
      // A request whose caller stopped waiting is skipped.
      if (!deferredRequest.deferred.complete(updates)) continuation.resume(Unit)
    }
  }

  /**
   * Create a new flow that will execute the requested update operation.
   */
  private fun update(request: Request): Flow<State> = flow {
    // Any failure, including a thrown download or version lookup, is emitted as an error state
    // instead of failing the flow.
    run {
      // Check the status.
      emit(State(downloading = true))

      val database = databaseManager.currentDatabase()
      // Null when there is no current database, so the service gets no version to compare against.
      val version = database?.currentVersion()
      val update = databaseService.update(request.group, version)

      // Check if anything is actually needed.
      if (update == null) {
        // A null update from the service means no download is needed.
        emit(State(skipped = true))
        return@flow
      }

      val downloadProgress = databaseManager.submit(update)
      // Forwards every download progress value, keeping downloading set until the download flow
      // ends.
      emitAll(downloadProgress.map { State(downloading = true, progress = it) })

      emit(State(completed = true))
    }
  }.catch { e ->
    emit(State(error = e))
  }
}
