/*
 * Renders an opening-hours badge whose card background, text color and label follow a
 * PTRPoiOpenState value. Colors are read once from the shared map widget theme when the view is
 * built, and setType only picks among those stored pairs, so a theme change after construction
 * does not recolor an existing tag. Each setType call overwrites the look left by the previous
 * one.
 */
package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.PoiOpeningTagBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRPoiOpenState
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog

class PoiOpeningTagView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /**
     * Inflated with this view as the parent, so the tag layout is attached as a child during
     * construction.
     */
    private var _binding: PoiOpeningTagBinding? = PoiOpeningTagBinding.inflate(LayoutInflater.from(context), this)
    private val binding get() = _binding!!

    private val openBgColor: Int
    private val openTextColor: Int

    private val opensSoonBgColor: Int
    private val opensSoonTextColor: Int

    private val closedBgColor: Int
    private val closedTextColor: Int

    private val closesSoonBgColor: Int
    private val closesSoonTextColor: Int

    /**
     * Each pair uses the light 100 shade for the background and a darker shade for the text.
     * Opens-soon and closes-soon both take the alert palette, so they differ only by label.
     */
    init {
        val theme = PTRMapWidgetFragment.theme

        openBgColor = theme.successColor.v100
        openTextColor = theme.successColor.v700

        opensSoonBgColor = theme.alertColor.v100
        opensSoonTextColor = theme.alertColor.v600

        closedBgColor = theme.dangerColor.v100
        closedTextColor = theme.dangerColor.v700

        closesSoonBgColor = theme.alertColor.v100
        closesSoonTextColor = theme.alertColor.v600
    }

    fun setType(state: PTRPoiOpenState) {
        when (state) {
            // Reuses the open colors and the localized open text, then appends " 24/7" to that
            // text.
            PTRPoiOpenState.open247 -> {
                binding.openingTagRoot.setCardBackgroundColor(openBgColor)
                binding.openingTagText.setTextColor(openTextColor)
                binding.openingTagText.text = ptrString(context, R.string.poi_open_tag_text) + " 24/7"
            }
            PTRPoiOpenState.open -> {
                binding.openingTagRoot.setCardBackgroundColor(openBgColor)
                binding.openingTagText.setTextColor(openTextColor)
                binding.openingTagText.text = ptrString(context, R.string.poi_open_tag_text)
            }
            PTRPoiOpenState.closed -> {
                binding.openingTagRoot.setCardBackgroundColor(closedBgColor)
                binding.openingTagText.setTextColor(closedTextColor)
                binding.openingTagText.text = ptrString(context, R.string.poi_closed_tag_text)
            }
            PTRPoiOpenState.opensSoon -> {
                binding.openingTagRoot.setCardBackgroundColor(opensSoonBgColor)
                binding.openingTagText.setTextColor(opensSoonTextColor)
                binding.openingTagText.text = ptrString(context, R.string.poi_opens_soon_tag_text)
            }
            PTRPoiOpenState.closesSoon -> {
                binding.openingTagRoot.setCardBackgroundColor(closesSoonBgColor)
                binding.openingTagText.setTextColor(closesSoonTextColor)
                binding.openingTagText.text = ptrString(context, R.string.poi_closes_soon_tag_text)
            }
            else -> {
                Plog.w("Could not infer type of Poi Tag")
            }
        }
    }
}
