/*
 * Pairs a bottom sheet behavior with its optional view, a hideable flag and a mutable expanded
 * state.
 */
package com.brabevel.core.map.models

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

data class BottomSheet(
    val behavior: BottomSheetBehavior<View>,
    internal var view: View?,
    var hideable: Boolean
) {
    var isExpanded: Boolean = false
}
