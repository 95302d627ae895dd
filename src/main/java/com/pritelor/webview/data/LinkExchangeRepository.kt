package com.pritelor.webview.data

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.webview.data.remote.api.LinkExchangeService
import com.pritelor.webview.domain.model.LinkData
import com.pritelor.webview.domain.model.LinkExchangeResponse
import java.net.HttpURLConnection
import kotlin.coroutines.cancellation.CancellationException

/**
 * The event backend's link exchange: a link of the app in, the URL to load out.
 */
interface LinkExchangeRepository {

    suspend fun getLinkExchange(targetUri: String): LinkExchangeResponse
}

/**
 * Asks the event's link exchange; a link it does not know (404, or no answer body) is [LinkExchangeResponse.Empty].
 */
class DefaultLinkExchangeRepository(
    private val service: LinkExchangeService,
    private val appInfoProvider: AppInfoProvider,
) : LinkExchangeRepository {

    override suspend fun getLinkExchange(targetUri: String): LinkExchangeResponse = try {
        val response = service.exchangeLink(appInfoProvider.getAppInfo().eventCode ?: "", targetUri)
        val body = response.body()
        when {
            response.isSuccessful && body != null -> LinkExchangeResponse.Data(
                LinkData(uuid = body.uuid, url = body.url, headers = body.headers ?: emptyMap(), agendaSync = false)
            )
            response.isSuccessful || response.code() == HttpURLConnection.HTTP_NOT_FOUND -> LinkExchangeResponse.Empty
            else -> LinkExchangeResponse.Error(
                code = response.code().toString(),
                status = response.code(),
                detail = response.errorBody()?.string() ?: response.message()
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LinkExchangeResponse.Error(detail = e.message ?: "", error = e)
    }
}
