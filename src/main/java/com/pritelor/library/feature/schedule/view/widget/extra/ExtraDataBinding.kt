package com.pritelor.library.feature.schedule.view.widget.extra

import android.view.View

/**
 * Shows one entry of a row's extra data: [bindView] finds the entry's view in the row,
 * [bindExtraData] fills it from the row's extra data (or hides it).
 */
interface ExtraDataBinding {
    fun bindView(view: View)
    fun bindExtraData(extraData: Map<String, Any>?)
}
