/*
 * Sends a contact-me request to the proxy API in two styles: an RxJava Observable (deprecated) and
 * a Kotlin Flow. Both refresh the provider, build the request from the object id, the subtype
 * (null becomes an empty string) and the reason, and pass the SSO id and token from the config
 * info to submitContactMe. A configuration error gives an empty Observable, or a false result in
 * the Flow. The result is true only when the response body's requestSuccess equals "Success".
 */
package com.pritelor.proxy.contactme

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.data.ContactMeService
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import com.selbero.azimov.util.Log
import io.reactivex.rxjava3.core.Observable
import kotlin.ReplaceWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Only contactMe uses the coroutine scope; the Flow path runs in the collector's context.
 */
open class ProxyContactMeService @JvmOverloads constructor(
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(useSsoAuth = true),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
) : ContactMeService {

    @Deprecated("Remove in the next major", ReplaceWith("contactMeAsFlow"))
    @Throws(InterruptedException::class)
    override fun contactMe(
        objId: String,
        subtype: String?,
        contactMeReason: String?,
        eventCode: String
    ): Observable<ContactMeResult> {
        // This runs when contactMe is called, before anyone subscribes.
        proxyApiServiceProvider.refreshIfNeeded()

        val data = ProxyContactMeData(objId, subtype ?: "", ContactMeInterestData(contactMeReason))

        val configInfo = try {
            proxyApiServiceProvider.getConfigInfo()
        } catch (e: ProxyConfigurationException) {
            Log.d(TAG, e.message)
            // An empty Observable completes without emitting, so subscribers get no
            // ContactMeResult at all.
            return Observable.empty()
        }
        val request = ProxySubmitContactMeRequest(data)

        return Observable.create {
            // The coroutine runs in the shared scope and is not tied to the subscription, so
            // disposing the Observable does not cancel the request; an exception here is
            // delivered to onError.
            coroutineScope.launch {
                try {
                    // With a SupervisorJob parent, a failure inside async does not cancel the
                    // enclosing launch; it is rethrown at await and caught below.
                    val response = async(SupervisorJob()) {
                        proxyApiServiceProvider.createService().submitContactMe(
                            request,
                            eventCode,
                            configInfo.ssoId,
                            configInfo.ssoToken
                        )
                    }
                    // A null body makes res null, so the result is false rather than an error.
                    val res: ProxySubmitContactMeResponse? = response.await().body()
                    it.onNext(ContactMeResult(res?.requestSuccess == "Success"))
                    it.onComplete()
                } catch (e: Exception) {
                    Log.d(TAG, e.message)
                    // tryOnError does nothing if the emitter is already disposed or terminated, so
                    // no undeliverable-error report is raised.
                    it.tryOnError(e)
                }
            }
        }
    }

    override suspend fun contactMeAsFlow(
        objId: String,
        subtype: String?,
        contactMeReason: String?,
        eventCode: String
    ): Flow<ContactMeResult> =
        flow<ContactMeResult> {
            // The flow builder is cold, so this refresh and the request run on each collection,
            // not when contactMeAsFlow is called.
            proxyApiServiceProvider.refreshIfNeededSuspended()

            val data = ProxyContactMeData(objId, subtype ?: "", ContactMeInterestData(contactMeReason))
            val configInfo = try {
                proxyApiServiceProvider.getConfigInfo()
            } catch (e: ProxyConfigurationException) {
                Log.d(TAG, e.message)
                emit(ContactMeResult(false))
                // This ends the flow after emitting false, so no request is sent.
                return@flow
            }
            val request = ProxySubmitContactMeRequest(data)

            val res = proxyApiServiceProvider.createService()
                .submitContactMe(
                    request,
                    eventCode,
                    configInfo.ssoId,
                    configInfo.ssoToken
                ).body()
            emit(ContactMeResult(res?.requestSuccess == "Success"))
        }.catch {
            Log.d(TAG, it.message)
            emit(ContactMeResult(false))
        }

    companion object {
        const val TAG = "ProxyContactMeService"
    }
}
