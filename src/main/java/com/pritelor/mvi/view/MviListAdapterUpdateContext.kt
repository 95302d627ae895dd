package com.pritelor.mvi.view

import kotlinx.coroutines.CoroutineScope

/**
 * Where a list adapter's rows do their background work (the screen's background [scope]).
 */
class MviListAdapterUpdateContext(val scope: CoroutineScope)
