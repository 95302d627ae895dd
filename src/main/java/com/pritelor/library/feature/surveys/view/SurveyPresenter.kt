package com.pritelor.library.feature.surveys.view

import com.pritelor.core.presenter.MvpPresenter

/**
 * The survey screen's presenter: it answers the view's intents with states while the view is
 * attached.
 */
abstract class SurveyPresenter : MvpPresenter<SurveyView>()
