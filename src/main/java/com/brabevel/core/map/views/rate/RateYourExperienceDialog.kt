package com.brabevel.core.map.views.rate

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.brabevel.RateExperienceDialogBinding
import com.brabevel.core.map.helpers.extensions.setRoundedBackground
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils

/**
 * Dialog for collecting user feedback on their experience.
 *
 * Lets users pick thumbs up or thumbs down and submit the selected rating.
 *
 * The layout is inflated using [RateExperienceDialogBinding], and styling is
 * applied based on the current [PTRMapWidgetFragment.theme].
 *
 * @param context The context used to inflate the dialog and resolve theme values.
 * @param submitButtonAction A callback invoked with the selected rating value
 *        when the submit button is clicked or shortly after a thumbs up/down
 *        button is clicked.
 * @param dismissButtonAction A callback invoked when the user taps the dismiss
 *        button.
 */
internal class RateYourExperienceDialog(
    context: Context,
    val submitButtonAction: (rating: Int) -> Unit,
    val dismissButtonAction: () -> Unit
) : Dialog(context) {

    val binding: RateExperienceDialogBinding
    /**
     * 0 means no choice, 1 means thumbs up and -1 means thumbs down; this value is passed to
     * submitButtonAction.
     */
    private var selectedRating: Int = 0

    private val autoSubmitHandler = Handler(Looper.getMainLooper())

    init {
        binding = RateExperienceDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Calls back before dismissing, unlike the feedback dialog, which dismisses first.
     */
    private fun onDismissClicked(v: View) {
        dismissButtonAction()
        this.dismiss()
    }

    private fun onSubmitClicked(v: View) {
        autoSubmitHandler.removeCallbacksAndMessages(null)
        submitButtonAction(selectedRating)
        this.dismiss()
    }

    /**
     * Choosing a thumb locks every control so no second choice or dismiss can race the automatic
     * submit.
     */
    private fun onThumbUpClicked(v: View) {
        selectedRating = 1
        binding.submitButton.isEnabled = true
        updateThumbSelection(1)
        binding.thumbUp.isEnabled = false
        binding.thumbDown.isEnabled = false
        binding.dismissButton.isEnabled = false

        // After a 500 ms pause the selection highlight stays visible, then the rating is submitted
        // automatically. The posted callback is cancelled if submit is tapped first; it still runs
        // if the dialog was closed another way in that time.
        autoSubmitHandler.postDelayed({
            submitAndDismissAfterThumbUp()
        }, 500)
    }

    private fun onThumbDownClicked(v: View) {
        selectedRating = -1
        binding.submitButton.isEnabled = true
        updateThumbSelection(-1)
        binding.thumbUp.isEnabled = false
        binding.thumbDown.isEnabled = false
        binding.dismissButton.isEnabled = false

        autoSubmitHandler.postDelayed({
            submitAndDismissAfterThumbDown()
        }, 500)
    }

    private fun submitAndDismissAfterThumbUp() {
        submitButtonAction(selectedRating)
        this.dismiss()
    }

    private fun submitAndDismissAfterThumbDown() {
        submitButtonAction(selectedRating)
        this.dismiss()
    }

    /**
     * The chosen thumb gets a 4 dp stroke and the other none; any value other than 1 or -1 clears
     * both.
     */
    private fun updateThumbSelection(selected: Int) {
        val widgetTheme = PTRMapWidgetFragment.theme
        when (selected) {
            1 -> { // Thumbs up
                binding.thumbUp.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 4f
                )
                binding.thumbDown.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 0f
                )
            }
            -1 -> { // Thumbs down
                binding.thumbUp.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 0f
                )
                binding.thumbDown.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 4f
                )
            }
            else -> {
                binding.thumbUp.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 0f
                )
                binding.thumbDown.setRoundedBackground(
                    backgroundColor = widgetTheme.themeColor.v0,
                    borderColor = widgetTheme.themeColor.v600,
                    cornerRadius = 32f,
                    borderWidth = 0f
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val widgetTheme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList = ColorStateList.valueOf(widgetTheme.backgroundColor.v1000)
        binding.rateTitle.setTextColor(widgetTheme.foregroundColor.v1000)
        binding.thumbUp.imageTintList = ColorStateList.valueOf(widgetTheme.themeColor.v600)
        binding.thumbDown.imageTintList = ColorStateList.valueOf(widgetTheme.themeColor.v600)
        // Replaced a few lines below by the state-based tint list.
        binding.submitButton.backgroundTintList = ColorStateList.valueOf(widgetTheme.themeColor.baseColor)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            widgetTheme.themeColor.baseColor, // enabled
            widgetTheme.backgroundColor.v900  // disabled
        )
        binding.submitButton.backgroundTintList = ColorStateList(states, colors)

        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val textColors = intArrayOf(
            widgetTheme.foregroundColor.v0, // enabled
            widgetTheme.foregroundColor.v400  // disabled
        )


        // Nothing is selected at first, so submit stays disabled until a thumb is chosen.
        updateThumbSelection(0) // default state
        binding.submitButton.setTextColor(ColorStateList(textStates, textColors))
        binding.submitButton.isEnabled = false
        binding.dismissButton.setTextColor(widgetTheme.foregroundColor.v500)
        binding.feedbackNote.setTextColor(widgetTheme.foregroundColor.v400)

        // Same width rule as the other rating dialogs: screen width minus 32 dp.
        window?.setLayout((context.resources.displayMetrics.widthPixels - Utils.dpToPx(32)), WindowManager.LayoutParams.WRAP_CONTENT)

        binding.dismissButton.setOnClickListener { onDismissClicked(it) }
        binding.submitButton.setOnClickListener { onSubmitClicked(it) }

        binding.thumbUp.setOnClickListener { onThumbUpClicked(it) }
        binding.thumbDown.setOnClickListener { onThumbDownClicked(it) }
    }
}
