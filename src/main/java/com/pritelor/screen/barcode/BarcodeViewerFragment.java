/*
 * Encodes a text value with ZXing and shows the result as a black-and-white bitmap in a single
 * ImageView. onViewCreated takes the value, format and size from the Nav. When these are missing
 * it uses the stored QR code value, the QR format and a default width. render then encodes the
 * value and turns the bit matrix into pixels. A missing value, an unknown format name or a failed
 * encoding leaves the image empty.
 */
package com.pritelor.screen.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;

/**
 * Shows a code as a barcode (/barcode_viewer in the Nav's barcode format, /qr_viewer as a QR
 * code): the Nav's serial, else the signed-in user's own QR code value.
 */
public class BarcodeViewerFragment extends AzimovFragmentImpl {

    /**
     * Width in pixels, used when the Nav gives no width or one that is not positive.
     */
    private static final int DEFAULT_SIZE = 600;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        if (nav == null) {
            return;
        }
        String value = nav.getSerial();
        if (TextUtils.isEmpty(value)) {
            // Uses the value stored under the QR code preference when the Nav has no serial.
            value = (String) Sync.get(Sync.PREF_QR_CODE, "");
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        final String formatName = nav.getBarcodeFormatString();
        final BarcodeFormat format;
        try {
            format = TextUtils.isEmpty(formatName) ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
        } catch (IllegalArgumentException e) {
            // A format name that is not a known format shows nothing.
            return;
        }
        final int width = nav.getWidth() > 0 ? nav.getWidth() : DEFAULT_SIZE;
        // Without a height from the Nav, a QR code is square and other formats get a third of the
        // width. For example, a width of 600 gives a height of 600 or 200.
        final int height = nav.getHeight() > 0 ? nav.getHeight() : (format == BarcodeFormat.QR_CODE ? width : width / 3);
        try {
            ((ImageView) view).setImageBitmap(render(value, format, width, height));
        } catch (WriterException | IllegalArgumentException e) {
            // A value the format cannot carry shows nothing.
        }
    }

    static Bitmap render(String value, BarcodeFormat format, int width, int height) throws WriterException {
        // The pixel array and the bitmap use the matrix's own dimensions rather than the requested
        // width and height.
        final BitMatrix matrix = new MultiFormatWriter().encode(value, format, width, height);
        final int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Pixels are stored row by row, so (x, y) sits at y * width + x. Set modules
                // become black and all others white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
