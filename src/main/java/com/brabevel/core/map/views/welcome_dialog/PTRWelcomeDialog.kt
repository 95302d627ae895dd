/*
 * A dialog that welcomes the user with a title built from `appTitle` and a short list of POI
 * categories. The view binding is inflated and set as content at construction. Colours, window
 * width, title text and the category list are applied in `onCreate`, when the dialog is first
 * shown. The close and get-started buttons both dismiss the dialog and then run
 * `primaryButtonAction`.
 */
package com.brabevel.core.map.views.welcome_dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.brabevel.WelcomeViewBinding
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils
import com.brabevel.core.util.isEmpty

class PTRWelcomeDialog(
    context: Context,
    private val appTitle: String,
    val primaryButtonAction: () -> Unit
) : Dialog(context) {

    val binding = WelcomeViewBinding.inflate(LayoutInflater.from(context))
    /**
     * Dismiss is requested before the callback runs. This handler and `onSecondaryClick` have
     * identical bodies.
     */
    private fun onPrimaryClick(view: View) {
        dismiss()
        primaryButtonAction.invoke()
    }

    private fun onSecondaryClick(view: View) {
        dismiss()
        primaryButtonAction.invoke()
    }

    init {
        setContentView(binding.rootLayout)
        // A transparent window background lets the tinted root layout set the dialog's visible
        // shape.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theme = PTRMapWidgetFragment.theme

        binding.rootLayout.backgroundTintList =
            ColorStateList.valueOf(theme.backgroundColor.v1000)

        binding.startNavigatingTitle.setTextColor(theme.themeColor.v800)
        binding.startNavigationText.setTextColor(theme.foregroundColor.v1000)
        binding.exploreText.setTextColor(theme.foregroundColor.v500)
        binding.closeButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v700)
        binding.getStartButton.setTextColor(theme.backgroundColor.v1000)
        binding.getStartButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)

        // The width is the screen width minus 32 dp. For example, on a 1080 px screen where 32 dp
        // is 96 px, the dialog is 984 px wide.
        this.window?.setLayout(
            context.resources.displayMetrics.widthPixels - Utils.dpToPx(32),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        binding.startNavigatingTitle.text = this.context.ptrString(
            R.string.start_navigating_x,
            appTitle
        )

        // This is null when the SDK instance or its POI manager is unavailable, and the project's
        // `isEmpty` extension is called on that nullable list.
        val categories = Pointr.getPointr()?.poiManager?.categories
        if (categories.isEmpty()) {
            binding.exploreText.visibility = View.GONE
            binding.welcomeRecyclerView.visibility = View.GONE
        } else {
            binding.welcomeRecyclerView.apply {
                this.adapter = CategoryAdapter().apply {
                    this.submitList(
                        if ((categories?.size ?: 0) < 4) {
                            categories
                        } else {
                            categories?.subList(0, 4)
                        }
                    )
                }
            }
        }

        // The close button uses `onPrimaryClick` and the get-started button uses
        // `onSecondaryClick`, with the same effect.
        binding.closeButton.setOnClickListener(::onPrimaryClick)
        binding.getStartButton.setOnClickListener(::onSecondaryClick)
    }
}
