package com.brabevel.core.map.models

import android.content.Context
import android.content.DialogInterface

import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.views.helper_views.PTRDialog

data class PTRButtonModel(
    val stringResId: Int,
    val action: (() -> Unit)? = null
) {
    /**
     * The dialog is dismissed before the action runs, so an action that opens a new dialog is not
     * closed by this one.
     */
    private fun onButtonClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        action?.invoke()
    }

    /**
     * stringResId is a string resource id, resolved against the given context only when the dialog
     * button is built.
     */
    fun toPTRDialogButtonModel(context: Context): PTRDialog.PtrDialogButtonModel {
        return PTRDialog.PtrDialogButtonModel(context.ptrString(stringResId)) { dialog, which ->
            onButtonClick(dialog, which)
        }
    }
}
