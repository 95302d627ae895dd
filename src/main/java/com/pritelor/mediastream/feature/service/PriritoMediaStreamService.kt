/*
 * Drives one Pririto SDK connection and player for the selected venue and publishes the outcome as
 * observable state. Public calls either act at once, as select, play and clear do when they change
 * the selection or pause the player, or they queue a command. A single coroutine started in init
 * takes those commands one at a time and runs onConnect, onPlay, onPause or onToggle. SDK
 * connection and player callbacks feed status, media data, errors and transcripts back in. Apart
 * from the direct clearing in onDestroy, published state is rebuilt by the synchronized
 * updatePlayerState, which then mirrors venue, item, channel and captions into their own flows.
 */
package com.pritelor.mediastream.feature.service

import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pririto.sdk.api.ConnectionCallback
import com.pririto.sdk.api.ConnectionError
import com.pririto.sdk.api.ConnectionRequest
import com.pririto.sdk.api.Pririto
import com.pririto.sdk.api.PriritoPlayer
import com.pririto.sdk.api.PlayerError
import com.pririto.sdk.api.models.EventMedia
import com.pririto.sdk.api.models.PriritoPlayerState
import com.pririto.sdk.api.models.Venue
import com.pririto.sdk.exceptions.PriritoPlayerException
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Takes the SDK instance from the provider on each use and the item building from the transformer;
 * a connection is only queued by select.
 */
