/*
 * Fetches a database update for a group over HTTP. A subclass decides through checkForUpdate
 * whether a full download, a diff or no change is needed, and update runs the matching download. A
 * full download streams its body through a ProgressSource, using the size the server reported, and
 * attaches an optional password from getPassword. A diff reads the whole body as text and splits
 * it into statements. OkHttp's callback API is bridged to coroutines by the private await
 * extension.
 */
package com.pritelor.database.data

import com.pritelor.core.io.ProgressSource
import com.pritelor.database.error.DatabaseUpdateError
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class DatabaseService(protected val okHttpClient: OkHttpClient) {
    @Throws(
        DatabaseUpdateError::class,
        IOException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class
    )
    /**
     * Returns null only for NoChange. The diff branch passes on currentVersion even when it is
     * null, so that case is rejected inside downloadDiff.
     */
    suspend fun update(group: String, currentVersion: Database.Version?): DatabaseManager.Update? {
        return when (val request = checkForUpdate(group, currentVersion)) {
            is UpdateRequest.Full -> downloadFull(
                group,
                request.version,
                request.size,
                request.request
            )
            is UpdateRequest.Diff -> downloadDiff(
                group,
                currentVersion,
                request.version,
                request.request
            )
            UpdateRequest.NoChange -> null
        }
    }

    private suspend fun downloadFull(
        group: String,
        version: Database.Version,
        size: Long,
        request: Request
    ): DatabaseManager.Update {
        // On success the response stays open, because its body is read later through the returned
        // ProgressSource by whoever consumes the update.
        val response: Response = okHttpClient.newCall(request).await()

        // The body is taken before the status check, and the non-success path closes the
        // response before throwing.
        val body = response.body!!
        if (!response.isSuccessful) {
            response.close()
            throw HttpDatabaseUpdateError(response.code)
        }

        return DatabaseManager.Update.FullDatabase(
            ProgressSource(body.source(), size),
            group,
            version,
            getPassword(response)
        )
    }

    private suspend fun downloadDiff(
        group: String,
        currentVersion: Database.Version?,
        version: Database.Version,
        request: Request
    ): DatabaseManager.Update {
        // A diff needs a base version, so a null version fails here, before any network call is
        // made.
        if (currentVersion == null)
            throw InvalidVersionDatabaseUpdateError("Diff update requested with no current version")

        val response: Response = okHttpClient.newCall(request).await()

        // The body is buffered into one string. For example, "A ;;;;;\nB" splits to ["A", "B"],
        // and a trailing separator leaves a final empty string.
        val body = response.body!!
        if (!response.isSuccessful) {
            response.close()
            throw HttpDatabaseUpdateError(response.code)
        }

        // The diff body is a list of statements separated by ";;;;;"
        return DatabaseManager.Update.Diff(
            body.string().split("\\s*;;;;;\\s*".toRegex()),
            group,
            version,
            currentVersion
        )
    }

    private suspend fun Call.await(): Response {
        // Resumes exactly once, from OkHttp's callback thread, with either the response or the
        // IOException.
        return suspendCoroutine { c ->
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    c.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    c.resume(response)
                }
            })
        }
    }

    /**
     * A Diff returned here when the version is null makes update throw
     * InvalidVersionDatabaseUpdateError.
     */
    @Throws(IOException::class)
    protected abstract suspend fun checkForUpdate(
        group: String,
        version: Database.Version?
    ): UpdateRequest

    // Password for opening the downloaded database, if any
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    protected open fun getPassword(response: Response): String? = null

    /**
     * Full's size becomes the expected length given to ProgressSource.
     */
    sealed class UpdateRequest {
        data class Full(val version: Database.Version, val size: Long, val request: Request) :
            UpdateRequest()

        data class Diff(val version: Database.Version, val size: Long, val request: Request) :
            UpdateRequest()

        object NoChange : UpdateRequest()
    }
}
