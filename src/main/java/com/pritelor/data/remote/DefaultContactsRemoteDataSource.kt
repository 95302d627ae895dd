/*
 * Fetches, posts and uploads the attendee's contact profile through Retrofit and turns each HTTP
 * reply into a ContactResponse. Each public call first reads app, cluster and event codes from
 * appInfoProvider. It returns an Error without any request when the cluster group or event code is
 * null or empty. Replies go through handleResponse, which maps 404, 410 and 304 to fixed results
 * and parses error bodies with Moshi. On success it stores the reply's etag header so the next
 * getProfile can send it. That stored etag is shared state, cleared on bus login and logout
 * events, and photos are rotated and scaled in place by scaleDown before upload.
 */
package com.pritelor.data.remote

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import com.pritelor.config.ConnectConfig
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.http.okhttp.accessToken
import com.pritelor.core.http.okhttp.tokenRefresh
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.data.ContactTransformer
import com.pritelor.data.local.EtagPersistence
import com.pritelor.data.local.PrefEtagPersistence
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.data.remote.api.connect.ConnectApi
import com.pritelor.data.remote.api.connect.ConnectHeaderInterceptor
import com.pritelor.data.remote.api.connect.ContactApiError
import com.pritelor.data.remote.api.connect.ContactApiResponse
import com.pritelor.domain.model.ContactResponse
import com.squareup.moshi.Moshi
import com.squareup.otto.Subscribe
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The default client stacks certificate pinning, app info, access token, token refresh and a
 * header interceptor built from userManager, and callers may pass their own. The default scope
 * runs on Dispatchers.IO and is used only to clear the etag from bus events.
 */
