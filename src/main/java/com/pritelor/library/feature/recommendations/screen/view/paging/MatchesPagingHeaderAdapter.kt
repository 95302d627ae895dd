/*
 * A one-item adapter that shows a prebuilt view. It holds a single view instance, so it can serve
 * only one list at a time.
 */
package com.pritelor.library.feature.recommendations.screen.view.paging

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The one header row above the matches.
 */
open class MatchesPagingHeaderAdapter(
    private val headerView: View
) : RecyclerView.Adapter<MatchesPagingHeaderAdapter.HeaderViewHolder>() {

    /**
     * Every holder reuses the same view, so the view is first removed from any earlier parent,
     * because a view can have only one parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        (headerView.parent as? ViewGroup)?.removeView(headerView)
        return HeaderViewHolder(headerView)
    }

    /**
     * There is nothing to bind, because the content is set when the view is built.
     */
    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) = Unit

    /**
     * Always one row, even when the header view shows nothing.
     */
    override fun getItemCount(): Int = 1

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
