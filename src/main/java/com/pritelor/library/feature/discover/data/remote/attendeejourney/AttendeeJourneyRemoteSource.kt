/*
 * Talks to the attendee-journey service over Retrofit: it fetches a checklist's activities and
 * posts the attendee's statuses. It turns the service's JSON into the app's DTOs and every outcome
 * into a Response. Both calls go through one helper, which reads the current event from the app
 * info, fills the URL path, and maps 404, success and failure to NotFound, Success and Error. The
 * service's data version is kept in Prefs under a key per event code and is read and written
 * through lastDataVersion and storeDataVersion.
 */
package com.pritelor.library.feature.discover.data.remote.attendeejourney

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.config.AttendeeJourneyChecklistConfig
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.RetrofitClient
import com.pritelor.library.feature.discover.data.model.attendeejourney.ActivityActionDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusApi
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyStatusDataApi
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyStatusDataDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.cursorStatusValueToDTO
import com.selbero.azimov.model.Prefs
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.ZonedDateTime
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The attendee-journey service: the activities of a checklist, and the exchange of the attendee's
 * statuses under the service's data version.
 */
interface AttendeeJourneyRemoteSource {
    /** The data version of the last statuses the service sent. */
    val lastDataVersion: String?

    suspend fun getAttendeeJourneyActivities(listId: String): Response<List<AttendeeJourneyActivityDTO>>

    /** Sends the statuses not yet synced; the service answers every status changed since the version. */
    suspend fun updateAttendeeJourneyActivityStatus(body: AttendeeJourneyStatusDataDTO): Response<AttendeeJourneyStatusDataDTO>

    /**
     * The version is written under the key of the event that is current at the time of the call,
     * so storing after a change of event files it under the new event.
     */
    fun storeDataVersion(newVersion: String?)
}

/** The service's endpoints, under `{clusterGroup}/apps/{appCode}/events/{eventCode}/attendee-journey`. */
interface AttendeeJourneyApi {
    /**
     * Every path part is required here; the default source passes an empty app code when the app
     * info has none.
     */
    @GET("{clusterGroup}/apps/{appCode}/events/{eventCode}/attendee-journey/lists/{listId}")
    suspend fun activities(
        @Path("clusterGroup") clusterGroup: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
        @Path("listId") listId: String,
    ): retrofit2.Response<AttendeeJourneyActivitiesApi>

    /**
     * Posts the pending statuses with the data version and gets the service's statuses back in the
     * same JSON shape.
     */
    @POST("{clusterGroup}/apps/{appCode}/events/{eventCode}/attendee-journey/statuses")
    suspend fun statuses(
        @Path("clusterGroup") clusterGroup: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
        @Body body: AttendeeJourneyStatusDataApi,
    ): retrofit2.Response<AttendeeJourneyStatusDataApi>
}

/** The service's JSON for a checklist. */
data class AttendeeJourneyActivitiesApi(
    @Json(name = "activities") val activities: List<AttendeeJourneyActivityApi> = emptyList()
)

/** The service's JSON for one activity. */
data class AttendeeJourneyActivityApi(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "sort_order") val sortOrder: Int = 0,
    @Json(name = "start_time") val startTime: String? = null,
    @Json(name = "stop_time") val stopTime: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "picture_url") val pictureUrl: String? = null,
    @Json(name = "action_title") val actionTitle: String? = null,
    @Json(name = "action_link") val actionLink: String? = null,
    @Json(name = "status") val status: String? = null,
)

/**
 * Retrofit for the attendee-journey service (base URL from [attendeeJourneyChecklistConfig]); its
 * OkHttp client carries the app's and the attendee's identity.
 */
