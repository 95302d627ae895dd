/*
 * Shows the barcode viewer inside a dialog. The dialog's view is an empty container, and the
 * viewer is added to it as a child fragment that gets the dialog's own arguments.
 */
package com.pritelor.screen.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.selbero.azimov.R

/**
 * The barcode viewer (BarcodeViewerFragment, with the same Nav arguments) as a dialog.
 */
class BarcodeViewerDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.barcode_viewer_dialog_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs only on first creation. After recreation the child fragment manager restores
        // the viewer itself, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            val viewer = BarcodeViewerFragment().apply { arguments = this@BarcodeViewerDialogFragment.arguments }
            childFragmentManager.beginTransaction().replace(R.id.barcode_viewer_dialog_content, viewer).commit()
        }
    }
}
