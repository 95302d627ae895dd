/*
 * Builds a collapsible filter section: a clickable header with a title, a selected-count label and
 * a toggle icon, above a content container that callers fill through addContent. Tapping the
 * header flips expanded, whose setter calls toggle only when the value really changes. toggle
 * cancels any running animators, then animates the icon's rotation, the container's height and the
 * icon's tint together, and reports the new state to onExpansionListener. The header's
 * accessibility click label comes from semantics and is refreshed whenever semantics or the
 * expansion state changes.
 */
package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.util.setContentDescState
import com.pritelor.library.feature.schedule.view.widget.gone

open class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    semantics: FilterSemantics? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The constructor argument is stored without running this setter; init applies it through
     * setAccessibilityText(false).
     */
    var semantics: FilterSemantics? = semantics
        set(value) {
            field = value
            setAccessibilityText(expanded)
        }
    val titleText: TextView
    protected val counterText: TextView
    protected val toggleImage: ImageView
    protected val contentLayout: FrameLayout
    protected val contentContainer: RelativeLayout
    protected val selectAllCheckBox: CheckBox
    protected val headerPanel: ConstraintLayout

    /**
     * Shows the selected sub count (when positive) and updates its content description.
     */
    open var count: Int = 0
        set(value) {
            // Zero or negative counts clear the text, but the content description is still taken
            // from semantics for that value. The text color changes only when countTextColor is
            // non-null; otherwise the previous color stays.
            if (value > 0) {
                counterText.text = semantics?.selectedSubCountText(value)
                countTextColor?.let { counterText.setTextColor(it) }
            } else {
                counterText.text = ""
            }
            counterText.contentDescription = semantics?.selectedSubCountDescription(value)
            field = value
        }
    /**
     * These colors are read each time toggle or enableSelectButton runs, not when assigned, so
     * they must be set before the first expand, collapse or enable to take effect.
     */
    var expanderOpenColor = 0
    var expanderClosedColor = 0
    var selectAllCheckBoxTitleColor = 0
    var countTextColor: Int? = null
    var selectAllColorStateList: ColorStateList? = null
    open var expanded: Boolean = false
        set(value) {
            // Assigning the current value does nothing. toggle runs before field is updated, so
            // inside toggle the property still holds the old state; this is why toggle receives
            // the target state as a parameter.
            if (field != value) {
                toggle(value)
                field = value
            }
        }
    /**
     * Invoked with the new state only from the animated branch of toggle. An expand applied before
     * layout does not call it.
     */
    var onExpansionListener: ((Boolean) -> Unit)? = null
    /**
     * Stored by setDeselectHelper and run by deselectAll; while it is null, deselectAll does
     * nothing.
     */
    var deselectRunnable: Runnable? = null

    /**
     * The resource string is only the starting label; setAccessibilityText in init replaces it
     * with a semantics value. That value is null when semantics is null, and the action label then
     * becomes empty.
     */
    protected val headerPanelAccessibilityDelegate = HeaderPanelAccessibilityDelegate(
        context.getString(R.string.SEMANTICS_filters_expand_description)
    )

    /**
     * Kept so a new toggle can cancel animations still running from the previous one, instead of
     * letting two height animators write layoutParams at once.
     */
    protected var indicatorAnimator: Animator? = null
    protected var panelAnimator: Animator? = null
    protected var colorAnimator: Animator? = null

    init {


        // Passing this as root attaches the layout's children here, so the lookups below can find
        // them; each requireViewById throws if its id is missing.
        inflate(context, R.layout.expandable_view, this)

        titleText = requireViewById(R.id.title_text)
        counterText = requireViewById(R.id.counter_text)
        toggleImage = requireViewById<ImageView>(R.id.toggle_image).also {
            it.setColorFilter(expanderClosedColor)
        }
        contentLayout = requireViewById<FrameLayout>(R.id.content_layout)
        contentContainer = requireViewById<RelativeLayout>(R.id.content_container)
        selectAllCheckBox = requireViewById(R.id.check_box_select_all)
        headerPanel = requireViewById<ConstraintLayout>(R.id.header_panel).apply {
            setOnClickListener {
                expanded = !expanded
            }
            ViewCompat.setAccessibilityDelegate(this, headerPanelAccessibilityDelegate)
        }

        setAccessibilityText(false)
        // Each default is the title's current size or style, so an unset attribute leaves the
        // layout's value unchanged. recycle sits in finally so the TypedArray is released even if
        // reading throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ExpandableView, 0, 0).apply {


            try {
                titleText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimension(
                        R.styleable.ExpandableView_headerTitleTextSize,
                        titleText.textSize
                    )
                )
                titleText.setTypeface(
                    null,
                    getInt(
                        R.styleable.ExpandableView_headerTitleTextStyle,
                        titleText.typeface.style
                    )
                )
            } finally {
                recycle()
            }
        }
    }

    open fun setDeselectHelper(runnable: Runnable) {
        this.deselectRunnable = runnable
    }

    open fun addContent(contentView: View) {
        contentLayout.addView(contentView)
    }

    /**
     * The checkbox stays hidden until this is called. Its tint and text color use the current
     * field values, and its description reflects its current checked state.
     */
    open fun enableSelectButton(onClickListener: OnClickListener) {
        selectAllCheckBox.apply {
            setOnClickListener(onClickListener)
            visibility = VISIBLE
            buttonTintList = selectAllColorStateList
            setTextColor(selectAllCheckBoxTitleColor)
            text = semantics?.selectAllTitle
            setContentDescState(
                selectAllCheckBox,
                isChecked,
                selectAllCheckBox.context.getString(R.string.select_all_checkbox_content_description)
            )
        }
    }

    open fun setSelectAllCheckedState(checked: Boolean) {
        val selectAllDescription = context.getString(R.string.select_all_checkbox_content_description)
        selectAllCheckBox.isChecked = checked
        setContentDescState(selectAllCheckBox, checked, selectAllDescription)
    }

    /**
     * Animate the header and expand/collapse content.
     * @param expand            Whether we should animate the header to be expanded
     */
    protected open fun toggle(expand: Boolean) {
        setAccessibilityText(expanded = expand)
        // Measuring at width 0 would give a wrong height, so an expand before layout jumps
        // straight to the end state. A collapse in the same situation still takes the animated
        // branch.
        if ((parent == null || width == 0) && expand) {
            // Not laid out yet: show the expanded state without animating
            contentContainer.visibility = View.VISIBLE
            toggleImage.rotation = EXPANDED_ROTATION
            toggleImage.setColorFilter(expanderOpenColor)
        } else {
            // Cancelling fires onAnimationEnd, so a cancelled collapse sets the container to GONE;
            // that is why the VISIBLE assignment below must come after these calls.
            indicatorAnimator?.cancel()
            panelAnimator?.cancel()
            colorAnimator?.cancel()

            val endRotation =
                if (!expand) COLLAPSED_ROTATION else EXPANDED_ROTATION
            indicatorAnimator = ObjectAnimator.ofFloat(toggleImage, View.ROTATION, endRotation)
                .apply { start() }

            // Measures the content at this view's full width with unbounded height to get its
            // natural height. For example, content 240 px tall animates from 0 to 240 on expand
            // and from 240 to 0 on collapse.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(this@ExpandableView.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.UNSPECIFIED
            contentContainer.measure(widthSpec, heightSpec)
            val viewHeight = contentContainer.measuredHeight

            val (startHeight, endHeight) = if (expand) 0 to viewHeight else viewHeight to 0

            // Made visible before the animation starts so the growing height is drawn; on collapse
            // it stays visible until the animation ends.
            if (expand) { contentContainer.visibility = View.VISIBLE }

            panelAnimator = ValueAnimator.ofInt(startHeight, endHeight).apply {
                addUpdateListener {
                    val height = animatedValue as Int
                    // The params object is changed and then assigned back so that each new height
                    // requests a layout.
                    contentContainer.layoutParams = contentContainer.layoutParams?.apply {
                        this.height = height
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    // At the end, a collapsed container is hidden. An expanded one goes back to
                    // WRAP_CONTENT so content added later can still resize it.
                    override fun onAnimationEnd(animation: Animator) {
                        if (!expand) {
                            contentContainer.visibility = View.GONE
                        } else {
                            contentContainer.layoutParams = contentContainer.layoutParams?.apply {
                                val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
                                this.height = wrapContent
                            }
                        }
                    }
                })
            }.apply { start() }
            val (startColor, endColor) = if (expand) {
                expanderClosedColor to expanderOpenColor
            } else {
                expanderOpenColor to expanderClosedColor
            }
            // ArgbEvaluator blends each color channel separately, so the icon tint fades smoothly
            // between the closed and open colors.
            colorAnimator =
                ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).apply {
                    addUpdateListener {
                        val color = it.animatedValue as Int
                        toggleImage.setColorFilter(color)
                    }
                }.apply { start() }
            onExpansionListener?.invoke(expand)
        }
    }

    /**
     * Labels the header's click action with description, so a screen reader announces expand or
     * collapse instead of a plain click. The label is read each time node info is built, so a
     * changed description applies on the next query.
     */
    protected class HeaderPanelAccessibilityDelegate(
        var description: String?
    ) : AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK,
                    description ?: ""
                )
            )
        }
    }

    protected fun setAccessibilityText(expanded: Boolean) {
        val newDescription = if (expanded) {
            semantics?.collapseDescription
        } else {
            semantics?.expandDescription
        }
        // The icon keeps a fixed description; the changing state is carried by the header's action
        // label.
        toggleImage.contentDescription = context.getString(R.string.expansion_button_content_description)
        headerPanelAccessibilityDelegate.description = newDescription
    }

    /**
     * Sets expanded first, which animates if the view is laid out, then removes the click listener
     * and hides the header so the section cannot be collapsed.
     */
    fun setToFixedExpanded() {
        expanded = true
        headerPanel.setOnClickListener(null)
        headerPanel.gone()
        headerPanel.requireViewById<View>(R.id.toggle_image).gone()
        counterText.gone()
    }

    fun deselectAll() {
        deselectRunnable?.run()
    }


    /**
     * Angles in degrees for the toggle icon; 180 turns it upside down when the section is
     * expanded.
     */
    protected companion object {
        const val EXPANDED_ROTATION = 180f
        const val COLLAPSED_ROTATION = 0f
    }

}
