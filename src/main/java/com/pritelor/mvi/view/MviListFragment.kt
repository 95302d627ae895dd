/*
 * Binds a RecyclerView list to an MVI view model's states. onViewCreated installs a linear layout
 * and listViewAdapter, then subscribes to the state stream. On the main thread, each state
 * replaces the adapter's items wholesale and updates the empty view. Subclasses supply the views
 * and the disposable container. listViewAdapter is lateinit and must be assigned before
 * onViewCreated runs.
 */
package com.pritelor.mvi.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A list screen over an [MviViewModel]: shows the rows of each state in [listViewAdapter], and the
 * empty view when there are none.
 */
abstract class MviListFragment<VM, I, S : MviListViewState<VM>, P> : Fragment() {

    abstract val viewModel: MviViewModel<I, S>

    lateinit var listViewAdapter: MviListAdapter<VM>

    abstract fun getDisposables(): CompositeDisposable

    abstract fun setDisposables(disposables: CompositeDisposable)

    abstract fun getRecyclerView(inflatedView: View): RecyclerView

    abstract fun getEmptyView(inflatedView: View): EmptyView?

    open fun updateListPosition(position: Int) {
    }

    open fun clearListPosition() {
    }

    open fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = getRecyclerView(view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = listViewAdapter
        val emptyView = getEmptyView(view)
        // The subscription is added to the container that getDisposables returns.
        getDisposables().add(viewModel.state.observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            listViewAdapter.items = state.items
            // The whole list is refreshed rather than diffed through setItems, so every visible
            // row rebinds on each state.
            listViewAdapter.notifyDataSetChanged()
            emptyView?.let {
                // The empty view is shown only when the state has no rows, and is hidden as soon
                // as any row arrives.
                it.visibility = if (state.items.isEmpty()) View.VISIBLE else View.GONE
                if (state.items.isEmpty()) it.setState(0)
            }
        })
    }
}