open class PriritoMediaStreamService(
    private val priritoProvider: PriritoInstanceProvider,
    private val transformer: PriritoMixTransformer
) : MediaStreamServiceLifeCycleAware {

    companion object {
        private const val TAG = "PriritoMediaStreamService"
    }

    /**
     * The live player, set only by initializePlayer after a connection and reset to null by every
     * teardown path; the listener callbacks ignore events while it is null.
     */
    private var playerInstance: PriritoPlayer? = null
    /**
     * Latest media payload from the player; written only inside updatePlayerState, so passing null
     * there, as updateCurrentVenue does, drops it.
     */
    private var mediaData: EventMedia? = null

    /**
     * Backing flows for the public properties; selections start null and playerState starts from a
     * default MediaStreamPlayerState.
     */
    private val _currentVenue = MutableStateFlow<MediaStreamVenue?>(null)
    private val _currentItem = MutableStateFlow<MediaStreamItem?>(null)
    private val _currentChannel = MutableStateFlow<MediaStreamChannel?>(null)
    private val _playerState = MutableStateFlow(MediaStreamPlayerState())
    /**
     * The setter writes only the venue flow; the venue copy inside playerState changes only
     * through updatePlayerState.
     */
    override var currentVenue: MediaStreamVenue?
        get() = _currentVenue.value
        protected set(suggested) {
            _currentVenue.value = suggested
        }

    override var currentItem: MediaStreamItem?
        get() = _currentItem.value
        protected set(suggested) {
            _currentItem.value = suggested
        }

    override var currentChannel: MediaStreamChannel?
        get() = _currentChannel.value
        protected set(channel) {
            _currentChannel.value = channel
        }

    override var playerState: MediaStreamPlayerState
        get() = _playerState.value
        protected set(state) {
            _playerState.value = state
        }

    /**
     * Expose the state flows read-only; as StateFlows they give new collectors the current value
     * and skip a value equal to the previous one.
     */
    override fun currentVenueFlow(): Flow<MediaStreamVenue?> = _currentVenue

    override fun currentItemFlow(): Flow<MediaStreamItem?> = _currentItem

    override fun currentChannelFlow(): Flow<MediaStreamChannel?> = _currentChannel

    override fun playerStateFlow(): Flow<MediaStreamPlayerState> = _playerState

    /**
     * Supervisor scope on the IO dispatcher: a failure in one launched coroutine does not cancel
     * the others, such as the command collector.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * With replay = 1 the queue keeps the most recent command, so a collector that subscribes
     * after an emit still receives it.
     */
    private val commandQueue = MutableSharedFlow<MediaStreamServiceCommand>(replay = 1)

    /**
     * Fetched from the provider on every access rather than held.
     */
    private val pririto: Pririto get() = priritoProvider.getInstance()
    /**
     * Caption history for the current selection; reset to Uninitialized on each teardown and
     * whenever the venue, item or channel changes.
     */
    private var captionsData: MediaStreamCaptionsData = MediaStreamCaptionsData.Uninitialized

    init {
        // The collector runs each handler to completion, delays included, before taking the next
        // command, so queued commands never overlap; direct calls such as select, play and clear
        // are not serialized by it.
        scope.launch(Dispatchers.IO) {
            commandQueue.filterNotNull().collect { command ->
                when (command) {
                    is MediaStreamServiceCommand.Connect -> onConnect()
                    is MediaStreamServiceCommand.Play -> onPlay()
                    is MediaStreamServiceCommand.Pause -> onPause()
                    is MediaStreamServiceCommand.Toggle -> onToggle()
                }
            }
        }
    }

    /**
     * Only checks and logs; it neither connects nor queues anything.
     */
    override fun onStart() {
        if(pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }
    }

    override fun onDestroy() {
        try {
            // Unlike select, this never disconnects the Pririto instance, and it leaves
            // playerState untouched apart from the cleared selections.
            playerInstance?.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "pririto teardown failed", e)
        } finally {
            // Cleared in finally so a throwing destroy still leaves no stale player; these setters
            // change the flows directly, bypassing updatePlayerState.
            playerInstance = null
            mediaData = null
            captionsData = MediaStreamCaptionsData.Uninitialized
            currentVenue = null
            currentItem = null
            currentChannel = null
        }
    }


    /**
     * A different or null venue tears down player and connection, publishes the new venue and
     * queues Connect; the same venue only reconnects if the SDK reports no connection, and
     * otherwise nothing happens.
     */
    override suspend fun select(venue: MediaStreamVenue?) {
        if(pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }

        val currentSelectedVenue = currentVenue
        when {
            // Example: with venue id 4 selected, select(venue 9) or select(null) takes this
            // branch, while select(venue 4) falls through to the connection check.
            venue == null || currentSelectedVenue == null || venue.id != currentSelectedVenue.id -> {
                // Pause and wait first so the player is stopped before it is destroyed.
                if(playerInstance != null && isPlaying) {
                    playerInstance?.pause()
                    commandDelay()
                }

                try {
                    playerInstance?.destroy()

                    if(pririto.isConnected()) {
                        pririto.disconnect()
                    }

                    // Wait after the disconnect before the new venue is published and Connect is
                    // queued.
                    commandDelay()
                } catch (e: Exception) {
                    Log.w(TAG, "pririto disconnect failed", e)
                } finally {
                    playerInstance = null
                    mediaData = null
                    captionsData = MediaStreamCaptionsData.Uninitialized
                }

                // Publishes CONNECTING for a venue or NONE for null; after null the queued Connect
                // does nothing, since onConnect skips a missing venue.
                updateCurrentVenue(venue)
                queueCommand(MediaStreamServiceCommand.Connect)
            }

            pririto.isConnected().not() -> {
                queueCommand(MediaStreamServiceCommand.Connect)
            }
        }
    }

    /**
     * Queued, so the choice between playing and stopping is made by onToggle when the command
     * runs.
     */
    override fun togglePlayStop() {
        queueCommand(MediaStreamServiceCommand.Toggle)
    }

    /**
     * Plays the item's first channel; a null item or one without channels becomes play(null),
     * which clears the selection.
     */
    override fun play(item: MediaStreamItem?) {
        play(item?.channels?.firstOrNull())
    }

    override fun play(channel: MediaStreamChannel?) {
        val suggestedItem = channel?.findItem()
        // isItemChange is false only when both items exist and share an id. Example: item 1 with
        // channel 2 selected; play(channel 3 of item 1) changes the channel, play(channel 2)
        // changes nothing and just queues Play, play(null) clears item and channel.
        val isItemChange = !(currentItem != null &&
                suggestedItem != null &&
                (currentItem?.id == suggestedItem.id))

        if((currentChannel != null &&
                    channel != null &&
                    (currentChannel?.id == channel.id)).not() || isItemChange) {
            // pause playback before the new selection is published as state
            if(this@PriritoMediaStreamService.playerInstance != null && isPlaying) {
                this@PriritoMediaStreamService.playerInstance?.pause()
            }

            // Captions restart here; the player is only told which channel to play later, in
            // onPlay.
            updateCurrentItem(suggestedItem, channel)
        }

        // Queued even without a selection change, so playing the current channel asks the player
        // to play it again.
        queueCommand(MediaStreamServiceCommand.Play)
    }

    /**
     * Finds the item whose channels include this channel's id (the unqualified id is the
     * receiver's); null while items are Uninitialized or when no item lists the channel.
     */
    private fun MediaStreamChannel.findItem():MediaStreamItem? {
        return (playerState.items as? MediaStreamItemsData.Data)?.value?.firstOrNull { it.channels?.map { it.id }?.contains(id) == true }
    }

    /**
     * Pauses through the queue, so the pause runs after any commands queued earlier.
     */
    override fun stop() {
        queueCommand(MediaStreamServiceCommand.Pause)
    }

    /**
     * Unlike stop, pauses directly on the caller's thread, then drops item and channel while
     * keeping venue, status and media data.
     */
    override fun clear() {
        if(this.playerInstance != null && isPlaying) {
            this.playerInstance?.pause()
        }

        updateCurrentItem(null, null)
    }

    /**
     * Reads the published status, not the player's own isPlaying, so it changes only when a
     * callback or onPlay updates the status.
     */
    override val isPlaying: Boolean
        get() {
            return playerState.status == MediaStreamPlayerStatus.PLAYING
        }

    private fun queueCommand(cmd: MediaStreamServiceCommand) {
        // Each emit runs in its own coroutine, started undispatched so that commands reach the
        // queue in the order of the calls.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { commandQueue.emit(cmd) }
    }

    /**
     * Reads the venue selected when the command runs and, if there is one, publishes CONNECTING,
     * waits, then connects with its id; the outcome arrives later through the callback.
     */
    internal suspend fun onConnect() {
        val venue = currentVenue

        if (pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }
        val callback = object : ConnectionCallback {
            // The returned venue is unused; onNetworkConnected checks the connection itself.
            override fun onSuccess(venue: Venue) {
                this@PriritoMediaStreamService.onNetworkConnected()
            }

            override fun onError(err: ConnectionError) {
                this@PriritoMediaStreamService.onNetworkError(err)
            }
        }

        venue?.apply {
            updatePlayerStatus(MediaStreamPlayerStatus.CONNECTING)
            commandDelay()
            pririto.connect(ConnectionRequest(id), callback)
        }
    }

    /**
     * Fixed wait placed between pausing, tearing down or publishing CONNECTING and the next SDK
     * call.
     */
    private suspend fun commandDelay() {
        delay(555)
    }

    /**
     * With a player, publishes PLAYING or LOADING, lowers that to PAUSED or NONE when nothing is
     * selected, and plays the current channel after the fixed delay.
     */
    internal suspend fun onPlay() {
        if (pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }

        // processCannotPlay then finds no player either, so without a player no status changes and
        // the let below is skipped.
        if (playerInstance == null) {
            processCannotPlay()
        }

        playerInstance?.let { player ->
            if (!player.canPlay() && !player.isInitialized()) {
                processCannotPlay()
                return
            }

            if (player.isPlaying()) {
                updatePlayerStatus(MediaStreamPlayerStatus.PLAYING)
            } else {
                updatePlayerStatus(MediaStreamPlayerStatus.LOADING)
            }

            // Example: connected with no channel chosen, the status goes LOADING then PAUSED and
            // play is not called.
            if (currentItem == null || currentChannel == null) {
                if (pririto.isConnected()) {
                    updatePlayerStatus(MediaStreamPlayerStatus.PAUSED)
                } else {
                    updatePlayerStatus(MediaStreamPlayerStatus.NONE)
                }
            }

            currentChannel?.apply {
                commandDelay()
                player.play(id)
            }
        }
    }

    /**
     * Pauses the held player directly; the status is not changed here but follows the player's
     * state callback.
     */
    internal fun onPause() {
        if (pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }

        playerInstance?.pause()
    }

    /**
     * Re-enters the public API, so play and stop queue a further command instead of acting here;
     * without a player it asks for the current item, which plays that item's first channel, not
     * necessarily the current one.
     */
    internal fun onToggle() {
        if (pririto.isInit().not()) {
            Log.w(TAG, "pririto not initialized")
            return
        }

        when {
            playerInstance == null -> play(currentItem)
            // Checks the player's own playing state rather than the published status.
            playerInstance?.isPlaying() == true -> stop()
            else -> play(currentChannel)
        }
    }

    /**
     * Called after a connection: publishes CONNECTING, takes the player from the SDK and
     * initializes it with a listener that feeds status, media, errors and transcripts back into
     * this service.
     */
    private fun initializePlayer() {
        try {
            updatePlayerStatus(MediaStreamPlayerStatus.CONNECTING)
            playerInstance = pririto.getPlayer()
            // A null player publishes ERROR, and the safe call below then skips initialize.
            playerInstance
                ?: run {
                    Log.w(TAG, "Failed player initialization")
                    updatePlayerStatus(MediaStreamPlayerStatus.ERROR)
                }

            // Every callback returns early when no player is held, so events arriving after a
            // teardown change nothing.
            val listener = object : PriritoPlayer.Listener {
                override fun onInitialized() {
                    this@PriritoMediaStreamService.playerInstance
                        ?: return
                    this@PriritoMediaStreamService.updatePlayerStatus(MediaStreamPlayerStatus.PAUSED)
                }

                override fun onPlayerStateChanged(status: PriritoPlayerState) {
                    this@PriritoMediaStreamService.playerInstance
                        ?: return
                    this@PriritoMediaStreamService.processPlayerStateChanged(status)
                }

                override fun onEventMediaUpdated(data: EventMedia) {
                    this@PriritoMediaStreamService.playerInstance
                        ?: return
                    this@PriritoMediaStreamService.updatePlayerMediaData(data)
                }

                override fun onPlayerError(err: PlayerError) {
                    this@PriritoMediaStreamService.playerInstance
                        ?: return
                    this@PriritoMediaStreamService.processCannotPlay(err)
                }

                override fun onTranscript(transcript: String) {
                    this@PriritoMediaStreamService.playerInstance
                        ?: return
                    Log.v(TAG, "rec transcript: $transcript")
                    // Each transcript piece is appended to the caption history.
                    this@PriritoMediaStreamService.updateCaption(transcript)
                }
            }

            playerInstance?.initialize(
                listener
            )
        } catch (e: PriritoPlayerException) {
            // Only PriritoPlayerException is caught; other exceptions propagate to the connection
            // callback that called this.
            Log.w(TAG, "Failed player initialization", e)
            updatePlayerStatus(MediaStreamPlayerStatus.ERROR)
        }
    }

    /**
     * A STOPPED player that can no longer play ends in ERROR, since processCannotPlay without an
     * error chooses ERROR when canPlay is false.
     */
    private fun processPlayerStateChanged(status: PriritoPlayerState) {
        when (status) {
            PriritoPlayerState.UNINITIALIZED -> {
                updatePlayerStatus(MediaStreamPlayerStatus.LOADING)
            }

            PriritoPlayerState.PLAYING -> {
                updatePlayerStatus(MediaStreamPlayerStatus.PLAYING)
            }

            PriritoPlayerState.STOPPED -> {
                updatePlayerStatus(MediaStreamPlayerStatus.PAUSED)
                playerInstance?.run {
                    if (canPlay().not()) {
                        processCannotPlay()
                    }
                }
            }
        }
    }

    /**
     * Maps a player error to a player status. Without an error, the status
     * becomes PAUSED if the player can play and ERROR otherwise.
     * @param err Player error state
     **/
    private fun processCannotPlay(err: PlayerError? = null) {
        when (err) {
            // All these publish ERROR_NETWORK; the else branch handles null and any PlayerError
            // not listed.
            PlayerError.FAILED_INITIALIZATION, PlayerError.FAILED_EVENT_MEDIA_FETCH,
            PlayerError.INVALID_STREAM, PlayerError.INVALID_AUDIO_ENGINE_STATE,
            PlayerError.INVALID_MEDIA_STATE, PlayerError.FAILED_AUTHENTICATION,
            PlayerError.MISSING_VENUE_DETAILS, PlayerError.INVALID_CONNECTION_STATUS -> {
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR_NETWORK)
                return
            }

            PlayerError.MISSING_HEADPHONES_ANY ->
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR_HEADPHONES_REQUIRED)

            PlayerError.MISSING_HEADPHONES_WIRED ->
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED)

            PlayerError.MISSING_PERMISSION_MICROPHONE ->
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR)

            else -> {
                // The lambda parameter is the player, not the Pririto instance. With no player, no
                // status is published.
                playerInstance?.let { pririto ->
                      updatePlayerStatus(
                          if (pririto.canPlay()) MediaStreamPlayerStatus.PAUSED
                          else MediaStreamPlayerStatus.ERROR)
                }
            }
        }
    }

    /**
     * The connection is re-checked before a player is created; if the SDK reports none, any player
     * is torn down and ERROR is published.
     */
    private fun onNetworkConnected() {
        if(pririto.isConnected()) {
            initializePlayer()
        } else {
            try {
                playerInstance?.destroy()
            } catch (e: Exception) {
                Log.e(TAG, "pririto player destroy failed", e)
            } finally {
                playerInstance = null
                mediaData = null
                captionsData = MediaStreamCaptionsData.Uninitialized
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR)
            }
        }
    }

    /**
     * Maps a connection error to a player status: missing internet access
     * sets ERROR_NETWORK, every other connection error sets ERROR.
     * @param err Connection error
     **/
    private fun onNetworkError(err: ConnectionError) {
        // Only the status changes; the player is neither torn down nor is the connection retried.
        when (err) {
            ConnectionError.FAILED_AUTHENTICATION,
            ConnectionError.INVALID_LOCATION_SERVICE_STATE,
            ConnectionError.MISSING_PERMISSION_PRECISE_LOCATION,
            ConnectionError.INVALID_WIFI_STATE, ConnectionError.INVALID_CELLULAR_STATE,
            ConnectionError.INVALID_MOBILE_CARRIER, ConnectionError.INVALID_VENUE_ID,
            ConnectionError.INVALID_VENUE_PASSCODE, ConnectionError.FAILED_VENUE_NETWORK_FETCH,
            ConnectionError.FAILED_GEOFENCE_CHECK, ConnectionError.FAILED_GEOFENCE_OR_PASSCODE,
            ConnectionError.FAILED_VENUE_CONNECTION ->
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR)
            ConnectionError.MISSING_INTERNET_ACCESS ->
                updatePlayerStatus(MediaStreamPlayerStatus.ERROR_NETWORK)
        }
    }

    /**
     * The update methods synchronize on this instance and funnel into updatePlayerState, so SDK
     * callbacks and queued commands do not interleave rebuilds; this one keeps status, selection
     * and captions and rebuilds items from the new media.
     */
    @Synchronized
    private fun updatePlayerMediaData(data: EventMedia) {
        updatePlayerState(
            status = playerState.status,
            venue = currentVenue,
            item = currentItem,
            channel = currentChannel,
            data = data,
            captions = captionsData
        )
    }

    @Synchronized
    private fun updateCurrentVenue(venue: MediaStreamVenue?) {
        // Selecting a venue clears item, channel, media data and captions, and announces
        // CONNECTING, or NONE when the venue is cleared. These are all republished as null or
        // empty until the connection is made and media arrives.
        updatePlayerState(
            status = if (venue != null) MediaStreamPlayerStatus.CONNECTING else MediaStreamPlayerStatus.NONE,
            venue = venue,
            item = null,
            channel = null,
            data = null,
            captions = MediaStreamCaptionsData.Uninitialized
        )
    }

    /**
     * Replaces item and channel and keeps status and media data; captions restart empty.
     */
    @Synchronized
    private fun updateCurrentItem(
        item: MediaStreamItem?,
        channel: MediaStreamChannel?
    ) {
        updatePlayerState(
            status = playerState.status,
            venue = currentVenue,
            item = item,
            channel = channel,
            data = mediaData,
            captions = MediaStreamCaptionsData.Uninitialized
        )
    }

    /**
     * Changes only the status, yet the item list is rebuilt too because the transformer receives
     * the status.
     */
    @Synchronized
    private fun updatePlayerStatus(status: MediaStreamPlayerStatus) {
        updatePlayerState(
            status = status,
            venue = currentVenue,
            item = currentItem,
            channel = currentChannel,
            data = mediaData,
            captions = captionsData
        )
    }

    /**
     * The first piece starts the history; each later piece is added to the list and to fullText
     * with its first newline removed. Example: "Hi" then "\nthere" gives value ["Hi", "\nthere"]
     * and fullText "Hithere".
     */
    @Synchronized
    private fun updateCaption(text: String) {
        val captionData = when(captionsData) {
            MediaStreamCaptionsData.Uninitialized -> {
                MediaStreamCaptionsData.Data(listOf(text), text)
            }
            is MediaStreamCaptionsData.Data -> {
                (captionsData as MediaStreamCaptionsData.Data).let {
                    MediaStreamCaptionsData.Data(it.value + text, it.fullText + text.replaceFirst("\n","") )
                }
            }
        }

        updatePlayerState(
            status = playerState.status,
            venue = currentVenue,
            item = currentItem,
            channel = currentChannel,
            data = mediaData,
            captions = captionData
        )
    }

    /**
     * Sets playerState in one step and then mirrors its selection into the separate flows, so
     * playerStateFlow emits before the venue, item and channel flows.
     */
    @Synchronized
    private fun updatePlayerState(
        status: MediaStreamPlayerStatus,
        venue: MediaStreamVenue?,
        item: MediaStreamItem?,
        channel: MediaStreamChannel?,
        data: EventMedia?,
        captions: MediaStreamCaptionsData
    ) {
        // Stored first so the transform below and every later update use this payload.
        mediaData = data
        val suggestedDataItem: MediaStreamItemsData
        val suggestedCurrentItem: MediaStreamItem?
        val suggestedCurrentChannel: MediaStreamChannel?
        if (venue != null && pririto.isConnected()) {
            val mixData = transformer.transform(
                venue.id, item?.id, channel?.id, status, mediaData?.mixList
            )
            // The selection is looked up again by id in the fresh list, so anything missing from
            // it becomes null. Example: item 5 with channel 7 selected, and item 5 now lists only
            // channel 8, so the item stays and the channel becomes null.
            suggestedCurrentItem = mixData.firstOrNull { it.id == item?.id }
            suggestedCurrentChannel =
                suggestedCurrentItem?.channels?.firstOrNull { it.id == channel?.id }
            suggestedDataItem = MediaStreamItemsData.Data(mixData)
        } else {
            suggestedDataItem = MediaStreamItemsData.Uninitialized
            suggestedCurrentItem = null
            suggestedCurrentChannel = null
        }

        // With no item the details are empty and the image is null.
        val suggestedTitle = suggestedCurrentItem?.title
            ?: ""
        val suggestedImageUrl =
            suggestedCurrentItem?.imageUrl
        // copy keeps every other field of the previous state.
        playerState = playerState.copy(
            status = status,
            details = suggestedTitle,
            imageUrl = suggestedImageUrl,
            currentVenue = venue,
            currentItem = suggestedCurrentItem,
            currentChannel = suggestedCurrentChannel,
            items = suggestedDataItem,
            captions = captions
        )
        currentVenue = playerState.currentVenue
        currentItem = playerState.currentItem
        currentChannel = playerState.currentChannel
        // captionsData takes the captions passed in, which replace the previous history.
        captionsData = captions
    }
}
