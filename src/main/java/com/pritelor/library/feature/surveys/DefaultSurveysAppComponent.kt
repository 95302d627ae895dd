/*
 * Builds the surveys feature's two app-wide services when they are first used. The answer
 * repository combines answers kept in the user database, the survey service over HTTP, and the
 * last synced version kept in preferences. The survey data source reads surveys from the schedule
 * database. Both properties are lazy, so no table is created and no database source is opened
 * until a caller first reads the property.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.surveys.data.PrefSurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.DefaultAnswerRepository
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.answer.local.LocalAnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.DefaultAnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.survey.SurveyDataSource
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.local.LocalDataSource
import com.pritelor.library.feature.schedule.data.local.ScheduleDatabaseSource
import com.selbero.azimov.Settings
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import com.selbero.azimov.model.userData.UserData
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Answers are kept in the user database (tables answer_set, answer_survey, answer) and synced with the
 * survey service named by the setting `CONFIG_surveys_service_base_url`; the surveys are read from the
 * schedule database (tables survey, survey_item, link).
 */
open class DefaultSurveysAppComponent(
    private val context: Context,
    private val product: Product
) : SurveysAppComponent {

    override val answerRepository: AnswerRepository by lazy {
        // Creates the three answer tables before the repository exists, so the first query finds
        // them. This runs once, inside the lazy initializer, and the CREATE TABLE IF NOT EXISTS
        // statements leave existing tables alone.
        listOf(AnswerSetTable, AnswerSurveyTable, AnswerTable).forEach { UserData.getInstance().createTable(it) }
        // The base URL is read through a lambda, so a changed setting applies to the next request.
        // toHttpUrl throws when the value is not a valid HTTP URL.
        DefaultAnswerRepository(
            LocalAnswerDataSource(UserAccessDatabaseSource().observeOn(Schedulers.io())),
            DefaultAnswerRemoteDataSource(
                { Settings.requireString(SERVICE_BASE_URL, R.string.CONFIG_surveys_service_base_url).toHttpUrl() },
                product.get(AppInfoProvider::class)
            ),
            PrefSurveyVersionPersistence()
        )
    }

    /**
     * Surveys come from the schedule database, not from the user database that holds the answers.
     */
    override val surveyDataSource: SurveyDataSource by lazy {
        LocalDataSource(ScheduleDatabaseSource().observeOn(Schedulers.io()), SurveyItemTransformer())
    }

    private companion object {
        /**
         * The settings key of the survey service's base URL. It is spelled like the string
         * resource passed beside it.
         */
        const val SERVICE_BASE_URL = "CONFIG_surveys_service_base_url"
    }
}
