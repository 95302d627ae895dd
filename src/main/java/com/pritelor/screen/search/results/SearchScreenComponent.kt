package com.pritelor.screen.search.results

import com.pritelor.screen.ScreenComponent

/**
 * The search results screen.
 */
interface SearchScreenComponent : ScreenComponent
