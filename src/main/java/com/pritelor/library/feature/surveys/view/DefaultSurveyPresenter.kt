/*
 * Drives the survey screen. Each view intent becomes an Observable of Change functions, the four
 * streams are merged, and each change is applied to the single state field before the result is
 * rendered on the main thread. A load first syncs answers, then reads the surveys linked to every
 * object of the type and to this object, on the io scheduler. A saved answer patches the shown
 * rows in place, and a submit sends the stored answers, then reloads the object remembered from
 * the last load without the loading indicator.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.recommendations.app.domain.LoginInteractor
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.view.error.SurveyPresentationException
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A reducer from the current state to the next one.
 */
private typealias Change = (SurveyViewState) -> SurveyViewState

/**
 * The surveys about the screen's object, for a signed-in attendee: those of the object's type
 * linked to all such objects and those linked to this one, each with the answers kept on the
 * device (synced from the survey service first). An answer is saved as it is given; a submit
 * sends the survey's answers and reloads the surveys.
 */
class DefaultSurveyPresenter(
    private val appComponent: SurveysAppComponent,
    private val loginInteractor: LoginInteractor,
    private val transformer: SurveyItemViewModelTransformer,
) : SurveyPresenter() {

    private val disposables = CompositeDisposable()
    /**
     * Each Change reads this value and replaces it, so changes build on each other in the order
     * the merged stream emits them.
     */
    private var state = SurveyViewState()
    /**
     * Set only by a load that passed the login check; submit reloads it.
     */
    private var linkedObject: LinkedObjectViewModel? = null

    override fun attachView(view: SurveyView) {
        super.attachView(view)
        // switchMap drops a load that is still running when a new one is asked for, while
        // concatMap handles answers and submits one at a time, in order. A login intent replaces
        // the whole state with one asking for login.
        val changes = Observable.merge(
            view.getLoadingIntent().switchMap { load(it, submitSuccess = false, showLoading = true) },
            view.getLoginIntent().map<Change> { { SurveyViewState(login = true) } },
            view.getAnswerIntent().concatMap { saveAnswer(it) },
            view.getSubmitIntent().concatMap { submit(it) },
        )
        // An error reaching the subscriber ends the subscription: the last state is rendered with
        // that error, and no further intent is handled until attachView runs again.
        disposables.add(
            changes
                .map { change -> change(state).also { state = it } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ getView()?.render(it) }, { getView()?.render(state.copy(loading = false, error = it)) })
        )
    }

    /**
     * clear, not dispose, so the same container can take a later attachView's subscription.
     */
    override fun detachView() {
        disposables.clear()
        super.detachView()
    }

    /**
     * When the login stream completes without a value, the user counts as signed out. This call
     * blocks the calling thread until the stream emits.
     */
    private fun load(linked: LinkedObjectViewModel, submitSuccess: Boolean, showLoading: Boolean): Observable<Change> {
        if (!loginInteractor.isLoggedIn().blockingFirst(false)) return Observable.just { SurveyViewState(login = true) }
        linkedObject = linked
        // Loaded rows replace the whole state, which drops any error and loading flag. On failure
        // the current state is kept, loading ends and the error is shown.
        val rows = Observable.fromCallable { readSurveys(linked) }
            .subscribeOn(Schedulers.io())
            .map<Change> { data -> { SurveyViewState(data = data, submitSuccess = submitSuccess) } }
            .onErrorReturn { error -> { it.copy(loading = false, error = error) } }
        // With showLoading, a first change clears login, error and submitSuccess and sets loading.
        // The reload after a submit skips this, so the list stays on screen.
        return if (showLoading) rows.startWithItem { it.copy(login = false, loading = true, error = null, submitSuccess = false) } else rows
    }

    private fun readSurveys(linked: LinkedObjectViewModel): List<SurveyItemViewModel> {
        // The device's answers are brought up to date with the service's first; a failed sync
        // leaves them as they are.
        appComponent.answerRepository.getRemoteAnswers().ignoreElements().onErrorComplete().blockingAwait()
        val about = LinkedObject(linked.type, linked.id)
        // The first query finds surveys linked to every object of the type, and the second finds
        // those linked to this object. A survey found by both keeps its first place, and a query
        // that fails or gives nothing in time adds no surveys.
        val surveys = listOf(
            SurveyLink(LINK_TYPE_ALL, linked.type, null, null),
            SurveyLink(LINK_TYPE_OBJECT, linked.type, null, about),
        ).flatMap { link ->
            (awaitFirst { appComponent.surveyDataSource.getSurveys(link) } as? SurveyResult.Success)?.surveys.orEmpty()
        }.distinctBy(Survey::id)
        return surveys.flatMap { survey -> transformer.transform(survey, localAnswers(survey.id, listOf(about))) }
    }

    /**
     * The first stored answer set of the survey about these objects. A read error throws, and the
     * caller's onErrorReturn turns it into a shown error.
     */
    private fun localAnswers(surveyId: String, about: List<LinkedObject>): SurveyAnswer =
        when (val result = awaitFirst { appComponent.answerRepository.getLocalAnswers(surveyId, about) }) {
            is AnswerResult.Success -> result.surveyAnswers.firstOrNull()
            is AnswerResult.Error -> throw SurveyPresentationException("Answers of survey $surveyId not read", result.reason)
            // No result before the wait ends counts the same as nothing stored, giving an empty,
            // unsubmitted answer set so the survey still shows.
            null -> null
        } ?: SurveyAnswer(surveyId, about, false, emptyList())

    /**
     * A question without a value saves nothing and leaves the state as it is. On success every row
     * goes through withAnswer, so only the matching question takes the answer, and submitSuccess
     * is cleared.
     */
    private fun saveAnswer(answer: AnswerViewModel<*>): Observable<Change> {
        val stored = transformer.toAnswer(answer) ?: return Observable.empty()
        return appComponent.answerRepository
            .saveAnswer(answer.surveyId, transformer.toLinkedObjects(answer.linkedObjects), stored)
            .toObservable()
            .map<Change> { result ->
                when (result) {
                    is SaveAnswerResult.Success -> { state -> state.copy(data = state.data.map { transformer.withAnswer(it, answer) }, submitSuccess = false) }
                    is SaveAnswerResult.Error -> { state -> state.copy(error = result.reason ?: SurveyPresentationException("Answer not saved", null)) }
                }
            }
    }

    /**
     * Reads the stored answers on io, submits them and acts on the repository's last result. An
     * error result shows the error and keeps the rows. Otherwise the remembered object is reloaded
     * with submitSuccess set, and without a prior load nothing changes.
     */
    private fun submit(submit: SurveySubmitViewModel): Observable<Change> =
        Observable.fromCallable { localAnswers(submit.surveyId, transformer.toLinkedObjects(submit.linkedObjects)) }
            .subscribeOn(Schedulers.io())
            .flatMap { surveyAnswer -> appComponent.answerRepository.submitAnswers(listOf(surveyAnswer)).lastElement().toObservable() }
            .flatMap { result ->
                val linked = linkedObject
                when {
                    result is AnswerResult.Error -> Observable.just<Change> { it.copy(error = result.reason ?: SurveyPresentationException("Survey not sent", null)) }
                    linked != null -> load(linked, submitSuccess = true, showLoading = false)
                    else -> Observable.empty()
                }
            }
            .onErrorReturn { error -> { it.copy(error = error) } }

    /** The first value of the source; the survey tables may not be open yet, so it is asked again for a while. */
    private fun <T : Any> awaitFirst(source: () -> Flowable<T>): T? {
        // Tries again every DATABASE_RETRY_MS until a value comes or the deadline passes. With 10
        // 000 and 200 that is about 50 tries, each blocking the calling thread. An empty source
        // makes blockingGet give null, and an error from the source is thrown out of this method.
        val deadline = System.currentTimeMillis() + DATABASE_WAIT_MS
        while (true) {
            source().firstElement().blockingGet()?.let { return it }
            if (System.currentTimeMillis() >= deadline) return null
            Thread.sleep(DATABASE_RETRY_MS)
        }
    }

    private companion object {
        const val LINK_TYPE_ALL = "all"
        const val LINK_TYPE_OBJECT = "object"
        const val DATABASE_WAIT_MS = 10_000L
        const val DATABASE_RETRY_MS = 200L
    }
}
