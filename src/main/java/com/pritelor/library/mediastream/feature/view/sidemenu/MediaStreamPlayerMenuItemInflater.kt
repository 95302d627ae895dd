/*
 * Creates the side-menu row for the media stream player. It inflates the player row layout and
 * passes it, together with the service provider, navigation, analytics, semantics and theme, to a
 * MediaStreamPlayerMenuItemVH, which does all binding and state updates. The inflater keeps no
 * state beyond these collaborators.
 */
package com.pritelor.library.mediastream.feature.view.sidemenu

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.mediastream.R
import com.pritelor.mediastream.feature.domain.usecase.MediaStreamNavigateUseCase
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme

class MediaStreamPlayerMenuItemInflater(
    private val serviceProvider: MediaStreamServiceProvider,
    private val navigationUseCase: MediaStreamNavigateUseCase,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val semantics: MediaStreamSemantics,
    private val theme: MediaStreamTheme
) : MenuItemInflater {

    override fun inflate(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder {
        // Theme resources are loaded from the inflater's context first, because the holder reads
        // theme colors and drawables when it is bound and updated.
        theme.loadResources(inflater.context)
        return MediaStreamPlayerMenuItemVH(
            serviceProvider,
            navigationUseCase,
            analyticsTrackUseCase,
            semantics,
            theme,
            inflater.inflate(R.layout.row_media_stream_player_menudrawer, parent, false)
        )
    }


}
