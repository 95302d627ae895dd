package com.pritelor.webview.view

import com.pritelor.webview.domain.model.LinkData

/**
 * Interface that describes the possible viewstates for the web view.
 */
sealed interface WebViewUiState {
    object Loading : WebViewUiState
    data class Success(val data: LinkData) : WebViewUiState
    object Error : WebViewUiState
    /**
     * Starting state held before any Load intent has been processed; it means neither loading,
     * success nor error.
     */
    object Uninitialized : WebViewUiState
}
