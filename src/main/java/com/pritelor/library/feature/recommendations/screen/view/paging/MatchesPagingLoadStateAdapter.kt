/*
 * Shows a footer progress bar while paging loads more items. The LoadStateAdapter base passes the
 * current LoadState to create and bind; each holder inflates the footer layout once, then every
 * bind shows the bar only while loading.
 */
package com.pritelor.library.feature.recommendations.screen.view.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.recommendations.R

/**
 * An adapter for loading more
 */
open class MatchesPagingLoadStateAdapter : LoadStateAdapter<MatchesPagingLoadStateAdapter.PagingLoadStateViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): PagingLoadStateViewHolder {
        // The load state is not used here; one footer layout serves every state.
        return PagingLoadStateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: PagingLoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    /**
     * Single loader for this adapter
     */
    class PagingLoadStateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.footer_loader, parent, false)
    ) {
        private val progressBar: ProgressBar

        init {
            // requireViewById throws if the footer layout lacks this id, so the error appears when
            // the holder is created rather than on a later bind.
            progressBar = itemView.requireViewById<ProgressBar>(R.id.progress_loader)
        }

        fun bind(loadState: LoadState) {
            // GONE means the bar takes no space in NotLoading and Error states.
            progressBar.visibility = if (loadState is LoadState.Loading) View.VISIBLE else View.GONE
        }
    }
}
