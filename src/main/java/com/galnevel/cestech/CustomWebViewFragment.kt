package com.galnevel.cestech

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.webview.WebViewAppComponent
import com.pritelor.webview.WebViewScreenComponent
import com.pritelor.webview.view.WebViewUiState
import com.pritelor.webview.view.WebViewViewIntent
import com.pritelor.webview.view.WebViewViewModel
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.fragments.WebView_Fragment
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import kotlinx.coroutines.launch

/**
 * Hosts a WebView whose file inputs can be filled from the camera or gallery. At most one upload
 * request is pending at a time, held in mFilePathCallback, and each callback is answered once and
 * then cleared.
 */
class CustomWebViewFragment : WebView_Fragment() {
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mFilePathCallbackOld: ValueCallback<Array<Uri>>? = null
    private var mCameraPhotoPath: String? = null
    private var mCapturedImageUri: Uri? = null

    private val screenComponent: WebViewScreenComponent by lazy {
        get<WebViewScreenComponent>(Product())
    }

    private val component: WebViewAppComponent by lazy {
        get<WebViewAppComponent>(Product())
    }

    private val viewModel: WebViewViewModel by lazy {
        ViewModelProvider(this, screenComponent.viewModelFactory)[WebViewViewModel::class.java]
    }

    // Modern photo capture launcher
    private val takePictureLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) {
                Log.d("CustomWebViewFragment", "Image captured successfully")
                // mCameraPhotoPath holds a "file:" path, so parsing it gives a file-scheme Uri for
                // the page, not the content Uri given to the camera.
                val results = arrayOf(Uri.parse(mCameraPhotoPath))

                // The return keeps a single capture from being delivered to both callbacks.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(results)
                    mFilePathCallback = null
                    return@registerForActivityResult
                }

                if (mFilePathCallbackOld != null) {
                    mFilePathCallbackOld!!.onReceiveValue(results)
                    mFilePathCallbackOld = null
                }
            } else {
                // On failure the pending callback is answered with null, so the page gets no
                // file for this request.
                Log.d("CustomWebViewFragment", "Image capture failed")
                clearPendingCallbacks()
            }
        }

    // Modern gallery launcher
    private val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                // A null uri (nothing picked) answers the callback with null, so the page gets no
                // file for this request.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(arrayOf(uri))
                    mFilePathCallback = null
                } else if (mFilePathCallbackOld != null) {
                    mFilePathCallbackOld!!.onReceiveValue(arrayOf(uri))
                    mFilePathCallbackOld = null
                }
                Log.d("CustomWebViewFragment", "Image selected: $uri")
            } else {
                clearPendingCallbacks()
            }
        }

    /**
     * The chrome client is set after super so it replaces whatever client the base class installs.
     */
    override fun initDataset(savedInstanceState: Bundle?) {
        // call the super method to initialize the dataset
        super.initDataset(savedInstanceState)

        // allow media playback without a user gesture
        mWebView.settings.mediaPlaybackRequiresUserGesture = false;

        // add the custom chrome client to allow file uploads
        mWebView.webChromeClient = CESCustomWebChromeClient(this)
    }

    /**
     * pass an intent to the view model
     *
     * @param intent the intent to pass to the view model
     */
    private fun onIntent(intent: WebViewViewIntent) {
        viewModel.onIntent(intent)
    }

    /**
     * Get the view data when resuming this fragment
     */
    override fun onResume() {
        super.onResume()

        // ensure if the view state is uninitialized or errored that we try to reload
        val state = viewModel.state.value

        // Only Uninitialized and Error trigger a load on resume, so a page that is loading or
        // already loaded is not fetched again.
        if (state == WebViewUiState.Uninitialized || state == WebViewUiState.Error) {
            // reload the view because the state is uninitialized or errored
            this.reload()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // load resources for the theme
        screenComponent.theme.loadResources(requireContext())

        // create the view as normal
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * get the view data a nd refresh the state
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // on each update in the view model, update the state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED, so render is never called
            // on a stopped view.
            viewModel.state
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { render(it) }
        }
    }

    /**
     * render the state to the view based on the state
     *
     * @param viewState the current view state
     */
    private fun render(viewState: WebViewUiState) {
        // do not load render if the fragment is paused
        if (mIsFragmentPaused) {
            // States that arrive while paused are dropped. onResume reloads only when the state is
            // Uninitialized or Error, so a Success dropped here is not shown again until the next
            // update.
            return
        }
        when (viewState) {
            is WebViewUiState.Error -> {
                // render error state
                renderError(component.semantics, screenComponent.theme)
            }

            is WebViewUiState.Loading,
            WebViewUiState.Uninitialized -> {
                // render loading state
                renderLoading(component.semantics)
            }

            is WebViewUiState.Success -> {
                // update and render success
                renderSuccess(viewState.data)
            }
        }
    }

    /**
     * reload the view
     */
    override fun reload() {
        // Asks the view model for the current nav URL, which may be null if nav is unset; the
        // result arrives through the state flow and render.
        onIntent(WebViewViewIntent.Load(nav?.urlString(false)))
    }

    /**
     * open the camera intent to take a photo
     */
    private fun openCameraIntent() {
        val cameraIntent = ImageUtil.openCameraIntent(requireContext(), "webview/")

        // Both the intent and the temp file are needed. Without them the error message from
        // ImageUtil is shown, and the pending callback is answered with null.
        if (cameraIntent.intent != null && cameraIntent.tempFile != null) {
            // Store the file and URI for later use
            cameraIntent.tempFile?.let { tempFile ->
                val capturedImageUri = Util.getUriForAppFile(Controller.getContext(), tempFile)
                mCapturedImageUri = capturedImageUri
                // Both values must be stored before launch because the result callback reads
                // mCameraPhotoPath when the camera returns.
                mCameraPhotoPath = "file:${tempFile.absolutePath}"
                takePictureLauncher.launch(capturedImageUri!!)
            }
        } else {
            AlertUtil.getPopupAlert()
                .text(cameraIntent.errorMessage)
                .show()
            clearPendingCallbacks()
        }
    }

    /**
     * answer any pending file chooser callback with null and clear it
     */
    private fun clearPendingCallbacks() {
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = null
        mFilePathCallbackOld?.onReceiveValue(null)
        mFilePathCallbackOld = null
    }

    /**
     * The camera permission asked for by the file chooser: granted, the camera opens for the pending
     * callback; else the callback is answered with null. The base class's handling would use its own
     * callbacks, so it gets only the other requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (DangerousPermissionHelper(Manifest.permission.CAMERA).isPermissionRequestGranted(grantResults)) {
            openCameraIntent()
        } else {
            clearPendingCallbacks()
        }
    }

    /**
     * Left empty so loading goes only through reload and the view model instead of the base
     * class's own load.
     */
    override fun initialLoad() {
        // intentionally empty
    }

    private inner class CESCustomWebChromeClient (
        var fragment: WebView_Fragment
        ) : WebView_Fragment.CustomWebChromeClient() {

        private val cameraPermission = DangerousPermissionHelper(Manifest.permission.CAMERA)

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // The web view expects each chooser callback to be answered. A still-pending earlier
            // one gets null before it is replaced, so that request completes with no file.
            if (mFilePathCallback != null) {
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = null
            }
            mFilePathCallback = filePathCallback

            createWebViewFileChooser()
            // Returning true tells the WebView this client handles the chooser and will call
            // filePathCallback later.
            return true
        }

        private fun createWebViewFileChooser() {
            // create the list of items for the dialog
            val options = arrayOf<CharSequence>(
                getString(R.string.camera),
                getString(R.string.gallery),
                getString(R.string.cancel)
            )

            // create the build for the dialog
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            // This title is a literal string, while the option labels come from string resources.
            builder.setTitle("Upload a Photo")

            // set hte listeners for the dialog items
            builder.setItems(options) { dialog, item ->
                when (item) {
                    // Item indexes follow the order of options: 0 camera, 1 gallery, 2 cancel.
                    0 -> {
                        // Camera option
                        if (cameraPermission.isPermissionEnabledByUser()) {
                            openCameraIntent()
                        } else {
                            // When permission is missing, the request is made and its result, in
                            // onRequestPermissionsResult, opens the camera or answers the pending
                            // callback with null.
                            cameraPermission.requestPermission(
                                "Camera permission required to take photos",
                                fragment,
                                DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA
                            )
                        }
                    }

                    1 -> {
                        // Gallery option
                        pickImageLauncher.launch("*/*")
                    }

                    else -> {
                        // Cancel - reset the file path callback
                        dialog.cancel()
                    }
                }
            }

            // set the cancel listener to reset the file path callback
            builder.setOnCancelListener { _: DialogInterface? ->
                if (mFilePathCallback != null) {
                    // Cancelling, whether by back, outside tap or the Cancel item, answers the
                    // page with null so the file input can be used again.
                    mFilePathCallback!!.onReceiveValue(null)
                    mFilePathCallback = null
                }
                if (mFilePathCallbackOld != null) {
                    mFilePathCallbackOld!!.onReceiveValue(null)
                    mFilePathCallbackOld = null
                }
            }

            builder.show()
        }
    }
}
