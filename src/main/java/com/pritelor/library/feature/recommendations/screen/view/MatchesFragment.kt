/*
 * Shows a paged list of recommendation matches, with an optional header, an ad banner carousel
 * that hides on scroll, and an empty view whose button depends on the attendee's login state.
 * onViewCreated reads the Nav into apiSource, objectTypes and detailDisplayTypes, builds the
 * views, and then starts collecting view model states and paging load states. onResume sends a
 * Load intent built from those fields, and a Data state hands back a Flow of PagingData that is
 * fed into the paging adapter. The init order matters: the header and the recycler read
 * objectTypes, and the recycler wraps headerAdapter and uses adBannersFrame in its scroll
 * listener.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.adbanners.BannersAppComponent
import com.pritelor.adbanners.presentation.callback.GetBannersCallback
import com.pritelor.adbanners.presentation.feature.BannerCarouselBinder
import com.pritelor.adbanners.presentation.feature.BannerClickListener
import com.pritelor.adbanners.presentation.feature.BannerTrackListener
import com.pritelor.adbanners.presentation.model.Banner
import com.pritelor.adbanners.presentation.resolver.BannerPageResolver
import com.pritelor.adbanners.presentation.resolver.LegacyBannerPageResolver
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.config.CONFIG
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.analytics.MatchesScreenView
import com.pritelor.library.feature.recommendations.screen.view.cells.MatchViewFactory
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.paging.MatchesPagingAdapter
import com.pritelor.library.feature.recommendations.screen.view.paging.MatchesPagingHeaderAdapter
import com.pritelor.library.feature.recommendations.screen.view.paging.MatchesPagingLoadStateAdapter
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.squareup.otto.Subscribe
import com.selbero.azimov.controllers.AdBannerClickTrackEvent
import com.selbero.azimov.controllers.AdBannerImpressionTrackEvent
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.interfaces.AdControllerObserver
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Restrictions
import com.selbero.azimov.util.BottomBarUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.BottomBarView
import com.selbero.azimov.view.emptyview.EmptyView

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The class is open and most members are protected open, so a subclass can replace any init or
 * render step. The lateinit views are assigned by the init methods called from onViewCreated and
 * must not be read before those methods run.
 */
open class MatchesFragment : AzimovFragmentImpl(), AdControllerObserver {

    /**
     * Resolved from Product on first access; the first use is in initHeaderView, through the
     * header factory.
     */
    private val screenComponent by lazy {
        Product.getInstance().get(RecommendationsScreenComponent::class)
    }
    
    /**
     * Owned by the activity, not by this fragment. Any fragment of the same activity that asks for
     * MatchesScreenViewModel gets the same instance, and the instance survives recreation of this
     * view.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), screenComponent.viewModelFactory)
            .get(MatchesScreenViewModel::class.java)
    }
    
    protected open lateinit var loadingView: ProgressBar
    protected open lateinit var emptyViewContainer: EmptyView
    protected open lateinit var emptyView: EmptyView
    protected open lateinit var emptyViewTextTitle: TextView
    protected open lateinit var emptyViewTextSubtitle: TextView
    protected open lateinit var emptyViewImageIcon: ImageView
    protected open lateinit var emptyViewButtonLogin: Button
    protected open lateinit var adBannersFrame: FrameLayout
    protected open lateinit var recyclerView: RecyclerView
    /**
     * Stays null when the header factory returns no view; the recycler then has no header section.
     */
    protected var headerAdapter: MatchesPagingHeaderAdapter? = null
    protected open lateinit var pagingAdapter: MatchesPagingAdapter
    protected open var bottomBarView: BottomBarView? = null
    /**
     * Set by initScreenFromNav and sent with every Load intent from refreshData.
     */
    protected var apiSource: String? = null
    protected var objectTypes:Set<ObjectTypeDTO> = setOf()
    protected var detailDisplayTypes: Set<String> = setOf()
    protected open lateinit var bannerPageResolver: BannerPageResolver

    protected open lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase

