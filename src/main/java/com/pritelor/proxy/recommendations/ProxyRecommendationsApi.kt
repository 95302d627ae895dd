/*
 * Fetches recommendations from the proxy server and turns them into ApiRecommendation items.
 * Callers first ask canHandle whether the requested object types qualify. They then call
 * getRecommendations, which launches a coroutine on the injected scope, requests only the first
 * object type and reports through the callback. Each returned item passes through parseResponse,
 * which maps its object id with lookupSerial and labels it with getRecommendationType; subclasses
 * may override both hooks.
 */
package com.pritelor.proxy.recommendations

import android.util.Log
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.remote.ApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApi
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.squareup.moshi.JsonEncodingException
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implementation of [RecommendationsApi] that uses proxy server
 */
open class ProxyRecommendationsApi(
    private val proxyRecommendationsService: RecommendationsService = ProxyRecommendationsService(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job()),
    private val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
    private val proxyHelper: ProxyHelper = ProxyHelper()
) : RecommendationsApi<ProxyRecommendationsResponse.RecommendationsData.Recommendation> {

    companion object {
        /**
         * This API's source
         */
        const val SOURCE = "proxy"
        val TAG: String = ProxyRecommendationsApi::class.java.simpleName
    }

    override fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean {

        AttendeeApi.getInstance().apply {
            // A logged-out user is refused when unauthenticated recommendations are disabled in
            // the proxy config, or when the list contains the object type whose type and subtype
            // are both "a"; a logged-in user skips this check.
            if (!isLoggedIn
                && (!ProxyConfig().unauthenticatedRecommendationsEnabled()
                        || recommendationObjectTypes?.contains(RecommendationObjectType("a", "a")) == true)
            ) {
                return false
            }
        }

        return recommendationObjectTypes?.let {
            // Only the first entry is checked, matching the request, which sends only the first
            // entry; e.g. [("e","x")] passes, while [("e",null)] or [("e"," ")] fails, as does an
            // empty or null list.
            if (it.isNotEmpty() && it[0].type.isNotBlank() && it[0].subtype?.isNotBlank() == true) {
                return true
            }
            return false
        } ?: run {
            return false
        }
    }

    override fun getRecommendations(
        recommendationObjectTypes: List<RecommendationObjectType>?,
        callback: RecommendationsApi.Callback
    ) {
        // A null or an empty list fails at once on the caller's thread, before any coroutine
        // starts.
        recommendationObjectTypes?.let { objectTypes ->

            if (objectTypes.isEmpty()) {
                Log.d(TAG, "recommendationObjectTypes are null or empty")
                callback.onFail("recommendationObjectTypes are null or empty")
                return
            }

            // The callback runs inside the coroutine, so on the scope's dispatcher (IO by
            // default), not on the calling thread.
            coroutineScope.launch {
                try {
                    val response = recommendationsRequest(objectTypes)
                    // A non-null error code means failure even when data is present; the failure
                    // message falls back to a fixed text when msg is null.
                    if (response.errorCode != null || response.data?.recommendations == null) {
                        response.errorCode?.let { errorCode ->
                            Log.d(
                                TAG,
                                "Error $errorCode returned from the proxy server: ${response.msg}"
                            )
                        }
                        callback.onFail(response.msg ?: "Error returned from the proxy server")
                    } else {
                        val results = arrayListOf<ApiRecommendation>()
                        for (recommendation in response.data.recommendations) {
                            // Items that parseResponse rejects are dropped without notice, so
                            // onSuccess can receive an empty list.
                            parseResponse(recommendation)?.let {
                                results.add(it)
                            }
                        }
                        callback.onSuccess(results)
                    }
                } catch (e: MissingClusterGroupException) {
                    // Missing cluster group and HTTP errors first get handled by the helper or
                    // message handler, then the callback fails; only these three exception types
                    // are turned into onFail calls here.
                    proxyHelper.displayMissingClusterErrorMsg()
                    callback.onFail("MissingClusterGroupException thrown")
                } catch (e: ProxyHttpErrorException) {
                    proxyHttpMessageHandler.handleResponse(
                        e.requestUrl,
                        e.errorCode,
                        e.writeMethod,
                        e.fallbackErrorMessage
                    )
                    callback.onFail("HTTP error exception thrown")
                } catch (e: JsonEncodingException) {
                    Log.e(
                        TAG,
                        "Error when deserializing proxy recommendations response: $e"
                    )
                    callback.onFail(e.message)
                }
            }
        } ?: run {
            Log.d(TAG, "recommendationObjectTypes are null or empty")
            callback.onFail("recommendationObjectTypes are null or empty")
        }
    }

    private suspend fun recommendationsRequest(
        recommendationObjectTypes: List<RecommendationObjectType>
    ): ProxyRecommendationsResponse {
        // Entries after the first are ignored; the subtype is passed on as it is, possibly null.
        return proxyRecommendationsService.recommendations(
            recommendationObjectTypes[0].type,
            recommendationObjectTypes[0].subtype
        )
    }

    override fun parseResponse(
        proxyReco: ProxyRecommendationsResponse.RecommendationsData.Recommendation
    ): ApiRecommendation? {
        val recommendationObjectType = RecommendationObjectType(
            proxyReco.type,
            proxyReco.subtype
        )
        // An object type that lookupSerial doesn't map yields an empty string, which drops the
        // item, as does a serial of "-1".
        val serial = lookupSerial(proxyReco.objectId, recommendationObjectType)
        if (serial.isEmpty()) {
            return null
        }

        if ("-1" == serial) {
            return null
        }

        if ("invalid" == recommendationObjectType.type) {
            return null
        }

        // getRecommendationType receives the proxy object id, not the looked-up serial; the last
        // argument is passed as null.
        return DefaultApiRecommendation(
            serial,
            recommendationObjectType,
            getRecommendationType(
                proxyReco.objectId,
                recommendationObjectType
            ),
            proxyReco.phrase,
            null
        )
    }


    /**
     * Given a [originalSerial] and [recommendationObjectType] guess the recommendations
     * type if needed (e.g. degree_connection, connection, etc)
     */
    protected open fun getRecommendationType(
        originalSerial: String,
        recommendationObjectType: RecommendationObjectType
    ): String {
        // Every item is labelled "connection" unless a subclass overrides this.
        return "connection"
    }

    /**
     * Given a [originalSerial] and [recommendationObjectType] returns the items serial
     */
    protected open fun lookupSerial(
        originalSerial: String,
        recommendationObjectType: RecommendationObjectType
    ): String {
        // Only types "a", "e" and "et" are mapped, each through the matching model's lookup from
        // the original serial; any other type returns an empty string, which parseResponse treats
        // as no match.
        return when (recommendationObjectType.type) {
            "a" -> {
                return Attendee.getSerial_from_originalSerial(originalSerial).toString()
            }
            "e" -> {
                return Event.getSerial_from_originalSerial(originalSerial).toString()
            }
            "et" -> {
                return Index.getSerial_from_originalSerial(originalSerial).toString()
            }
            else -> ""
        }
    }
}
