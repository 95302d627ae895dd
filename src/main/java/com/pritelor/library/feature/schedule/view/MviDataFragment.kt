/*
 * Base fragment for MVI screens. Subclasses supply the view model, a way to find the empty view,
 * and renderSuccess. onViewCreated stores the empty view that the loading, empty and error
 * renderers show. onDestroy disposes whatever subclasses have added to disposables.
 */
package com.pritelor.library.feature.schedule.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pritelor.library.feature.schedule.view.state.MviDataState
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.view.MviViewModel
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.OnBackPressListener
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NavUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A screen over an MVI [viewModel] whose states carry one piece of data ([MviDataState]): [render]
 * shows the loading wheel, the error, the empty message or, through [renderSuccess], the data.
 * The Nav the screen was opened with travels in its arguments.
 */
abstract class MviDataFragment<D, I, S : MviDataState<D>, P : MviPartialState<S>> : Fragment(), OnBackPressListener {

    abstract val viewModel: MviViewModel<I, S>

    protected val disposables = CompositeDisposable()

    private var shownEmptyView: EmptyView? = null

    /**
     * Throws if read before onViewCreated has stored a view. The render methods use the nullable
     * field instead, so they do nothing until then.
     */
    val emptyView: EmptyView
        get() = shownEmptyView!!

    open val nav: Nav?
        get() = NavUtil.getNavFromBundle(arguments)

    val actionBar: ActionBar?
        get() = (activity as? AppCompatActivity)?.supportActionBar

    fun getApplicationContext(): Context = Controller.getContext()

    fun setEmptyView(view: EmptyView) {
        shownEmptyView = view
    }

    abstract fun getEmptyView(view: View): EmptyView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyView(getEmptyView(view))
    }

    /**
     * The checks run in order, so loading hides an error and an error hides the data. A state that
     * is not loading, has no error and has null data is shown as empty.
     */
    open fun render(viewState: S) {
        val error = viewState.error
        when {
            viewState.loading -> renderLoading()
            error != null -> renderError(error)
            viewState.data == null -> renderEmpty()
            else -> renderSuccess(viewState)
        }
    }

    abstract fun renderSuccess(viewState: S)

    /**
     * Loading puts the empty view in a different state from empty and error, which share one state
     * and look alike unless overridden.
     */
    open fun renderLoading() {
        shownEmptyView?.let {
            it.visibility = View.VISIBLE
            it.setState(1)
        }
    }

    open fun renderEmpty() {
        shownEmptyView?.let {
            it.visibility = View.VISIBLE
            it.setState(0)
        }
    }

    /**
     * The throwable is not used here; an override is needed to show anything specific to the
     * error.
     */
    open fun renderError(e: Throwable?) {
        shownEmptyView?.let {
            it.visibility = View.VISIBLE
            it.setState(0)
        }
    }

    /**
     * Never consumes the back press.
     */
    override fun onBackPress(): Boolean = false

    override fun onDestroy() {
        // Disposed in onDestroy rather than when the view goes, so subscriptions live as long as
        // the fragment itself.
        disposables.dispose()
        super.onDestroy()
    }
}
