/*
 * Shows the back camera preview inside a Compose layout and reports barcodes found in its frames
 * through onCodeScanned. The AndroidView creates a PreviewView, and the update lambda built below
 * waits for the camera provider on the main thread, then binds a preview and an image analysis use
 * case to the current lifecycle. Analysis runs on a single remembered background thread, which is
 * shut down when the composable leaves. A remembered flag stops binding once it has succeeded.
 */
package com.pritelor.feature.scanner.view

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.concurrent.Executors

@Composable
fun QRCodeScanner(
    modifier: Modifier,
    onCodeScanned: (String) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val preview = remember { mutableStateOf<Preview?>(null) }
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    val bound = remember { mutableStateOf(false) }
    // Remembered so that recomposition reuses one analysis thread instead of starting a new one
    // each time.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(cameraExecutor) {
        onDispose { cameraExecutor.shutdown() }
    }

    // The lambda is rebuilt only when one of these keys changes, and AndroidView runs it after the
    // factory and again whenever it is replaced.
    val previewView = remember(cameraProviderFuture, onCodeScanned, lifecycleOwner, context) {
        { previewView: PreviewView ->
            val cameraSelector: CameraSelector =
                CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

            // The listener runs on the main executor only after the future completes, so get()
            // below returns without blocking.
            cameraProviderFuture.addListener({
                preview.value = Preview.Builder().build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }
                val cameraProvider = cameraProviderFuture.get()

                // Bind the camera use cases only once
                if (!bound.value) {
                    val barCodeAnalyzer = BarcodeAnalyser { barcodes ->
                        barcodes.forEach { barcode ->
                            barcode.rawValue?.let {
                                // Each non-empty value in a frame triggers the callback, so two
                                // codes in one frame give two calls, and a code held in view
                                // repeats every analysed frame.
                                if(it.isNotEmpty()) onCodeScanned(it)
                            }
                        }
                    }

                    val imageAnalyzer = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_BLOCK_PRODUCER)
                        .build().also {
                            it.setAnalyzer(cameraExecutor, barCodeAnalyzer)
                        }
                    try {
                        // Clears any use cases already bound to the shared provider before binding
                        // these two.
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(
                            lifecycleOwner,
                            cameraSelector,
                            preview.value,
                            imageAnalyzer
                        )
                        // Set only after binding succeeds, so a failed attempt is retried on a
                        // later update.
                        bound.value = true
                    } catch (e: Exception) {
                        // Binding errors are only logged, and the preview stays blank.
                        Log.d("Error scanning a QR code", e.message.orEmpty())
                    }
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    AndroidView(
        modifier = modifier,
        factory = { androidViewContext ->
            PreviewView(androidViewContext).apply {
                // Keeps the whole camera frame visible, leaving empty bands when its aspect ratio
                // differs from the view.
                scaleType = PreviewView.ScaleType.FIT_CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                clipToOutline = true
            }
        },
        update = previewView
    )
}
