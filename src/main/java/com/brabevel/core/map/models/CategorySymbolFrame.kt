/*
 * Source-only IntDef that limits an Int to four frame styles for category symbols, NONE through
 * SQUARE as 0 to 3. Lint checks it, and nothing of it remains at runtime.
 */
package com.brabevel.core.map.models

import androidx.annotation.IntDef

@IntDef(
    CategorySymbolFrame.NONE,
    CategorySymbolFrame.CIRCLE,
    CategorySymbolFrame.ROUNDED,
    CategorySymbolFrame.SQUARE
)
@Retention(AnnotationRetention.SOURCE)
internal annotation class CategorySymbolFrame {
    companion object {
        const val NONE = 0
        const val CIRCLE = 1
        const val ROUNDED = 2
        const val SQUARE = 3
    }
}
