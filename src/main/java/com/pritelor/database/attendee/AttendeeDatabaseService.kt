/*
 * The check builds its query from the app's current attendee version, calls the get-updates
 * endpoint through a Retrofit client made on first use, and turns the reply into an UpdateRequest.
 * A failed call, an empty body or a malformed reply raises HttpDatabaseUpdateError. A reply of any
 * type but "sqlite" means no change, and a "sqlite" reply becomes a full download request built
 * from the reply's content URL.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseService
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import com.pritelor.database.schedule.ScheduleDatabaseService.ScheduleUpdateResponse
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Date

/**
 * Asks the event backend whether the event's attendee database (the attendees the signed-in user
 * may see) is newer than the one the app has, and where to download it. Answers as for the
 * schedule database; the attendee database comes whole ("sqlite"), versioned by its date (ms).
 */
class AttendeeDatabaseService(
    private val baseUrl: String,
    okHttpClient: OkHttpClient
) : DatabaseService(okHttpClient) {
    private val api by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(Service::class.java)
    }

    override suspend fun checkForUpdate(group: String, version: Database.Version?): UpdateRequest {
        // A version of another kind throws before any request is sent; a null version (no database
        // yet) sends no version parameter at all.
        if (version != null && version !is AttendeeDbVersion) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }
        val response = api.attendeeDatabaseGetUpdates(group, version?.toString())
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw HttpDatabaseUpdateError(response.code(), response.message())
        }
        if (body.type != "sqlite") {
            return UpdateRequest.NoChange
        }
        return UpdateRequest.Full(
            AttendeeDbVersion(Date(version(body, response))),
            body.size,
            Request.Builder().url(content(body, response)).build()
        )
    }

    /**
     * The server's version may come as a decimal string: "1500.0" parses to 1500.0 and truncates
     * to 1500 ms. A non-numeric value throws with the server's error code if it sent one, else
     * with the HTTP status.
     */
    private fun version(body: ScheduleUpdateResponse, response: Response<ScheduleUpdateResponse>): Long =
        body.version.toDoubleOrNull()?.toLong()
            ?: throw HttpDatabaseUpdateError(body.errorCode ?: response.code(), "Invalid version")

    /**
     * A missing or unparseable URL throws the same way, so a Full request always carries a valid
     * URL.
     */
    private fun content(body: ScheduleUpdateResponse, response: Response<ScheduleUpdateResponse>) =
        body.content?.toHttpUrlOrNull()
            ?: throw HttpDatabaseUpdateError(body.errorCode ?: response.code(), "Invalid content url")

    interface Service {
        @GET("v1/attendee/database/get-updates/")
        suspend fun attendeeDatabaseGetUpdates(
            @Query("pid") eventCode: String,
            @Query("version") version: String?,
        ): Response<ScheduleUpdateResponse>
    }
}
