/*
 * Shows a themed thank-you message whose close button only dismisses the dialog. The view binding
 * is inflated and attached in the constructor, so it can be used as soon as the dialog exists.
 * Colours from PTRMapWidgetFragment.theme and the window size are applied in onCreate.
 */
package com.brabevel.core.map.views.rate

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.brabevel.RateThankDialogBinding
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils

internal class ThankYouDialog(
    context: Context
) : Dialog(context) {

    val binding:RateThankDialogBinding

    init {
        binding = RateThankDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Leaves only the root view's tinted background visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun onCloseClicked(v: View) {
        this.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val widgetTheme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList = ColorStateList.valueOf(widgetTheme.backgroundColor.v1000)
        binding.thankYouTitle.setTextColor(widgetTheme.foregroundColor.v1000)
        binding.thankYouSubtitle.setTextColor(widgetTheme.foregroundColor.v700)
        binding.closeButton.setTextColor(widgetTheme.foregroundColor.v500)

        // Spans the screen width less Utils.dpToPx(32) pixels, with height wrapping the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels - Utils.dpToPx(32)), WindowManager.LayoutParams.WRAP_CONTENT)

        binding.closeButton.setOnClickListener { onCloseClicked(it) }
    }
}
