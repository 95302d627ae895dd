/*
 * Connects the registration contract to a remote proxy API, covering listing registrations,
 * registering or cancelling one, and a drop-and-swap that adds and removes registrations in one
 * request. Each operation refreshes the session through the provider, checks authentication, reads
 * the config info, creates the API service and calls one endpoint. A good body goes through the
 * transformer; any failure becomes a RemoteRegistrationException. The error message comes first
 * from the config's error mapping keyed by error code, then from the server's parsed message, then
 * from the HTTP status message.
 */
package com.pritelor.proxy.registration

import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.retrofit.ProxyApiConfigInfo
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.api.RemoteRegistrationException
import com.selbero.azimov.util.Log

/**
 * The three collaborators are protected constructor parameters with defaults, so a subclass or
 * test can supply its own config, service provider or transformer. The default provider is built
 * with throwOnHttpError set to true.
 */
open class ProxyRegistrationService(
    protected val proxyConfig: ProxyConfig = ProxyConfig(),
    protected val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(throwOnHttpError = true),
    protected val transformer: ProxyRegistrationTransformer = ProxyRegistrationTransformer()
) : RegistrationService {
    companion object {
        const val TAG = "ProxyRegistrationService"
    }

    /**
     * ActiveOnly, Authenticated and WaitListing are always reported. ConflictResolution is added
     * only when drop-swap is enabled in config.
     */
    override fun getCapabilities(): Set<RegistrationService.Capability> {
        return if (proxyConfig.dropswapEnabled()) setOf(
            RegistrationService.Capability.ActiveOnly,
            RegistrationService.Capability.Authenticated,
            RegistrationService.Capability.WaitListing,
            RegistrationService.Capability.ConflictResolution
        )
        else setOf(
            RegistrationService.Capability.ActiveOnly,
            RegistrationService.Capability.Authenticated,
            RegistrationService.Capability.WaitListing
        )
    }

    override suspend fun get(
    ): List<Registration> {
        // don't call remote if it's disabled in config
        if (!proxyConfig.useRegistrationsEndpoint()) {
            return emptyList()
        }

        // The refresh runs before the authentication check, so the check sees the session as it is
        // after any renewal.
        proxyApiServiceProvider.refreshIfNeededSuspended()

        if (!proxyApiServiceProvider.isAuthenticated()) {
            throw AuthenticationRegistrationException(
                messageOverride = "User is not logged in"
            )
        }

        // A configuration failure is not reported as an error here. It is logged at debug level
        // and the caller gets an empty list, the same result as a disabled endpoint.
        val configInfo: ProxyApiConfigInfo
        try {
            configInfo = proxyApiServiceProvider.getConfigInfo()
        } catch (e: ProxyConfigurationException) {
            Log.d(TAG, e.message)
            return emptyList()
        }

        val proxyApi = proxyApiServiceProvider.createService()

        // Any throwable from the call, such as a network failure, is wrapped and kept as
        // priorException. This way callers only see registration exception types.
        val response = try {
            proxyApi.getRegistrations(
                version = configInfo.version,
                eventCode = configInfo.eventCode,
                ssoId = configInfo.ssoId,
                ssoToken = configInfo.ssoToken
            )
        } catch (e: Throwable) {
            throw RemoteRegistrationException(
                fallbackErrorMessage = "Exception when calling remote registrations",
                priorException = e
            )
        }
        val registrationResponse = response.body()
        // Success needs both a successful HTTP status and no errorCode in the body. A 200 response
        // whose body carries an errorCode takes the error branch.
        return if (response.isSuccessful && registrationResponse?.errorCode == null) {
            // A missing body, data or registrations list throws. An empty registrations list
            // returns an empty result.
            registrationResponse?.data?.registrations?.map {
                transformer.transformRegistration(it)
            } ?: throw RemoteRegistrationException(
                fallbackErrorMessage = "No data in registration response body"
            )
        } else {
            val errorResponse = proxyApiServiceProvider.errorResponseParser.parseRegistrationGetErrorResponse(response)
            // JSONObject.optString returns an empty string for an absent key, so the isNullOrEmpty
            // check below covers both a missing mapping object and an unmapped code.
            val mappedError = proxyConfig.registrationErrorMapping()
                ?.optString(errorResponse?.errorCode.toString())
            // For example, if error code 42 maps to "Session full" in config, that text is used.
            // An unmapped 42 falls back to the server's msg. With no parseable error body, the
            // HTTP status message is used.
            val fallbackError = if (!mappedError.isNullOrEmpty()) {
                mappedError
            } else if (errorResponse != null) {
                errorResponse.msg
            } else {
                response.message()
            }
            throw RemoteRegistrationException(
                httpCode = response.code(),
                errorCode = errorResponse?.errorCode?.toString(),
                fallbackErrorMessage = fallbackError
            )
        }
    }

    /**
     * Unlike get(), there is no check of the registrations endpoint setting. A configuration
     * failure is also not turned into an empty result.
     */
    override suspend fun set(
        registration: Registration
    ): Registration {
        proxyApiServiceProvider.refreshIfNeededSuspended()

        if (!proxyApiServiceProvider.isAuthenticated()) {
            throw AuthenticationRegistrationException(
                registration = registration,
                messageOverride = "User is not logged in"
            )
        }


        val proxyApi = proxyApiServiceProvider.createService()
        val requestData = transformer.transformToProxyRequestData(registration)
        val payload = ProxyRegistrationRequest(requestData)
        // Only the Registered status sends "register". Every other status sends "cancel".
        val action = if (registration.status == RegistrationStatus.Registered) {
            "register"
        } else {
            "cancel"
        }

        val response = try {
            // Reading the config inside the try means a ProxyConfigurationException here is caught
            // below and rethrown as a RemoteRegistrationException.
            val configInfo = proxyApiServiceProvider.getConfigInfo()
            proxyApi.putRegistration(
                version = configInfo.version,
                eventCode = configInfo.eventCode,
                action = action,
                ssoId = configInfo.ssoId,
                ssoToken = configInfo.ssoToken,
                data = payload
            )
        } catch (e: Throwable) {
            // An HTTP error surfaced as ProxyHttpErrorException keeps its status code and error
            // code. Its message is chosen by the same mapping-first order used for an error
            // response.
            if (e is ProxyHttpErrorException) {
                val mappedError = proxyConfig.registrationErrorMapping()
                    ?.optString(e.errorCode)

                val errorMessage = if (!mappedError.isNullOrEmpty()) {
                    mappedError
                } else {
                    e.fallbackErrorMessage
                }

                throw RemoteRegistrationException(
                    registration = registration,
                    httpCode = e.response.code(),
                    errorCode = e.errorCode,
                    fallbackErrorMessage = errorMessage
                )
            }
            // Any other throwable is wrapped with a generic message, and the original is kept as
            // priorException.
            throw RemoteRegistrationException(
                registration = registration,
                fallbackErrorMessage = "Exception when calling remote registrations",
                priorException = e
            )
        }
        val registrationResponse = response.body()
        return if (response.isSuccessful && registrationResponse?.errorCode == null) {
            // The response data is a single registration, and it is transformed into the returned
            // value. A missing body or data throws.
            registrationResponse?.data?.let {
                transformer.transformRegistration(it)
            } ?: throw RemoteRegistrationException(
                registration = registration,
                fallbackErrorMessage = "No data in registration response body"
            )
        } else {
            // This error branch attaches the failed registration to the exception so callers can
            // tell which request failed.
            val errorResponse = proxyApiServiceProvider.errorResponseParser.parseRegistrationErrorResponse(response)
            val mappedError = proxyConfig.registrationErrorMapping()
                ?.optString(errorResponse?.errorCode.toString())
            val fallbackError = if (!mappedError.isNullOrEmpty()) {
                mappedError
            } else if (errorResponse != null) {
                errorResponse.msg
            } else {
                response.message()
            }
            throw RemoteRegistrationException(
                httpCode = response.code(),
                errorCode = errorResponse?.errorCode?.toString(),
                registration = registration,
                fallbackErrorMessage = fallbackError
            )
        }
    }

    override suspend fun resolveConflicts(
        conflictingRegistrations: ConflictingRegistrations
    ): List<Registration> {
        // As in get() and set(), the session is refreshed first. A configuration
        // failure returns an empty list before authentication is even checked.
        proxyApiServiceProvider.refreshIfNeededSuspended()

        val configInfo: ProxyApiConfigInfo
        try {
            configInfo = proxyApiServiceProvider.getConfigInfo()
        } catch (e: ProxyConfigurationException) {
            Log.d(TAG, e.message)
            return emptyList()
        }

        // add lists registrations to drop in, and remove lists those to swap out. Both are sent
        // together in one request.
        val toBeAdded = conflictingRegistrations.add
        val toRemove = conflictingRegistrations.remove

        if (!proxyApiServiceProvider.isAuthenticated()) {
            // Only the first registration to add is attached to the exception, or null when the
            // add list is empty. The same applies to every exception thrown below.
            throw AuthenticationRegistrationException(
                registration = toBeAdded.firstOrNull(),
                messageOverride = "User is not logged in"
            )
        }


        val proxyApi = proxyApiServiceProvider.createService()
        val requestData = transformer.transformToProxyDropSwapData(toBeAdded, toRemove)
        val payload = ProxyRegistrationDropSwapRequest(requestData)

        val response = try {
            proxyApi.dropAndSwapRegistrations(
                version = configInfo.version,
                eventCode = configInfo.eventCode,
                ssoId = configInfo.ssoId,
                ssoToken = configInfo.ssoToken,
                data = payload
            )
        } catch (e: Throwable) {
            throw RemoteRegistrationException(
                registration = toBeAdded.firstOrNull(),
                fallbackErrorMessage = "Exception when calling remote registrations",
                priorException = e
            )
        }
        val registrationResponse = response.body()
        return if (response.isSuccessful && registrationResponse?.errorCode == null) {
            // The result lists the added registrations first, then the removed ones, all run
            // through the same transformer.
            registrationResponse?.data?.let {
                (it.added + it.removed).map { transformer.transformRegistration(it) }
            } ?: throw RemoteRegistrationException(
                registration = toBeAdded.firstOrNull(),
                fallbackErrorMessage = "No data in registration response body"
            )
        } else {
            // Drop-swap errors use their own parser. The message is then chosen in the same order
            // as in get() and set().
            val errorResponse = proxyApiServiceProvider.errorResponseParser.parseRegistrationErrorDropSwapResponse(response)
            val mappedError = proxyConfig.registrationErrorMapping()
                ?.optString(errorResponse?.errorCode.toString())
            val fallbackError = if (!mappedError.isNullOrEmpty()) {
                mappedError
            } else if (errorResponse != null) {
                errorResponse.msg
            } else {
                response.message()
            }
            throw RemoteRegistrationException(
                registration = toBeAdded.firstOrNull(),
                httpCode = response.code(),
                errorCode = errorResponse?.errorCode?.toString(),
                fallbackErrorMessage = fallbackError
            )
        }
    }
}
