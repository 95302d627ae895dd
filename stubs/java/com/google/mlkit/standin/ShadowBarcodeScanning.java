package com.google.mlkit.standin;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (Robolectric shadow) for ML Kit's {@link BarcodeScanning}: ML Kit's barcode engine is a
 * native library of the device (Google Play services or the bundled model), absent on the test
 * host. Under this shadow {@code BarcodeScanning.getClient(..)} hands out a {@link ZxingBarcodeScanner},
 * which reads the codes off the image's pixels with ZXing. Use with
 * {@code @Config(shadows = ShadowBarcodeScanning.class)}.
 */
@Implements(BarcodeScanning.class)
public class ShadowBarcodeScanning {

    @Implementation
    protected static BarcodeScanner getClient() {
        return new ZxingBarcodeScanner(Barcode.FORMAT_ALL_FORMATS);
    }

    @Implementation
    protected static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // zza() is the options' format mask, as set by Builder.setBarcodeFormats
        return new ZxingBarcodeScanner(options.zza());
    }
}