open class DefaultContactsRemoteDataSource(
    private val config: ConnectConfig,
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val contactTransformer: ContactTransformer = ContactTransformer(),
    private val etagPersistence: EtagPersistence = PrefEtagPersistence(),
    private val okHttpClientBuilder: OkHttpClient.Builder = EbOkHttp.Builder()
        .certificatePinner()
        .appInfo(appInfoProvider)
        .accessToken(userManager)
        .tokenRefresh(userManager, appInfoProvider)
        .builder()
        .addInterceptor(ConnectHeaderInterceptor(userManager)),
    private val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
) : ContactsRemoteDataSource {

    /**
     * Built on first use, so the client and base URL are read once and shared by all three calls,
     * while each call still creates its own ConnectApi proxy from it.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl(config.connectServiceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * This bus registration is what lets the Subscribe handlers below receive login and logout
     * events.
     */
    init {
        Util.runOnUiThread { BusProvider.register(this) }
    }

    override suspend fun getProfile(): ContactResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val appCode = appInfo.appCode
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        // The etag from the last reply that carried data is sent with the request, so a server
        // answering 304 makes handleResponse return NotModified.
        val etag = etagPersistence.getEtag("com.pritelor.library.feature.magicbadge.profile.etag")

        // appCode is not checked here, only cluster group and event code.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return ContactResponse.Error(message = "Cluster or event code cannot be null or empty")
        }

        return try {
            val response = retrofit
                .create(ConnectApi::class.java)
                .getProfile(clusterGroup, appCode, eventCode, etag)

            handleResponse(response)
        } catch (e: Exception) {
            // Network, conversion and parsing failures, including any thrown inside
            // handleResponse, become an Error carrying the exception instead of propagating.
            ContactResponse.Error(message = "An unexpected error occurred", error = e)
        }
    }

    override suspend fun postProfile(contactDetailsDTO: ContactDetailsDTO): ContactResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val appCode = appInfo.appCode
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode

        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return ContactResponse.Error(
                "Cluster or eventCode cannot be null"
            )
        }

        return try {
            // Conversion sits inside the try, so a failure there also ends as an Error.
            val apiRequest = contactTransformer.toContactDetailsApiRequest(contactDetailsDTO)
            val response = retrofit
                .create(ConnectApi::class.java)
                .postProfile(clusterGroup, appCode, eventCode, apiRequest)

            handleResponse(response)
        } catch (e: Exception) {
            ContactResponse.Error(message = "An unexpected error occurred", error = e)
        }
    }

    override suspend fun postProfilePhoto(picturePath: String): ContactResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val appCode = appInfo.appCode
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        // An empty path is rejected here, while an unreadable image only fails later, when
        // scaleDown decodes it.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty() || picturePath.isEmpty()) {
            return ContactResponse.Error(
                "There was an error fetching data from the remote"
            )
        }

        return try {
            val file = File(picturePath)
            // Treated as a fraction, since scaleDown multiplies it by 100, so 0.8 becomes JPEG
            // quality 80.
            val quality = Theme.getDimensionFloat(
                "psn_post_image_compression_quality",
                R.dimen.psn_post_image_compression_quality
            )
            // Upper bound in pixels for both width and height, passed to scaleDown as a float.
            val size = Theme.getDimensionIntRes(
                "psn_post_image_max_size",
                R.integer.psn_post_image_max_size
            ).toFloat()
            // scaleDown overwrites the file at picturePath and returns that same File, so the
            // picture is replaced on disk before the upload.
            val compressedFile = file.scaleDown(size, quality.toDouble())
            val photo: RequestBody = compressedFile.asRequestBody("image/png".toMediaTypeOrNull())

            val response = retrofit
                .create(ConnectApi::class.java)
                .postProfilePhoto(clusterGroup, appCode, eventCode, photo)

            handleResponse(response)
        } catch (e: Exception) {
            ContactResponse.Error(message = "An unexpected error occurred", error = e)
        }
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Both login and logout drop the stored etag, so the next getProfile sends none and gets a
        // full reply for the new user rather than a 304.
        coroutineScope.launch { etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.profile.etag") }
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        coroutineScope.launch { etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.profile.etag") }
    }

    private suspend fun handleResponse(response: Response<ContactApiResponse>): ContactResponse {
        // The specific codes are tested before isSuccessful. Because 304 lies outside 200 to 299,
        // it would otherwise fall into the error branch.
        return when {
            response.code() == 404 -> {
                ContactResponse.NotConfigured
            }

            response.code() == 410 -> {
                ContactResponse.Gone
            }

            response.code() == 304 -> {
                ContactResponse.NotModified
            }

            !response.isSuccessful -> {
                // A parsed error body supplies title, status, code and detail, and a missing error
                // body falls back to the generic message.
                response.errorBody()?.getApiError()
                    ?: ContactResponse.Error(message = "There was an error when fetching data from the remote")
            }

            else -> {
                // A 2xx reply with no body or no data gives Empty and leaves the stored etag
                // unchanged.
                response.body()
                    ?.data
                    ?.let { contactApiData ->
                        // Cache the Etag
                        val newEtag = response.raw().header("etag")
                        // The etag is saved before the transform runs, so it stays stored even if
                        // the transform throws and the caller returns an Error.
                        newEtag?.let { etag ->
                            etagPersistence.saveEtag("com.pritelor.library.feature.magicbadge.profile.etag", etag)
                        }

                        val contactDetailsDTO =
                            contactTransformer.toContactDetailsDtoFromRemote(contactApiData)

                        ContactResponse.Data(contactDetailsDTO)
                    }
                    ?.let {
                        it
                    } ?: ContactResponse.Empty
            }
        }
    }

    /**
     * A new Moshi instance is built on each call. A body of JSON null gives the fallback Error
     * below, while malformed JSON throws and is caught by the calling method.
     */
    private fun ResponseBody.getApiError(): ContactResponse.Error {
        val contactApiError = Moshi.Builder()
            .build()
            .adapter(ContactApiError::class.java)
            .fromJson(string())

        // Missing fields become empty strings, and a missing status becomes 0.
        return contactApiError?.let {
            ContactResponse.Error(
                message = it.title.orEmpty(),
                statusCode = it.status ?: 0,
                code = it.code.orEmpty(),
                details = it.detail.orEmpty()
            )
        } ?: ContactResponse.Error(message = "An unexpected error occurred")
    }

    @Suppress("DEPRECATION")
    private fun File.scaleDown(
        maxImageSize: Float,
        compressionQuality: Double
    ): File {
        // For an unreadable file decoding yields null. The rotation step then fails and is only
        // logged, but the scaling step below throws, which postProfilePhoto turns into an Error.
        var realImage = BitmapFactory.decodeFile(this.getAbsolutePath())
        try {
            val exif = ExifInterface(absolutePath)
            val rotation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            val matrix = Matrix()

            // ROTATE_90 applies 270 then 180 degrees, a net 450, which equals a 90 degree turn.
            // 180 and 270 turn by those amounts, and every other orientation, flips included,
            // keeps the identity matrix.
            when (rotation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.postRotate(270F)
                    matrix.postRotate(180F)
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    matrix.postRotate(180F)
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.postRotate(270F)
                }
            }
            // The matrix is applied over the full bitmap with filtering on, and the result
            // replaces realImage for the scaling step.
            realImage = Bitmap.createBitmap(
                realImage,
                0,
                0,
                realImage.width,
                realImage.height,
                matrix,
                true
            )
        } catch (e: Exception) {
            Log.d("DefaultContactsRemoteDataSource", "Image could not be rotated", e)
        }

        // The ratio fits both sides within maxImageSize and keeps the aspect ratio. For example,
        // with a limit of 1024, a 4000x3000 image gives min(0.256, 0.341) = 0.256, so the output
        // is 1024x768. An image already under the limit keeps a ratio of 1.
        val ratio = min(
            maxImageSize / realImage.width,
            maxImageSize / realImage.height
        ).coerceAtMost(1f)
        val width = (ratio * realImage.width).roundToInt()
        val height = (ratio * realImage.height).roundToInt()

        // Runs even when ratio is 1, in which case width and height stay as they were.
        val outputBitmap = Bitmap.createScaledBitmap(realImage, width, height, false)

        try {
            // Overwrites the source file with the scaled, compressed image
            SentryFileOutputStream.Factory.create(FileOutputStream(this), this).use { fos ->
                outputBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    (compressionQuality * 100).toInt(),
                    fos
                )
                fos.flush()
            }
        } catch (e: Exception) {
            // A write failure is logged and rethrown, so the partly written file is not
            // uploaded.
            Log.d("DefaultContactsRemoteDataSource", "Error writing bitmap", e)
            throw e
        }
        // The receiver is returned, and its contents are now the JPEG data written above.
        return this
    }

    companion object {
        private const val TAG = "DefaultContactsRemoteDataSource"
        private const val ETAG = "etag"
    }
}
