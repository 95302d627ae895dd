/*
 * Shows a list of filter controls for one filter id and sends the user's choices to an
 * activity-scoped view model as MVI intents. onCreate reads the filter id and sends Initialize.
 * onViewCreated waits for the first state that carries data, then builds one FilterView per filter
 * model. onStart renders every state, sends Apply when the button is clicked, and on later starts
 * subscribes to the filter views again. Subscriptions made from onStart and to the filter views
 * live in startDisposables and are cleared in onStop. The first-data subscription lives in
 * disposables, which is disposed in onDestroy.
 */
package com.pritelor.library.feature.filters.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.analytics.FiltersScreenView
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.MviDataFragment
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.jakewharton.rxbinding4.view.clicks
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.emptyview.EmptyView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class FilterFragment :
    MviDataFragment<FilterDataViewModel, MviFilterIntent, FilterViewState, PartialFilterViewState>() {

    /**
     * The registry and the screen component both come from the Product instance, and each is
     * resolved only on first access.
     */
    protected open val filterRegistry: FilterRegistry by lazy {
        Product.getInstance().get<FiltersAppComponent>().registry
    }
    protected open val screenComponent: FiltersScreenComponent by lazy {
        Product.getInstance().get()
    }
    /**
     * The theme needs requireContext(), so it can only be read once the fragment is attached.
     */
    protected open val theme: FilterTheme by lazy {
        screenComponent.getTheme(requireContext())
    }
    protected open val config: ScheduleConfig by lazy {
        DefaultScheduleConfig()
    }
    /**
     * The view model is scoped to the activity, not the fragment, so its state outlives a
     * recreated fragment view and is shared with the activity.
     */
    override val viewModel: MviFilterViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            screenComponent.filterViewModelFactory
        ).get(
            MviFilterViewModel::class.java
        )
    }

    /**
     * filterId is set in onCreate. filterViews is filled by initializeViews and keeps a null for
     * each model that the factory could not build.
     */
    protected open var filterId: String? = null
    protected open var filterViews: List<FilterView?>? = null

    /**
     * These are assigned in onCreate (semantics) or onCreateView (the views). Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    protected open lateinit var semantics: FilterSemantics
    protected open lateinit var constraintContainer: ConstraintLayout
    protected open lateinit var applyButton: Button
    protected open lateinit var linearLayout: LinearLayout

    /**
     * The subscriptions made from onStart (and to the filter views), released in onStop.
     */
    protected val startDisposables = CompositeDisposable()

    /**
     * Whether this is the first load of this view.
     */
    protected open var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If nav or the query parameter is missing, filterId is null, and that null is passed on
        // unchanged to Initialize and to the registry.
        filterId = nav?.getQueryString("filter_id")

        viewModel.onIntent(MviFilterIntent.Initialize(filterId))

        semantics = filterRegistry.getSemantics(filterId)
        // the Reset item is this screen's options menu
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_filters,
            container,
            false
        )

        constraintContainer = view.requireViewById(R.id.cl_filter_container)
        linearLayout = view.requireViewById(R.id.ll_filter_list)
        applyButton = view.requireViewById(R.id.btn_apply)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set the close button and color in the actionbar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)

            val closeDrawable = resources.getDrawable(R.drawable.ic_close_filters, null)
            closeDrawable.setTint(theme.closeButtonColor)
            setHomeActionContentDescription(semantics.closeDescription)
            setHomeAsUpIndicator(closeDrawable)

            // The action bar background and the status bar colour come from the shared Theme
            // colours, not from the filter theme.
            setBackgroundDrawable(
                ColorDrawable(
                    Theme.getColor(
                        context,
                        com.selbero.azimov.R.color.actionbar_bg
                    )
                )
            )
        }

        activity?.window?.statusBarColor = Theme.getColor(context, com.selbero.azimov.R.color.statusBar)

        // setup the error state for the empty view
        EmptyView.Builder.with(emptyView)
            .state(-1)
            .title(semantics.errorStateTitle)
            .subtitle(semantics.errorStateSubtitle)
            .build()

        // get the title for the filter from the FilterRegistry
        actionBar?.apply {
            val titleString = CustomFont.getInstance(requireContext())
                .applyFont(
                    semantics.actionBarTitle,
                    resources.getInteger(com.selbero.azimov.R.integer.actionbar_textStyle)
                )
            // The span covers the whole title, from 0 to its length, so the entire title takes the
            // navbar title colour.
            titleString.setSpan(ForegroundColorSpan(theme.navbarTitleColor), 0, titleString.length, 0)
            title = titleString
        }

        // Builds the filter views once, from the first state that has data. firstOrError makes
        // this a Single, so if the stream ends before any data arrives, renderError runs instead
        // of initializeViews.
        disposables.add(
            viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .filter { state ->
                    state.data != null
                }
                .take(1)
                .filter { state ->
                    state.data != null
                }
                .map { it.data!! }
                .cast(FilterDataViewModel::class.java)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::initializeViews,
                    ::renderError
                )
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter_menu, menu)

        // The reset item uses a TextView action view, so its clicks come through this listener and
        // not through onOptionsItemSelected.
        val resetTextView = menu.findItem(R.id.filters_reset_menu_item).actionView as TextView

        // set the click listener on the reset menu item
        resetTextView.setOnClickListener {
            viewModel.onIntent(MviFilterIntent.Reset)
        }
        resetTextView.text = semantics.resetButton
        resetTextView.setTextColor(theme.navbarResetColor)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (close) button ends the whole activity and consumes the event by returning
        // true.
        if (item.itemId == android.R.id.home) {
            requireActivity().finish()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // filter views built while the screen was stopped are subscribed once, below
        startDisposables.clear()
        // Every emitted state is handed to render on the main thread, for as long as the fragment
        // is started.
        startDisposables.add(
            viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = ::renderError,
                    onNext = { state ->
                        render(state)
                    }
                )
        )

        // Each click on the apply button sends an Apply intent. The intent is sent on an io
        // thread, not the main thread.
        startDisposables.add(
            applyButton.clicks()
                .observeOn(Schedulers.io())
                .subscribe {
                    viewModel.onIntent(MviFilterIntent.Apply)
                }
        )

        // firstLoad only turns false after the first onPause. So on the first start, the filter
        // views are subscribed from initializeViews, and on every later start they are subscribed
        // here.
        if (!firstLoad) {
            subscribeToViews()
        }
    }

    override fun onBackPress(): Boolean {
        requireActivity().finish()
        return super.onBackPress()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the screen is tracked again.
        trackScreenView()

    }

    override fun onPause() {
        super.onPause()
        firstLoad = false
    }

    override fun onStop() {
        startDisposables.clear()
        super.onStop()
    }

    override fun getEmptyView(view: View): EmptyView {
        return view.requireViewById(R.id.ev_filters)
    }

    override fun renderLoading() {
        super.renderLoading()
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE

        // Clears the filter views from the layout, but filterViews still holds references to them.
        linearLayout.removeAllViews()
    }

    override fun renderError(e: Throwable?) {
        super.renderError(e)
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
    }

    override fun renderSuccess(viewState: FilterViewState) {

        // Update the apply button with the new filter count.
        viewState.data?.apply {
            // The order of these checks matters. For example, with maxCount 10: a currentCount of
            // 10 gives the "all" text, 0 gives the "none" text, and 3 gives applyButtonText(3). If
            // maxCount and currentCount are both 0, the first branch wins.
            applyButton.text = when {
                maxCount == currentCount -> semantics.applyButtonAllText
                currentCount == 0 -> semantics.applyButtonNoneText
                else -> semantics.applyButtonText(currentCount)
            }

            // The content description mirrors the visible text, so screen readers announce the
            // current count.
            applyButton.contentDescription = applyButton.text

            // The button is disabled when no events match the selection.
            applyButton.isEnabled = currentCount > 0

            /**
             * if any filter is updated, update all the [FilterView]'s with the current values from the model.
             */
            if (filters.any { it.valueUpdated }) {
                setFilterValues(this)
            }

            /**
             * Update the background color to notify the user
             * there are no events that match the selected filters.
             */
            if (currentCount == 0) {
                // In the zero case only the background changes, so the text keeps whatever colour
                // it had before.
                applyButton.setBackgroundColor(theme.expanderColorClosed)
            } else {
                applyButton.setBackgroundColor(theme.applyButtonBackgroundColor)
                applyButton.setTextColor(theme.applyButtonTextColor)
            }
        }

        applyButton.visible()
        linearLayout.visible()
        emptyView.gone()

        // Once the view model reports the filters as applied, the activity closes after this
        // render.
        if (viewState.applied) {
            requireActivity().finish()
        }
    }

    protected open fun initializeViews(filterData: FilterDataViewModel) {

        // Removes any earlier views, so calling this again does not add duplicate rows.
        linearLayout.removeAllViews()

        // add the views to the linear layout and store references for future use
        filterViews = filterData.filters.map { filterModel ->
            filterRegistry.getFactory(filterId).create(
                filterModel.type,
                requireContext()
            )?.apply {
                initView(
                    filterModel.title,
                    semantics,
                    theme,
                    filterModel.source,
                    filterModel.state,
                    config
                )
                // Seeds each view with the model's current value before it is shown.
                updateValue(filterModel.currentValue)
                linearLayout.addView(view)
            }
        }

        // remove the empty state and display the filter list
        emptyView.setState(0)
        emptyView.setState(8)
        applyButton.visible()
        linearLayout.visible()
        linearLayout.setBackgroundColor(theme.backgroundColor)
        constraintContainer.setBackgroundColor(theme.backgroundColor)

        // On the first load this is where the views get subscribed, because onStart skipped them
        // while firstLoad was true.
        subscribeToViews()
    }

    override fun onDestroy() {
        // The subscriptions made from onStart are released in onStop; the others here.
        disposables.dispose()

        super.onDestroy()
    }

    /**
     * Forward the selection and state changes of each [FilterView] to the view model.
     */
    protected open fun subscribeToViews() {
        // Index i is sent with each update and must match position i in the view model's filters.
        // A model whose factory returns null keeps a null in its place, so later views keep their
        // index.
        filterViews?.forEachIndexed { index, filterView ->
            filterView ?: return@forEachIndexed
            // debounce(250 ms) sends only the last value after 250 ms of quiet. For example, three
            // taps 100 ms apart produce a single Update, 250 ms after the last tap.
            startDisposables.add(
                filterView.selectionOutput
                    .debounce(250, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.trampoline())
                    .subscribe { updatedValue ->
                        viewModel.onIntent(MviFilterIntent.Update(index, updatedValue))
                    }
            )

            // check the state output as well
            filterView.stateOutput?.also { stateOutput ->
                startDisposables.add(
                    stateOutput.debounce(250, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.trampoline())
                        .subscribe { updatedState ->
                            viewModel.onIntent(MviFilterIntent.UpdateState(index, updatedState))
                        }
                )
            }
        }
    }

    protected open fun setFilterValues(filterData: FilterDataViewModel) {
        // Pairs views and models by position. zip stops at the shorter list, and null views are
        // skipped, so only views whose model has valueUpdated set are refreshed.
        filterViews?.zip(filterData.filters)?.forEach { (filterView, filter) ->
            if (filter.valueUpdated) {
                filterView?.updateValue(filter.currentValue)
            }
        }
    }

    /**
     * Reports the screen with the action bar title set in onViewCreated. Nothing is tracked when
     * nav is null.
     */
    protected open fun trackScreenView() {
        nav?.apply {
            ScreenViewUtil.trackScreenView(
                FiltersScreenView(
                    this,
                    actionBar?.title.toString()
                )
            )
        }
    }
}
