package com.pritelor.webview.domain.usecase

import com.pritelor.webview.data.LinkExchangeRepository
import com.pritelor.webview.domain.model.LinkExchangeResponse

/**
 * Exchanges the link a web view was opened with for the URL (and headers) to load.
 */
class GetLinkExchangeUseCase(private val repository: LinkExchangeRepository) {

    suspend fun get(targetUri: String): LinkExchangeResponse = repository.getLinkExchange(targetUri)
}
