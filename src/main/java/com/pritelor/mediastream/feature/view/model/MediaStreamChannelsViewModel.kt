/*
 * Drives a channels screen's UI state from user intents and from the player state of a service
 * that may appear later. Two coroutines started in init dispatch intents to load or refresh, and
 * forward each distinct player state of the current service to updateState. The state stays
 * Uninitialized, and player updates are dropped, until a Load or Refresh intent emits Loading.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

open class MediaStreamChannelsViewModel(
  val config: MediaStreamConfig,
  val serviceProvider: MediaStreamServiceProvider,
) : ViewModel() {

  private var _state: MutableStateFlow<MediaStreamChannelsUiState> =
    MutableStateFlow(MediaStreamChannelsUiState.Uninitialized)

  val state: StateFlow<MediaStreamChannelsUiState> = _state.asStateFlow()

  /**
   * replay = 1 keeps the latest intent, so one emitted before the collector in init subscribes is
   * still delivered.
   */
  private val intents: MutableSharedFlow<MediaStreamChannelsViewIntent> =
    MutableSharedFlow(replay = 1)

  init {
    viewModelScope.launch(Dispatchers.Default) {
      intents
        .filterNotNull()
        .collect { intent ->
          when (intent) {
            is MediaStreamChannelsViewIntent.Load -> load()
            is MediaStreamChannelsViewIntent.Refresh -> refresh()
          }
        }
    }

    viewModelScope.launch(Dispatchers.Default) {
      // collectLatest cancels collection of the previous service's player states when a new
      // instance arrives; a null instance leaves nothing collected.
      serviceProvider
        .serviceInstanceFlow()
        .collectLatest { service ->
          if (service != null) {
            service
              .playerStateFlow()
              .distinctUntilChanged()
              .collect { playerState -> updateState(playerState) }
          }
        }
    }
  }

  fun onIntent(intent: MediaStreamChannelsViewIntent) {
    viewModelScope.launch {
      intents.emit(intent)
    }
  }

  protected open fun load() {
    viewModelScope.launch {
      // Update to Loading
      _state.emit(MediaStreamChannelsUiState.Loading)

      // Only the provider's first emitted value is taken.
      val service = serviceProvider
        .serviceInstanceFlow()
        .firstOrNull()
      // A null service waits 100 ms and re-emits Load, which sets Loading again, so this repeats
      // until a service appears.
      if (service == null) {
        loadingDelay()
        // retry
        onIntent(MediaStreamChannelsViewIntent.Load)
      } else {
        updateState(service.playerState)
      }
    }
  }

  protected open fun refresh() {
    viewModelScope.launch {
      // Update to Loading
      _state.emit(MediaStreamChannelsUiState.Loading)
      loadingDelay()
      load()
    }
  }

  private suspend fun loadingDelay() {
    delay(100)
  }

  internal suspend fun updateState(playerState: MediaStreamPlayerState) {
    // Player state alone never starts the screen; only load or refresh moves the state off
    // Uninitialized.
    if (_state.value == MediaStreamChannelsUiState.Uninitialized) {
      return
    }
    val currentItem = playerState.currentItem
    // A null current item maps back to Loading rather than to an error state.
    if (currentItem != null) {
      _state.emit(
        MediaStreamChannelsUiState.Success(currentItem)
      )
    } else {
      _state.emit(MediaStreamChannelsUiState.Loading)
    }
  }
}
