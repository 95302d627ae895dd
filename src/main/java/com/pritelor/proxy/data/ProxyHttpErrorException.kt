package com.pritelor.proxy.data

import retrofit2.Response

/**
 * A proxy call answered with an HTTP error: the request, its status as [errorCode], the method
 * and the message to show when nothing better is known.
 */
class ProxyHttpErrorException(
    val requestUrl: String,
    val errorCode: String,
    val writeMethod: String,
    val fallbackErrorMessage: String,
    val response: Response<*>
) : java.io.IOException("$writeMethod $requestUrl: $errorCode $fallbackErrorMessage")
