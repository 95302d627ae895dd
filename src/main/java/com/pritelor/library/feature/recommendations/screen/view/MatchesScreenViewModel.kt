/*
 * Turns a Load intent into a state stream for the matches screen. It asks the filtered use case
 * for recommendations and maps each emitted list either to Empty or to a new paged Data flow.
 * Loading is set before each new request, and Error is set when the upstream flow throws. Each
 * load cancels the previous job, so at most one collection writes the state.
 */
package com.pritelor.library.feature.recommendations.screen.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.pritelor.library.feature.recommendations.app.domain.Filter
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory
import com.pritelor.library.feature.recommendations.screen.view.paging.MatchesPagingSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * What the matches screen asks for: the recommendations of [apiSource] (null: the default one)
 * for [objectTypes], kept to the [detailDisplayTypes] when there are any.
 */
sealed class MatchesViewIntent {
    /**
     * detailDisplayTypes does not filter the request. It is handed to MatchesPagingSource along
     * with each list.
     */
    data class Load(
        val apiSource: String?,
        val objectTypes: Set<com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO>,
        val detailDisplayTypes: Set<String>
    ) : MatchesViewIntent()
}

sealed class MatchesViewState {
    object Loading : MatchesViewState()
    object Empty : MatchesViewState()
    data class Error(val error: Throwable?) : MatchesViewState()
    /**
     * A new Data with its own Pager is made for each non-empty list, so a later emission replaces
     * the paging flow the screen collects.
     */
    data class Data(val data: Flow<PagingData<MatchViewModel>>) : MatchesViewState()
}

/**
 * Loads the recommendations (the cached ones first, then the remote answer) and pages each list
 * it gets through [MatchesPagingSource]; a new load replaces the one running.
 */
open class MatchesScreenViewModel(
    private val filteredRecommendationsUseCase: FilteredRecommendationsUseCase,
    private val matchViewModelFactory: MatchViewModelFactory,
    private val pageSize: Int = PAGE_SIZE
) : ViewModel() {

    /**
     * Starts as Loading, so a screen that collects before any intent shows its progress state.
     */
    private val state = MutableStateFlow<MatchesViewState>(MatchesViewState.Loading)
    /**
     * Holds the running collection so that the next load can cancel it.
     */
    private var loading: Job? = null

    /**
     * Exposed as a read-only StateFlow, so state changes come only from this view model.
     */
    fun state(): StateFlow<MatchesViewState> = state

    open fun onIntent(intent: MatchesViewIntent) {
        when (intent) {
            is MatchesViewIntent.Load -> load(intent)
        }
    }

    private fun load(intent: MatchesViewIntent.Load) {
        // Cancelling first stops an older request from writing its results over those of the new
        // one.
        loading?.cancel()
        state.value = MatchesViewState.Loading
        // The empty Filter keeps every recommendation type. The set of object types becomes a list
        // here, in the set's iteration order.
        val request = FilteredRequest(intent.apiSource, intent.objectTypes.toList(), Filter(), useRemote = true)
        // Launched in viewModelScope, so the collection stops when the view model is cleared.
        loading = viewModelScope.launch {
            // catch handles only failures upstream of it. It sets Error, and the flow then
            // completes without further lists.
            filteredRecommendationsUseCase.getRecommendations(request)
                .catch { state.value = MatchesViewState.Error(it) }
                .collect { response ->
                    val recommendations = response.recommendations
                    // An empty list, including an empty first emission, gives Empty. A later
                    // non-empty emission can still switch the state to Data.
                    state.value = if (recommendations.isEmpty()) {
                        MatchesViewState.Empty
                    } else {
                        // cachedIn ties the loaded pages to viewModelScope, so the screen can
                        // collect them again without paging anew.
                        MatchesViewState.Data(
                            Pager(PagingConfig(pageSize = pageSize, enablePlaceholders = false)) {
                                // The lambda captures this emission's list, so Paging builds each
                                // new source from that same list. pageSize goes both to the config
                                // and to the source.
                                MatchesPagingSource(matchViewModelFactory, recommendations, intent.detailDisplayTypes, pageSize)
                            }.flow.cachedIn(viewModelScope)
                        )
                    }
                }
        }
    }

    companion object {
        /**
         * The default page size when none is passed to the constructor.
         */
        const val PAGE_SIZE = 20
    }
}
