/*
 * Serves survey answers by sending local reads and saves straight to the local source, while
 * remote fetches and submits first read the stored answer version, call the remote source, then
 * fold each remote reply into one AnswerResult. For a successful remote reply, every returned
 * survey answer is saved locally and the results are merged, and the new version is stored only if
 * all of that succeeded. A remote error becomes AnswerResult.Error. Submitting then reads back the
 * local answers of each submitted survey.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.SurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteSurveyResult
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.functions.BiFunction

class DefaultAnswerRepository(
    private val localDataSource: AnswerDataSource,
    private val remoteDataSource: AnswerRemoteDataSource,
    private val versionPersistence: SurveyVersionPersistence,
    private val syncEnabled: Boolean = true
) : AnswerRepository {

    override fun getLocalAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult> {
        return localDataSource.getAnswers(surveyId, linkedObjects)
    }

    override fun getRemoteAnswers(): Flowable<AnswerResult> {
        // An empty stored version is passed to the remote source as null, so the request carries
        // no version.
        return versionPersistence
            .getAnswerVersion()
            .toFlowable()
            .flatMap { version ->
                if (syncEnabled) {
                    remoteDataSource.getAnswers(version.takeIf { it.isNotEmpty() })
                } else {
                    Flowable.empty()
                }
            }
            .compose(handleRemoteResult())
    }

    override fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SaveAnswerResult> {
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer)
    }

    override fun submitAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult> {
        // Each remote reply is saved and then followed by a fresh read of the submitted surveys'
        // local answers.
        return versionPersistence.getAnswerVersion().toFlowable().flatMap { version ->
            remoteDataSource.submitAnswers(surveyAnswers, version.takeIf { it.isNotEmpty() })
                .compose(handleSubmitResult(surveyAnswers))
        }
    }

    private fun handleRemoteResult(): FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        return FlowableTransformer { remoteResult ->
            remoteResult.concatMap {
                when (it) {
                    is AnswerRemoteSurveyResult.Success -> {
                        saveRemoteResult(it)
                    }
                    is AnswerRemoteSurveyResult.Error -> {
                        mapRemoteError(it)
                    }
                }
            }
        }
    }

    private fun handleSubmitResult(
        surveyAnswers: List<SurveyAnswer>
    ): FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        return FlowableTransformer { remoteResult ->
            remoteResult.concatMap {
                when (it) {
                    is AnswerRemoteSurveyResult.Success -> {
                        // The local answers are read only after saving. Any save error is emitted
                        // first, followed by the merged read result.
                        saveRemoteResult(it).flatMap { saveResult ->
                            val flow = Flowable.fromIterable(surveyAnswers)
                                .flatMap { surveyAnswer ->
                                    localDataSource.getAnswers(
                                        surveyAnswer.surveyId, surveyAnswer.linkedObjects
                                    )
                                }
                                .compose(combineSurveyAnswerSuccess())

                            if (saveResult is AnswerResult.Error) {
                                flow.startWithItem(saveResult)
                            } else {
                                flow
                            }
                        }
                    }
                    is AnswerRemoteSurveyResult.Error -> {
                        mapRemoteError(it)
                    }
                }
            }
        }
    }

    internal fun saveRemoteResult(
        remoteResult: AnswerRemoteSurveyResult.Success
    ): Flowable<AnswerResult> {
        // flatMap may finish saves out of order, so the merged answer list follows completion
        // order, not the order of remoteResult.surveys.
        return Flowable.fromIterable(remoteResult.surveys)
            .flatMap {
                localDataSource.saveSurveyAnswer(it)
            }
            .compose(combineSurveyAnswerSuccess())
            .flatMap {
                if (it is AnswerResult.Success) {
                    // The version save emits no item, so defaultIfEmpty passes the merged success
                    // on once it completes. A failure there turns into an error result instead of
                    // failing the stream.
                    versionPersistence.saveAnswerVersion(remoteResult.version)
                        .toFlowable<AnswerResult>()
                        .defaultIfEmpty(it)
                        .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
                } else {
                    Flowable.just(it)
                }
            }
    }

    // Folds all results into a single one; the first error wins, otherwise the answers are merged.
    internal fun combineSurveyAnswerSuccess(): FlowableTransformer<
            AnswerResult,
            AnswerResult> {
        // scan starts from an empty Success and emits a running result for each input, and
        // lastElement keeps only the last one. Empty input therefore yields one empty Success. For
        // example, Success[a], Error(e), Success[b] gives Success[a], then Error(e), which stays.
        return FlowableTransformer { answerResult ->
            answerResult.scan<AnswerResult>(
                AnswerResult.Success(emptyList()),
                BiFunction { success, saveResult ->
                    when {
                        success is AnswerResult.Error -> success
                        saveResult is AnswerResult.Error -> saveResult
                        success is AnswerResult.Success &&
                                saveResult is AnswerResult.Success -> {
                            // A new list is built, so neither input's answer list is modified.
                            val answers = mutableListOf<SurveyAnswer>()
                            answers.addAll(success.surveyAnswers)
                            answers.addAll(saveResult.surveyAnswers)
                            AnswerResult.Success(answers)
                        }
                        else -> {
                            AnswerResult.Error(
                                IllegalStateException("Unknown error saving SurveyAnswers")
                            )
                        }
                    }
                }
            ).lastElement().toFlowable()
        }
    }

    internal fun mapRemoteError(
        error: AnswerRemoteSurveyResult.Error
    ): Flowable<AnswerResult> {
        // Only the reason is carried into the error result.
        return Flowable.just(AnswerResult.Error(error.reason))
    }
}
