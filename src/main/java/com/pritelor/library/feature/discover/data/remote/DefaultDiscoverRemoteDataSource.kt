/*
 * Fetches the discover screen for a sequence id from a remote service and turns every outcome into
 * a DiscoverResponse. get reads app info and the stored etag, calls DiscoverApi through a Retrofit
 * client that is built lazily on first use, and returns NotFound, NotModified, Error or Data.
 * After a successful response it stores the response's etag under the same sequence id, which the
 * next call for that id reads and passes back to the API. Private extension functions map the API
 * models onto the internal DTOs.
 */
package com.pritelor.library.feature.discover.data.remote

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.data.DiscoverResponse
import com.pritelor.data.local.EtagPersistence
import com.pritelor.data.local.PrefEtagPersistence
import com.pritelor.library.feature.discover.data.model.DiscoverActionDTO
import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverImageDTO
import com.pritelor.library.feature.discover.data.model.DiscoverQuickLinkDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApi
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiAction
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiContainer
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiError
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiImage
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiQuickLink
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiScreen
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create
import kotlin.coroutines.cancellation.CancellationException

internal class DefaultDiscoverRemoteDataSource(
    private val config: DiscoverConfig,
    private val appInfoProvider: AppInfoProvider,
    private val etagPersistence: EtagPersistence = PrefEtagPersistence(),
    private val okHttpClientBuilder: OkHttpClient.Builder = EbOkHttp.Builder()
        .appInfo(appInfoProvider)
        .certificatePinner()
        .builder(),
) : DiscoverRemoteDataSource {

    /**
     * Lazy, so the OkHttp client is built from the injected builder only on the first request and
     * is then reused.
     */
    private val okHttpClient: OkHttpClient by lazy {
        okHttpClientBuilder.build()
    }

    /**
     * The base URL is read from config when the first request runs, not at construction.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(config.serviceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    override suspend fun get(currentSequenceId: String): DiscoverResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val appCode = appInfo.appCode
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        // The etag is read before the check below, so it is looked up even when the call ends in
        // NotFound.
        val etag = etagPersistence.getEtag(currentSequenceId)

        // Only clusterGroup and eventCode are checked; appCode is passed on as it is.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return DiscoverResponse.NotFound
        }

        // Perform network request in a safe way
        return try {
            // Retrofit.create builds a new DiscoverApi proxy on each call, over the shared client.
            val response = retrofit.create<DiscoverApi>().get(clusterGroup, appCode, eventCode, currentSequenceId, etag)

            if (!response.isSuccessful) {
                // Retrofit counts 304 as unsuccessful, so it is handled here, and in that case the
                // stored etag stays unchanged.
                if (response.code() == 304) {
                    return DiscoverResponse.NotModified
                }

                // If there is no error body, the result is an Error with its default fields.
                return response.errorBody()?.getApiError() ?: DiscoverResponse.Error()
            }

            // Extract data from response body if available
            val discoverApiScreen: DiscoverApiScreen? = response.body()?.data
            // If the body or its data is null, the result is Data(null), and the etag below is
            // still saved.
            val screenDTO: DiscoverScreenDTO? = discoverApiScreen?.toDTO()
            // OkHttp header lookup ignores case. A missing header yields an empty string, which
            // overwrites the etag stored before.
            val etagHeader = response.raw().headers["etag"].orEmpty()

            etagPersistence.saveEtag(currentSequenceId, etagHeader)

            DiscoverResponse.Data(screenDTO)

        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as an
            // Error.
            throw e
        } catch (e: Exception) {
            // Catches every other Exception raised here, including network failures, JSON parse errors
            // in getApiError and errors from saving the etag, and turns them into an Error holding
            // the throwable.
            DiscoverResponse.Error(message = "An unexpected error occurred", throwable = e)
        }
    }

    /**
     * string() reads and consumes the body, so it can be read only once. Malformed JSON throws
     * here and is caught in get.
     */
    private fun ResponseBody.getApiError(): DiscoverResponse.Error {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(DiscoverApiError::class.java)
        // fromJson returns null when the body is the JSON literal null, which leads to the generic
        // Error below.
        val error = adapter.fromJson(this.string())

        return if (error != null) {
            DiscoverResponse.Error(
                message = error.title,
                code = error.code,
                status = error.status,
                detail = error.detail,
                throwable = null
            )
        } else {
            DiscoverResponse.Error(message = "An unexpected error occurred")
        }
    }

    // Conversion between remote data transfer objects and internal DTO entities ---

    private fun DiscoverApiScreen.toDTO(): DiscoverScreenDTO {
        return DiscoverScreenDTO(
            id = this.id,
            name = this.name,
            startTime = this.startTime,
            containers = this.containers?.map { it.toDTO() } ?: emptyList()
        )
    }

    private fun DiscoverApiContainer.toDTO(): DiscoverContainerDTO {
        return DiscoverContainerDTO(
            id = this.id,
            type = this.type,
            sortOrder = this.sortOrder,
            title = this.title,
            subtitle = this.subtitle,
            bgColor = this.bgColor,
            maxVisibleCount = this.maxVisibleCount,
            objectType = this.objType,
            objectSubtype = this.subType,
            detailsDisplayType = this.detailDisplayTypes,
            source = this.source,
            timeframe = this.timeframe,
            action = this.action?.toDTO(),
            image = this.image?.toDTO(),
            listId = this.listId,
            darkOverlay = this.darkOverlay ?: false,
            quickLinks = this.quickLinks?.toDTO(),
            layoutType = this.layoutType,
            imageLayout = this.imageLayout,
            withImage = this.withImage
        )
    }

    private fun DiscoverApiImage.toDTO(): DiscoverImageDTO {
        return DiscoverImageDTO(
            url = this.url,
            width = this.width,
            height = this.height
        )
    }

    private fun DiscoverApiAction.toDTO(): DiscoverActionDTO {
        return DiscoverActionDTO(
            title = this.title,
            link = this.link
        )
    }

    private fun List<DiscoverApiQuickLink>.toDTO(): List<DiscoverQuickLinkDTO> {
        // Each quick link's image is dereferenced without a null check to read its url.
        return this.map {
            DiscoverQuickLinkDTO(
                link = it.link,
                label = it.label,
                imageUrl = it.image.url
            )
        }
    }
}
