package com.pritelor.library.feature.recommendations.screen.view.paging

import android.annotation.SuppressLint

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles paging from a list of matches
 */
open class MatchesPagingSource(
    protected val matchViewModelFactory: MatchViewModelFactory,
    protected val data: List<RecommendationDTO>,
    private var detailDisplayTypes: Set<String>,
    protected val pageSize: Int
) : PagingSource<Int, MatchViewModel>() {

    /**
     * Returns the key of the page closest to the anchor position: the page after its previous key,
     * or else the page before its next key, or `null` when there is no anchor.
     */
    override fun getRefreshKey(state: PagingState<Int, MatchViewModel>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Pages are keyed by index, so the anchor page key is prevKey + 1 or nextKey - 1; for
            // example, prevKey 2 gives key 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    /**
     * Loads a page of matches on the IO dispatcher.
     *
     * @return the loaded page, or an error result if loading failed.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MatchViewModel> {
        return try {
            withContext(Dispatchers.IO) {
                // A missing key (initial load) starts at page 0.
                val page = params.key ?: 0
                // Both bounds are clamped to the list size; with 25 items and pageSize 10, page 2
                // gives indices 20 to 25 and page 5 gives an empty 25 to 25.
                val fromIndex = (page * pageSize).coerceIn(0, data.size)
                val toIndex = (fromIndex + pageSize).coerceIn(fromIndex, data.size)
                // Filtering runs after slicing, so a page can hold fewer than pageSize items, or
                // none, while nextKey still moves on.
                val matches = data.subList(fromIndex, toIndex)
                    .map { matchViewModelFactory.getMatch(it) }
                    .filter { filterMatch(it) }
                LoadResult.Page(
                    data = matches,
                    prevKey = if (page <= 0) null else page - 1,
                    nextKey = if (toIndex >= data.size) null else page + 1
                )
            }
        } catch (e: Exception) {
            // Any exception, including the CELL null assertion in the factory, fails the whole
            // page instead of dropping that one item.
            LoadResult.Error(e)
        }
    }

    /**
     * @param match - view model to check
     * @return true if the view model has the right schema, type and display type, else returns false
     */
    @SuppressLint("DefaultLocale")
    protected open fun filterMatch(match: MatchViewModel): Boolean {
        // Filter based on type
        return match.matchType != MatchViewModel.MatchType.EMPTY
                // Filter based on schema
                && match.isValid()
                // If we have any detail display types, filter them too
                && (detailDisplayTypes.isEmpty() || detailDisplayTypes.contains(match.detailsDisplayType))
    }
}
