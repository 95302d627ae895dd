/*
 * Pads every row by the survey_item_spacing dimension on the left, top and right but not below, so
 * neighbouring rows sit one spacing apart.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R

/**
 * Space round each row of the survey list.
 */
class SurveyItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val spacing = context.resources.getDimensionPixelSize(R.dimen.survey_item_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, 0)
    }
}
