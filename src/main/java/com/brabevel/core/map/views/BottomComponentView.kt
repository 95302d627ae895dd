package com.brabevel.core.map.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The widget's bottom component: a slot under the map for a content view the app hands in through
 * [binding]. It is shown only while it holds content; the widget lifts its other bottom views by
 * the content view's height while it is visible.
 */
class BottomComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The content shown in the slot. */
    class Binding(val contentView: View)

    var binding: Binding? = null
        set(value) {
            field = value
            updateView()
        }

    init {
        visibility = View.GONE
    }

    /** Puts the current content into the slot and shows the slot only when it has content. */
    fun updateView() {
        val content = binding?.contentView
        if (content != null && content.parent !== this) {
            removeAllViews()
            (content.parent as? android.view.ViewGroup)?.removeView(content)
            addView(content)
        } else if (content == null) {
            removeAllViews()
        }
        visibility = if (content != null) View.VISIBLE else View.GONE
    }
}
