/*
 * Holds small extension helpers for Android views, text inputs, fragments and contexts: visibility
 * toggles, resource-to-colour and font lookups, dp-to-pixel sizing, margins, rounded backgrounds,
 * keyboard control and toasts. Each helper works on its own and shares no state. The keyboard
 * helpers are the only ones that check the thread, and they log and do nothing when called off the
 * UI thread.
 */
package com.brabevel.core.map.helpers.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import org.maplibre.android.gestures.Utils

/**
 * Only afterTextChanged is forwarded, so the watcher receives the whole current text once per edit
 * and never the changed range.
 */
internal fun EditText.addTextWatcher(watcher: (String) -> Unit) {
    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                watcher.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
    )
}

internal fun EditText.clearText() {
    this.setText("")
}

/**
 * The listener returns the destination's dispatch result, so this view treats a touch as consumed
 * exactly when the destination handled it.
 */
internal fun View.delegateInteractions(destinationView: View) {
    setOnTouchListener { view, event ->
        destinationView.dispatchTouchEvent(event)
    }
}

internal fun View.getColor(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(context, colorResId)
}

/**
 * Uses the system display density, not a view's context, and truncates toward zero; at density
 * 2.625, 3 dp gives 7.875 and becomes 7.
 */
internal fun Number.getPx(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

internal fun getScreenSize(): Pair<Int, Int> {
    val displayMetrics = Resources.getSystem().displayMetrics
    return Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
}

internal fun View.gone() {
    visibility = View.GONE
}

/**
 * Off the UI thread this logs a warning and returns without hiding anything.
 */
internal fun hideKeyboard(view: View) {
    if (!PointrExecutor.isUiThread()) {
        Plog.w("'hideKeyboard' method should be called in main thread!")
        return
    }
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * With the defaults, this view group supplies layout params but the inflated view is not attached,
 * so the caller must add it.
 */
internal fun ViewGroup.inflate(
    @LayoutRes layoutRes: Int,
    viewGroup: ViewGroup? = this,
    attachRoot: Boolean = false
): View {
    return LayoutInflater.from(context).inflate(layoutRes, viewGroup, attachRoot)
}

internal fun View.inflater(): LayoutInflater {
    return LayoutInflater.from(context)
}

internal fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * True only for INVISIBLE; a GONE view reports false, and setHidden never sets GONE.
 */
internal fun View.isHidden(): Boolean {
    return visibility == View.INVISIBLE
}

internal fun View.setBackgroundColorRes(@ColorRes color: Int) {
    setBackgroundColor(ContextCompat.getColor(context, color))
}

internal fun TextView.setFont(@FontRes font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
}

internal fun View.setHidden(value: Boolean) {
    visibility = if (value) View.INVISIBLE else View.VISIBLE
}

internal fun View.setMargins(
    start: Int = 0,
    top: Int = 0,
    end: Int = 0,
    bottom: Int = 0
) {
    // Does nothing unless the layout params support margins. When it runs, it overwrites all four
    // margins, so any side not passed is reset to 0.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val p = layoutParams as ViewGroup.MarginLayoutParams
        p.marginStart = start
        p.marginEnd = end
        p.topMargin = top
        p.bottomMargin = bottom
        requestLayout()
    }
}

internal fun View.setRoundedBackground(
    @ColorInt backgroundColor: Int,
    @ColorInt borderColor: Int,
    cornerRadius: Float,
    borderWidth: Float,
) {
    val drawable = GradientDrawable()
    drawable.shape = GradientDrawable.RECTANGLE
    // cornerRadius and borderWidth are taken in dp; the stroke width is truncated to whole pixels
    // after conversion.
    drawable.cornerRadius = Utils.dpToPx(cornerRadius)
    drawable.setColor(backgroundColor)
    drawable.setStroke(Utils.dpToPx(borderWidth).toInt(), borderColor)
    this.background = drawable
}

internal fun TextView.setTextColorRes(@ColorRes color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}

internal fun TextView.setTextRes(@StringRes textRes: Int, vararg params: Any) {
    // Formats the string through context.ptrString, passing params on as format arguments.
    text = context.ptrString(textRes, *params)
}

internal fun ImageView.setTint(@ColorRes colorRes: Int) {
    setColorFilter(ContextCompat.getColor(context, colorRes))
}

/**
 * Hides with GONE, so the view frees its layout space, unlike setHidden, which uses INVISIBLE.
 */
internal fun View.setViewVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun showKeyboard(view: View) {
    if (!PointrExecutor.isUiThread()) {
        Plog.w("'showKeyboard' method should be called in main thread!")
        return
    }
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

internal fun Fragment.toast(text: String, length: Int = Toast.LENGTH_SHORT) {
    // When the fragment has no context, no toast is shown and nothing is reported.
    context?.let {
        Toast.makeText(it, text, length).show()
    }
}

internal fun TextView.trimmedText(): String {
    return text.toString().trim()
}

internal fun View.visible() {
    visibility = View.VISIBLE
}

internal fun TextView.setTextAppearanceRes(@StyleRes textAppearance: Int) {
    setTextAppearance(textAppearance)
}

@Suppress("DEPRECATION")
internal fun TextView.setFont(@FontRes font: Int, style: Int) {
    this.setTypeface(ResourcesCompat.getFont(context, font), style)
}

internal fun Fragment.toast(@StringRes textRes: Int, length: Int = Toast.LENGTH_SHORT) {
    context?.let {
        Toast.makeText(it, textRes, length).show()
    }
}

internal fun Context.toast(@StringRes textRes: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, textRes, length).show()
}

internal fun Context.toast(text: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, length).show()
}
