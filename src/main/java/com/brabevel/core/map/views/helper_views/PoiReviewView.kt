/*
 * Fills a review row with a star score, its maximum and a review count, and colors the score by
 * how close it is to the maximum. All work runs in a runnable posted to the review layout, so
 * theme colors are read when that runnable executes.
 */
package com.brabevel.core.map.views.helper_views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.PoiReviewBinding
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.extensions.formatReviewNumber

import java.text.NumberFormat

class PoiReviewView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    private val _binding: PoiReviewBinding = PoiReviewBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Created on first use with the system locale from Pointr, so digits and separators follow
     * that locale.
     */
    private val nf by lazy { NumberFormat.getInstance(Pointr.getSystemLocale(context)) }

    fun setModel(poiReviewModel: PoiReviewModel) {
        _binding.reviewLayout.post {
            val theme = PTRMapWidgetFragment.theme
            _binding.starImage.imageTintList = ColorStateList.valueOf(theme.alertColor.v600)
            _binding.starTotalCountText.setTextColor(theme.foregroundColor.v500)
            _binding.reviewCountText.setTextColor(theme.foregroundColor.v400)

            _binding.reviewCountText.text = "(" + nf.formatReviewNumber(poiReviewModel.reviewCount) + ")"
            _binding.starCountText.text = nf.format(poiReviewModel.starCount)
            // toInt drops the fraction, so a maximum of 5.0 prints as "/5".
            _binding.starTotalCountText.text = "/" + nf.format(poiReviewModel.maxStarCount.toInt())

            // For a score of 4.2 out of 5 the fraction is 0.84, which gives the success color; 1.2
            // out of 5 gives 0.24 and the danger color. A maximum of 0 with a score of 0 makes
            // NaN, which fails every comparison and lands in the else branch.
            val fraction = (poiReviewModel.starCount / poiReviewModel.maxStarCount).toDouble()

            val color = when {
                fraction < 0.3 -> {
                    PTRMapWidgetFragment.theme.dangerColor.v700
                }
                fraction >= 0.3 && fraction < 0.66 -> {
                    PTRMapWidgetFragment.theme.foregroundColor.v800
                }
                fraction >= 0.66 -> {
                    PTRMapWidgetFragment.theme.successColor.v600
                }
                else -> {
                    PTRMapWidgetFragment.theme.themeColor.v1000
                }
            }

            _binding.starCountText.setTextColor(color)
        }
    }
}
