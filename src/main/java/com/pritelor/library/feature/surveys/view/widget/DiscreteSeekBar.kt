package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The survey rating's seek bar: whole values from its min to its max, each change reported to one
 * [OnProgressChangeListener] with whether the user made it.
 */
open class DiscreteSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    interface OnProgressChangeListener {
        fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean)

        fun onStartTrackingTouch(seekBar: DiscreteSeekBar?)

        fun onStopTrackingTouch(seekBar: DiscreteSeekBar?)
    }

    /** Sets the one listener of the seek bar's changes; null removes it. */
    fun setOnProgressChangeListener(listener: OnProgressChangeListener?) {
        setOnSeekBarChangeListener(listener?.let { progressListener ->
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                    progressListener.onProgressChanged(this@DiscreteSeekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: SeekBar?) =
                    progressListener.onStartTrackingTouch(this@DiscreteSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar?) =
                    progressListener.onStopTrackingTouch(this@DiscreteSeekBar)
            }
        })
    }
}
