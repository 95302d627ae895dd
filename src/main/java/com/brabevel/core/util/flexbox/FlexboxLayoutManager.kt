package com.brabevel.core.util.flexbox

import android.content.Context

/**
 * The SDK's name for Google's flexbox layout manager (com.google.android.flexbox), with the line
 * limit read and written as maxLines.
 */
class FlexboxLayoutManager(context: Context, flexDirection: Int, flexWrap: Int) :
    com.google.android.flexbox.FlexboxLayoutManager(context, flexDirection, flexWrap) {

    var maxLines: Int
        get() = maxLine
        set(value) {
            maxLine = value
        }
}
