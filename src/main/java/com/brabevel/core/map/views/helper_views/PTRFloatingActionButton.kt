/*
 * A floating image button that keeps its own enabled flag and a show or hide animation state, and
 * hands listener registration and advertisements of type T to a PTRAdvertiserImpl.
 * setComponentEnabled, show, hide and toggleVisibility only change the stored animation state and
 * never set the view's visibility themselves.
 */
package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.map.models.MapComponentViewInterface
import com.brabevel.core.map.models.PointrViewAnimationState
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise

open class PTRFloatingActionButton<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageButton(context, attrs, defStyleAttr), MapComponentViewInterface, Advertiser<T> {

    // children send advertisements with:
    // advertise { opBlock }
    private val advertiserImpl = PTRAdvertiserImpl<T>()

    /**
     * Subclasses call this with a block to send an advertisement through advertiserImpl.
     */
    protected final fun advertise( op: (T) -> Unit ) {
        advertiserImpl.advertise(op)
    }

    override fun addListener(listener: T) {
        advertiserImpl.addListener(listener)
    }

    override fun removeListener(listener: T) {
        advertiserImpl.removeListener(listener)
    }

    private var isComponentEnabled = true
    private var viewAnimationState: PointrViewAnimationState = PointrViewAnimationState.UNDEFINED

    /**
     * A call with the current value does nothing; otherwise disabling sets the hiding state and
     * enabling sets the showing state.
     */
    override fun setComponentEnabled(isEnabled: Boolean) {
        if (isComponentEnabled != isEnabled) {
            isComponentEnabled = isEnabled

            if (isEnabled) {
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * While disabled, this leaves the state unchanged, so a disabled button is never marked as
     * showing.
     */
    fun show() {
        if (isComponentEnabled) {
            viewAnimationState = PointrViewAnimationState.ANIM_STATE_SHOWING
        }
    }

    fun hide() {
        viewAnimationState = PointrViewAnimationState.ANIM_STATE_HIDING
    }

    override fun toggleVisibility() {
        // A visible or already showing button is set to hiding; an invisible or gone one becomes
        // showing only while enabled.
        if (visibility == View.VISIBLE || viewAnimationState == PointrViewAnimationState.ANIM_STATE_SHOWING) {
            hide()
        } else {
            if (isComponentEnabled) {
                if (visibility == View.INVISIBLE
                    || visibility == View.GONE) {
                    show()
                }
            }
        }
    }
}
