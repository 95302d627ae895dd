/*
 * Shows a filtered list of sessions, with its title in the action bar. The view model is scoped to
 * the hosting activity and is set up lazily from the `nav` URI: that URI supplies both the screen
 * title and the initializer built by the nav parser. In `onStart`, the first read of `viewModel`
 * sets `screenTitle`, and the action bar title is applied only after that. After that, view states
 * stream from the view model into `render` or `renderError` on the main thread. A screen view is
 * tracked on every resume.
 */
package com.pritelor.library.feature.schedule.view

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.SessionsScreenComponent
import com.pritelor.library.feature.schedule.analytics.SessionsScreenView
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

internal class SessionsFragment : ScheduleListFragment() {

    override val screenComponent: SessionsScreenComponent =
        Product.getInstance().get(SessionsScreenComponent::class)
    /**
     * Built on first access, which is the subscription in `onStart`. If `nav` or its URI is null,
     * `initialize` is never called and `screenTitle` stays null.
     */
    override val viewModel: MviSessionsViewModel by lazy {
         requireActivity().let { activity ->
            ViewModelProvider(activity, screenComponent.viewModelFactory).get(MviSessionsViewModel::class.java).apply {
                nav?.let { nav ->
                    nav.toUri()?.let { uri ->
                        screenTitle = uri.getQueryParameter("title") ?: appComponent.semantics.getScheduleFilteredListTitle()
                        initialize(screenComponent.navParser.parseNavUri(uri))
                    }
                }
            }
        }
    }

    // region UI setup

    private var screenTitle: String? = null

    override val layoutResId = R.layout.fragment_sessions
    override val emptyViewId = R.id.ev_sessions
    override val recyclerViewId = R.id.rv_sessions

    /**
     * Builds the empty state from the view already in the layout under `emptyViewId`. The clock
     * icon is tinted only if the drawable builder returns one.
     */
    override fun getEmptyView(view: View): EmptyView {
        val pictureDrawable = Theme.DrawableBuilder.with(R.drawable.ic_clock).build()
            ?.apply { setTint(screenComponent.theme.emptyAgendaIconColor) }

        val emptyView = EmptyView.Builder.with(view.findViewById<EmptyView>(emptyViewId))
            .state(0)
            .title(appComponent.semantics.getFilteredListEmptyTitle())
            .subtitle(appComponent.semantics.getFilteredListEmptySubtitle())
            .picture(pictureDrawable)
            .build()

        return emptyView
    }

    override fun onStart() {
        super.onStart()

        // `onStart` can run many times for one fragment, so old subscriptions are dropped first.
        // Otherwise each start would add one more renderer of the same stream.
        disposables.clear()
        disposables.add(
            viewModel.sessionsViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = ::renderError,
                    onNext = ::render
                )
        )

        // This runs after `viewModel` has been read above, so a title taken from the URI is
        // already in `screenTitle` here.
        actionBar?.title = CustomFont.getInstance(requireContext())
            .applyFont(screenTitle, resources.getInteger(com.selbero.azimov.R.integer.actionbar_textStyle))
            .apply {
                // The colour span covers the whole styled title, from index 0 to its length.
                setSpan(
                    ForegroundColorSpan(screenComponent.theme.actionBarTextColor),
                    0,
                    length,
                    0
                )
            }
    }

    private fun trackScreenView() {
        nav?.let { nav ->
            ScreenViewUtil.trackScreenView(SessionsScreenView(nav))
        }
    }

    /**
     * Tracking here rather than in `onStart` logs a view each time the fragment comes back to the
     * foreground. Nothing is tracked when `nav` is null.
     */
    override fun onResume() {
        super.onResume()
        trackScreenView()
    }
}
