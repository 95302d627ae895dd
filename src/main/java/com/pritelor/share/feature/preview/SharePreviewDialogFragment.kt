/*
 * Shows a bottom sheet that turns ShareData into a shareable card and lets the user send it. show
 * stores the data as a parcelable argument. Once the view exists, a coroutine reads the data back,
 * renders it, exports the result to an Intent, and then, on the main thread, hides the progress
 * indicator and reveals the image and the send button. A missing argument, or a null render or
 * export result, stops this chain and shows an error popup.
 */
package com.pritelor.share.feature.preview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.share.R
import com.pritelor.share.ShareComponent
import com.pritelor.share.feature.data.ShareData
import com.pritelor.share.feature.export.ShareExporter
import com.pritelor.share.feature.render.ShareRenderer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selbero.azimov.util.alert.AlertUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Share data preview as bottom dialog */
internal class SharePreviewDialogFragment : BottomSheetDialogFragment() {
    companion object {
        private const val SHARE_DATA = "share_data"

        private const val DIALOG_TAG = "share_data_preview"

        /**
         * The data travels in the arguments bundle, so it is restored with the fragment if the
         * system recreates it.
         */
        fun show(fragmentManager: FragmentManager, shareData: ShareData) {
            SharePreviewDialogFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable(SHARE_DATA, shareData)
                    }
            }.show(fragmentManager, DIALOG_TAG)
        }
    }

    /** Share data exporter class */
    private val exporter: ShareExporter by lazy {
        // This is resolved on first use, which happens inside the IO coroutine.
        Product.getInstance().get<ShareComponent>().shareExporter
    }

    /** Share view renderer class */
    private val renderer: ShareRenderer by lazy {
        // requireContext throws if the fragment is unattached; the first access comes after view
        // creation, when the fragment is attached.
        Product.getInstance().get<ShareComponent>()
            .getShareRender(context = requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(
            R.layout.fragment_share_preview,
            container,
            false,
        )

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The scope follows the fragment's lifecycle, not the view's, and is cancelled when the
        // fragment is destroyed. Rendering and export run off the main thread.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val data = arguments?.getParcelable<ShareData>(SHARE_DATA) ?: run {
                view.error()
                return@launch
            }
            val shareView = renderer.render(data) ?: run {
                view.error()
                return@launch
            }
            val shareIntent = exporter.export(data, shareView) ?: run {
                view.error()
                return@launch
            }

            // View changes must run on the main thread, so only this final step switches
            // dispatchers.
            withContext(Dispatchers.Main) { shareView.showPreview(shareIntent) }
        }
    }

    /**
     * Shows the rendered card (a bitmap) and the button that sends it with [intent].
     */
    private fun Any.showPreview(intent: Intent) {
        // The view can be gone by the time the work finishes; in that case nothing is shown.
        val root = view ?: return
        root.requireViewById<View>(R.id.share_preview_progress).visibility = View.GONE
        // Only a Bitmap result appears as an image. Any other type still reveals the send button.
        if (this is Bitmap) {
            root.requireViewById<ImageView>(R.id.share_preview_image).apply {
                setImageBitmap(this@showPreview)
                visibility = View.VISIBLE
            }
        }
        root.requireViewById<Button>(R.id.share_preview_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Dismisses after launching, so the sheet closes once the share target opens.
                startActivity(intent)
                dismiss()
            }
        }
    }

    /**
     * The receiver view is not used; the popup shows the preview error string.
     */
    private fun View.error() {
        AlertUtil.getPopupAlert()
            .text(R.string.action_preview_error)
            .show()
    }
}
