package com.pritelor.library.feature.surveys.data

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The version of the answers last synced; "" when never synced.
 */
interface SurveyVersionPersistence {
    fun getAnswerVersion(): Single<String>
    fun saveAnswerVersion(version: String): Completable
}
