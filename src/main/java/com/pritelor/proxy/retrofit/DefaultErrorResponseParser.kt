/*
 * Recovers a typed model from a Retrofit response for five proxy endpoints, reading the error body
 * when no success body exists. Each override delegates to one private reified helper whose type
 * argument selects the converter, so callers get null rather than an exception when nothing can be
 * decoded.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit

internal class DefaultErrorResponseParser(
    private val retrofit: Retrofit
) : ErrorResponseParser {


    /**
     * Returns the success body if present; only when it is null does it move to the IO dispatcher
     * and ask Retrofit for its converter for RES, with no annotations, to decode the error body as
     * the same model.
     */
    private suspend inline fun <reified RES> parseErrorResponse(response: Response<RES>): RES? {
        return response.body()
            ?: withContext(Dispatchers.IO) {
                /**
                 * [runCatching] avoids crash if something is wrong with the response
                 */
                runCatching {
                    // A missing error body yields null, and runCatching turns any converter
                    // failure into null too.
                    response.errorBody()?.let { errorBody ->
                        retrofit.responseBodyConverter<RES>(RES::class.java, arrayOf<Annotation>()).convert(errorBody)
                    }
                }.getOrNull()
            }
    }

    override suspend fun parseMeetingsErrorResponse(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse? {
        return parseErrorResponse(response)
    }

    override suspend fun parseRegistrationGetErrorResponse(
        response: Response<ProxyRegistrationGetResponse>
    ): ProxyRegistrationGetResponse? {
        return parseErrorResponse(response)
    }

    override suspend fun parseRegistrationErrorResponse(
        response: Response<ProxyRegistrationResponse>
    ): ProxyRegistrationResponse? {
        return parseErrorResponse(response)
    }

    override suspend fun parseRegistrationErrorDropSwapResponse(
        response: Response<ProxyRegistrationDropSwapResponse>
    ): ProxyRegistrationDropSwapResponse? {
        return parseErrorResponse(response)
    }

    override suspend fun parseSessionStatusErrorResponse(response: Response<ProxySessionStatusResponse>): ProxySessionStatusResponse? {
        return parseErrorResponse(response)
    }
}
