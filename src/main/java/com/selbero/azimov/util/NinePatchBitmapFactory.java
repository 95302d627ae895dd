/*
 * Turns a bitmap with a one-pixel nine-patch border into a drawable. The top row and left column
 * are scanned for black runs, the border is cropped off, and the runs are packed into a chunk for
 * NinePatchDrawable. The right and bottom borders are never read, and padding is empty.
 */
package com.selbero.azimov.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a nine-patch from a downloaded ".9.png" whose chunk was not compiled: the stretchable
 * ranges are the black pixels of its one-pixel border, which is cut off.
 */
public final class NinePatchBitmapFactory {

    private static final int NO_COLOR = 0x00000001;

    private NinePatchBitmapFactory() {
    }

    public static Drawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
        // Below 3 pixels on a side there is no inner content, so the bitmap is returned with its
        // border.
        if (bitmap.getWidth() < 3 || bitmap.getHeight() < 3) return new BitmapDrawable(res, bitmap);
        List<Integer> xDivs = stretches(bitmap, true);
        List<Integer> yDivs = stretches(bitmap, false);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        if (xDivs.isEmpty() || yDivs.isEmpty()) return new BitmapDrawable(res, content);
        // A 32-byte header (four count bytes, then seven ints left zero), four bytes per div and
        // four per color: 2 x-divs and 2 y-divs make 32 + 16 + 36 = 84 bytes.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size()) + 4 * 9).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(0);
        for (int x : xDivs) chunk.putInt(x);
        for (int y : yDivs) chunk.putInt(y);
        for (int i = 0; i < 9; i++) chunk.putInt(NO_COLOR);
        return new NinePatchDrawable(res, content, chunk.array(), new Rect(), null);
    }

    /** The start and end of each black run of the top (or left) border, in content coordinates. */
    private static List<Integer> stretches(Bitmap bitmap, boolean horizontal) {
        List<Integer> divs = new ArrayList<>();
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        boolean inRun = false;
        // Only exactly opaque black counts, so grey or semi-transparent pixels end a run. Each
        // change is recorded at i - 1, a cropped-bitmap coordinate: width 10 with black at 3 to 5
        // gives [2, 5].
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, 0) : bitmap.getPixel(0, i);
            boolean black = pixel == Color.BLACK;
            if (black != inRun) {
                divs.add(i - 1);
                inRun = black;
            }
        }
        // A run reaching the last border pixel is closed at the content's length, 8 for width 10.
        if (inRun) divs.add(length - 2);
        return divs;
    }
}
