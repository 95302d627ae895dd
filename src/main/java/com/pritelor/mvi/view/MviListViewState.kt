package com.pritelor.mvi.view

/**
 * The state of a list screen: its rows.
 */
interface MviListViewState<VM> {
    val items: List<VM>
}