open class AttendeeJourneyChecklistRetrofitClient(
    protected val product: Product,
    protected val attendeeJourneyChecklistConfig: AttendeeJourneyChecklistConfig,
) : RetrofitClient {
    override val retrofitClient: Retrofit by lazy {
        Retrofit.Builder()
            .client(EbOkHttp.Builder().appInfo(product[AppInfoProvider::class]).certificatePinner().builder().build())
            .baseUrl(attendeeJourneyChecklistConfig.serviceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
    }
}

/**
 * Prefs is reached through a function, so the instance is looked up on each read or write of the
 * data version.
 */
open class DefaultAttendeeJourneyRemoteSource(
    protected val discoverConfig: DiscoverConfig,
    protected val appInfoProvider: AppInfoProvider,
    protected val retrofit: Retrofit,
    protected val prefs: () -> Prefs = { Prefs.getInstance() },
) : AttendeeJourneyRemoteSource {

    private val api: AttendeeJourneyApi by lazy { retrofit.create(AttendeeJourneyApi::class.java) }

    // The typed null fixes the value type of the read, and the key follows the current event, so
    // each event keeps its own version.
    override val lastDataVersion: String?
        get() = prefs().get(versionKey(), null as String?)

    override fun storeDataVersion(newVersion: String?) {
        prefs().put(versionKey(), newVersion)
    }

    override suspend fun getAttendeeJourneyActivities(listId: String): Response<List<AttendeeJourneyActivityDTO>> =
        call({ activities(it.clusterGroup, it.appCode, it.eventCode, listId) }) { body ->
            body.activities.map { it.toDTO() }
        }

    override suspend fun updateAttendeeJourneyActivityStatus(body: AttendeeJourneyStatusDataDTO): Response<AttendeeJourneyStatusDataDTO> {
        // Status texts and the data version pass through unchanged, both on the way out and on the
        // way back.
        val apiBody = AttendeeJourneyStatusDataApi(body.dataVersion, body.statuses.map { AttendeeJourneyActivityStatusApi(it.activityId, it.status) })
        return call({ statuses(it.clusterGroup, it.appCode, it.eventCode, apiBody) }) { answer ->
            AttendeeJourneyStatusDataDTO(answer.dataVersion, answer.statuses.map { AttendeeJourneyActivityStatusDTO(it.activityId, it.status) })
        }
    }

    protected class Event(val clusterGroup: String, val appCode: String, val eventCode: String)

    // Runs one API call for the current event and folds its outcome into a Response; transform
    // runs inside the try, so a failure while mapping the body is reported like a network failure.
    private suspend fun <A, T> call(
        request: suspend AttendeeJourneyApi.(Event) -> retrofit2.Response<A>,
        transform: (A) -> T
    ): Response<T> {
        val appInfo = appInfoProvider.getAppInfo()
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        /**
         * Without a cluster group or an event code, no request is made and an Error titled "No
         * event selected" is returned; an empty app code is still allowed.
         */
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return Response.Error("No event selected")
        }
        return try {
            val response = api.request(Event(clusterGroup, appInfo.appCode.orEmpty(), eventCode))
            val body = response.body()
            when {
                // A 404 is checked first and becomes NotFound, never Error.
                response.code() == 404 -> Response.NotFound
                // A successful code with no body, such as 204, falls to the else branch and
                // becomes an Error carrying that code.
                response.isSuccessful && body != null -> Response.Success(transform(body))
                else -> Response.Error("Attendee journey service", status = response.code(), detail = response.errorBody()?.string())
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so it is caught first and rethrown;
            // otherwise coroutine cancellation would turn into an Error.
            throw e
        } catch (e: Exception) {
            // Any other failure, for example no network, bad JSON or an unparsable start time in
            // toDTO, becomes an Error with the exception attached.
            Response.Error("An unexpected error occurred", throwable = e)
        }
    }

    // Example: event code "abc" gives "com.pritelor.discover.attendeejourney.dataversion.abc", and
    // a null event code gives the suffix "null".
    private fun versionKey(): String =
        "com.pritelor.discover.attendeejourney.dataversion.${appInfoProvider.getAppInfo().eventCode}"

    // Empty or missing times become null, and other texts are parsed as ISO zoned date-times,
    // throwing on bad input. The action is always built, even when title and link are both null.
    // The status text maps case-insensitively, so "completed" gives COMPLETED and an unknown text
    // gives UNKNOWN.
    private fun AttendeeJourneyActivityApi.toDTO() = AttendeeJourneyActivityDTO(
        id = id,
        title = title,
        subtitle = subtitle,
        sortOrder = sortOrder,
        startTime = startTime?.takeIf { it.isNotEmpty() }?.let { ZonedDateTime.parse(it) },
        stopTime = stopTime?.takeIf { it.isNotEmpty() }?.let { ZonedDateTime.parse(it) },
        description = description,
        pictureUrl = pictureUrl,
        action = ActivityActionDTO(actionTitle, actionLink),
        statusDTO = cursorStatusValueToDTO(status)
    )
}
