/*
 * Shows the surveys linked to one object in a list and passes user actions to a presenter through
 * Rx streams. onCreate works out the linked object from the navigation query, and
 * onActivityCreated pushes it into the loading stream. The presenter answers through render, which
 * switches between the list and an EmptyView with numbered states. Submit events from the adapter
 * also go to analytics here, named by a survey title that rebuildSurveyTitleMap takes from the
 * last rendered items. The login button's callbacks feed back into the loading or login stream,
 * and the scroll position is saved and restored once through instance state.
 */
package com.pritelor.library.feature.surveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.recommendations.app.domain.LoginInteractor
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.data.analytics.EbSurveyActionButtonTrackEvent
import com.pritelor.library.feature.surveys.data.survey.SurveyKey
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import com.selbero.azimov.model.Theme
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

class SurveyFragment :
    MVPAzimovFragmentImpl<SurveyView, SurveyPresenter>(),
    SurveyView {

    /**
     * Query value "obj_types", or "event" when that is empty; it is also sent with each submit
     * analytics event.
     */
    private lateinit var type: String
    /**
     * Query value "id", or the app's event code as a string when that is empty.
     */
    private lateinit var id: String
    private var isDetailsDisplay: Boolean = false

    private lateinit var linkedObject: LinkedObjectViewModel

    private val uiDisposables = CompositeDisposable()

    private lateinit var mAnalyticsTrackUseCase: AnalyticsTrackUseCase

    private lateinit var surveysComponent: SurveysComponent
    private lateinit var surveysAppComponent: SurveysAppComponent
    private lateinit var emptyView: EmptyView
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Maps each submit item's SurveyKey to the title shown above it, filled by
     * rebuildSurveyTitleMap on every successful render and read when a submit is tracked.
     */
    private val surveyTitles: MutableMap<SurveyKey, String> = mutableMapOf()

    private val surveyAdapter: SurveyAdapter = SurveyAdapter()

    /**
     * Bundle key under which onSaveInstanceState stores the first fully visible row.
     */
    private val lastItemPositionKey = "SurveyFragment.RecyclerView.LastItemPosition"
    /**
     * Matches RecyclerView.NO_POSITION (-1), so a saved "nothing fully visible" also reads as "no
     * position".
     */
    private val noItemPosition = -1

    private var lastItemPosition = noItemPosition

    private val onLoginClickListener =
        View.OnClickListener {
            AttendeeApi.getInstance().login(
                activity,
                onAttendeeActivatedListener()
            )
        }

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so a linked object pushed by
     * load() still reaches an observer that subscribes afterwards.
     */
    private val showLoading: BehaviorSubject<LinkedObjectViewModel> =
        BehaviorSubject.create<LinkedObjectViewModel>()

    private val showLogin: BehaviorSubject<Boolean> =
        BehaviorSubject.create<Boolean>()

    /**
     * Each intent stream moves its values to the io scheduler before the presenter sees them.
     */
    override fun getLoadingIntent(): Observable<LinkedObjectViewModel> =
        showLoading.observeOn(Schedulers.io())

    override fun getLoginIntent(): Observable<Boolean> =
        showLogin.observeOn(Schedulers.io())

    override fun getAnswerIntent(): Observable<AnswerViewModel<*>> =
        surveyAdapter
            .answersIntent()
            .observeOn(Schedulers.io())

    override fun getSubmitIntent(): Observable<SurveySubmitViewModel> =
        surveyAdapter
            .submitIntent()
            .observeOn(Schedulers.io())

    override fun createView(): SurveyView {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The components are assigned before super.onCreate because createPresenter reads
        // surveysComponent and surveysAppComponent, and they must be ready if the base class
        // builds the presenter there.
        surveysComponent = Product.getInstance().getScreenComponent(SurveysComponent::class.java)

        surveysAppComponent =
            Product.getInstance().getAppComponent(SurveysAppComponent::class.java)

        mAnalyticsTrackUseCase =
            Product.getInstance().getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase

        super.onCreate(savedInstanceState)

        // linkedObject is only assigned when nav is non-null, and load() reads it.
        nav?.let { intent ->
            type = intent.getQueryString("obj_types")
            id = intent.getQueryString("id")
            isDetailsDisplay = intent.getQueryBoolean("isDetailsDisplay")

            if (type.isEmpty()) {
                type = "event"
            }

            if (id.isEmpty()) {
                id = Product.getInstance().get(AppInfoProvider::class).getAppInfo().eventCode.toString()
            }

            linkedObject = LinkedObjectViewModel(type, id)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_survey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            layoutManager = LinearLayoutManager(this@SurveyFragment.context)
            // Child views are recycled when the layout manager is detached from the RecyclerView.
            layoutManager.setRecycleChildrenOnDetach(true)

            layoutManager.findFirstCompletelyVisibleItemPosition()

            recyclerView = requireViewById(R.id.rv_surveys)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = this@SurveyFragment.surveyAdapter
            recyclerView.isNestedScrollingEnabled = true

            recyclerView.setPreserveFocusAfterLayout(true)

            recyclerView.addItemDecoration(SurveyItemDecoration(requireContext()))

            emptyView = requireViewById(R.id.ev_surveys)

            // The same theme background colour is used for the empty view and the list, so
            // switching between them does not change the backdrop.
            val bgColor =
                Theme.getColor(getApplicationContext(), com.selbero.azimov.R.color.default_main_bg)

            emptyView.setBackgroundColor(bgColor)
            recyclerView.setBackgroundColor(bgColor)

            buildEmptyView()

            // This subscription reads the same adapter submit stream the presenter gets, and only
            // records analytics. Results go back to the main thread because track is called from
            // here. Any subscription from an earlier view is disposed first.
            uiDisposables.clear()
            uiDisposables.add(
                getSubmitIntent()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { viewModel ->
                            val eventName =
                                if (viewModel.submitted) "Update" else "Submit"

                            // The key must be built from the same surveyId and linkedObjects as in
                            // rebuildSurveyTitleMap; a submit with no mapped title is tracked as
                            // "Survey".
                            val surveyTitle = this@SurveyFragment.surveyTitles[SurveyKey(viewModel.surveyId, viewModel.linkedObjects)] ?: "Survey"

                            mAnalyticsTrackUseCase.track(
                                EbSurveyActionButtonTrackEvent(
                                    surveyTitle,
                                    this@SurveyFragment.type,
                                    viewModel.surveyId,
                                    eventName,
                                    isDetailsDisplay
                                )
                            ) { track ->
                                track
                            }
                        },
                        {
                            // errors are ignored
                        }
                    )
            )
        }
    }

    /**
     * Registers a title and subtitle for each numbered EmptyView state on the same view; render
     * later picks one with setState. State 0 gets the empty texts, -1 the error texts, and 2 the
     * login texts, a picture and a button that starts the login flow.
     */
    private fun buildEmptyView() {
        val config = surveysComponent.getConfig()

        EmptyView
            .Builder
            .with(emptyView)
            .state(0)
            .title(config.emptyStateTitle())
            .subtitle(config.emptyStateSubtitle())
            .build()

        EmptyView
            .Builder
            .with(emptyView)
            .state(-1)
            .title(config.errorStateTitle())
            .subtitle(config.errorStateSubtitle())
            .build()

        EmptyView
            .Builder
            .with(emptyView)
            .state(2)
            .picture(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_survey_default) })
            .title(config.loginStateTitle())
            .subtitle(config.loginStateSubtitle())
            .withButton(onLoginClickListener, config.loginStateCallToAction())
            .build()
    }

    /**
     * The login check runs AttendeeApi.isLoggedIn through fromCallable, so the check happens each
     * time the Observable is subscribed, not when the presenter is built.
     */
    override fun createPresenter(): SurveyPresenter =
        DefaultSurveyPresenter(
            surveysAppComponent,
            LoginInteractor { Observable.fromCallable { AttendeeApi.getInstance().isLoggedIn } },
            SurveyItemViewModelTransformer(surveysComponent.getConfig())
        )

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Asks for data first, then reads the saved position that renderSuccess will apply to the
        // first non-empty list.
        load()

        lastItemPosition = when {
            savedInstanceState == null ->
                noItemPosition

            else ->
                savedInstanceState.getInt(
                    lastItemPositionKey,
                    noItemPosition
                )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Needs layoutManager, which onViewCreated assigns.
        outState.putInt(
            lastItemPositionKey,
            layoutManager.findFirstCompletelyVisibleItemPosition()
        )
    }

    override fun onDestroy() {
        // Drops the analytics subscription before the base class is destroyed; the adapter is
        // released afterwards.
        uiDisposables.clear()
        super.onDestroy()

        surveyAdapter.destroy()
    }

    /**
     * The order of the checks sets the priority: login beats loading, loading beats error, and
     * error beats data. For example, a state with login and loading both true shows the login
     * screen. When the last branch is reached, data is never empty, so its check always passes.
     */
    override fun render(viewState: SurveyViewState) {
        when {
            viewState.login ->
                renderLogin()

            viewState.loading ->
                renderLoading()

            viewState.error != null ->
                renderError()

            viewState.data.isEmpty() ->
                renderEmpty()

            viewState.data.isNotEmpty() ->
                renderSuccess(viewState.data, viewState.submitSuccess)
        }
    }

    private fun load() {
        showLoading.onNext(linkedObject)
    }

    private fun renderLogin() {
        emptyView.setState(2)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun renderLoading() {
        // State 1 is shown but is not configured in buildEmptyView.
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun renderError() {
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        // An error state also shows the submit-failure popup, whether the failure came from
        // loading or submitting.
        showSurveyError()
    }

    private fun renderEmpty() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun renderSuccess(data: List<SurveyItemViewModel>, submitSuccess: Boolean = false) {
        emptyView.setState(0)
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        // The titles are rebuilt before the adapter gets the items, so a submit from the new items
        // finds its title.
        rebuildSurveyTitleMap(data)
        surveyAdapter.setSurveyItems(data)
        // The restore runs only once: position 5 scrolls row 5 to the top and then resets to -1,
        // so later renders do not jump. A saved 0 or -1 is skipped, since the list already starts
        // at the top.
        if (lastItemPosition > 0) {
            layoutManager.scrollToPositionWithOffset(lastItemPosition, 0)
            lastItemPosition = noItemPosition
        }

        // Only a state flagged submitSuccess with data shows the success popup; an empty list
        // hides it.
        if (submitSuccess) {
            showSurveySuccess()
        }
    }

    private fun showSurveySuccess() {
        AlertUtil
            .getPopupAlert()
            .text(getString(R.string.surveys_submit_success_text))
            .show()
    }

    private fun showSurveyError() {
        AlertUtil
            .getPopupAlert()
            .text(getString(R.string.surveys_submit_failure_text))
            .show()
    }

    /**
     * Each callback moves to the UI thread before touching the subjects. Success calls load()
     * again for the same linked object, while failure and cancel both emit true on the login
     * stream.
     */
    private fun onAttendeeActivatedListener(): AttendeeApi.OnAttendeeActivatedListener =
        object : AttendeeApi.OnAttendeeActivatedListener {
            override fun onAttendeeActivated(profileJustCreated: Boolean) {
                Util.runOnUiThread(
                    Runnable {
                        load()
                    }
                )
            }

            override fun onFail() {
                Util.runOnUiThread(
                    Runnable {
                        showLogin.onNext(true)
                    }
                )
            }

            override fun onCancel() {
                Util.runOnUiThread(
                    Runnable {
                        showLogin.onNext(true)
                    }
                )
            }
        }

    /**
     * Links each submit item to the nearest title above it, and each title is used at most once.
     * Example: [Title "A", Submit s1, Submit s2, Title "B", Submit s3] maps s1 to "A" and s3 to
     * "B". Then s2 gets no entry and is tracked as "Survey", as is any submit before the first
     * title. If two submits share a key, the later one's title wins.
     */
    private fun rebuildSurveyTitleMap(items: List<SurveyItemViewModel>) {
        surveyTitles.clear()
        var lastSeenTitle: String? = null // Track the title of the most recent SurveyTitleViewModel seen
        var lastSeenTitleWasConsumed = false

        items.forEach { item ->
            when (item) {
                is SurveyTitleViewModel -> {
                    lastSeenTitle = item.title // Update the last known title
                    lastSeenTitleWasConsumed = false
                }
                is SurveySubmitViewModel -> {
                    val titleForThisSubmit = if (!lastSeenTitleWasConsumed) {
                        lastSeenTitle
                    } else {
                        null
                    }

                    titleForThisSubmit?.let { title ->
                        val key = SurveyKey(item.surveyId, item.linkedObjects)
                        surveyTitles[key] = title
                        // Marks the title as used, so another submit before the next title is left
                        // without an entry.
                        lastSeenTitleWasConsumed = true
                    }
                }
                else -> {
                    // other items keep the current title for the next submit
                }
            }
        }
    }
}
