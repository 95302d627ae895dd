package com.pritelor.mvi.view

import androidx.fragment.app.Fragment
import com.pritelor.mvi.model.MviPartialState
import com.selbero.azimov.interfaces.OnBackPressListener
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NavUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A screen over an MVI [viewModel]: while started, renders each state the view model emits. The Nav
 * the screen was opened with travels in its arguments.
 */
abstract class MviFragment<VM : com.pritelor.mvi.model.MviViewModel<I, S, P>, I, S : Any, P : MviPartialState<S>> : Fragment(),
    OnBackPressListener {

    abstract val viewModel: com.pritelor.mvi.model.MviViewModel<I, S, P>

    protected val disposables = CompositeDisposable()

    open val nav: Nav?
        get() = NavUtil.getNavFromBundle(arguments)

    abstract fun render(viewState: S)

    override fun onBackPress(): Boolean = false

    override fun onStart() {
        super.onStart()
        disposables.add(viewModel.state.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}
