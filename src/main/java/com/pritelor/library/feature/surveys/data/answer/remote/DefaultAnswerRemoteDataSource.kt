/*
 * Talks to the survey answer service. Both operations build the same event-scoped URL from the
 * current app info and run one blocking OkHttp call when the Flowable is subscribed. Each parses
 * the reply into a list of SurveyAnswer and the new version. A missing event, a failed request, a
 * non-2xx status or unparsable JSON comes back as an Error result. toJson and surveyAnswer/answer
 * share field names, so a change on one side needs the same change on the other.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import io.reactivex.rxjava3.core.Flowable
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The survey service over HTTP: `{base}/{clusterGroup}/apps/{appCode}/events/{eventCode}/surveys/answers`
 * answers GET (with `version`) with the attendee's answers changed since that version, and takes the
 * submitted answers by POST; both reply `{"version": "...", "surveys": [...]}`.
 */
internal class DefaultAnswerRemoteDataSource(
    private val serviceBaseUrl: () -> HttpUrl,
    private val appInfoProvider: AppInfoProvider,
    okHttpClientBuilder: OkHttpClient.Builder = EbOkHttp.Builder().appInfo(appInfoProvider).builder(),
) : AnswerRemoteDataSource {

    private val okHttpClient: OkHttpClient by lazy { okHttpClientBuilder.build() }

    override fun getAnswers(version: String?): Flowable<AnswerRemoteSurveyResult> =
        call(version) { it.get() }

    override fun submitAnswers(
        surveyAnswers: List<SurveyAnswer>,
        version: String?
    ): Flowable<AnswerRemoteSurveyResult> {
        // A null version is sent as JSON null rather than left out, so the body always has the
        // key.
        val body = JSONObject()
            .put("version", version ?: JSONObject.NULL)
            .put("surveys", JSONArray(surveyAnswers.map { it.toJson() }))
        // call also adds the version to the query string, so on POST it travels in both places.
        return call(version) { it.post(body.toString().toRequestBody(EbOkHttp.JSON)) }
    }

    private fun call(
        version: String?,
        method: (Request.Builder) -> Request.Builder
    ): Flowable<AnswerRemoteSurveyResult> = Flowable.fromCallable {
        val appInfo = appInfoProvider.getAppInfo()
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        // Without a cluster group or an event code no request is made. An empty app code is still
        // accepted and gives an empty path segment.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return@fromCallable AnswerRemoteSurveyResult.Error(IllegalStateException("No event selected"))
        }
        // serviceBaseUrl() runs outside the try, so a bad base URL becomes the Flowable's error,
        // not an Error result. Example: group g1, app a1, event e1 and version 7 append
        // /g1/apps/a1/events/e1/surveys/answers?version=7 to the base.
        val url = serviceBaseUrl().newBuilder()
            .addPathSegment(clusterGroup)
            .addPathSegment("apps")
            .addPathSegment(appInfo.appCode.orEmpty())
            .addPathSegment("events")
            .addPathSegment(eventCode)
            .addPathSegments("surveys/answers")
            .apply { if (version != null) addQueryParameter("version", version) }
            .build()
        try {
            // execute blocks the subscribing thread; use closes the response on every path,
            // including a parse failure.
            okHttpClient.newCall(method(Request.Builder().url(url)).build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    val json = JSONObject(text)
                    // A reply without surveys gives an empty list. A reply without a version gives
                    // the empty string that optString returns for an absent key.
                    val surveys = json.optJSONArray("surveys") ?: JSONArray()
                    AnswerRemoteSurveyResult.Success(
                        (0 until surveys.length()).map { surveyAnswer(surveys.getJSONObject(it)) },
                        json.optString("version")
                    )
                } else {
                    AnswerRemoteSurveyResult.Error(IllegalStateException("Survey service: ${response.code} $text"))
                }
            }
        } catch (e: Exception) {
            AnswerRemoteSurveyResult.Error(e)
        }
    }

    private fun SurveyAnswer.toJson(): JSONObject = JSONObject()
        .put("surveyId", surveyId)
        .put("linkedObjects", JSONArray(linkedObjects.map { JSONObject().put("type", it.type).put("id", it.id) }))
        .put("isSubmitted", isSubmitted)
        .put("answers", JSONArray(answers.map { it.toJson() }))

    private fun Answer<*>.toJson(): JSONObject = JSONObject()
        .put("surveyItemId", surveyItemId)
        .put("answerId", answerId ?: JSONObject.NULL)
        .put("value", value)

    /**
     * getString throws when surveyId or a linked object's field is missing, and the catch turns
     * that into one Error for the whole reply. isSubmitted defaults to false.
     */
    private fun surveyAnswer(json: JSONObject): SurveyAnswer {
        val linked = json.optJSONArray("linkedObjects") ?: JSONArray()
        val answers = json.optJSONArray("answers") ?: JSONArray()
        return SurveyAnswer(
            json.getString("surveyId"),
            (0 until linked.length()).map { linked.getJSONObject(it).let { o -> LinkedObject(o.getString("type"), o.getString("id")) } },
            json.optBoolean("isSubmitted"),
            (0 until answers.length()).map { answer(answers.getJSONObject(it)) }
        )
    }

    /** A number value comes back as a [NumberAnswer], anything else as text. */
    private fun answer(json: JSONObject): Answer<*> {
        val itemId = json.getString("surveyItemId")
        // isNull is true both for a JSON null and for a missing key, so either case gives a null
        // answerId.
        val answerId = if (json.isNull("answerId")) null else json.getString("answerId")
        // Only an Int becomes a NumberAnswer. For example, 3 gives NumberAnswer 3, while 3.5 or a
        // value too large for an Int gives StringAnswer "3.5" or the number's text.
        return when (val value = json.get("value")) {
            is Int -> NumberAnswer(itemId, answerId, value)
            else -> StringAnswer(itemId, answerId, value.toString())
        }
    }
}