    /**
     * Holds the coroutine collecting the latest Data flow, so renderSuccess can cancel it before
     * starting another.
     */
    private var dataJob: Job? = null
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_paging_matches, container, false)
    }

    /**
     * Resets all three fields first, so no value from an earlier Nav survives when the current Nav
     * is null or lacks object types. Only the first object type id is kept. For example, objTypes
     * ["a", "b"] with a sub_type query of "x" gives {ObjectTypeDTO("a", "x")}, while an empty
     * sub_type gives ObjectTypeDTO("a", null).
     */
    protected open fun initScreenFromNav(){
        this.objectTypes = setOf()
        this.detailDisplayTypes = setOf()
        this.apiSource =  null

        val nav = getNav()
        if (nav != null) {
            apiSource = nav.source
            this.detailDisplayTypes = nav.detailDisplayTypes.toSet()
            // A null or empty objTypes list leaves objectTypes as the empty set.
            nav.objTypes()?.takeIf {it.isNotEmpty()}?.let { ids ->
                val idString = ids.first()
                val subType = nav.getQueryString("sub_type").let {
                    if(TextUtils.isEmpty(it)) null else it
                }
                objectTypes = setOf(ObjectTypeDTO(idString, subType))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the header and recycler setup, which read objectTypes and apiSource.
        initScreenFromNav()
        initLoadingView(view)
        initHeaderView(view)
        initBottomBar(view)
        initAdvertBanner(view)
        initEmptyView(view)
        initRecyclerView(view)

        // flowWithLifecycle cancels this collection when the view drops below STARTED and starts
        // it again when the view returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { render(it) }
        }

        viewLifecycleOwner.lifecycleScope.launch {

            // Not limited by a lifecycle state; runs until the view is destroyed. Example: refresh
            // NotLoading, append at end of pagination and 0 items shows the empty view even when
            // the last state was Data.
            pagingAdapter.loadStateFlow.collect { loadStates ->
                // Show the empty view once paging finished without any item
                if (loadStates.refresh is LoadState.NotLoading
                    && loadStates.append.endOfPaginationReached
                    && pagingAdapter.itemCount == 0
                ) {
                    renderEmpty()
                }
            }
        }

        // Used by the impression and click tracking listeners registered in initAdvertBanner.
        analyticsTrackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase
    }
    
    /**
     * Called on every resume, on both attendee bus events and after a successful badge activation;
     * each call uses the fields as set by the last initScreenFromNav.
     */
    protected open fun refreshData(){
        onIntent(MatchesViewIntent.Load(apiSource, objectTypes, detailDisplayTypes))
    }
    
    protected open fun onIntent(intent : MatchesViewIntent) {
        viewModel.onIntent(intent)
    }
    
    /**
     * Each state switches which one of the loader, empty container and recycler is visible.
     */
    protected open fun render(viewState : MatchesViewState) {
        when(viewState) {
            
            is MatchesViewState.Loading -> renderLoading()
            is MatchesViewState.Empty -> renderEmpty()
            is MatchesViewState.Error -> renderError(viewState.error)
            is MatchesViewState.Data -> renderSuccess(viewState.data)
        }
    }
    
    protected open fun renderLoading(){
        loadingView.visible()
        emptyViewContainer.gone()
        recyclerView.gone()
    }
    
    /**
     * The empty content is rebuilt on each call, so the button reflects the login and badge state
     * at that moment.
     */
    protected open fun renderEmpty(){

        updateDefaultEmptyView(buildDefaultEmptyView(emptyView))

        emptyViewContainer.visible()
        recyclerView.gone()
        loadingView.gone()
    }
    
    /**
     * The error itself is not shown; any error renders the same empty view as an empty result.
     */
    protected open fun renderError(e: Throwable?){
        renderEmpty()
    }
    
    protected open fun renderSuccess(data: Flow<PagingData<MatchViewModel>>){
        // The collection is launched on the view lifecycle scope so it stops when the view is
        // destroyed; collectLatest drops an older PagingData when a newer one arrives. Each Data
        // state cancels the coroutine started by any earlier one.
        dataJob?.cancel()
        dataJob = viewLifecycleOwner.lifecycleScope.launch {

            loadingView.gone()
            emptyViewContainer.gone()
            recyclerView.visible()

            // Each PagingData emitted replaces the adapter's current data; submitData suspends
            // until the next one arrives or the job is cancelled.
            data.collectLatest {
                pagingAdapter.submitData(it)
            }
        }
    }

    protected open fun initLoadingView(view: View){
        loadingView = view.requireViewById<ProgressBar>(R.id.progress_loader)
    }

    protected open fun initHeaderView(view: View){
        // A new RelativeLayout that is not part of this fragment's layout is passed to the factory
        // as the header's parent.
        val viewGroup = RelativeLayout(activity as Context)

        val headerView = screenComponent.matchesHeaderFactory.createHeaderView(
            apiSource,
            objectTypes.toList(),
            viewGroup
        )

        // Without a header view, headerAdapter keeps its earlier value, which is null on the first
        // view creation.
        if (headerView != null) {
            headerAdapter = MatchesPagingHeaderAdapter(headerView)
        }
    }

    protected open fun initBottomBar(view: View){
        // The bottom bar may be absent; createBottomBar accepts null.
        val bottomBarView = BottomBarUtil.getBottomBar(view, R.id.bbv_bottom_bar)
        createBottomBar(bottomBarView)
    }

    protected open fun initAdvertBanner(view: View){
        adBannersFrame = view.requireViewById<FrameLayout>(R.id.banner_ad)
        // The banner page is resolved from this fragment, and getBanners is asked for that page's
        // banners.
        bannerPageResolver = LegacyBannerPageResolver(this)

        Product.getInstance().getAppComponent(BannersAppComponent::class.java)
            .getBannersUseCase.getBanners(bannerPageResolver.resolvePage(), object: GetBannersCallback {
                override fun onResult(banners: List<Banner>) {
                    // Make sure the banners carousel fragment still exists
                    if (context != null && banners.isNotEmpty()) {

                        BannerCarouselBinder.attach(
                            this@MatchesFragment,
                            adBannersFrame,
                            banners,
                            BannerClickListener { banner -> // Click of specific banner
                                if (banner?.linkUrl != null && !banner.linkUrl.isEmpty()) {
                                    Util.OpenWebSite.with(requireActivity(), banner.linkUrl).open()
                                }
                            },
                            BannerTrackListener { banner -> // Impression of specific banner - send impression analytics here
                                banner?.let {
                                    analyticsTrackUseCase.track(AdBannerImpressionTrackEvent(it))
                                }
                            },
                            BannerClickListener { banner ->
                                banner?.let {
                                    analyticsTrackUseCase.track(AdBannerClickTrackEvent(it))
                                }
                            },
                            null,
                            // Rotate ad every N seconds
                            (CONFIG.whatsonBannerDurationSec() * 1000).toLong()
                        )
                    }
                }
            })
    }

    protected open fun initRecyclerView(view: View){
        recyclerView = view.requireViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The banner frame hides and shows with the scroll direction that HidingScrollListener
        // reports.
        recyclerView.addOnScrollListener(object : HidingScrollListener() {
            override fun onHide() {
                adBannersFrame.gone()
            }

            override fun onShow() {
                adBannersFrame.visible()
            }
        })
        // The cell factory receives objectTypes, so the Nav must have been read before this runs.
        val viewFactory = getViewFactory(objectTypes)
        pagingAdapter = MatchesPagingAdapter(
            requireActivity(),
            viewFactory
        )
        
        // The footer shows the append load state below the items; when a header exists,
        // ConcatAdapter places it above both.
        var adapter = pagingAdapter.withLoadStateFooter(footer = MatchesPagingLoadStateAdapter())
        headerAdapter?.let {
            adapter = ConcatAdapter(it, adapter)
        }
        
        recyclerView.adapter = adapter
    }

    private fun getViewFactory(objectTypes : Set<ObjectTypeDTO>): MatchViewFactory {
        return MatchViewFactory(requireActivity(), objectTypes)
    }

    protected open fun initEmptyView(view: View){
        // The container from the layout holds the EmptyView created below; renderEmpty and
        // renderLoading toggle the container.
        emptyViewContainer = view.requireViewById<EmptyView>(R.id.empty)

        emptyView  = createEmptyView()
        val color: Int = Theme.getColor(context, com.selbero.azimov.R.color.default_main_bg)
        emptyView.setBackgroundColor(color)
        emptyViewContainer.addView(emptyView)
    }

    /**
     * The bar is styled but always hidden here; a subclass can override this to keep it visible.
     */
    protected open fun createBottomBar(view : BottomBarView?){
        this.bottomBarView = view
        bottomBarView?.style()
        bottomBarView?.gone()
    }

    /**
     * Caches the children of state 0 into the emptyView* fields, which updateDefaultEmptyView
     * fills later; those ids must exist in the state 0 layout.
     */
    protected open fun createEmptyView(): EmptyView {

        val emptyView: EmptyView = EmptyView.Builder
            .with(EmptyView(requireActivity()))
            .build()

        emptyView.getStateView(0).also { view ->
            emptyViewTextTitle = view.requireViewById<TextView>(com.selbero.azimov.R.id.empty_title)
            emptyViewTextSubtitle = view.requireViewById<TextView>(com.selbero.azimov.R.id.empty_subtitle)
            emptyViewImageIcon = view.requireViewById<ImageView>(com.selbero.azimov.R.id.empty_picture)
            emptyViewButtonLogin = view.requireViewById<Button>(com.selbero.azimov.R.id.btn_utility)
        }

        return emptyView
    }

    /**
     * Chooses the button action by the first case that holds: not logged in opens login, an
     * unactivated badge opens activation, and attendee results with a present DB and the config
     * flag open tag selection. Otherwise no click listener is set, and updateDefaultEmptyView
     * hides the button.
     */
    protected open fun buildDefaultEmptyView(emptyView: EmptyView): DefaultEmptyView {

        val api = AttendeeApi.getInstance()

        val showTagsBtn = Product.getInstance().getAppComponent(RecommendationsAppComponent::class.java).recommendationsConfig.matchesEmptyViewShowAddTagsBtn()


        // An object type of "a" counts as attendee results; at most one type exists, as set by
        // initScreenFromNav.
        val hasAttendees = objectTypes.any {
            it.type == "a"
        }

        val builder = DefaultEmptyView.Builder(screenComponent.semantics)
            .attendeeApi(api)
            .hasAttendees(hasAttendees)
            .hasAttendeePermission(Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list))

        when {
            !api.isLoggedIn -> {
                // Not logged-in
                builder.onClickListener { v: View? ->
                    val activity: FragmentActivity? = this@MatchesFragment.activity
                    if (activity != null) {
                        // Switches the empty view to state 1 while login runs and back to state 0
                        // once the attendee is activated.
                        emptyView.setState(1)
                        AttendeeApi.getInstance().login(activity, object : AttendeeApi.OnAttendeeActivatedListener {
                            override fun onAttendeeActivated(isActivation: Boolean) {
                                emptyView.setState(0)
                            }

                            override fun onCancel() {}

                            override fun onFail() {}
                        })
                    }
                }
            }

            api.needsBadgeActivation() -> {
                // Badge not activated
                builder.onClickListener { v: View? -> // Launch activation flow
                    val activity: Activity? = this@MatchesFragment.activity
                    if (activity != null) {
                        AttendeeApi.getInstance().activateBadge(activity) { activated: Boolean? ->
                            if (activated != null && activated) {
                                refreshData()
                            }
                        }
                    }
                }
            }

            hasAttendees && api.isDBPresent && showTagsBtn -> {
                // Show add button to edit tags
                builder.onClickListener { v: View? ->
                    // Launch tag selection screen
                    val nav: Nav = Nav("/tags_selection")
                    // The tag selection route gets the current attendee id as its serial.
                    nav.setSerial(AttendeeApi.getInstance().getCurrentAttendeeId().toString())
                    ReplaceInfoUtil.post(nav)
                }
            }
        }
        return builder.build()
    }

    protected open fun updateDefaultEmptyView(defaultEmptyView: DefaultEmptyView) {
        // Texts, icon and button are filled only for state 0; any other state is just applied by
        // setState below.
        if (defaultEmptyView.getState() == 0) {
            emptyViewTextTitle.setText(defaultEmptyView.getTitle())
            emptyViewTextTitle.visible()
            emptyViewTextSubtitle.setText(defaultEmptyView.getSubTitle())
            emptyViewTextSubtitle.visible()
            emptyViewImageIcon.setImageResource(defaultEmptyView.getIconResId())
            emptyViewImageIcon.visible()
            val onClickListener: View.OnClickListener? = defaultEmptyView.getButtonOnClick()
            // The button shows only when a listener was chosen in buildDefaultEmptyView; its text
            // then comes from the same DefaultEmptyView.
            if (onClickListener != null) {
                emptyViewButtonLogin.setText(defaultEmptyView.getButtonText())
                emptyViewButtonLogin.setOnClickListener(onClickListener)
                emptyViewButtonLogin.visible()
            } else {
                emptyViewButtonLogin.gone()
            }
        }
        emptyView.setState(defaultEmptyView.getState())
    }

    override fun onResume() {
        super.onResume()
        // The fragment is registered with the bus only between resume and pause, so the @Subscribe
        // methods receive events only while it is resumed.
        BusProvider.register(this)

        trackScreenView()
        // Every resume reloads, including a return from login or tag selection.
        refreshData()
    }

    override fun onPause() {
        super.onPause()
        BusProvider.unregister(this)
    }

    override fun onNewAdShown(height: Int) {
        // unused
    }

    override fun trackScreenView() {
        // Nothing is tracked when the fragment has no Nav.
        getNav().also {
            if (it != null) {
                ScreenViewUtil.trackScreenView(MatchesScreenView(it))
            }
        }
    }
    
    /**
     * Otto routes events by parameter type, so the two onAttendeeLogin overloads handle different
     * events; both simply reload.
     */
    @Subscribe @Suppress("unused")
    open fun onAttendeeLogin(onAttendeeDbReady: AttendeeApi.OnAttendeeDbReady?) {
        refreshData()
    }

    @Subscribe @Suppress("unused")
    open fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin?) {
        refreshData()
    }

}
