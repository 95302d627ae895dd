@file:JvmName("StringExtensionsUtilKt")

package com.selbero.azimov.util

import android.content.Context
import androidx.annotation.StringRes

/**
 * The string resource's text, or the given default when there is no context or the text is empty.
 */
fun getResStringOrDefault(context: Context?, @StringRes resId: Int, default: String?): String? {
    val text = context?.getString(resId)
    return if (text.isNullOrEmpty()) default else text
}
