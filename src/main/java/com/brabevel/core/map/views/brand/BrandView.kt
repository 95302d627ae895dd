package com.brabevel.core.map.views.brand

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brabevel.BrandingViewBinding
import com.brabevel.core.map.views.PTRMapWidgetFragment

/**
 * The SDK's branding mark in a corner of the map (logo and attribution line); the widget moves it
 * up with the bottom sheets so it stays visible.
 */
class BrandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: BrandingViewBinding = BrandingViewBinding.inflate(android.view.LayoutInflater.from(context), this)

    init {
        binding.attribution.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)
    }

    /** Sets the attribution line under the logo. */
    fun setAttribution(text: CharSequence?) {
        binding.attribution.text = text ?: ""
    }
}
