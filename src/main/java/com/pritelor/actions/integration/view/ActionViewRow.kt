/*
 * Shows a row of actions whose measuring, layout and click handling are all handed to a swappable
 * ActionLayoutManager. At construction it reads two groups of style attributes: one for the row
 * itself, and one for each ActionView, which is passed on to the recycler. Actions come in through
 * setActions and updateAction, which pass them to the manager together with the recycler. The
 * manager reports the actions that did not fit as overflown. The overflow icon opens an
 * ActionViewPopupWindow listing them, and after the next layout pass following setActions the open
 * popup is refreshed or dismissed.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.setPadding
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.runtime.R
import kotlin.math.max

/**
 * Called with the action the user clicked.
 */
private typealias OnItemClick = (action: ActionModel) -> Unit

class ActionViewRow @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

	/**
	 * All widths and paddings in these styles come from getDimension, so they are pixel values.
	 */
	data class IconStyle(val width: Float)

	data class SmallStyle(val width: Float)

	data class OverflowStyle(
		val icon: Drawable?,
		val foreground: Drawable?,
		@ColorInt val tint: Int,
		val padding: Float,
		val width: Float
	)

	data class PopupStyle(val width: Float, val padding: Float)

	/**
	 * Built once in init from the ActionViewRow attributes and never replaced afterwards.
	 */
	data class Styleable(
		val iconStyle: IconStyle,
		val smallStyle: SmallStyle,
		val overflowStyle: OverflowStyle,
		val popupStyle: PopupStyle
	)

	private var state = emptyList<ActionType>()

	val overflowView: View

	var actionOnClick: OnItemClick? = null
		set(value) {
			field = value
			// A null handler becomes a no-op lambda, so the manager's onClick never has to be
			// null-checked.
			value?.also { layoutManager.onClick = it } ?: run { layoutManager.onClick = {} }
		}

	var layoutManager: ActionLayoutManager = RowActionLayoutManager()
		set(value) {
			field = value
			// The new manager is pointed back at this row and receives the current click handler,
			// so handlers set earlier survive the swap.
			value.actionViewRow = this
			actionOnClick?.also { value.onClick = it }
		}

	/**
	 * Non-null only while a popup exists; the popup's dismiss listener sets it back to null.
	 */
	private var popupWindow: ActionViewPopupWindow? = null

	var recycler: ActionViewRecycler? = null
		set(value) {
			field = value
			// The recycler receives this row and the per-action style that was read in init.
			value?.setActionRowView(this)
			value?.setStyleable(actionViewStyleable)
		}

	val styleable: Styleable
	val actionViewStyleable: ActionView.Styleable

	init {
		// Every attribute falls back to a library resource when the layout does not set it;
		// defStyleAttr is not passed here.
		styleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionViewRow, 0, 0).run {
			try {
				val iconStyle = IconStyle(
					getDimension(
						R.styleable.ActionViewRow_actionRowIconWidth,
						resources.getDimension(R.dimen.action_image_icon_width)
					)
				)

				val smallStyle = SmallStyle(
					getDimension(
						R.styleable.ActionViewRow_actionRowSmallWidth,
						resources.getDimension(R.dimen.action_small_width)
					)
				)

				val overflowStyle = OverflowStyle(
					try {
						// A missing attribute makes getDrawable return null, and `!!` then throws
						// NullPointerException. That is a RuntimeException, so the catch
						// substitutes the default icon.
						getDrawable(R.styleable.ActionViewRow_actionRowOverflowIcon)!!
					} catch (ignored: RuntimeException) {
						AppCompatResources.getDrawable(context, R.drawable.ic_more_vert_black_24dp)
					},
					try {
						getDrawable(R.styleable.ActionViewRow_actionRowOverflowForeground)!!
					} catch (ignored: RuntimeException) {
						// Fall back to the theme's borderless ripple, or no foreground at all
						val selectableBackgroundAttribute = TypedValue()
						// If the theme defines no borderless ripple, resourceId stays 0; a throw
						// from the lookup that follows yields no foreground.
						context.theme.resolveAttribute(
							android.R.attr.selectableItemBackgroundBorderless,
							selectableBackgroundAttribute,
							true
						)
						try {
							AppCompatResources.getDrawable(context, selectableBackgroundAttribute.resourceId)
						} catch (ignored: RuntimeException) {
							null
						}
					},
					getColor(
						R.styleable.ActionViewRow_actionRowOverflowTint,
						context.getColor(R.color.action_row_overflow_color)
					),
					getDimension(
						R.styleable.ActionViewRow_actionRowOverflowPadding,
						resources.getDimension(R.dimen.action_row_overflow_padding)
					),
					getDimension(
						R.styleable.ActionViewRow_actionRowOverflowWidth,
						resources.getDimension(R.dimen.action_row_overflow_width)
					)
				)

				val popupStyle = PopupStyle(
					getDimension(
						R.styleable.ActionViewRow_actionRowPopupWidth,
						resources.getDimension(R.dimen.action_row_popup_width)
					),
					getDimension(
						R.styleable.ActionViewRow_actionRowPopupPadding,
						resources.getDimension(R.dimen.action_row_popup_padding)
					)
				)

				Styleable(iconStyle, smallStyle, overflowStyle, popupStyle)
			} finally {
				// Recycling in finally returns the TypedArray even if building a style throws.
				recycle()
			}
		}

		// The same attrs are read a second time against the ActionView styleable, so per-action
		// looks can be set on the row's XML tag.
		actionViewStyleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionView, 0, 0).run {
			try {
				// Icon images may be non-square. Small and large images are square, so their one
				// dimension is used for both width and height.
				val imageStyle = ActionView.ImageStyle(
					icon = SizeF(
						getDimension(
							R.styleable.ActionView_actionImageIconWidth,
							resources.getDimension(R.dimen.action_image_icon_width)
						),
						getDimension(
							R.styleable.ActionView_actionImageIconHeight,
							resources.getDimension(R.dimen.action_image_icon_height)
						)
					),
					small = getDimension(
						R.styleable.ActionView_actionImageSmallSize,
						resources.getDimension(R.dimen.action_image_small_size)
					).let { SizeF(it, it) },
					large = getDimension(
						R.styleable.ActionView_actionImageLargeSize,
						resources.getDimension(R.dimen.action_image_large_size)
					).let { SizeF(it, it) }
				)

				val progressStyle = ActionView.ProgressStyle(
					icon = getDimension(
						R.styleable.ActionView_actionProgressIconSize,
						resources.getDimension(R.dimen.action_progress_icon_size)
					).let { SizeF(it, it) },
					small = getDimension(
						R.styleable.ActionView_actionProgressSmallSize,
						resources.getDimension(R.dimen.action_progress_small_size)
					).let { SizeF(it, it) },
					large = getDimension(
						R.styleable.ActionView_actionProgressLargeSize,
						resources.getDimension(R.dimen.action_progress_large_size)
					).let { SizeF(it, it) }
				)

				val titleStyle = ActionView.TextStyle(
					getDimension(
						R.styleable.ActionView_actionTextTitleSize,
						resources.getDimension(R.dimen.action_text_title_size)
					),
					getColor(
						R.styleable.ActionView_actionTextTitleColor,
						context.getColor(
							TypedValue().apply {
								// The default colour is the resource that the theme's
								// textColorPrimary points to, loaded through context.getColor.
								context.theme.resolveAttribute(
									android.R.attr.textColorPrimary,
									this,
									true
								)
							}.resourceId
						)
					),
					getInteger(R.styleable.ActionView_actionTextTitleTypeface, Typeface.BOLD),
					getBoolean(R.styleable.ActionView_actionTextTitleUppercase, false)
				)

				val subtitleStyle = ActionView.TextStyle(
					getDimension(
						R.styleable.ActionView_actionTextSubtitleSize,
						resources.getDimension(R.dimen.action_text_subtitle_size)
					),
					getColor(
						R.styleable.ActionView_actionTextSubtitleColor,
						context.getColor(
							TypedValue().apply {
								context.theme.resolveAttribute(
									android.R.attr.textColorSecondary,
									this,
									true
								)
							}.resourceId
						)
					),
					getInteger(R.styleable.ActionView_actionTextSubtitleTypeface, Typeface.NORMAL),
					getBoolean(R.styleable.ActionView_actionTextSubtitleUppercase, false)
				)

				val textStyle = ActionView.TextStyle(
					getDimension(
						R.styleable.ActionView_actionTextSize,
						resources.getDimension(R.dimen.action_text_size)
					),
					getColor(
						R.styleable.ActionView_actionTextColor,
						context.getColor(
							TypedValue().apply {
								context.theme.resolveAttribute(
									android.R.attr.textColor,
									this,
									true
								)
							}.resourceId
						)
					),
					getInteger(R.styleable.ActionView_actionTextTypeface, Typeface.NORMAL),
					getBoolean(R.styleable.ActionView_actionTextUppercase, false)
				)

				val placeholderStyle = ActionView.PlaceholderStyle(
					getColor(
						R.styleable.ActionView_actionPlaceholderColor,
						context.getColor(R.color.action_placeholder_color)
					)
				)

				ActionView.Styleable(
					imageStyle,
					progressStyle,
					titleStyle,
					subtitleStyle,
					textStyle,
					placeholderStyle
				)
			} finally {
				recycle()
			}
		}

		// Created last because it reads styleable, which must already be assigned.
		overflowView = ImageView(context).apply {
			val overflowStyle: OverflowStyle = this@ActionViewRow.styleable.overflowStyle

			// The tint is set on the drawable before it is installed; a null icon leaves the image
			// empty.
			overflowStyle.icon?.apply { setTint(overflowStyle.tint) }.also { setImageDrawable(it) }
			setPadding(overflowStyle.padding.toInt())
			foreground = overflowStyle.foreground
			// Starts hidden and takes no space until something makes it visible.
			visibility = View.GONE

			contentDescription = context.getString(R.string.action_row_overflow_alt_text)

			// Fixed width from the overflow style, stretched to the row's full height.
			layoutParams = LayoutParams(overflowStyle.width.toInt(), LayoutParams.MATCH_PARENT)

			setOnClickListener {
				// The overflown list is fetched when clicked, so it matches the latest layout
				// rather than a stored copy.
				val state = layoutManager.getOverflownActions()
				showOverflow(state)
			}
		}
	}

	/**
	 * With no recycler assigned, the call does nothing at all, not even the visibility change.
	 */
	fun setActions(actions: Map<ActionType, ActionModel>) {
		recycler?.also { recycler ->
			visibility = View.VISIBLE
			layoutManager.setActions(recycler, actions)

			// Once the next layout pass is done, sync the open popup with the actions that overflowed
			addOnLayoutChangeListener(
				object : OnLayoutChangeListener {
					override fun onLayoutChange(
						v: View,
						left: Int,
						top: Int,
						right: Int,
						bottom: Int,
						oldLeft: Int,
						oldTop: Int,
						oldRight: Int,
						oldBottom: Int
					) {
						val overflownActions = layoutManager.getOverflownActions()

						// When every action now fits, the open popup is closed and emptied.
						// Otherwise its contents are replaced by type.
						if (overflownActions.isEmpty()) {
							popupWindow?.dismiss()
							popupWindow?.setActions(emptyMap())
						} else {
							popupWindow?.setActions(overflownActions.associateBy { it.type })
						}

						v.removeOnLayoutChangeListener(this)
					}
				}
			)
		}
	}

	/**
	 * The popup is updated even without a recycler, so an action shown in the overflow list stays
	 * current.
	 */
	fun updateAction(action: ActionModel) {
		visibility = View.VISIBLE

		recycler?.also { recycler -> layoutManager.updateAction(recycler, action) }
		popupWindow?.updateAction(action)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// A GONE row takes no space, and the layout manager is not asked to measure it.
		if (visibility == GONE) {
			setMeasuredDimension(0, 0)
			return
		}

		// The manager returns content size without padding; padding is added below.
		val size = layoutManager.onMeasure(this, widthMeasureSpec, heightMeasureSpec)

		val childCount = childCount
		var childState = 0
		// GONE children are skipped. The others' measured states are combined so a too-small flag
		// reaches this view's own measured state.
		for (index in 0 until childCount) {
			getChildAt(index).also { child ->
				if (child.visibility != GONE) {
					childState = combineMeasuredStates(childState, child.measuredState)
				}
			}
		}

		// Example: content 300 wide with 16 padding on each side gives 332. Under an AT_MOST 320
		// width spec, resolveSizeAndState yields 320 with MEASURED_STATE_TOO_SMALL set.
		val measuredWidth = size.width + paddingLeft + paddingRight
		val measuredHeight = max(
			size.height + paddingTop + paddingBottom,
			suggestedMinimumHeight
		)

		setMeasuredDimension(
			resolveSizeAndState(
				max(measuredWidth, suggestedMinimumWidth),
				widthMeasureSpec,
				childState
			),
			resolveSizeAndState(
				measuredHeight,
				heightMeasureSpec,
				childState shl MEASURED_HEIGHT_STATE_SHIFT
			)
		)
	}

	/**
	 * The manager positions every child itself; this view adds no layout logic.
	 */
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) =
		layoutManager.onLayout(changed, left, top, right, bottom)

	/**
	 * Not called by the framework as a lifecycle callback; the owner must call it to let the
	 * manager release views to the recycler.
	 */
	fun onDetached() {
		state = emptyList()
		recycler?.also { layoutManager.onDetached(it) }
	}

	private fun showOverflow(overflownActions: List<ActionModel>) {
		// An empty list hides the icon and re-lays out the row instead of opening an empty popup.
		if (overflownActions.isEmpty()) {
			overflowView.visibility = View.GONE
			requestLayout()
		} else {
			var popupWindow = this.popupWindow

			// A popup that is no longer showing is discarded and replaced by a new one
			if (popupWindow == null || !popupWindow.isShowing) {
				popupWindow?.dismiss()
				popupWindow = ActionViewPopupWindow(context, this).apply {
					// Dismissing clears the field, so the next click builds a fresh popup.
					setDismissListener { this@ActionViewRow.popupWindow = null }
					show(overflowView)
				}
				this.popupWindow = popupWindow
			}

			// Actions are keyed by type, so if two actions share a type, the last one in the list
			// wins.
			popupWindow.setActions(overflownActions.associateBy { it.type })
		}
	}

}
