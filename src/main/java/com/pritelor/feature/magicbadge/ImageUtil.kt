/*
 * Turns text into a black-and-white QR code bitmap that can be rotated, and downloads an image
 * from a URL so it can be saved to a path. The path comes from a separate saver. Both functions
 * return null for their expected failures rather than throwing: encoder errors for the QR code and
 * I/O errors for the download.
 */
package com.pritelor.feature.magicbadge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.selbero.azimov.util.Log
import java.io.IOException
import java.net.URL

object ImageUtil {
    private const val TAG = "ImageUtil"

    fun generateQrCode(inputText: String?, width: Int, height: Int, degreesToRotate: Float): Bitmap? {
        // Null or empty text returns null before the encoder is created.
        if (TextUtils.isEmpty(inputText)) {
            return null
        }

        val writer = MultiFormatWriter()
        return try {
            val bitMatrix = writer.encode(inputText, BarcodeFormat.QR_CODE, width, height)

            val qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Each cell of the encoded matrix becomes one pixel: set cells are black and
                    // clear cells are white.
                    qrCodeBitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            // Rotation makes a filtered copy, and the size of that copy follows the angle; for
            // example, 90 degrees turns a 300x200 code into a 200x300 bitmap.
            val matrix = Matrix().apply { postRotate(degreesToRotate) }
            return Bitmap.createBitmap(qrCodeBitmap, 0, 0,
                qrCodeBitmap.width, qrCodeBitmap.height, matrix, true)
        } catch (e: WriterException) {
            Log.d(TAG, "Error while generating QR code. Error: ${e.message}")
            null
        }
    }

    fun savePrepopulatedImageToPath(pictureUrl: String): String? {
        return try {
            val url = URL(pictureUrl)
            // The stream is closed by use once decoding finishes; a malformed URL also returns
            // null, because MalformedURLException extends IOException.
            val bitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            com.selbero.azimov.util.ImageUtil.saveBitmapToPath(bitmap)
        } catch (e: IOException) {
            null
        }
    }
}
