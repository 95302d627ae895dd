/*
 * Shows a schedule as a RecyclerView driven by MVI view states, leaving the layout, view ids and
 * screen component to subclasses. onCreateView loads theme resources and inflates the layout.
 * onViewCreated then builds the adapter, layout manager and list before the base class starts
 * rendering. Each render method switches visibility between the empty view and the list.
 * renderSuccess hands the items to the adapter, whose updates run on backgroundScope, and scrolls
 * on the main thread once they finish. Clicks, take-over results and the saved scroll position all
 * go back to the view model as intents.
 */
package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.takeOverIfPossible
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.SessionsScreenComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleListIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleListViewState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListAdapterUpdateContext
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.kotlin.subscribeBy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class ScheduleListFragment
    : MviDataFragment<List<ScheduleViewModel>, MviScheduleListIntent, ScheduleListViewState, PartialScheduleListViewState>() {

    abstract val layoutResId: Int

    abstract val emptyViewId: Int

    abstract val recyclerViewId: Int

    // Runs on the Default dispatcher and is shared with the adapter through
    // MviListAdapterUpdateContext. It is cancelled in onDestroy, not onDestroyView, so it lasts
    // across view recreation.
    protected open val backgroundScope = CoroutineScope(Job() + Dispatchers.Default)

    abstract val screenComponent: SessionsScreenComponent

    // Resolved once, when the fragment is constructed, from the Product singleton.
    protected open val appComponent: ScheduleAppComponent = Product.getInstance().get(ScheduleAppComponent::class)

    // Assigned in onViewCreated, so reading it earlier throws
    // UninitializedPropertyAccessException.
    protected open lateinit var layoutManager: LinearLayoutManager

    protected open lateinit var listViewAdapter: MviListAdapter<ScheduleViewModel>

    protected open lateinit var recyclerView: RecyclerView

    protected open val actionRegistry: ActionRegistry = Product.getInstance().get(ActionComponent::class).registry

    // Goes through onIntent rather than straight to the view model, so a subclass that overrides
    // onIntent also sees action clicks.
    protected open val onActionModelClick: (model: ActionModel) -> Unit = { model ->
        onIntent(MviScheduleListIntent.Action(model))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenComponent.theme.loadResources(requireContext())
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false)
    }

    // The adapter, layout manager and recycler view are set up before super.onViewCreated because
    // the base class may start rendering there, and the render methods use all of them.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listViewAdapter = ScheduleAdapter(
            screenComponent.viewHolderFactoryRegistry,
            appComponent.config,
            ActionViewRecycler(actionRegistry),
            onActionModelClick,
            MviListAdapterUpdateContext(backgroundScope))

        layoutManager = object : LinearLayoutManager(context) {}
        // When the RecyclerView detaches from its window, its child views go back to the recycled
        // view pool instead of being kept attached.
        layoutManager.setRecycleChildrenOnDetach(true)

        setupRecyclerView(view)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        // Cancels any adapter update still running in the background.
        backgroundScope.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the first fully visible item as the list position. The value returns as
        // viewState.position and renderSuccess scrolls to it.
        // findFirstCompletelyVisibleItemPosition gives RecyclerView.NO_POSITION when no item is
        // fully visible.
        updateListPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    // Every intent from this screen goes through here, so subclasses can intercept or add to them.
    protected open fun onIntent(intent: MviScheduleListIntent) {
        viewModel.onIntent(intent)
    }

    protected open fun setupRecyclerView(view: View) {
        recyclerView = view.requireViewById(recyclerViewId)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listViewAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.preserveFocusAfterLayout = true
        val dividerItemDecoration =
            DividerItemDecoration(context, layoutManager.orientation)
        // If the drawable resolves to null, the decoration keeps the default divider of
        // DividerItemDecoration.
        ContextCompat.getDrawable(
            Controller.getContext(),
            R.drawable.schedule_v2_session_divider
        )?.let { dividerItemDecoration.setDrawable(it) }
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    override fun getEmptyView(view: View): EmptyView {
        val emptyView = view.requireViewById<EmptyView>(emptyViewId)
        screenComponent.emptyViewBuilder.buildEmptyView(null, emptyView)
        return emptyView
    }

    override fun renderSuccess(viewState: ScheduleListViewState) {
        emptyView.setState(0)
        emptyView.gone()
        recyclerView.visible()

        // If no item selected, we then check the scroll position
        // and use this to help us get to the closest selected item
        val previousFirstVisibleItemIndex =
            layoutManager.findFirstCompletelyVisibleItemPosition()

        // Null data is shown as an empty list. The completion callback runs on the main thread,
        // and the subscription is added to disposables so the base class can dispose it. If the
        // update fails, renderError hides the list.
        disposables.add(Completable.fromPublisher(listViewAdapter.setItems(viewState.data ?: emptyList()).toFlowable<Unit>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { e ->
                renderError(e)
            }, onComplete = {
                if (viewState.position != null) {
                    // A requested position is applied only once. For example, position 5 scrolls
                    // to item 5, and then UpdateListPosition(null) clears it so later renders do
                    // not jump back.
                    layoutManager.scrollToPosition(viewState.position)
                    viewModel.onIntent(MviScheduleListIntent.UpdateListPosition(null))
                }

                if (viewState.position == null && previousFirstVisibleItemIndex == 0) {
                    // With no requested position, a list that sat at the top before the update is
                    // pinned back to index 0.
                    layoutManager.scrollToPosition(0)
                }
            })
        )
        // Render any take over actions that are available
        renderActionTakeOver(viewState)
    }

    protected open fun renderActionTakeOver(state: ScheduleListViewState) {
        // Any other take-over state renders nothing here.
        if (state.takeOverRenderState is TakeOverRenderState.RenderReady) {

            val actionModel = state.takeOverRenderState.current
            // Take over from within the activity
            val handled = actionRegistry.takeOverIfPossible(requireActivity(), actionModel) { takenOverModel ->
                onIntent(MviScheduleListIntent.ConsumeTakeOverAction(actionModel, takenOverModel))
            }
            // If the registry did not take over, the action is consumed with the same model in
            // both arguments. Otherwise the callback above reports the model that was taken over.
            if (!handled) {
                onIntent(MviScheduleListIntent.ConsumeTakeOverAction(actionModel, actionModel))
            }
        }
    }

    override fun renderLoading() {
        super.renderLoading()
        // The list is hidden after the base class shows its loading state. renderEmpty and
        // renderError do the same for their states.
        recyclerView.gone()
    }

    override fun renderEmpty() {
        super.renderEmpty()
        recyclerView.gone()
    }

    override fun renderError(e: Throwable?) {
        super.renderError(e)
        recyclerView.gone()
    }

    private fun updateListPosition(position: Int) {
        viewModel.onIntent(
            MviScheduleListIntent.UpdateListPosition(
                position))
    }
}
