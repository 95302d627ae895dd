/*
 * Extensions on TextView: one tweens the text color from its current value to a target color, and
 * the other turns the first occurrence of a substring into a tappable, colored, underlined link
 * that calls a lambda. Both write straight to the receiver view.
 */
package com.brabevel.core.util.extensions

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

fun TextView.animateColorChange(endColor: Int, duration: Long = 500L) {
    // ArgbEvaluator interpolates each ARGB channel between the current and end colors, and every
    // animation frame applies the result through the update listener.
    val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), currentTextColor, endColor)
    colorAnimation.duration = duration // milliseconds
    colorAnimation.addUpdateListener {
        setTextColor(it.animatedValue as Int)
    }

    // start() returns at once and the color changes over later frames, so callers can't treat the
    // change as finished when this function returns.
    colorAnimation.start()
}

fun TextView.ptrSetClickableText(text: Spanned, clickableText: String, @ColorInt clickableColor: Int, clickListener: () -> Unit) {
    val spannableString = SpannableString(text)
    // Only the first match is linked. A result of -1 means there is no match, so the text is set
    // with no spans and the movement method is left unchanged.
    var startIndexOfPrivacyPolicy = text.indexOf(clickableText)

    if (startIndexOfPrivacyPolicy > -1) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                clickListener.invoke()
            }

            // super applies the default link styling. The underline is turned off here because
            // UnderlineSpan supplies it, and ForegroundColorSpan supplies the color.
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)

                textPaint.isUnderlineText = false
            }
        }
        // The end is exclusive. For "Read the Privacy Policy" and "Privacy Policy", the start is 9
        // and the end is 9 + 14 = 23.
        val endIndexOfPrivacyPolicy = startIndexOfPrivacyPolicy + clickableText.length
        spannableString.setSpan(clickableSpan, startIndexOfPrivacyPolicy, endIndexOfPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), startIndexOfPrivacyPolicy, endIndexOfPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(clickableColor), startIndexOfPrivacyPolicy, endIndexOfPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, touches never reach the ClickableSpan. The transparent
        // highlight hides the tap background.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    this.text = spannableString
}
