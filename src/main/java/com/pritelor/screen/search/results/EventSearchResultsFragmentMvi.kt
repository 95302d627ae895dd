/*
 * Shows search results in a RecyclerView built in code. Once the view exists, it looks up the
 * search component's view-model factory and the product's list adapter, and stops if either is
 * missing. It then feeds the view model's states to the adapter on the main thread and sends one
 * load intent with the Nav's query and no types. The subscription is cleared when the view is
 * destroyed.
 */
package com.pritelor.screen.search.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.model.Product
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.screen.search.results.intent.SearchListIntent
import com.pritelor.screen.search.results.model.MviSearchListViewModel
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The search results (/search_results): the Nav's search query is handed to the search's view model
 * ([SearchScreenComponent.viewModelFactory], given by the feature whose objects are searched) and
 * its rows are shown by the list adapter the modules give ([Product.getCustomListAdapter]). Without
 * either the list stays empty.
 */
open class EventSearchResultsFragmentMvi : AzimovFragmentImpl() {

    private val disposables = CompositeDisposable()

    private lateinit var list: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val product = Product.getInstance()
        val factory = product.getScreenComponent(SearchScreenComponent::class.java).viewModelFactory ?: return
        @Suppress("UNCHECKED_CAST")
        val adapter = product.getCustomListAdapter(requireActivity()) as MviListAdapter<GenericViewModel>? ?: return
        list.adapter = adapter
        // Scoped to this fragment, so a recreated view while the fragment lives gets the same view
        // model and its state.
        val viewModel = ViewModelProvider(this, factory)[MviSearchListViewModel::class.java]
        disposables.add(
            viewModel.state
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state -> adapter.setItems(state.items).subscribe() }
        )
        // A missing Nav or query is sent as an empty string.
        viewModel.onIntent(SearchListIntent.LoadSearchResults(nav?.searchQuery.orEmpty(), emptyList()))
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable when the view is created again
        // for the same fragment.
        disposables.clear()
        super.onDestroyView()
    }
}
