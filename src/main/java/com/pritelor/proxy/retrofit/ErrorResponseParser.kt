/*
 * Parses a typed proxy model from the body or the error body of a Retrofit response, one method
 * per endpoint. An error body is raw JSON that Retrofit leaves unparsed, so it needs parsing. A
 * null result means no model could be read.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse
import retrofit2.Response

/**
 * Reads the typed proxy model from a response's body or error body; null when there is none.
 */
internal interface ErrorResponseParser {
    /**
     * The methods are suspend functions, so callers use them from a coroutine.
     */
    suspend fun parseMeetingsErrorResponse(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse?

    suspend fun parseRegistrationGetErrorResponse(response: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse?

    suspend fun parseRegistrationErrorResponse(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?

    suspend fun parseRegistrationErrorDropSwapResponse(
        response: Response<ProxyRegistrationDropSwapResponse>
    ): ProxyRegistrationDropSwapResponse?

    suspend fun parseSessionStatusErrorResponse(response: Response<ProxySessionStatusResponse>): ProxySessionStatusResponse?
}
