/*
 * Builds one square cell of a level selector from child views added in init: a centred label for
 * the level name, a small indicator image in the top-end corner, and up and down arrow images at
 * the top and bottom edges. All children except the label start hidden. setModel binds a
 * LevelViewModel and restyles the cell for one of three cases. If setModel is called off the UI
 * thread, it re-posts itself to the UI thread. Colours are read from PTRMapWidgetFragment.theme
 * when the view is built and again on each setModel call.
 */
package com.brabevel.core.map.views.level_selector

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.setFont
import com.brabevel.core.map.helpers.extensions.setRoundedBackground
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.extensions.getDrawableWithTintColor

class LevelView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Label for the level name. init gives it the same width and height, so it fills a square cell
     * centred in this layout.
     */
    private val levelNameView = TextView(context)
    private val currentLevelIndicatorImg = ImageView(context)
    /**
     * Arrows are internal so other code can toggle them. setModel only retags them with the level
     * index and never changes their visibility.
     */
    internal val arrowUpImg = ImageView(context)
    internal val arrowDownImg = ImageView(context)

    /**
     * Holds the last model applied on the UI thread. It is null until the first setModel call
     * completes there.
     */
    var levelModelView: LevelViewModel? = null
        private set
    /**
     * Read only inside setModel, so changing it has no visible effect until the next setModel
     * call.
     */
    var currentLevelIndicatorEnabled: Boolean = true
    /**
     * Like currentLevelIndicatorEnabled, it only matters on the next setModel call. When it is
     * false, only isSelectedLevel can pick the highlighted styles.
     */
    var shownOnMapIndicatorEnabled: Boolean = true

    init {
        tag = "defaultLevelView"
        val theme = PTRMapWidgetFragment.theme
        levelNameView.apply {
            gravity = Gravity.CENTER
            setEms(4)
            setBackgroundResource(R.drawable.rect_white_round_corners_12dp)
            backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            setFont(R.font.readex_pro_regular)
            setTextColor(theme.foregroundColor.v800)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            includeFontPadding = false
        }

        currentLevelIndicatorImg.imageTintList =
            ColorStateList.valueOf(theme.themeColor.baseColor)

        // The same dimension is used for width and height, which keeps the label square.
        val levelNamePixelSize = resources.getDimensionPixelSize(R.dimen.level_selector_cell_size)
        val levelViewParams = LayoutParams(levelNamePixelSize, levelNamePixelSize).apply {
            this.gravity = Gravity.CENTER
        }
        this.addView(levelNameView, levelViewParams)
        // Placeholder text shown until setModel sets the real level name.
        levelNameView.text = "1"

        // Current Level Indicator
        currentLevelIndicatorImg.setImageResource(R.drawable.current_level_indicator)
        currentLevelIndicatorImg.tag = "currentLevelIndicator"

        // -2 is WRAP_CONTENT. The 4dp margin is reused as the top margin so the indicator sits in
        // the top-end corner with an even inset.
        val currentLvlIndicatorParams = LayoutParams(-2, -2).apply {
            this.marginEnd = Utils.dpToPx(4)
            this.topMargin = this.marginEnd
            this.gravity = Gravity.END
        }
        currentLevelIndicatorImg.layoutParams = currentLvlIndicatorParams
        this.addView(currentLevelIndicatorImg)
        currentLevelIndicatorImg.visibility = View.GONE

        // Arrow Up
        arrowUpImg.setImageResource(R.drawable.ic_arrow_up)
        // The WRAP_CONTENT values are overwritten at once, so the arrow is a fixed 16dp square.
        val arrowUpImgLP = LayoutParams(-2, -2).apply {
            this.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.width = Utils.dpToPx(16)
            this.height = Utils.dpToPx(16)
        }
        this.addView(arrowUpImg, arrowUpImgLP)
        arrowUpImg.visibility = View.GONE
        val arrowTheme = PTRMapWidgetFragment.theme
        arrowUpImg.imageTintList =
            ColorStateList.valueOf(arrowTheme.foregroundColor.v600)

        // Arrow Down
        arrowDownImg.imageTintList =
            ColorStateList.valueOf(arrowTheme.foregroundColor.v600)

        // The down arrow reuses the up drawable and rotates it 180 degrees.
        arrowDownImg.setImageResource(R.drawable.ic_arrow_up)
        arrowDownImg.rotation = 180F
        val arrowDownImgLP = LayoutParams(-2, -2).apply {
            this.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            this.width = Utils.dpToPx(16)
            this.height = Utils.dpToPx(16)
        }
        this.addView(arrowDownImg, arrowDownImgLP)
        arrowDownImg.visibility = View.GONE
    }

    var showArrowUpImg = false
    var showArroyDownImg = false

    @SuppressLint("SetTextI18n")
    fun setModel(model: LevelViewModel, isSelectedLevel: Boolean = false) {
        // From a background thread, the same arguments are posted to this view's queue and the
        // call returns. Until the post runs, levelModelView still holds the old model.
        if (!PointrExecutor.isUiThread()) {
            post { setModel(model, isSelectedLevel) }
            return
        }
        levelModelView = model
        levelNameView.text = model.name

        // The indicator shows only when the feature flag is on and the model marks this as the
        // user's current level.
        currentLevelIndicatorImg.setViewVisible(currentLevelIndicatorEnabled && model.isUserCurrentLevel)

        // The tags embed the level index, for example "level_up_3". If the model has no level, the
        // tag reads "level_up_null".
        arrowUpImg.tag = "level_up_${levelModelView?.level?.index}"
        arrowDownImg.tag = "level_down_${levelModelView?.level?.index}"

        val theme = PTRMapWidgetFragment.theme
        // && binds tighter than ||, so a selected level always takes this branch. Example: flag
        // on, isShownOnMap true and not selected gives the outlined style. Flag off, isShownOnMap
        // true and not selected falls to the plain else branch.
        if (shownOnMapIndicatorEnabled && model.isShownOnMap || isSelectedLevel) {
            levelNameView.setTextColor(theme.themeColor.v500)
            levelNameView.setFont(R.font.readex_pro_regular)
            // The tint is cleared first so it does not recolour the background that
            // setRoundedBackground creates. The v600 text colour then replaces the v500 set just
            // above.
            if (!isSelectedLevel) {
                levelNameView.backgroundTintList = null
                levelNameView.setRoundedBackground(
                    theme.backgroundColor.v1000, theme.themeColor.baseColor, 8f, 1f
                )
                levelNameView.setTextColor(theme.themeColor.v600)
            } else {
                // Selected level: the plain rounded background is restored and the text reverts to
                // foreground v800, in the regular font.
                levelNameView.background = context.getDrawableWithTintColor(
                    R.drawable.rect_white_round_corners_12dp,
                    theme.backgroundColor.v1000
                )
                levelNameView.backgroundTintList =
                    ColorStateList.valueOf(theme.backgroundColor.v1000)
                levelNameView.setTextColor(theme.foregroundColor.v800)
            }
        } else {
            levelNameView.setTextColor(theme.foregroundColor.v800)
            // Only the unhighlighted case uses the medium font.
            levelNameView.setFont(R.font.readex_pro_medium)
            levelNameView.background = context.getDrawableWithTintColor(
                R.drawable.rect_white_round_corners_12dp,
                theme.backgroundColor.v1000
            )
            levelNameView.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
        }
    }

    /**
     * This hides the indicator only until the next setModel call, which may show it again.
     */
    fun hideLevelSelectorImage() {
        currentLevelIndicatorImg.setViewVisible(false)
    }
}
