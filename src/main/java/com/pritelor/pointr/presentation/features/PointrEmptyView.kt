/*
 * Shows one of several states over its parent: hidden, a lone spinner, or an image with a title, a
 * body and a call-to-action button whose texts come from PointrConfig. initView must run first,
 * since it inflates the layout, fills every lateinit child reference and stores the config that
 * setState reads. setState posts its work, so a state takes effect on a later pass of the UI
 * thread, and successive calls apply in call order. The button passes the current state to the
 * listener set with setOnActionClick.
 */
package com.pritelor.pointr.presentation.features

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrEmptyMessageViewBinding

/**
 * A custom view to handle empty view states in the app.
 */
open class PointrEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var pointrEmptyView: PointrEmptyMessageViewBinding
    private lateinit var progressBar: ProgressBar
    private lateinit var icon: View
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var callToAction: Button
    private lateinit var config: PointrConfig
    /**
     * Updated inside the posted block in setState, so it lags behind a pending setState until that
     * block runs; the button reports this value.
     */
    private var currentState: PointrEmptyViewState = PointrEmptyViewState.IDLE
    /**
     * Defaults to a no-op, so button clicks do nothing until setOnActionClick is called.
     */
    private var onActionClick: (PointrEmptyViewState) -> Unit = {}

    /**
     * This method should always be called right after the view inflation.
     */
    fun initView(pointrConfig: PointrConfig) {
        // Inflated with attachToParent set to true, so the layout's views become children of this
        // frame.
        pointrEmptyView = PointrEmptyMessageViewBinding
            .inflate(LayoutInflater.from(context), this, true)
        progressBar = pointrEmptyView.pbEmptyView
        icon = pointrEmptyView.ivEmptyView
        title = pointrEmptyView.tvEmptyViewTitle
        subtitle = pointrEmptyView.tvEmptyViewSubtitle
        callToAction = pointrEmptyView.btnEmptyView
        config = pointrConfig
        // Because setState posts, the view is hidden on a later UI pass, not during this call.
        setState(PointrEmptyViewState.IDLE)
        callToAction.setOnClickListener {
            onActionClick.invoke(currentState)
        }
    }

    /**
     * Sets and controls the current state of the Empty Message View.
     *
     * @param state - the new state to set for the view.
     */
    fun setState(state: PointrEmptyViewState) {
        // Defers the change to the view's message queue. The block reads the lateinit children and
        // config, so initView must have run before it executes.
        post {
            when (state.also { currentState = it }) {
                // IDLE only hides this frame and leaves the children as they were, so each visible
                // state sets every child's visibility itself.
                PointrEmptyViewState.IDLE -> visibility = GONE
                PointrEmptyViewState.LOADING -> {
                    visibility = VISIBLE
                    progressBar.visibility = VISIBLE
                    icon.visibility = GONE
                    title.visibility = GONE
                    subtitle.visibility = GONE
                    callToAction.visibility = GONE
                }
                // The two error states differ only in the image and in the three texts taken from
                // config.
                PointrEmptyViewState.NO_INTERNET -> toggleViews(
                    backgroundRes = R.drawable.pointr_empty_view_no_internet_image,
                    title = config.emptyViewConnectionFailedTitle(),
                    subtitle = config.emptyViewConnectionFailedBody(),
                    callToAction = config.emptyViewConnectionFailedCallToAction()
                )
                PointrEmptyViewState.CONFIGURATION_ERROR -> toggleViews(
                    backgroundRes = R.drawable.pointr_empty_view_generic_error_image,
                    title = config.emptyViewGenericTitle(),
                    subtitle = config.emptyViewGenericBody(),
                    callToAction = config.emptyViewGenericCallToAction()
                )
            }
        }
    }

    /**
     * Sets the action for the callToAction button [btn_empty_view] in this view.
     *
     * @param action it will receive the current [PointrEmptyViewState]
     */
    fun setOnActionClick(action: (PointrEmptyViewState) -> Unit) {
        onActionClick = action
    }

    private fun toggleViews(
        @DrawableRes backgroundRes: Int = 0,
        title: String = "",
        subtitle: String = "",
        callToAction: String = ""
    ) {
        // Shows every part except the spinner, which undoes what the LOADING branch hid.
        visibility = VISIBLE
        progressBar.visibility = GONE
        icon.apply {
            visibility = VISIBLE
            setBackgroundResource(backgroundRes)
        }

        this.title.apply {
            visibility = VISIBLE
            text = title
        }

        this.subtitle.apply {
            visibility = VISIBLE
            text = subtitle
        }

        this.callToAction.apply {
            visibility = VISIBLE
            text = callToAction
        }
    }
}
