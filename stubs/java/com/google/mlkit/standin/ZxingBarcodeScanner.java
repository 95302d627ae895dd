/*
 * Decodes barcodes in test images with ZXing instead of ML Kit's engine. The constructor turns the
 * ML Kit format mask into ZXing's possible formats. Each InputImage passed to process is reduced
 * to a luminance source, and decode wraps ZXing's single result as an ML Kit Barcode through
 * ZxingBarcode.
 */
package com.google.mlkit.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's barcode scanner client (see {@link ShadowBarcodeScanning}): decodes the
 * codes of the formats it was built for from the image's pixels with ZXing - the luminance (Y) plane
 * of a camera frame (YUV_420_888, NV21, YV12), a JPEG frame or a bitmap - and answers with ML Kit
 * {@link Barcode}s carrying the raw value, bytes, corner points and bounding box. One code per image.
 */
public class ZxingBarcodeScanner implements BarcodeScanner {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZxingBarcodeScanner(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats(formats));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
        // The task is already complete when it is returned, whereas ML Kit's process returns a
        // task that completes later, after detection on its own executor.
        try {
            return Tasks.forResult(decode(luminance(image)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public Task<List<Barcode>> process(MlImage image) {
        // ML Kit reads MlImage input, but this stub fails every such call with
        // UnsupportedOperationException.
        return Tasks.forException(new UnsupportedOperationException("MlImage input is not read by the stand-in"));
    }

    @Override
    public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
        return process(InputImage.fromBitmap(bitmap, rotationDegrees));
    }

    @Override
    public Task<List<Barcode>> process(Image image, int rotationDegrees) {
        return process(InputImage.fromMediaImage(image, rotationDegrees));
    }

    @Override
    public Task<List<Barcode>> process(Image image, int rotationDegrees, Matrix matrix) {
        return process(InputImage.fromMediaImage(image, rotationDegrees, matrix));
    }

    @Override
    public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
        return process(InputImage.fromByteBuffer(buffer, width, height, rotationDegrees, format));
    }

    @Override
    public int getDetectorType() {
        return TYPE_BARCODE_SCANNING;
    }

    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[0];
    }

    @Override
    public void close() {
        reader.reset();
    }

    private List<Barcode> decode(LuminanceSource source) {
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        // Only one barcode is returned per image, the one ZXing finds, whereas ML Kit can return
        // every code in a frame.
        List<Barcode> found = new ArrayList<>();
        found.add(new Barcode(new ZxingBarcode(result)));
        return found;
    }

    /** The image's luminance, whichever way the frame carries it. */
    private static LuminanceSource luminance(InputImage image) {
        // Pixels are read as stored, ignoring the rotation degrees and matrix, whereas ML Kit
        // takes the rotation into account.
        int width = image.getWidth();
        int height = image.getHeight();
        Image media = image.getMediaImage();
        if (media != null) {
            if (media.getFormat() == android.graphics.ImageFormat.JPEG) {
                ByteBuffer jpeg = media.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[jpeg.remaining()];
                jpeg.duplicate().get(bytes);
                return bitmapLuminance(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
            Image.Plane y = media.getPlanes()[0];
            return planeLuminance(y.getBuffer(), y.getRowStride(), y.getPixelStride(), width, height);
        }
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) return bitmapLuminance(bitmap);
        ByteBuffer buffer = image.getByteBuffer();
        if (buffer != null) return planeLuminance(buffer, width, 1, width, height); // NV21/YV12: Y first
        Image.Plane[] planes = image.getPlanes();
        if (planes != null && planes.length > 0) {
            return planeLuminance(planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(), width, height);
        }
        throw new IllegalArgumentException("no pixels in the image");
    }

    private static LuminanceSource planeLuminance(ByteBuffer plane, int rowStride, int pixelStride, int width, int height) {
        ByteBuffer in = plane.duplicate();
        in.rewind();
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                y[row * width + col] = in.get(row * rowStride + col * pixelStride);
            }
        }
        return new PlanarYUVLuminanceSource(y, width, height, 0, 0, width, height, false);
    }

    private static LuminanceSource bitmapLuminance(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    private static final int[][] FORMATS = {
            {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE.ordinal()},
            {Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC.ordinal()},
            {Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX.ordinal()},
            {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417.ordinal()},
            {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128.ordinal()},
            {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39.ordinal()},
            {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93.ordinal()},
            {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR.ordinal()},
            {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13.ordinal()},
            {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8.ordinal()},
            {Barcode.FORMAT_ITF, BarcodeFormat.ITF.ordinal()},
            {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A.ordinal()},
            {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E.ordinal()},
    };

    private static EnumSet<BarcodeFormat> zxingFormats(int mask) {
        EnumSet<BarcodeFormat> set = EnumSet.noneOf(BarcodeFormat.class);
        for (int[] f : FORMATS) {
            if (mask == Barcode.FORMAT_ALL_FORMATS || mask == Barcode.FORMAT_UNKNOWN || (mask & f[0]) != 0) {
                set.add(BarcodeFormat.values()[f[1]]);
            }
        }
        return set;
    }

    private static int mlkitFormat(BarcodeFormat format) {
        for (int[] f : FORMATS) if (f[1] == format.ordinal()) return f[0];
        return Barcode.FORMAT_UNKNOWN;
    }

    /** What ML Kit's Barcode reads, from ZXing's result. */
    private static final class ZxingBarcode implements BarcodeSource {
        private final Result result;

        ZxingBarcode(Result result) {
            this.result = result;
        }

        @Override public int getFormat() { return mlkitFormat(result.getBarcodeFormat()); }
        /**
         * Every result is TYPE_TEXT and the structured getters below give null, whereas ML Kit
         * classifies values such as URLs, Wi-Fi or contact data and fills the matching field.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        @Override public String getDisplayValue() { return result.getText(); }
        @Override public String getRawValue() { return result.getText(); }
        @Override public byte[] getRawBytes() { return result.getRawBytes(); }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] points = result.getResultPoints();
            if (points == null) return null;
            Point[] out = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                out[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            return out;
        }

        @Override
        public Rect getBoundingBox() {
            Point[] corners = getCornerPoints();
            if (corners == null || corners.length == 0) return null;
            Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (Point p : corners) box.union(p.x, p.y);
            return box;
        }

        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
    }
}
