/*
 * Shows the Today screen. It inflates the layout, sets up a horizontal carousel and a vertical
 * session list, and collects the view model's three state flows into them while the view is at
 * least started. Taps on cards and on actions go back to the view model as intents. The view model
 * outlives each view, while the adapters are rebuilt whenever a view is created.
 */
package com.pritelor.library.feature.today.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.SessionsScreenComponent
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.pritelor.library.feature.today.TodayComponent
import com.pritelor.mvi.view.MviListAdapterUpdateContext
import com.selbero.azimov.fragments.AzimovFragmentImpl
import kotlinx.coroutines.launch

/**
 * The Today screen (`/today`): the greeting of the time of day, the carousel of cards (sign in, the
 * agenda's next sessions, the schedule) and the agenda of today and tomorrow by day, drawn with
 * the schedule's rows.
 */
open class TodayFragment : AzimovFragmentImpl() {

    /**
     * Resolved once, on first use, from the product's screen components; it is open so a subclass
     * can supply its own.
     */
    protected open val component: TodayComponent by lazy {
        Product().getScreenComponent(TodayComponent::class)
    }

    /**
     * Scoped to this fragment, so the same view model and its running flows survive the view being
     * recreated, for example after a configuration change.
     */
    protected open val viewModel: TodayFragmentViewModel by lazy {
        ViewModelProvider(this, component.viewModelFactory).get(TodayFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_today, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val greeting = view.requireViewById<TextView>(R.id.today_greeting)
        val carouselAdapter = component.getCarouselAdapter(viewModel::onIntent)
        view.requireViewById<RecyclerView>(R.id.today_carousel).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = carouselAdapter
        }
        // The session list reuses the schedule's adapter, row factories, config and action views.
        // Action taps here are tagged as coming from the list, and list updates run in the view's
        // lifecycle scope.
        val listAdapter = ScheduleAdapter(
            Product().getScreenComponent(SessionsScreenComponent::class).viewHolderFactoryRegistry,
            Product().get(ScheduleAppComponent::class).config,
            ActionViewRecycler(Product().get(ActionComponent::class).registry),
            { viewModel.onIntent(TodayViewIntent.Action(it, TodayViewIntent.ActionSource.List)) },
            MviListAdapterUpdateContext(viewLifecycleOwner.lifecycleScope)
        )
        view.requireViewById<RecyclerView>(R.id.today_sessions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        // repeatOnLifecycle cancels the three collectors when the view stops and starts them again
        // when it starts. Because the flows are state flows, each restart first redelivers the
        // latest value.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.greeting.collect { greeting.text = it?.greeting } }
                launch { viewModel.carousel.collect { carouselAdapter.submitList(it) } }
                launch { viewModel.sessions.collect { listAdapter.setItems(it).subscribe() } }
            }
        }
    }
}
