package com.pritelor.screen.search.results

import androidx.lifecycle.ViewModelProvider
import com.pritelor.screen.ScreenComponent

/**
 * The search results screen.
 */
interface SearchScreenComponent : ScreenComponent {

    /**
     * Makes the results' view model ([com.pritelor.screen.search.results.model.MviSearchListViewModel]);
     * set by the feature whose objects are searched (its lazy initializer), null while none is.
     */
    var viewModelFactory: ViewModelProvider.Factory?
}
