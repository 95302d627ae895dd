package com.selbero.azimov.model

/**
 * Posted on the app's bus when the search field of the action bar is used; [closeClicked] when it
 * was closed.
 */
data class SearchListener(val closeClicked: Boolean)
