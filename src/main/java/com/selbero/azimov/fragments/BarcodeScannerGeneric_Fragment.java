/*
 * Shows a camera preview above a single-line text field, and both feed onCode, which lets one
 * non-empty code through and then ignores the rest until allowNextScan clears the flag. The camera
 * starts at once if the CAMERA permission is already granted, or later if the permission request
 * returns granted. Frames are analysed on a single background thread: ZXing reads the luminance
 * plane, and any decoded text is posted back to the main thread. handleCode picks the action from
 * the code's URI scheme, and subclasses override it. onDestroyView shuts the analysis thread down.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a barcode with the camera (/barcode_scanner), or takes it typed in the field below the
 * preview. A code that is an app link opens its screen, a web address opens in the web view;
 * any other code is kept as the scanned code (Sync pref_scanner_code) for the screen that asked,
 * which reads it when it shows again.
 */
public class BarcodeScannerGeneric_Fragment extends AzimovFragmentImpl {

    /**
     * Created by startCamera and shut down in onDestroyView; it stays null when the camera never
     * starts, for example when the permission is denied.
     */
    private ExecutorService mAnalysis;
    private PreviewView mPreview;
    /**
     * Set by the first accepted code, so later frames and typed codes are dropped. Only
     * allowNextScan resets it, because the analyser keeps producing frames after a hit.
     */
    private boolean mHandled;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created. A denial does nothing, and the typed field still works.
     */
    private final ActivityResultLauncher<String> mCameraPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    startCamera();
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mPreview = new PreviewView(inflater.getContext());
        // A height of 0 with weight 1 makes the preview fill whatever height the text field
        // leaves.
        root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText manual = new EditText(inflater.getContext());
        manual.setId(R.id.scanner_manual);
        manual.setSingleLine(true);
        manual.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action submits the trimmed text, and returning true consumes the
        // action. Blank input is rejected later by onCode.
        manual.setOnEditorActionListener((v, actionId, event) -> {
            onCode(v.getText().toString().trim());
            return true;
        });
        root.addView(manual);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        // The hint is replaced only when the Nav supplies one; otherwise the field keeps no hint.
        if (nav != null && nav.getScannerManual() != null) {
            ((EditText) view.findViewById(R.id.scanner_manual)).setHint(nav.getScannerManual());
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            mCameraPermission.launch(Manifest.permission.CAMERA);
        }
    }

    private void startCamera() {
        mAnalysis = Executors.newSingleThreadExecutor();
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(requireContext());
        // The listener runs on the main thread. If the view was destroyed before the provider
        // future completed, binding would use a dead view and lifecycle, so it returns instead.
        future.addListener(() -> {
            if (getView() == null) {
                return;
            }
            try {
                final ProcessCameraProvider provider = future.get();
                final Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(mPreview.getSurfaceProvider());
                // KEEP_ONLY_LATEST drops frames that arrive while one is still being decoded, so
                // slow decoding never builds a queue.
                final ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                // One reader serves every frame; decode resets it after each attempt.
                final MultiFormatReader reader = new MultiFormatReader();
                analysis.setAnalyzer(mAnalysis, image -> {
                    final String code = decode(reader, image);
                    // The frame is closed right after decoding, because the analyser receives no
                    // further frame until the current one is closed.
                    image.close();
                    if (code != null) {
                        // The analyser runs on the background executor, but onCode touches
                        // fragment state and may navigate, so the call is posted to the UI thread.
                        mPreview.post(() -> onCode(code));
                    }
                });
                // Earlier bindings are removed first so the preview and analysis use cases bind
                // from a clean state.
                provider.unbindAll();
                // Bound to the view lifecycle, so the camera stops when the view is destroyed.
                provider.bindToLifecycle(getViewLifecycleOwner(), CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
            } catch (Exception e) {
                // No camera: the typed code still works.
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }

    private static String decode(MultiFormatReader reader, ImageProxy image) {
        // Plane 0 of the analysis frame holds luminance. The row stride is passed as the data
        // width because rows may be padded; the crop keeps only the visible width, so stride 704
        // with width 640 reads 640 of each 704 bytes.
        final ByteBuffer y = image.getPlanes()[0].getBuffer();
        final byte[] data = new byte[y.remaining()];
        y.get(data);
        final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                image.getPlanes()[0].getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // The reset runs in finally so state from one frame never carries into the next,
            // whether or not decoding succeeded.
            reader.reset();
        }
    }

    void onCode(String code) {
        // isAdded guards a posted code that arrives after the fragment has been removed.
        if (mHandled || code == null || code.isEmpty() || !isAdded()) {
            return;
        }
        // The flag is set before dispatch so that handleCode can reopen scanning by calling
        // allowNextScan.
        mHandled = true;
        handleCode(code);
    }

    /**
     * Lets a subclass that rejects a code keep scanning.
     */
    protected void allowNextScan() {
        mHandled = false;
    }

    /**
     * What a scanned code does; the badge scanner looks the attendee up instead.
     */
    protected void handleCode(String code) {
        final Uri uri = Uri.parse(code);
        if (Nav.appScheme().equals(uri.getScheme())) {
            ReplaceInfoUtil.post(new Nav(uri));
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            final Nav web = new Nav(Nav.PATH_HTML);
            web.setTargetUrl(code);
            ReplaceInfoUtil.post(web);
        } else {
            // The code is stored for the calling screen, and popping the back stack returns to
            // that screen.
            Sync.put(Sync.PREF_SCANNED_BARCODE, code);
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // The executor is null when startCamera never ran.
        if (mAnalysis != null) {
            mAnalysis.shutdown();
        }
        super.onDestroyView();
    }
}
