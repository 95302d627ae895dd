/*
 * Turns Load intents into a venue fetch and exposes the outcome as screen state, and separately
 * mirrors the current service's player state into playerState. onIntent emits into a shared flow
 * that a collector started in init reads. Each Load calls load, which cancels any earlier fetch
 * job before collecting the use case again. Each use case response is mapped to a screen state,
 * and a Data response with no venues becomes Empty rather than Success.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenuesResponse
import com.pritelor.mediastream.feature.domain.usecase.GetMediaStreamVenuesUseCase
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

open class MediaStreamVenuesViewModel(
    val serviceProvider: MediaStreamServiceProvider,
    val getMediaStreamVenuesUseCase: GetMediaStreamVenuesUseCase
) : ViewModel() {

    private val _state: MutableStateFlow<MediaStreamVenuesUiState> =
        MutableStateFlow(MediaStreamVenuesUiState.Uninitialized)
    val state = _state.asStateFlow()

    private val _playerState: MutableStateFlow<MediaStreamPlayerUiState> =
        MutableStateFlow(MediaStreamPlayerUiState.Uninitialized)
    val playerState = _playerState.asStateFlow()

    /**
     * With a replay of one, the latest intent is kept and handed to any new subscriber.
     */
    private val intents =
        MutableSharedFlow<MediaStreamVenuesViewIntent>(replay = 1)

    /**
     * Holds the running fetch so the next load can cancel it.
     */
    private var loadJob: Job? = null

    init {
        // Only the intent collection runs on Dispatchers.Default; the job that load launches uses
        // viewModelScope's own dispatcher.
        viewModelScope.launch(Dispatchers.Default) {
            intents
                .filterNotNull()
                .collect { intent ->
                    when (intent) {
                        is MediaStreamVenuesViewIntent.Load -> {
                            load()
                        }
                    }
                }
        }
        // A new service instance cancels the collection of the previous player flow.
        viewModelScope.launch(Dispatchers.Default) {
            // If the provider emits null, nothing is collected and playerState keeps its last
            // value.
            serviceProvider.serviceInstanceFlow()
                .collectLatest { service ->
                    service?.playerStateFlow()
                        ?.distinctUntilChanged()
                        ?.collect { newState ->
                            _playerState.emit(MediaStreamPlayerUiState.Success(newState))
                        }
                }
        }
    }

    fun onIntent(intent: MediaStreamVenuesViewIntent) {
        // emit can suspend, so it runs in viewModelScope and onIntent returns at once.
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    /**
     * Each call cancels the previous collection before starting a new one.
     */
    protected open fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Loading is set before the use case is called, so the screen shows it until the first
            // response arrives.
            _state.value = MediaStreamVenuesUiState.Loading
            getMediaStreamVenuesUseCase()
                .collect { state ->
                    when (state) {
                        is MediaStreamVenuesResponse.Data -> {
                            // Because empty data maps to Empty, any Success emitted by this method
                            // holds at least one venue.
                            if (state.data.isEmpty()) {
                                _state.emit(MediaStreamVenuesUiState.Empty)
                            } else {
                                _state.emit(
                                    MediaStreamVenuesUiState.Success(
                                        state.data
                                    )
                                )
                            }
                        }

                        is MediaStreamVenuesResponse.Unavailable -> {
                            _state.emit(MediaStreamVenuesUiState.Unavailable)
                        }

                        is MediaStreamVenuesResponse.Error -> {
                            _state.emit(MediaStreamVenuesUiState.Error)
                        }
                    }
                }
        }
    }
}
