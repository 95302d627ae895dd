/*
 * Turns user intents and the player state of a media stream service into two UI state flows: one
 * for the player and one for the details screen. Intents from onIntent pass through a replayed
 * shared flow and are dispatched to load or refresh on the Default dispatcher. A second collector
 * follows whichever service the provider currently offers and feeds each distinct player state
 * into updateState. The details state stays Uninitialized until load first runs, because
 * updateState only publishes player state before then.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

open class MediaStreamDetailsViewModel(
    val config: MediaStreamConfig,
    val serviceProvider: MediaStreamServiceProvider,
) : ViewModel() {

    /**
     * Leaves Uninitialized only when load or refresh emits Loading, and updateState checks this
     * value to decide whether to touch details at all.
     */
    private var _state = MutableStateFlow<MediaStreamDetailsUiState>(MediaStreamDetailsUiState.Uninitialized)
    val state = _state.asStateFlow()

    private var _playerState = MutableStateFlow<MediaStreamPlayerUiState>(MediaStreamPlayerUiState.Uninitialized)
    val playerState = _playerState.asStateFlow()

    /**
     * With replay = 1, the latest intent is kept even if it is emitted before the init collector
     * has subscribed.
     */
    private val intents = MutableSharedFlow<MediaStreamDetailsViewIntent>(replay = 1)

    /**
     * Emits from a new coroutine so callers need not suspend.
     */
    fun onIntent(intent: MediaStreamDetailsViewIntent) {
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    init {
        viewModelScope.launch(context = Dispatchers.Default) {
            intents
                .filterNotNull()
                .collect {
                    // Both branches only launch new coroutines, so this collector returns at once
                    // and never holds back the next intent.
                    when (it) {
                        is MediaStreamDetailsViewIntent.Load -> load()
                        is MediaStreamDetailsViewIntent.Refresh -> refresh()
                    }
                }
        }
        // Each new value from the provider cancels the previous inner collection. A null value
        // leaves nothing collecting until a non-null service arrives.
        viewModelScope.launch(context = Dispatchers.Default) {
            serviceProvider
                .serviceInstanceFlow()
                .collectLatest { service ->
                    if (service != null) {
                        // A newer service from the provider cancels the collection of this player
                        // flow.
                        service
                            .playerStateFlow()
                            .distinctUntilChanged()
                            .collect { playerState ->
                                updateState(playerState)
                            }
                    }
                }
        }
    }

    protected open fun load() {
        viewModelScope.launch {
            _state.emit(MediaStreamDetailsUiState.Loading)

            // firstOrNull reads only the provider's first value, the current service or null, and
            // then stops collecting.
            val service = serviceProvider
                .serviceInstanceFlow()
                .firstOrNull()
            if (service == null) {
                // No service yet: wait briefly and retry
                loadingDelay()
                // Re-emits Load, so this repeats every 100 ms for as long as the provider's first
                // value is null.
                onIntent(MediaStreamDetailsViewIntent.Load)
                return@launch
            }

            // Reads the service's current state directly, so details are filled without waiting
            // for the flow collector. Because _state is already Loading here, updateState does not
            // return early.
            updateState(service.playerState)
        }
    }

    protected open fun refresh() {
        viewModelScope.launch {
            // Shows Loading for the delay before load emits Loading again and queries the service.
            _state.emit(MediaStreamDetailsUiState.Loading)
            loadingDelay()
            load()
        }
    }

    /**
     * Always publishes the player state, then maps it to a details state.
     */
    private suspend fun updateState(playerState: MediaStreamPlayerState) {
        _playerState.emit(MediaStreamPlayerUiState.Success(playerState))

        // Before load has run, only the player state is published.
        if (_state.value == MediaStreamDetailsUiState.Uninitialized) {
            return
        }

        val venue = playerState.currentVenue
        // Without a venue the screen shows Loading whatever the status.
        if (venue == null) {
            _state.value = MediaStreamDetailsUiState.Loading
            return
        }

        // Any status except NONE and CONNECTING yields Success when there is a current item. For
        // example, ERROR_NETWORK with an item still shows that item. Without an item, error
        // statuses give Error and the others give Loading.
        when (playerState.status) {
            MediaStreamPlayerStatus.NONE -> _state.emit(MediaStreamDetailsUiState.Loading)
            MediaStreamPlayerStatus.CONNECTING -> _state.emit(MediaStreamDetailsUiState.Loading)
            MediaStreamPlayerStatus.LOADING -> {
                val item = playerState.currentItem
                if (item != null) {
                    _state.emit(
                        MediaStreamDetailsUiState.Success(
                            venue = venue,
                            item = item,
                            captions = playerState.captions,
                        )
                    )
                } else {
                    _state.emit(MediaStreamDetailsUiState.Loading)
                }
            }
            MediaStreamPlayerStatus.ERROR,
            MediaStreamPlayerStatus.ERROR_HEADPHONES_REQUIRED,
            MediaStreamPlayerStatus.ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED,
            MediaStreamPlayerStatus.ERROR_NETWORK -> {
                val item = playerState.currentItem
                if (item != null) {
                    _state.emit(
                        MediaStreamDetailsUiState.Success(
                            venue = venue,
                            item = item,
                            captions = playerState.captions,
                        )
                    )
                } else {
                    _state.emit(MediaStreamDetailsUiState.Error)
                }
            }
            MediaStreamPlayerStatus.PLAYING,
            MediaStreamPlayerStatus.PAUSED -> {
                val item = playerState.currentItem
                if (item != null) {
                    _state.emit(
                        MediaStreamDetailsUiState.Success(
                            venue = venue,
                            item = item,
                            captions = playerState.captions,
                        )
                    )
                } else {
                    _state.emit(MediaStreamDetailsUiState.Loading)
                }
            }
        }
    }

    /**
     * Fixed 100 ms pause used by both the retry in load and by refresh.
     */
    private suspend fun loadingDelay() {
        delay(100L)
    }
}
