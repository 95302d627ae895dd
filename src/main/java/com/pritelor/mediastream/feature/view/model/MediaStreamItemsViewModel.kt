package com.pritelor.mediastream.feature.view.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenuesResponse
import com.pritelor.mediastream.feature.domain.usecase.GetMediaStreamVenuesUseCase
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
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

internal open class MediaStreamItemsViewModel(
    val config: MediaStreamConfig,
    val serviceProvider: MediaStreamServiceProvider,
    val getMediaStreamVenuesUseCase: GetMediaStreamVenuesUseCase,
    
    ) : ViewModel() {
    private var venueIdLoaded: String? = null
    private var loadJob: Job? = null
    private val _state = MutableStateFlow<MediaStreamItemsUiState>(MediaStreamItemsUiState.Uninitialized)
    val state: StateFlow<MediaStreamItemsUiState> = _state.asStateFlow()
    private val _playerState = MutableStateFlow<MediaStreamPlayerUiState>(MediaStreamPlayerUiState.Uninitialized)
    val playerState: StateFlow<MediaStreamPlayerUiState> = _playerState.asStateFlow()
    /**
     * Replay of 1 lets the collector started in init still receive an intent sent before it
     * subscribed. Only the latest intent is kept, so an older one emitted before subscription is
     * lost.
     */
    private val intents = MutableSharedFlow<MediaStreamItemsViewIntent>(replay = 1)

    init {
        
        // Intents are handled one at a time in emission order. Load and refresh each launch their
        // own coroutine, so their work can still overlap.
        viewModelScope.launch(Dispatchers.Default) {
            intents.filterNotNull().collect { intent ->
                when (intent) {
                    is MediaStreamItemsViewIntent.Load -> load(intent.venueId)
                    is MediaStreamItemsViewIntent.Refresh -> refresh()
                }
            }
        }
        // Player state reaches the items state only through updateState. distinctUntilChanged
        // keeps an unchanged player state from being pushed again.
        viewModelScope.launch(Dispatchers.Default) {
            serviceProvider.serviceInstanceFlow().collectLatest { service ->
                if (service != null) {
                    service.playerStateFlow()
                        .distinctUntilChanged()
                        .collect { playerState ->
                            updateState(playerState)
                        }
                }
            }
        }
    }

    /**
     * Routes through the shared flow instead of calling load directly, so the retry in load goes
     * through the same path as external intents.
     */
    fun onIntent(intent: MediaStreamItemsViewIntent) {
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    /**
     * A null venueId is allowed. It falls back to the config default, then to the venue of a
     * service that is already playing.
     */
    protected open fun load(venueId: String?) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.emit(MediaStreamItemsUiState.Loading)
            // get service instance, even if it is not playing

            val service = serviceProvider.serviceInstanceFlow().firstOrNull()
            // A null first value means there is no service yet. In that case the load is retried
            // after the delay until a service appears.
            if (service != null) {
                // determine the id of venue to load
                val venueIdToLoad = venueId
                    ?: config.defaultVenueId()
                    ?: service.takeIf {
                        // check only for already playing service
                        it.isPlaying
                    }
                        // use its current venue id
                        ?.currentVenue?.id

                // Precedence is explicit id first, then config default, then the playing service's
                // current venue. A non-playing service's venue is never used.
                if (venueIdToLoad != null) {
                    // we know the venue id to load

                    // make sure we have the venue data
                    // to do that first unselect if we need to
                    if (service.currentVenue?.id != venueIdToLoad) {
                        // if selecting different venue, first unselect
                        service.select(null)
                    }

                    // The venues flow can emit more than once, and each emission selects the venue
                    // again or reports an error.
                    _state.emit(MediaStreamItemsUiState.Loading)
                    getMediaStreamVenuesUseCase().collect { response ->
                        venueIdLoaded = venueIdToLoad

                        // update UI per venues response
                        when (response) {
                            is MediaStreamVenuesResponse.Data -> {
                                // check successful response
                                val venue = response.data.firstOrNull { it.id == venueIdToLoad  }
                                // An id missing from the returned venues is shown as the generic
                                // error, with no venue and no items.
                                if (venue == null) {
                                    // the venue does not exist
                                    // TODO: specific error?
                                    _state.emit(defaultErrorUiState())
                                    // Ends only the handling of this emission. Later venue
                                    // responses are still collected.
                                    return@collect
                                }

                                // update previously unselected venue to loading state the same way service would do
                                if (service.currentVenue?.id == venueIdToLoad) {
                                    // The venue is already selected, so selecting it again may not
                                    // change the player state. distinctUntilChanged would then
                                    // drop it, so the current state is pushed here directly.
                                    updateState(service.playerState)
                                }

                                // selecting the venue can trigger its playback on the service
                                // or at least prepare it
                                service.select(venue)
                            }

                            is MediaStreamVenuesResponse.Unavailable -> {
                                // the service returned unavailable response
                                // maybe we need new UI state for that
                                // TODO maybe we should just hide the thumbnail
                                // using another field in the state vm
                                _state.emit(MediaStreamItemsUiState.Unavailable)
                            }

                            is MediaStreamVenuesResponse.Error -> {
                                // Network and other failures share the generic error state, the
                                // same one used for an unknown venue.
                                _state.emit(defaultErrorUiState())
                            }
                        }
                    }
                } else {
                    // we do not know the venue id to load
                    // and there is no service or venue is playing
                    // this might happen when venue id is not provided and there is no default id set in config
                    // and no item is selected or playing on the service

                    // just show default state
                    _state.emit(defaultErrorUiState())
                }
            } else {
                // service is not here yet
                // just add some delay and try again
                loadingDelay()
                // Re-sends the original venueId rather than a resolved one, so the fallback chain
                // runs again on retry.
                onIntent(MediaStreamItemsViewIntent.Load(venueId))
            }
        }
    }

    /**
     * Reloads the last venue id that got a response. If nothing has loaded yet, this is null and
     * load falls back to the default chain.
     */
    protected open fun refresh() {
        viewModelScope.launch {
            _state.emit(MediaStreamItemsUiState.Loading)
            // Holds Loading for the delay even when the service already exists, so a refresh is
            // visibly shown.
            loadingDelay()
            load(venueIdLoaded)
        }
    }

    /**
     * Fixed delay of 1000 ms, used both before a refresh and between retries while the service is
     * missing.
     */
    private suspend fun loadingDelay() {
        // seems good to keep the loading state for a while
        // in case the service is here already to make
        // UI responsive, but it is loading the service
        // in background
        delay(1000)
    }

    private fun defaultErrorUiState(): MediaStreamItemsUiState {
        return MediaStreamItemsUiState.Error(
            venue = null,
            items = MediaStreamItemsData.Uninitialized,
        )
    }

    /**
     * Player state is always updated. Items state changes only after a load or refresh has moved
     * it out of Uninitialized.
     */
    private suspend fun updateState(
        playerState: MediaStreamPlayerState,
    ) {
        // update the player state as well
        _playerState.emit(MediaStreamPlayerUiState.Success(playerState))

        // update the venue state UI
        if (_state.value is MediaStreamItemsUiState.Uninitialized) {
            // the entity UI is not managing the items
            // keep it uninitialized
            return
        }

        val currentVenue = playerState.currentVenue
        // With no venue on the service, there is nothing to show yet, so Loading is used instead
        // of an error.
        if (currentVenue == null) {
            // we do not know which venue items does the playback service have
            // maybe because it has loaded nothing, the default state is loading
            _state.value = MediaStreamItemsUiState.Loading
        } else {
            // NONE falls back to Loading, CONNECTING shows the venue being connected, LOADING,
            // PLAYING and PAUSED carry items and captions, and every ERROR status keeps the venue
            // and items.
            when (playerState.status) {
                // unselected or error
                MediaStreamPlayerStatus.NONE -> {
                    // default loading state
                    // TODO maybe
                    // do not know why do we unselect from service, see MediaStreamItemsViewModel#load
                    // just load as if loading was not requested so far
                    _state.emit(MediaStreamItemsUiState.Loading)
                }

                // something else is happening
                MediaStreamPlayerStatus.CONNECTING -> {
                    // connecting to venue
                    _state.emit(MediaStreamItemsUiState.LoadingVenue(currentVenue))
                }

                // success states
                MediaStreamPlayerStatus.LOADING,
                MediaStreamPlayerStatus.PLAYING,
                MediaStreamPlayerStatus.PAUSED -> {
                    // for both loading items or playing, we have the items data
                    _state.emit(
                        MediaStreamItemsUiState.Success(
                            venue = currentVenue,
                            items = playerState.items,
                            captions = playerState.captions,
                        )
                    )
                }

                // error state
                MediaStreamPlayerStatus.ERROR,
                MediaStreamPlayerStatus.ERROR_HEADPHONES_REQUIRED,
                MediaStreamPlayerStatus.ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED,
                MediaStreamPlayerStatus.ERROR_NETWORK -> {
                    // error with player status
                    _state.emit(
                        MediaStreamItemsUiState.Error(
                            venue = currentVenue,
                            items = playerState.items,
                        )
                    )
                }
            }
        }
    }
}
