package com.pritelor.webview.view

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.webview.domain.model.LinkData
import com.pritelor.webview.domain.model.LinkExchangeResponse
import com.pritelor.webview.domain.usecase.GetLinkExchangeUseCase
import com.selbero.azimov.pojo.Nav

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull

class WebViewViewModel(private val getLinkExchangeUseCase: GetLinkExchangeUseCase) : ViewModel() {


    /**
     * Uninitialized until the first Load is handled.
     */
    private var _state = MutableStateFlow<WebViewUiState>(WebViewUiState.Uninitialized)
    val state = _state.asStateFlow()

    /**
     * Intent channel that receives intents from the view. It replays the latest intent to new collectors.
     */
    private val intents = MutableSharedFlow<WebViewViewIntent>(1)

    init {
        /**
         * Launch a coroutine on the default dispatcher that listens for intents on the [intents]
         * channel and dispatches them to [load] for processing.
         */
        viewModelScope.launch(context = Dispatchers.Default) {
            // Because intents replays one item, the most recent Load is collected here even if it
            // was emitted before this collector started.
            intents.filterNotNull()
                .collect { intent ->
                    when (intent) {
                        is WebViewViewIntent.Load -> {
                            load(intent.targetUri)
                        }
                    }
                }
        }
    }

    /**
     * Function responsible for passing received [intent]s from the view into the [intents] channel
     * for later processing.
     */
    fun onIntent(intent: WebViewViewIntent) {
        // Emission runs in a coroutine so callers never suspend; order between rapid calls is not
        // guaranteed by this launch alone.
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    fun load(targetUri: String?) {
        viewModelScope.launch {
            // Loading is set before validation, so even an invalid targetUri passes briefly
            // through Loading on its way to Error.
            _state.value = WebViewUiState.Loading

            if(targetUri == null || targetUri.isEmpty()) {
                _state.value = WebViewUiState.Error
                return@launch
            }

            // Only Data and Empty can produce Success; an Error response from the use case ends in
            // the Error state.
            when (val response = getLinkExchangeUseCase.get(targetUri)) {
                is LinkExchangeResponse.Data -> {
                    _state.value = WebViewUiState.Success(response.data)
                }
                is LinkExchangeResponse.Empty -> {
                    /**
                     * We couldn't get the URL from the server, so we trust the URL from the requestor.
                     */
                    try {
                        // The URL comes from the Nav wrapper of the parsed targetUri; a null
                        // targetUrl throws at the !! below, and the catch then yields empty link
                        // data.
                        val url = Nav(Uri.parse(targetUri)).targetUrl

                        _state.value = WebViewUiState.Success(
                            LinkData(
                                uuid = null,
                                url = url!!,
                                headers = emptyMap(),
                                agendaSync = false
                            )
                        )
                    } catch (e: Exception) {
                        /**
                         * URL could not be resolved, so fall back to empty link data.
                         */
                        _state.value = WebViewUiState.Success(LinkData.Empty)
                    }
                }
                is LinkExchangeResponse.Error -> {
                    _state.value = WebViewUiState.Error
                }
            }
        }
    }

}
