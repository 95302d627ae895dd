/*
 * Keeps the last synced answer version as one preference string. It is read or written only when
 * the returned Single or Completable is subscribed.
 */
package com.pritelor.library.feature.surveys.data

import com.selbero.azimov.model.Prefs
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The answers' version in the selected event's preferences; "" when never synced.
 */
internal class PrefSurveyVersionPersistence : SurveyVersionPersistence {

    /**
     * A stored null is mapped to the same fallback as a missing key, so the Single never emits
     * null.
     */
    override fun getAnswerVersion(): Single<String> =
        Single.fromCallable { Prefs.getInstance().get(KEY, "") ?: "" }

    /**
     * Nothing is stored until the Completable is subscribed.
     */
    override fun saveAnswerVersion(version: String): Completable =
        Completable.fromAction { Prefs.getInstance().put(KEY, version) }

    private companion object {
        const val KEY = "com.pritelor.library.feature.surveys.ANSWER_VERSION"
    }
}
