/*
 * Checks the scanner's frame path end to end without real camera frames. The class config swaps in
 * ShadowBarcodeScanning for ML Kit's barcode client, and RecordingImageAnalysis records each
 * analyser the program sets on CameraX. The test fakes a back camera with stream sizes and grants
 * camera permission, then starts ML Kit, launches and signs in. It opens /scanner and draws until
 * an analyser is recorded. It then hands that analyser a QrFrame whose luminance encodes a badge
 * code, and waits for the request text. Finally it checks the server holds a pending connection
 * and that the frame was closed. The analyzers list in the companion is the only state the shadow
 * and the test share.
 */
package com.pritelor.feature.scanner

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import com.galnevel.cestech.standin.EventBackendServer
import com.google.mlkit.standin.ShadowBarcodeScanning
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.feature.scanner.view.BarcodeAnalyser
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.google.mlkit.common.internal.MlKitInitProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import android.util.Size
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * The scanner's analyser fed a camera frame showing another attendee's badge QR code (made by ZXing):
 * the program's [BarcodeAnalyser], as /scanner's QRCodeScanner binds it to the camera, reads the code
 * through ML Kit's client (its stand-in decodes the frame's pixels), and the screen's flow asks the
 * Connect service for the exchange: pending there, "Contact request sent" on screen, the frame closed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBarcodeScanning::class, ScannedImageTest.RecordingImageAnalysis::class])
class ScannedImageTest {

