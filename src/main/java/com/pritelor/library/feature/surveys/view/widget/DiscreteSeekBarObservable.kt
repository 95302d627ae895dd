/*
 * Turns a DiscreteSeekBar's progress callbacks into an RxJava Observable of Int values. Each
 * subscription made on the main thread creates a Listener. The Listener is handed to the observer
 * as its Disposable and also installed as the bar's progress listener. Disposing it clears that
 * listener.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

class DiscreteSeekBarObservable(
    private val seekBar: DiscreteSeekBar
) : Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        // A subscription made off the main thread gets onError and no listener is attached.
        if (!checkMainThread(observer)) {
            return
        }
        val listener = Listener(seekBar, observer)
        // The Disposable is delivered before the listener is attached, so the observer can dispose
        // before any value arrives.
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }

    private fun checkMainThread(observer: Observer<*>): Boolean {
        return if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onError(
                IllegalStateException(
                    "Not called on the main thread. On " + Thread.currentThread().name
                )
            )
            false
        } else {
            true
        }
    }

    private class Listener(
        private val seekBar: DiscreteSeekBar,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), DiscreteSeekBar.OnProgressChangeListener {

        override fun onDispose() {
            // The bar is left with no progress listener, so it stops calling into this observer.
            seekBar.setOnProgressChangeListener(null)
        }

        override fun onProgressChanged(
            seekBar: DiscreteSeekBar,
            value: Int,
            fromUser: Boolean
        ) {
            // Changes with fromUser false are dropped, so only user changes are emitted, not
            // changes set from code.
            if (!isDisposed() && fromUser) {
                observer.onNext(value)
            }
        }

        override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) = Unit
    }
}
