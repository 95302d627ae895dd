package com.pritelor.share.feature.render

import com.pritelor.share.feature.data.ShareData

/**
 * Turns share data into what is shared (a card bitmap, a link); null when it can't.
 */
interface ShareRenderer {
    fun render(data: ShareData): Any?
}
