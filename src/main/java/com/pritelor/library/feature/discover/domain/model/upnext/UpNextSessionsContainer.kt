/*
 * Describes an up-next sessions container: the shared Container fields plus a visible-item limit,
 * a TimeframeType and a deeplink Uri.
 */
package com.pritelor.library.feature.discover.domain.model.upnext

import android.net.Uri
import com.pritelor.library.feature.discover.domain.TimeframeType
import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

/**
 * As a data class, its equals, hashCode and copy cover all seven constructor properties, deeplink
 * included.
 */
data class UpNextSessionsContainer(
    override val id: String,
    override val sortOrder: Int,
    override val title: String,
    override val type: ContainerType,
    val maxVisibleCount: Int,
    val timeframe: TimeframeType,
    val deeplink: Uri
) : Container
