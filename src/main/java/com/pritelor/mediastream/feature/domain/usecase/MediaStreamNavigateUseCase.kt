/*
 * Looks up the configured navigation path for the given source, parses it into a Uri and posts it
 * as a Nav through ReplaceInfoUtil.
 */
package com.pritelor.mediastream.feature.domain.usecase

import android.net.Uri
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

open class MediaStreamNavigateUseCase(
    private val config: MediaStreamConfig
) {
    /**
     * Without an argument, the schedule action path is used.
     */
    operator fun invoke(source: MediaStreamNavigationSource = MediaStreamNavigationSource.SCHEDULE_ACTION) {
        val path = when(source) {
            MediaStreamNavigationSource.SCHEDULE_ACTION -> config.actionNavigationPath()
            MediaStreamNavigationSource.DETAILS_SECTION -> config.detailsSectionNavigationPath()
            MediaStreamNavigationSource.SIDE_MENU -> config.sideMenuPlayerNavigationPath()
        }
        ReplaceInfoUtil.post(
            Nav(Uri.parse(path))
        )
    }
}
