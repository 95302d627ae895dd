/*
 * Shows the media stream player's state as a row in the side menu and lets the user control it.
 * bind styles the row, wires the play/stop button to send an analytics event and toggle playback,
 * and wires row taps to navigation. It then renders the current state once and starts a coroutine
 * that re-renders on each distinct state change of whichever service instance is live. update
 * picks the title, button image and visibility and loads the thumbnail, and recycle stops the
 * coroutine.
 */
package com.pritelor.library.mediastream.feature.view.sidemenu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.analytics.AnalyticsBuilder
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigateUseCase
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigationSource
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

open class MediaStreamPlayerMenuItemVH(
    private val serviceProvider: MediaStreamServiceProvider,
    private val navigationUseCase: MediaStreamNavigateUseCase,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val semantics: MediaStreamSemantics,
    private val mediaStreamTheme: MediaStreamTheme,
    itemView: View
) :
    MenuItemViewHolder(itemView) {

    companion object {
        private const val TAG = "MediaStreamPlayerMenuItemVH"
    }

    override val tvTitle: TextView? = itemView.findViewById(R.id.player_details)
    override val ivIcon: ImageView? = itemView.findViewById(R.id.player_thumbnail)

    /**
     * These lookups use !!, so the layout must contain these ids or construction fails; thumbnail
     * and ivIcon refer to the same view.
     */
    private var thumbnailContainer : View = itemView.findViewById(R.id.player_thumbnail_container)!!
    private val thumbnail: ImageView = itemView.findViewById(R.id.player_thumbnail)!!
    private val playerButton: ImageView = itemView.findViewById(R.id.player_button)!!
    private var playerStateJob : Job? = null
    /**
     * The Main dispatcher keeps update on the UI thread, and SupervisorJob stops one failed
     * collector from cancelling the scope for later binds.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {
        tvTitle?.apply {
            textSize = theme.textSize
            setTextColor(mediaStreamTheme.sideMenuTextColor)
        }

        thumbnailContainer.clipToOutline = true
        thumbnail.setImageDrawable(mediaStreamTheme.listItemPlaceholderImage)

        playerButton.setOnClickListener {
            // Nothing happens without a live service instance, and an analytics event is tracked
            // only when buildTrackEvent returns non-null.
            serviceProvider.serviceInstance?.let { inst ->
                AnalyticsBuilder.buildTrackEvent(
                    inst.currentVenue,
                    inst.currentItem,
                )?.let { analyticsTrackUseCase.track(it) }
                inst.togglePlayStop()
            }
        }
        itemView.setBackgroundColor(mediaStreamTheme.sideMenuPlayerBackground)
        itemView.setOnClickListener { navigationUseCase.invoke(MediaStreamNavigationSource.SIDE_MENU) }
        // The row is rendered at once from the current instance, or from a default state when
        // there is none, instead of waiting for the flow to emit.
        update(serviceProvider.serviceInstance?.playerState ?: MediaStreamPlayerState())
        // Any collector from an earlier bind is cancelled first, so two jobs never update the same
        // views.
        playerStateJob?.cancel()
        // Follow the player state of whichever service instance is currently available
        playerStateJob = scope.launch {
            // Null instances are skipped; flatMapLatest moves to a new instance's states as soon as
            // it arrives.
            serviceProvider.serviceInstanceFlow().filterNotNull()
                .flatMapLatest { it.playerStateFlow() }
                .distinctUntilChanged()
                .collect {
                    update(it)
                }
        }
    }

    override fun recycle() {
        super.recycle()
        // Stopping collection keeps a recycled holder from updating views after they are reused.
        playerStateJob?.cancel()
    }

    fun update(state: MediaStreamPlayerState) {
        try {
            when {
                // Venue and item must both be present, or the row is hidden whatever the status;
                // for example, PLAYING with a null item hides it.
                state.currentVenue != null && state.currentItem != null -> {
                    when (state.status) {
                        MediaStreamPlayerStatus.PLAYING -> {
                            showView()
                            tvTitle?.text = semantics.playerStatusPlayingText()
                            playerButton.setImageDrawable(mediaStreamTheme.playerPauseButtonImage)
                        }
                        MediaStreamPlayerStatus.PAUSED -> {
                            showView()
                            tvTitle?.text = semantics.playerStatusPausedText()
                            playerButton.setImageDrawable(mediaStreamTheme.playerPlayButtonImage)
                        }
                        // LOADING changes only the title and leaves visibility and the button
                        // image as the previous state left them.
                        MediaStreamPlayerStatus.LOADING -> {
                            tvTitle?.text = semantics.playerStatusLoadingText()
                        }
                        else -> hideView()
                    }
                }
                else -> {
                    hideView()
                }
            }

            // The thumbnail is updated even while the row is hidden, and a null or empty URL
            // resets it to the placeholder.
            if (!state.imageUrl.isNullOrEmpty()) {
                ImageUtil.PopulateImageView.with(thumbnail, state.imageUrl)
                    .placeholder(mediaStreamTheme.listItemPlaceholderImage)
                    .resizeToPlaceholder()
                    .run()
            } else {
                thumbnail.setImageDrawable(mediaStreamTheme.listItemPlaceholderImage)
            }
        } catch (e: Exception) {
            Log.w(TAG, "failed to update media player menu item ${e.message}")
        }
    }

    private fun hideView() {
        // GONE takes the row out of layout, so it leaves no gap in the menu.
        itemView.visibility = View.GONE
        itemView.requestLayout()
    }

    private fun showView() {
        itemView.visibility = View.VISIBLE
        itemView.requestLayout()
    }
}