    /**
     * The server is already created when the field is set, and tearDown shuts it down after each
     * test.
     */
    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun badgeCodeInTheCameraFrameRequestsTheExchange() {
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        server.addAttendee("demo", "grace", "secret", "Grace Hopper")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
        server.connect().addProfile("1000", "Ada", "Lovelace", "Analyst", "Engines")
        server.connect().addProfile("1001", "Grace", "Hopper", "Rear Admiral", "Navy")
        // The badge code in the form the scanner reads: the serial of profile 1001, that profile's
        // badge, a fixed six-digit otp and t as the current time in epoch seconds.
        val code = "serial=1001&badge_data=${server.connect().badgeOf("1001")}&otp=123456&t=${System.currentTimeMillis() / 1000}"
        // Granting CAMERA first lets the screen bind the camera instead of asking for permission.
        shadowOf(RestStart.context).grantPermissions(Manifest.permission.CAMERA)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // what CameraX reads to size its preview and analysis streams
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, Size(640, 480))
            .addOutputSize(0x21 /* HAL BLOB: JPEG */, Size(640, 480)).build())
        // A LIMITED hardware level and a sensor rotated 90 degrees are the remaining
        // characteristics set on the back camera before it is registered.
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        // The camera is registered under id "0" with the shadow CameraManager so CameraX can find
        // it.
        shadowOf(RestStart.context.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        // ML Kit starts through the init provider of the app's manifest, which Robolectric does not create by itself
        Robolectric.setupContentProvider(MlKitInitProvider::class.java)
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        // The wait ends only after the login callback sets signedIn.
        RestStart.waitFor { signedIn }

        val main = RestStart.open(Nav("/scanner"))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        // Draw failures are swallowed by runCatching. The loop ends once the program has set an
        // analyser on its ImageAnalysis.
        RestStart.waitFor { runCatching { main.window.decorView.draw(canvas) }; analyzers.isNotEmpty() }
        // last() takes the most recently recorded analyser, which must be the program's
        // BarcodeAnalyser.
        val analyser = analyzers.last()
        assertTrue(analyser is BarcodeAnalyser)

        val frame = QrFrame(code)
        // analyze runs on the test thread; the decoding and the exchange request then finish in
        // later polls.
        analyser.analyze(frame)
        // Each call redraws the window, then joins RestStart's visible text with the Compose
        // texts, so the message can be found in either.
        val shown = {
            runCatching { main.window.decorView.draw(canvas) }
            RestStart.visibleText(main.window.decorView) + texts(main)
        }
        RestStart.waitFor { "Contact request sent" in shown() }
        assertTrue(shown(), "Contact request sent" in shown())
        // The connection from 1000, the signed-in attendee, to 1001 must now be pending on the
        // server.
        assertEquals("pending", server.connect().connectionStatus("1000", "1001"))
        // The analyser must close the frame; without that, CameraX would get no further frames.
        assertTrue(frame.closed)
    }

    private fun texts(main: android.app.Activity): String {
        val out = StringBuilder()
        fun walk(v: android.view.View) {
            if (v is androidx.compose.ui.platform.ViewRootForTest) {
                fun node(n: androidx.compose.ui.semantics.SemanticsNode) {
                    // getOrElseNullable gives null when a node has no Text, and each text then
                    // goes on its own line.
                    n.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }
                        ?.forEach { out.append(it.text).append('\n') }
                    n.children.forEach { node(it) }
                }
                node(v.semanticsOwner.unmergedRootSemanticsNode)
            }
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(main.window.decorView)
        return out.toString()
    }

    /** A YUV_420_888 camera frame whose luminance shows [code] as a QR code (grey chroma). */
    class QrFrame(code: String, private val size: Int = 480) : ImageProxy {
        var closed = false
        /**
         * The luminance plane is size × size bytes, row-major with a stride of size; for 480 that
         * is 230,400 bytes.
         */
        private val y = ByteArray(size * size).also { pixels ->
            val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size)
            for (row in 0 until size) for (col in 0 until size) {
                // matrix[col, row] is the BitMatrix's get(x, y). Dark modules become 0 (black) and
                // light ones 0xFF (white).
                pixels[row * size + col] = if (matrix[col, row]) 0 else 0xFF.toByte()
            }
        }
        /**
         * For 4:2:0, chroma is half width and half height: 240 × 240 = 57,600 bytes for size 480.
         * The value 0x80 is neutral, so the frame is grey. Both chroma planes share this array.
         */
        private val chroma = ByteArray(size * size / 4) { 0x80.toByte() }
        /**
         * A pixel stride of 1 makes each plane planar. Every getBuffer call wraps a new buffer at
         * position 0, so readers start at the first byte.
         */
        private fun plane(bytes: ByteArray, rowStride: Int) = object : Image.Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        private val image = object : Image() {
            // Plane order is Y, U, V; the chroma row stride is size / 2 to match the half-width
            // planes.
            private val planes = arrayOf(plane(y, size), plane(chroma, size / 2), plane(chroma, size / 2))
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = size
            override fun getHeight() = size
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = planes
            override fun close() {}
        }
        private var crop = Rect(0, 0, size, size)
        override fun close() { closed = true }
        override fun getCropRect() = crop
        /**
         * Setting a null crop restores the full frame instead of storing null.
         */
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, size, size) }
        override fun getFormat() = image.format
        override fun getHeight() = size
        override fun getWidth() = size
        /**
         * Each call wraps the Image's planes anew, passing their strides and buffers through
         * unchanged.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = image.planes.map { p ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = p.rowStride
                override fun getPixelStride() = p.pixelStride
                override fun getBuffer(): ByteBuffer = p.buffer
            }
        }.toTypedArray()
        /**
         * Image info with an empty tag bundle, timestamp 0, zeros in the integer fields and an
         * identity Matrix.
         */
        override fun getImageInfo(): ImageInfo =
            ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, 0, android.graphics.Matrix(), 0)
        override fun getImage(): Image = image
    }

    /** Keeps the analysers the program sets on its ImageAnalysis use cases (Robolectric's camera sends no frames). */
    @Implements(ImageAnalysis::class)
    class RecordingImageAnalysis {
        /**
         * Robolectric sets this to the ImageAnalysis instance whose call is being shadowed.
         */
        @RealObject
        lateinit var real: ImageAnalysis

        @Implementation
        fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
            analyzers += analyzer
            // After recording the analyser, the @Direct reflector calls the real setAnalyzer
            // without the shadow, so CameraX still receives it.
            reflector(ImageAnalysisReflector::class.java, real).setAnalyzer(executor, analyzer)
        }
    }

    /**
     * The reflector interface lets the shadow call ImageAnalysis's own setAnalyzer.
     */
    @ForType(ImageAnalysis::class)
    interface ImageAnalysisReflector {
        @Direct
        fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer)
    }

    companion object {
        /**
         * Robolectric creates the shadow instances, so the analysers are kept in this
         * companion-level list that the test reads.
         */
        val analyzers = mutableListOf<ImageAnalysis.Analyzer>()
    }
}
