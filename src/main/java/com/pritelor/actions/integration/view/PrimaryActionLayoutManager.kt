package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.View.GONE
import android.view.View.MeasureSpec
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.runtime.R
import kotlin.jvm.internal.Ref
import kotlin.math.max

internal class PrimaryActionLayoutManager(
    private val primaryActions: Set<ActionType>,
    private val iconActions: Set<ActionType>,
    private val maxIconCount: Int = 3
) : ActionLayoutManager {

    /**
     * Insertion order of primaryActions is kept by the LinkedHashMap, and setActions walks it to
     * assign child positions, so the primary views always come before the icon views in the row.
     */
    private val primaryActionsValues = primaryActions.associateWithTo(LinkedHashMap<ActionType, ActionModel?>()) { null }
    private val primaryActionsPositions = mutableMapOf<ActionType, Int>()

    private val iconActionsValues = iconActions.associateWithTo(LinkedHashMap<ActionType, ActionModel?>()) { null }
    private val iconActionsPositions = mutableMapOf<ActionType, Int>()
    /**
     * Reverse of iconActionsPositions, from child index to type; getOverflownActions uses it to
     * map a hidden child back to its model.
     */
    private val iconActionsIndexed = mutableMapOf<Int, ActionType>()

    /**
     * Key set of the last full setActions call. An equal, non-empty set means the existing
     * children can be updated in place instead of being rebuilt.
     */
    private var actionsSignature: Set<ActionType> = emptySet()

    override var onClick: (ActionModel) -> Unit = {}
    override var onIsEmptyChanged: ((Boolean) -> Unit)? = null

    private var isEmpty: Boolean? = null
    private var delegate: LayoutManagerDelegate? = null

    override var actionViewRow: ActionViewRow? = null
        set(value) {
            field = value
            if (value != null) {
                this.reset(value)
                this.delegate = LayoutManagerDelegate(value, maxIconCount)
            }
        }

    override fun setActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>) {
        // Cleared so the next onMeasure always reports the empty state again, even when it has not
        // changed.
        isEmpty = null

        val providedActions = actions.keys
        // Same keys as last time: only models that differ are pushed to their existing views,
        // which keeps the children and their positions intact.
        if (actionsSignature.isNotEmpty() && providedActions == actionsSignature) {
            actions.forEach { (type, model) ->
                when {
                    primaryActionsValues.containsKey(type) -> {
                        if (primaryActionsValues[type] != model) {
                            primaryActionsValues[type] = model

                            this.updateAction(recycler, model)
                        }
                    }

                    iconActionsValues.containsKey(type) -> {
                        if (iconActionsValues[type] != model) {
                            iconActionsValues[type] = model

                            this.updateAction(recycler, model)
                        }
                    }
                }
            }
        } else {
            // Full rebuild. Positions are handed out in one running index, primaries first, then
            // icons, matching the order in which setActionViews adds the children. With two
            // primary and three icon types present, primaries get 0 and 1 and icons get 2, 3 and
            // 4.
            actionsSignature = providedActions

            var index = 0
            primaryActionsPositions.clear()
            iconActionsPositions.clear()
            iconActionsIndexed.clear()
            primaryActionsValues.keys.forEach { type ->
                primaryActionsValues[type] = null
                actions[type]?.let { model ->
                    primaryActionsValues[model.type] = model
                    primaryActionsPositions[type] = index
                    index += 1
                }
            }

            iconActionsValues.keys.forEach { type ->
                iconActionsValues[type] = null
                actions[type]?.let { model ->
                    iconActionsValues[model.type] = model
                    iconActionsPositions[type] = index
                    iconActionsIndexed[index] = type
                    index += 1
                }
            }

            // Does nothing until actionViewRow has been set, since the delegate is only created
            // there.
            this.delegate?.setActionViews(
                primaryActionView = primaryActionsValues.values
                    .filterNotNull()
                    .map {
                        this.getView(
                            recycler = recycler,
                            style = ActionViewStyle.Small,
                            action = it
                        )
                    },
                iconActionViews = iconActionsValues.values
                    .filterNotNull()
                    .map {
                        this.getView(
                            recycler = recycler,
                            style = ActionViewStyle.Icon,
                            action = it
                        )
                    }
            )
        }
    }

    override fun updateAction(recycler: ActionViewRecycler, action: ActionModel) {
        // A type that is neither primary nor icon, or was absent at the last rebuild, has no
        // position and is ignored.
        val primaryActionPosition = primaryActionsPositions[action.type]
        isEmpty = null

        if (primaryActionPosition != null) {
            this.delegate?.updateActionView(
                recycler = recycler,
                index = primaryActionPosition,
                style = ActionViewStyle.Small,
                action = action
            )
        } else {
            val iconActionPosition = iconActionsPositions[action.type]
            if (iconActionPosition != null) {
                this.delegate?.updateActionView(
                    recycler = recycler,
                    index = iconActionPosition,
                    style = ActionViewStyle.Icon,
                    action = action
                )
            }
        }
    }

    override fun getOverflownActions(): List<ActionModel> {
        val row = this.actionViewRow ?: return emptyList()

        val overflowActions = mutableListOf<ActionModel>()
        // A child counts as overflown only when it is non-empty and was hidden by measurement.
        // Only icon positions are looked up, so a hidden primary action is never returned.
        for (i in 0 until row.childCount) {
            val view = row.getChildAt(i)

            // if we meet an ActionView
            // that is not empty and has been blocked
            // from being shown due to overflow,
            // it is pushed to the overflow
            if (view is ActionView &&
                !view.isEmpty &&
                view.getVisibility() == GONE
            ) {
                val actionTypeAtPosition = iconActionsIndexed[i]
                if (actionTypeAtPosition != null) {
                    iconActionsValues[actionTypeAtPosition]?.also {
                        overflowActions.add(it)
                    }
                }
            }
        }

        return overflowActions
    }

    override fun onMeasure(
        parentView: ActionViewRow,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ): Size {
        val measuredSize = delegate?.onMeasure(
            parentView = parentView,
            iconActionCount = iconActionsValues.size,
            widthMeasureSpec = widthMeasureSpec,
            heightMeasureSpec = heightMeasureSpec
        ) ?: Size(0, 0)

        // A zero by zero size is treated as empty. The callback fires only on a change, or on the
        // first measure after setActions or updateAction has cleared the state.
        val isEmpty = measuredSize.height == 0 && measuredSize.width == 0
        if (this.isEmpty != isEmpty) {
            this.isEmpty = isEmpty
            this.onIsEmptyChanged?.invoke(isEmpty)
        }

        return measuredSize
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        delegate?.onLayout(
            left = left,
            top = top,
            right = right,
            bottom = bottom
        )
    }

    override fun onDetached(recycler: ActionViewRecycler) {
        this.actionViewRow?.also { parent ->
            // return the layouts to the recycler
            val children = (0 until parent.childCount).map { parent.getChildAt(it) }

            // removes all views that have
            // been added as well as internal values
            this.reset(parent)

            children.forEach {
                recycler.recycleView(it)
            }
        }
    }

    /**
     * Removes all children from the view
     * as well as resets the internal values.
     */
    private fun reset(parent: ActionViewRow) {
        // An empty signature forces the next setActions to rebuild the children fully.
        this.actionsSignature = emptySet()

        // fill the values with empty keys
        this.primaryActionsValues.clear()
        this.primaryActionsPositions.clear()
        this.primaryActions.forEach {
            this.primaryActionsValues[it] = null
        }

        this.iconActionsValues.clear()
        this.iconActionsPositions.clear()
        this.iconActionsIndexed.clear()
        this.iconActions.forEach {
            this.iconActionsValues[it] = null
        }

        parent.removeAllViews()
    }

    /**
     * Each view returned by the recycler has its click listener set again, so a reused view calls
     * this manager's onClick.
     */
    private fun getView(
        recycler: ActionViewRecycler,
        style: ActionViewStyle,
        action: ActionModel
    ): ActionView {
        return recycler.getActionView(style = style, action = action).also {
            it.actionOnClickListener = {
                this.onClick.invoke(it)
            }
        }
    }

    /**
     * Class that includes
     * - Adding Layout Views to the view
     * - Swapping and moving views
     * - Determining the size required by the views
     * - Positioning content on the view based on where it was put.
     */
    private class LayoutManagerDelegate(
        private val actionViewRow: ActionViewRow,
        private val maxIconCount: Int
    ) {
        private val iconActionWidth: Int
        private val primaryActionWidth: Int
        private val overflowWidth: Int

        /**
         * Style widths may be the negative MATCH_PARENT or WRAP_CONTENT constants rather than
         * pixel sizes; onMeasure and determineWidth check for those values.
         */
        init {
            val styleable = actionViewRow.styleable

            this.iconActionWidth = styleable.iconStyle.width.toInt()
            this.primaryActionWidth = styleable.smallStyle.width.toInt()
            this.overflowWidth = styleable.overflowStyle.width.toInt()
        }

        /**
         * Called to add full-row views
         * to the parent view.
         */
        fun setActionViews(
            primaryActionView: List<ActionView>,
            iconActionViews: List<ActionView>
        ) {
            actionViewRow.removeAllViews()

            // set the views in the correct order
            primaryActionView.forEach {
                // Views start GONE; onMeasure decides which of them to show.
                it.visibility = GONE
                it.setTag(R.id.action_layout_type_tag, PRIMARY)
                actionViewRow.addView(
                    it,
                    LayoutParams(
                        primaryActionWidth,
                        LayoutParams.MATCH_PARENT
                    )
                )
            }

            // add the icon views
            iconActionViews.forEach {
                it.visibility = GONE
                it.setTag(R.id.action_layout_type_tag, ICON)
                actionViewRow.addView(
                    it,
                    LayoutParams(
                        iconActionWidth,
                        LayoutParams.MATCH_PARENT
                    )
                )
            }

            // finally add the overflow view
            val overflowView = actionViewRow.overflowView
            overflowView.visibility = GONE
            overflowView.setTag(R.id.action_layout_type_tag, OVERFLOW)
            // The overflow view is always the last child. onMeasure depends on this when it
            // computes overflowViewIndex as childCount minus one.
            actionViewRow.addView(overflowView)
        }

        /**
         * Called to update the view at the [index]
         * index with the information provided.
         */
        fun updateActionView(
            recycler: ActionViewRecycler,
            index: Int,
            style: ActionViewStyle,
            action: ActionModel
        ) {
            // [action] is never expected to be null
            // as we don't remove internal actions or views

            (actionViewRow.getChildAt(index) as? ActionView)?.also { view ->
                view.visibility = VISIBLE
                recycler.reuseView(
                    style = style,
                    action = action,
                    view = view
                )

                // adjust the layout params
                val width = when (style) {
                    ActionViewStyle.Small -> primaryActionWidth
                    // Large has no fixed width in this row, so the existing layout params are
                    // kept.
                    ActionViewStyle.Large -> return
                    ActionViewStyle.Icon -> iconActionWidth
                }

                view.layoutParams = LayoutParams(width, LayoutParams.MATCH_PARENT)
            }
        }

        /**
         * Called when [View.onMeasure] is called on the custom view.
         */
        fun onMeasure(
            parentView: ActionViewRow,
            iconActionCount: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
        ): Size {
            val actionCount = parentView.childCount
            val overflowViewIndex = actionCount - 1
            // Index 0 would mean the overflow view is the only child, or the row has no children
            // at all. Either way there is nothing to show.
            val overflowViewPresent = overflowViewIndex > 0
            if (!overflowViewPresent) {
                // it is present all the time when views are set
                // if it is null then it means the view is empty
                return Size(0, 0)
            }

            val paddingLeft = actionViewRow.paddingStart
            val paddingRight = actionViewRow.paddingEnd

            // Only a WRAP_CONTENT layout width counts as unspecified. The measure spec mode is not
            // checked.
            val widthUnspecified: Boolean = parentView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT

            // reduce the width to account for padding
            val widthWithPadding = MeasureSpec.getSize(widthMeasureSpec) -
                    paddingLeft -
                    paddingRight

            // the space to reserve on the view to make room for the overflow view
            // or not, as it should be given to the icon views if there are none to push
            val spaceToReserve = if (iconActionCount > 0) overflowWidth else null
            // the space remaining (to be divided / show icons, etc)
            val remainingSpace = widthWithPadding - (spaceToReserve ?: 0)
            // the space to reserve for the primary action if present

            val primaryActionSpace = primaryActionWidth.takeIf { it <= remainingSpace }
            // If the primary width does not fit, the MATCH_PARENT sentinel, which is -1, stands in
            // for it. Subtracting it then adds one pixel. For example, with 300 pixels remaining,
            // remainingSpaceAfterPrimary becomes 301.
            val primaryActionSpaceWithDefault = primaryActionSpace ?: LayoutParams.MATCH_PARENT

            val remainingSpaceAfterPrimary = remainingSpace - primaryActionSpaceWithDefault


            // if the width of the icon gives us a value, use that as the initial limit,
            // otherwise fall back to the max icon count
            val overflowAlwaysShowing: Boolean
            val maxIconAllowed: Int
            // A primary that does not fit, with at least one other action before the overflow
            // view, leaves room for no icons. Everything after the primary then goes to the
            // overflow.
            if (primaryActionSpaceWithDefault == LayoutParams.MATCH_PARENT &&
                overflowViewIndex > 1
            ) {
                // there's just one view as the primary action is being overridden by overflow
                // we don't care about icons then
                overflowAlwaysShowing = true
                maxIconAllowed = 0
            } else {
                if (iconActionWidth > 0) {
                    maxIconAllowed = if (widthUnspecified) {
                        maxIconCount
                    } else {
                        // Fixed icon widths are limited by the space left after the primary. For
                        // example, 200 pixels remaining with 48 pixel icons and maxIconCount 3
                        // gives min(3, 4), which is 3.
                        minOf(
                            maxIconCount,
                            remainingSpaceAfterPrimary / iconActionWidth
                        )
                    }
                } else {
                    maxIconAllowed = if (iconActionWidth == LayoutParams.MATCH_PARENT) {
                        // if the primary action is
                        // meant to match parent, only
                        // allow one...
                        1
                    } else {
                        maxIconCount
                    }
                }

                overflowAlwaysShowing = iconActionCount > maxIconAllowed
            }

            var requiredWidth = 0
            var requiredHeight = 0

            // sum of the widths assigned so far, used for the overflow threshold
            var assignedWidth = 0

            var overflowShowing = false

            var shownIconCount = 0
            var primaryShown = false

            for (i in 0 until actionCount) {
                // Set by determineWidth when it has already measured the child, so the generic
                // measure below does not overwrite that result.
                val setChildSize = Ref.BooleanRef()

                // the layout params will determine in which fashion
                // these view is being used
                val view = parentView.getChildAt(i)
                // Children are told apart by the bit flag stored under action_layout_type_tag, not
                // by class; a child without the tag matches none of the three kinds and is given
                // no width.
                val tagType = view.getTag(R.id.action_layout_type_tag) as? Int
                val isPrimaryAction = tagType?.and(PRIMARY) == PRIMARY
                val isIconAction = tagType?.and(ICON) == ICON
                val isOverflow = tagType?.and(OVERFLOW) == OVERFLOW

                // Once overflow is showing, every later non-overflow child is skipped and hidden.
                // The overflow view itself, being last, is still measured.
                if (!overflowShowing || isOverflow) {

                    // if the view is empty, make sure it is marked
                    // as gone so that what is previously stored is retained
                    if (view is ActionView && view.isEmpty) {
                        view.visibility = GONE
                        continue
                    }

                    // if a non primary action appears, we are displaying
                    // this in an icon-only fashion which can be
                    // a part of the primary action bit
                    if (view is ActionView && !isPrimaryAction) {
                        if (isIconAction) {
                            // icon action, increase the icon count
                            shownIconCount += 1
                        } else {
                            // not an icon action set, hide the view
                            view.visibility = GONE
                            continue
                        }
                    }

                    // padding is taken into account during measurement
                    val widthToAssign = when {
                        isOverflow -> overflowWidth

                        // give the size determined using the property
                        // for the primary action
                        isPrimaryAction && !primaryShown ->
                            determineWidth(
                                widthUnspecified,
                                view,
                                parentView,
                                widthMeasureSpec,
                                heightMeasureSpec,
                                overflowViewIndex,
                                remainingSpace,
                                setChildSize,
                                overflowAlwaysShowing,
                                primaryActionSpaceWithDefault,
                                remainingSpace,
                                widthWithPadding
                            )

                        // give the size determined using the property
                        // for icon-based action views
                        isIconAction ->
                            determineWidth(
                                widthUnspecified,
                                view,
                                parentView,
                                widthMeasureSpec,
                                heightMeasureSpec,
                                overflowViewIndex,
                                remainingSpace,
                                setChildSize,
                                overflowAlwaysShowing,
                                iconActionWidth,
                                remainingSpaceAfterPrimary,
                                widthWithPadding - primaryActionSpaceWithDefault
                            )

                        // for any other, i.e. this is a view that's not a part of
                        // this layout, assign no width
                        else -> 0
                    }

                    // Negative sentinel widths are not counted toward the threshold.
                    assignedWidth += (widthToAssign.takeIf { it > 0 } ?: 0)

                    // check if there's an icon view that's displayed before going further
                    // so that we could consider a reserved overflow space
                    val startIndex = i + 1
                    var overflowUsageWidth = 0
                    // Room for the overflow is reserved only when a non-empty icon or primary view
                    // comes later. When the current view is the primary, nothing is reserved.
                    for (j in startIndex until parentView.childCount) {
                        val rightView = parentView.getChildAt(j)
                        val rightTagType = rightView.getTag(R.id.action_layout_type_tag) as? Int
                        val isIconActionRight = rightView is ActionView &&
                                !rightView.isEmpty &&
                                (((rightTagType?.and(ICON)) == ICON) ||
                                        ((rightTagType?.and(PRIMARY)) == PRIMARY))

                        if (isIconActionRight) {
                            if (!isPrimaryAction) {
                                overflowUsageWidth = overflowWidth
                            }

                            break
                        }
                    }

                    val widthRequirement = assignedWidth + overflowUsageWidth

                    // check if we've reached the overflow threshold
                    // this could be because the size of the primary action
                    // changed to being 'match parent' which means overflow
                    // will always be displayed, or because max icon count is reached
                    // or if the view doesnt appear to fit properly
                    if (!isOverflow) {
                        // Once set, this stays true for the rest of the loop, so the overflow view
                        // ends up VISIBLE and every child after the trigger ends up GONE.
                        overflowShowing = overflowShowing ||
                                (
                                overflowAlwaysShowing && shownIconCount > maxIconAllowed
                                        ) ||
                                (
                                        !widthUnspecified &&
                                                widthRequirement > widthWithPadding &&
                                                shownIconCount < maxIconAllowed
                                        )
                    }

                    // update the visibility
                    view.visibility = if ((isPrimaryAction && primaryShown) ||
                        (overflowShowing && !isOverflow) ||
                        (!overflowShowing && isOverflow)
                    ) {
                        // primary action has been shown already
                        // or the overflow is set to showing and this
                        // is not the overflow view
                        GONE
                    } else {
                        // regardless of measured result, this is the state of visibility
                        VISIBLE
                    }

                    if (isPrimaryAction && !primaryShown) {
                        // only measure this once
                        primaryShown = true
                    }

                    if (view.visibility != GONE) {
                        if (!setChildSize.element) {
                            // Writes into the child's existing params, so the assigned width stays
                            // in place for layout and for the next measure.
                            view.layoutParams.width = widthToAssign
                            this.measureChildBeforeLayout(
                                parentView,
                                view,
                                widthMeasureSpec,
                                heightMeasureSpec
                            )
                        }

                        // use the measured size
                        requiredWidth += view.measuredWidth
                        requiredHeight =
                            max(requiredHeight, view.measuredHeight)

                    }
                } else {
                    // the default visibility of views will be matching the overflow
                    // so remove from here
                    view.visibility = GONE
                }
            }

            val finalWidth = requiredWidth
            return Size(finalWidth, requiredHeight)
        }

        private fun determineWidth(
            widthUnspecified: Boolean,
            child: View,
            row: ActionViewRow,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
            overflowViewIndex: Int,
            remainingSpace: Int,
            setChildSize: Ref.BooleanRef,
            overflowAlwaysShowing: Boolean,
            styleWidth: Int,
            fillWidth: Int,
            widthWithPadding: Int
        ): Int {
            // Wrap-content sizing is used when the style asks for WRAP_CONTENT, or asks for
            // MATCH_PARENT while the row itself is wrap-content.
            return if ((widthUnspecified && styleWidth == LayoutParams.MATCH_PARENT) ||
                styleWidth == LayoutParams.WRAP_CONTENT
            ) {
                // the view will be expanded to its wrap content size
                // which means it will be measured
                child.layoutParams.width = LayoutParams.WRAP_CONTENT

                this.measureChildBeforeLayout(
                    row,
                    child,
                    widthMeasureSpec,
                    heightMeasureSpec
                )

                // as this is wrap_content, adjust it
                // to have compressable spacing
                // if an overflow view exist and there's
                // an icon after this we do not want the primary action
                // to create ragged edges, so if possible adjust in size
                // so that there is room for overflow
                if (overflowViewIndex > 1 &&
                    child.measuredWidth + overflowWidth > remainingSpace
                ) {
                    // reduce the width
                    child.layoutParams.width = (child.measuredWidth - overflowWidth)

                    this.measureChildBeforeLayout(
                        row,
                        child,
                        widthMeasureSpec,
                        heightMeasureSpec
                    )
                }

                // do not let the code below override this value
                setChildSize.element = true

                // include the measured width we will be using
                child.measuredWidth
            } else if (styleWidth == LayoutParams.MATCH_PARENT) {
                // Match-parent fills only the space left over when overflow is certain to show;
                // otherwise it takes the full width inside the padding.
                if (overflowAlwaysShowing) {
                    fillWidth
                } else {
                    widthWithPadding
                }
            } else {
                child.layoutParams.width
            }
        }

        fun onLayout(
            left: Int,
            top: Int,
            right: Int,
            bottom: Int
        ) {
            val actionCount = actionViewRow.childCount

            val paddingTop = actionViewRow.paddingTop
            val paddingBottom = actionViewRow.paddingBottom
            val paddingLeft = actionViewRow.paddingStart
            val paddingRight = actionViewRow.paddingEnd

            // Only the end padding is subtracted, so in LTR the end-aligned views stop before it.
            // The height is not reduced here.
            val parentViewWidth = (right - left) - paddingRight
            val parentViewHeight = (bottom - top)

            // determine the direction of the layout & where to start
            // positioning the views at
            val isRtl = actionViewRow.layoutDirection == View.LAYOUT_DIRECTION_RTL

            // in RTL, the buttons/icons are shown position ends at Start,
            // while in LTR, at end
            val startRightPosition: Int =
                if (isRtl) paddingLeft else parentViewWidth
            val startLeftPosition: Int = startRightPosition
            var leftPosition: Int = startLeftPosition
            var rightPosition: Int = startRightPosition

            var primaryActionViewCount = 0
            // Only the first visible primary is placed, at the start edge in LTR and at the end
            // edge in RTL; the loop stops there.
            for (i in 0 until actionCount) {
                val view = actionViewRow.getChildAt(i)
                if (view == null) {
                    return
                }

                val type = view.getTag(R.id.action_layout_type_tag) as? Int
                if (type != null) {
                    val isPrimary = type.and(PRIMARY) == PRIMARY
                    if (isPrimary) {
                        primaryActionViewCount += 1
                    }

                    // layout the primary menu item views which should start from
                    // the start [END] of the parent view
                    if (view.visibility != GONE && isPrimary) {
                        val measuredWidth = view.measuredWidth
                        val measuredHeight =
                            view.measuredHeight

                        var layoutLeftPosition: Int = paddingLeft
                        var layoutRightPosition: Int = paddingLeft + measuredWidth

                        val actualHeight = when (view.layoutParams.height) {
                            LayoutParams.WRAP_CONTENT -> measuredHeight
                            LayoutParams.MATCH_PARENT -> parentViewHeight
                            else -> view.layoutParams.height
                        }

                        if (isRtl) {
                            layoutLeftPosition = parentViewWidth - measuredWidth
                            layoutRightPosition = parentViewWidth
                        }

                        view.layout(
                            layoutLeftPosition,
                            paddingTop,
                            layoutRightPosition,
                            actualHeight
                        )

                        break
                    }
                }
            }

            if (primaryActionViewCount > actionCount) {
                // early exit
                return
            }

            val startViewIndex: Int = actionCount

            // Walks from the last child toward the first, starting at childCount. That
            // out-of-range index gives null and is skipped. In LTR the overflow view is placed
            // first, at the far end, and each icon sits just left of the one before it.
            for (i in startViewIndex downTo primaryActionViewCount step 1) {
                val view = actionViewRow.getChildAt(i) ?: continue
                val type = view.getTag(R.id.action_layout_type_tag) as? Int
                if (type != null) {
                    val isIcon = type.and(ICON) == ICON
                    val isOverflow = type.and(OVERFLOW) == OVERFLOW

                    if (view.visibility != GONE && (isIcon || isOverflow)) {
                        // these have already been measured
                        val measuredWidth = view.measuredWidth
                        val measuredHeight = view.measuredHeight

                        var layoutRightPosition: Int = rightPosition
                        var layoutLeftPosition: Int = layoutRightPosition - measuredWidth

                        val actualHeight = when (view.layoutParams.height) {
                            LayoutParams.WRAP_CONTENT -> measuredHeight
                            LayoutParams.MATCH_PARENT -> parentViewHeight - paddingBottom
                            else -> view.layoutParams.height
                        }


                        if (isRtl) {
                            layoutLeftPosition = leftPosition
                            layoutRightPosition = leftPosition + measuredWidth

                            leftPosition += measuredWidth
                            rightPosition += measuredWidth
                        } else {
                            leftPosition -= measuredWidth
                            rightPosition -= measuredWidth
                        }

                        view.layout(
                            layoutLeftPosition,
                            paddingTop,
                            layoutRightPosition,
                            actualHeight
                        )
                    }
                }
            }
        }

        /**
         * Works like ViewGroup.measureChildWithMargins, but uses the padding and params given
         * here, so the row can measure children outside its own measure pass.
         */
        private fun measureChildBeforeLayout(
            parent: View,
            child: View,
            parentWidthMeasureSpec: Int,
            parentHeightMeasureSpec: Int
        ) {
            val childLayoutParams = child.layoutParams

            val horizontalPadding = parent.paddingLeft + parent.paddingRight
            val verticalPadding = parent.paddingTop + parent.paddingBottom

            // Add in the margin insets
            val totalWidthUsed: Int
            val totalHeightUsed: Int
            if (childLayoutParams is ViewGroup.MarginLayoutParams) {
                totalWidthUsed =
                    horizontalPadding + childLayoutParams.leftMargin + childLayoutParams.rightMargin
                totalHeightUsed =
                    verticalPadding + childLayoutParams.topMargin + childLayoutParams.bottomMargin
            } else {
                totalWidthUsed = horizontalPadding
                totalHeightUsed = verticalPadding
            }

            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
                parentWidthMeasureSpec,
                totalWidthUsed,
                childLayoutParams.width
            )


            val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
                parentHeightMeasureSpec,
                totalHeightUsed,
                childLayoutParams.height
            )

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    companion object {
        // layout type tag flags
        private const val PRIMARY = 1
        /**
         * Separate bits, so the tests tagType and FLAG == FLAG tell the three kinds apart.
         */
        private const val ICON = 16
        private const val OVERFLOW = 256
    }
}
