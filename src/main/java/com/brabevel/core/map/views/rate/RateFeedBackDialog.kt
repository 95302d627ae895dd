/*
 * Shows a themed feedback form after a rating, with a thumb image and hint chosen by rateResult: 1
 * means positive, and any other value means negative. A TextWatcher on the input counts
 * characters, switches the error styling through applyErrorState, and enables rateFeedbackTitle,
 * which acts as the send control. Negative feedback needs 50 to 256 characters, while positive
 * feedback accepts 0 to 256. Close and send both dismiss the dialog first and then call
 * goBackButtonAction, or sendButtonAction with the typed text.
 */
package com.brabevel.core.map.views.rate

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.Glide
import com.brabevel.RateFeedbackLayoutBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.helpers.extensions.setRoundedBackground
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils

internal class RateFeedBackDialog(
    context: Context,
    val rateResult: Int,
    val sendButtonAction: (feedbackText: String) -> Unit,
    val goBackButtonAction: () -> Unit
) : Dialog(context) {

    val binding: RateFeedbackLayoutBinding
    /**
     * Records whether error styling is applied, so the watcher restyles only when the state flips,
     * not on every keystroke.
     */
    private var currentErrorState: Boolean = false

    init {
        binding = RateFeedbackLayoutBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // A transparent window background leaves only the root view's tinted background visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun focusInputAndShowKeyboard() {
        binding.yourFeedbackInput.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput( binding.yourFeedbackInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onGoBackClicked(v: View){
        // Dismisses before calling back, so the callback runs while this dialog is already
        // closing.
        this.dismiss()
        goBackButtonAction()
    }

    private fun submitFeedback(v: View){
        this.dismiss()
        // The text is read at tap time, and the title is enabled only while the length rules pass,
        // so this string meets them.
        sendButtonAction(binding.yourFeedbackInput.text.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val widgetTheme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList = ColorStateList.valueOf(widgetTheme.backgroundColor.v1000)
        binding.ptrFeedbackError.setTextColor(widgetTheme.foregroundColor.v1000)
        binding.closeButton.setTextColor(widgetTheme.foregroundColor.v500)
        binding.sendButton.setTextColor(widgetTheme.foregroundColor.v500)
        binding.textCounter.setTextColor(widgetTheme.foregroundColor.v500)
        // rate feedback layout background color selections
        applyErrorState(false)

        binding.thumb.setRoundedBackground(
            backgroundColor = widgetTheme.themeColor.v0,
            borderColor = widgetTheme.themeColor.v600,
            cornerRadius = 16f,
            borderWidth = 2f
        )
        binding.thumb.imageTintList = ColorStateList.valueOf(widgetTheme.themeColor.v600)

        // A positive rating makes feedback optional: the label is hidden and the input is centred
        // vertically with its margins cleared. Any other value shows a thumbs-down and focuses the
        // input.
        if (rateResult == 1) {
            binding.yourFeedbackInput.hint = context.ptrString(R.string.your_feedback_optional)
            binding.yourFeedbackInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            binding.yourFeedbackInput.setMargins(0, 0, 0, 0)
            Glide.with(context).load(R.drawable.thumbs_up).into(binding.thumb)
            binding.yourFeedbackLabel.visibility = View.GONE
        } else {
            Glide.with(context).load(R.drawable.thumbs_down).into(binding.thumb)
            binding.yourFeedbackLabel.setTextColor(widgetTheme.foregroundColor.v500)
            // Deferred by 200 ms through the input's message queue instead of running inside
            // onCreate.
            binding.yourFeedbackInput.postDelayed({ focusInputAndShowKeyboard() }, 200)

        }

        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            widgetTheme.themeColor.baseColor, // enabled
            widgetTheme.backgroundColor.v900  // disabled
        )
        // The enabled and disabled colours show whether sending is currently allowed.
        binding.rateFeedbackTitle.backgroundTintList = ColorStateList(states, colors)

        val textColors = intArrayOf(
            widgetTheme.foregroundColor.v0, // enabled
            widgetTheme.foregroundColor.v400  // disabled
        )
        binding.rateFeedbackTitle.setTextColor(ColorStateList(states, textColors))
        // Starts enabled only for a positive rating, because empty input already meets its zero
        // minimum; a negative rating waits for 50 characters.
        binding.rateFeedbackTitle.isEnabled = rateResult == 1

        // The character counter lives on sendButton and is rewritten on every text change.
        binding.sendButton.text = "0/256"
        // Width is the screen width less Utils.dpToPx(32) pixels. For example, if that call
        // returns 96 on a 1080-pixel screen, the dialog is 984 px wide and wraps its height.
        window?.setLayout((context.resources.displayMetrics.widthPixels - Utils.dpToPx(32)), WindowManager.LayoutParams.WRAP_CONTENT)

        binding.yourFeedbackInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence counts as empty.
                val length = s?.length ?: 0
                binding.sendButton.text = "$length/256"
                val isSendEnabled: Boolean
                // Negative ratings need at least 50 characters; all feedback is capped at 256
                val minLength = if (rateResult == 1) 0 else 50
                // For a negative rating, 30 characters take the first branch, 300 take the second,
                // and 120 take the last, which enables send. For a positive rating, the first
                // branch is never taken, so only more than 256 characters blocks sending.
                when {
                    length < minLength && rateResult != 1 -> {
                        if (!currentErrorState) {
                            applyErrorState(true)
                            currentErrorState = true
                        }
                        binding.textCounter.text =
                            " - " + context.ptrString(R.string.rate_feedback_at_least, 50)
                        binding.textCounter.visibility = View.VISIBLE
                        isSendEnabled = false
                    }
                    length > 256 -> {
                        if (!currentErrorState) {
                            applyErrorState(true)
                            currentErrorState = true
                        }
                        binding.textCounter.text =
                            " - " + context.ptrString(R.string.maximum_character_limit_exceeded)
                        // Only the last branch hides textCounter, so the message stays visible
                        // while either limit is broken.
                        binding.textCounter.visibility = View.VISIBLE
                        isSendEnabled = false
                    }
                    else -> {
                        if (currentErrorState) {
                            applyErrorState(false)
                            currentErrorState = false
                        }
                        binding.textCounter.visibility = View.GONE
                        // Reaching this branch means length already lies within minLength..256, so
                        // this evaluates to true.
                        isSendEnabled = length in minLength..256
                    }
                }

                binding.rateFeedbackTitle.isEnabled = isSendEnabled
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Close returns to the previous step, and the title view submits.
        binding.closeButton.setOnClickListener { onGoBackClicked(it) }
        binding.rateFeedbackTitle.setOnClickListener { submitFeedback(it) }
    }

    /**
     * Error styling uses danger colours for both ratings. Normal styling differs by rating:
     * neutral background colours for positive, and theme colours for negative, which match the
     * thumb's theme colours.
     */
    private fun applyErrorState(isError: Boolean) {
        if (isError) {
            binding.textInputLayout.setRoundedBackground(
                backgroundColor = PTRMapWidgetFragment.theme.backgroundColor.v1000,
                borderColor = PTRMapWidgetFragment.theme.dangerColor.v200,
                cornerRadius = 8f,
                borderWidth = 2f
            )
            binding.yourFeedbackInput.setTextColor(PTRMapWidgetFragment.theme.dangerColor.v500)
        } else {
            if (rateResult == 1) {
                binding.textInputLayout.setRoundedBackground(
                    backgroundColor = PTRMapWidgetFragment.theme.backgroundColor.v1000,
                    borderColor = PTRMapWidgetFragment.theme.backgroundColor.v900,
                    cornerRadius = 8f,
                    borderWidth = 2f
                )
            } else {
                binding.textInputLayout.setRoundedBackground(
                    backgroundColor = PTRMapWidgetFragment.theme.themeColor.v0,
                    borderColor = PTRMapWidgetFragment.theme.themeColor.v400,
                    cornerRadius = 8f,
                    borderWidth = 2f
                )
            }
            binding.yourFeedbackInput.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v800)
        }
    }
}
