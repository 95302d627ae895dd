/*
 * Ties the dialog's rendering to its MVI view model's state stream. onStart subscribes and renders
 * each state on the main thread, and onStop drops the subscription. The state stream replays its
 * latest value, so every start renders the current state at once.
 */
package com.pritelor.mvi.view

import androidx.fragment.app.DialogFragment
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.model.MviViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A dialog over an MVI [viewModel]: while started, renders each state the view model emits.
 */
abstract class MviDialogFragment<VM : MviViewModel<I, S, P>, I, S : Any, P : MviPartialState<S>> : DialogFragment() {

    abstract val viewModel: VM

    protected val disposables = CompositeDisposable()

    abstract fun render(viewState: S)

    override fun onStart() {
        super.onStart()
        disposables.add(viewModel.state.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
    }

    override fun onStop() {
        // clear, not dispose, leaves the CompositeDisposable usable for the next onStart's
        // subscription.
        disposables.clear()
        super.onStop()
    }
}
