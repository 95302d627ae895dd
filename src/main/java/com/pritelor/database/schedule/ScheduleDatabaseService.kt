/*
 * Asks a schedule update endpoint whether a newer database exists for a group, and turns the reply
 * into an update request. checkForUpdate builds the pid from the group and the device language,
 * sends the current version as text, and picks a path by the reply's type. "sqlite" goes to
 * buildFullUpdateRequest, "changelist" goes to buildDiffRequest, and any other type means no
 * change. When the call fails, parseResponseError reads the error body so the server's own code
 * and message can be thrown. The Retrofit client is built lazily, on the first call.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseService
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class ScheduleDatabaseService(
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

    override suspend fun checkForUpdate(
        group: String,
        version: Database.Version?
    ): UpdateRequest {
        // Only a ScheduleDbVersion or null is accepted. With null, dbVersion is null and Retrofit
        // leaves the version query parameter out.
        if (version != null && version !is ScheduleDbVersion) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        // For example, group "abc" on a device whose language is "en" gives "abc_en".
        val lang = group + "_" + Locale.getDefault().language
        val dbVersion = (version as? ScheduleDbVersion)?.toString()

        val response = api.databaseGetUpdates(
            eventCode = lang,
            version = dbVersion
        )

        val responseBody = response.body()
        val errorBody = response.errorBody()

        if (response.isSuccessful && responseBody != null) {
            return when (responseBody.type) {
                "sqlite" -> buildFullUpdateRequest(
                    responseBody,
                    response
                )
                "changelist" -> buildDiffRequest(
                    responseBody,
                    response
                )
                else -> UpdateRequest.NoChange
            }
        } else if (errorBody != null) {
            // If the error body parses, its error_code takes precedence over the HTTP status. If
            // it does not parse, control falls through to the generic throw below.
            val body = parseResponseError(errorBody)
            if (body != null) {
                throw HttpDatabaseUpdateError(
                    body.errorCode ?: response.code(),
                    body.msg
                )
            }
        }

        // This throw is reached on a successful status with an empty body, or on an error body
        // that is missing or unparseable. In the error case responseBody is null, so the HTTP
        // status code is used.
        throw HttpDatabaseUpdateError(
            responseBody?.errorCode ?: response.code(),
            responseBody?.msg
        )
    }

    private fun parseResponseError(errorBody: ResponseBody?): ScheduleUpdateResponse? {
        return errorBody?.let { rawJSON ->
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(ScheduleUpdateResponse::class.java)

            try {
                // Both malformed JSON and read failures yield null, so the caller falls back to
                // the HTTP status.
                adapter.fromJson(rawJSON.charStream().readText())
            } catch (e: JsonDataException) {
                null
            } catch (e: IOException) {
                null
            }
        }
    }

    private fun buildFullUpdateRequest(
        body: ScheduleUpdateResponse,
        response: Response<ScheduleUpdateResponse>
    ): UpdateRequest {
        val content = body.content?.toHttpUrlOrNull()
            ?: throw HttpDatabaseUpdateError(body.errorCode ?: response.code(), "Invalid content url")

        // The version is read as a decimal and truncated. "12.0" and "12.7" both become 12, and a
        // non-numeric version raises an error.
        val version = body.version.toDoubleOrNull()?.toLong()
            ?: throw HttpDatabaseUpdateError(body.errorCode ?: response.code(), "Invalid version")

        val request = Request.Builder()
            .url(content)
            .build()

        return UpdateRequest.Full(
            ScheduleDbVersion(version),
            body.size,
            request
        )
    }

    private fun buildDiffRequest(
        body: ScheduleUpdateResponse,
        response: Response<ScheduleUpdateResponse>
    ): UpdateRequest {
        val content = body.content?.toHttpUrlOrNull()
            ?: throw HttpDatabaseUpdateError(response.code(), response.message())

        val request = Request.Builder()
            .url(content)
            .build()

        // A version of "3-7" splits into "3" and "7", which gives new version 7. Because of limit
        // = 2, "3-7-9" keeps "7-9" as the second part, which then fails toLongOrNull. Errors in
        // this method carry the HTTP status and message, not the body's error_code.
        val stringVersion = body.version.split("-", limit = 2)
        if (stringVersion.size != 2) {
            throw HttpDatabaseUpdateError(response.code(), response.message())
        }

        val newVersion = stringVersion[1].toLongOrNull()
            ?: throw HttpDatabaseUpdateError(response.code(), response.message())

        return UpdateRequest.Diff(
            ScheduleDbVersion(newVersion),
            body.size,
            request
        )
    }

    interface Service {
        @GET("v1/admin/product/database/get-updates/")
        suspend fun databaseGetUpdates(
            @Query("pid") eventCode: String,
            @Query("version") version: String?,
        ): Response<ScheduleUpdateResponse>
    }

    /**
     * A reply with no type field gets "nochange", which checkForUpdate maps to NoChange. A missing
     * version defaults to "0.0".
     */
    @JsonClass(generateAdapter = true)
    data class ScheduleUpdateResponse(
        val msg: String?,
        val version: String = "0.0",
        val status: String? = null,
        val type: String = "nochange",
        val content: String? = null,
        val size: Long = 0,
        @Json(name = "error_code")
        val errorCode: Int? = null
    )
}
