/*
 * Replaces GLES20.glUniform1f with a recorder that keeps every float passed. It drives the
 * blue-dot renderer through surface creation, a resize to 1000 by 2000 and a frame, then a resize
 * to 500 by 1000 and a second frame. It checks that halving the size doubles the last recorded
 * value. The GL10 handle is a dynamic proxy whose handler returns null for every call, so only the
 * static GLES20 calls reach the recorder.
 */
package com.brabevel.core.map.views.bluedot

import android.graphics.PointF
import android.opengl.GLES20
import com.brabevel.core.map.models.PTRBlueDotRendererListener
import com.brabevel.core.map.models.PTRRenderComponentInfo
import com.brabevel.core.map.models.PTRRenderInfo
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.CppSharedPtr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * After the blue-dot surface is resized, the accuracy circle is drawn at the radius for the new
 * width. The GL stand-in records the float uniforms; the circle sets its radius last.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [BlueDotResizeTest.ShadowGL::class])
class BlueDotResizeTest {

    @Implements(GLES20::class)
    class ShadowGL {
        companion object {
            /**
             * Lives in a companion object and is never cleared, so the test reads only the last
             * entry rather than counting entries.
             */
            val floats = mutableListOf<Float>()

            @JvmStatic @Implementation
            fun glUniform1f(location: Int, x: Float) {
                floats.add(x)
            }
        }
    }

    @Test
    fun accuracyCircleFollowsTheNewWidth() {
        val info = PTRRenderComponentInfo(CalculatedLocation(CppSharedPtr()), PointF(0f, 0f), 0f, 100f, 0f, 0.0)
        val renderer = PTRBlueDotRenderer().apply {
            listener = object : PTRBlueDotRendererListener {
                // Every frame gets the same render info, so the surface size is the only thing
                // that changes between the two frames.
                override fun onBlueDotParametersRequested() = PTRRenderInfo(false, true, false, info)
                override fun getViewPort() = intArrayOf(0, 0, 0, 0)
            }
        }
        val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        renderer.onSurfaceCreated(gl, object : EGLConfig() {})

        renderer.onSurfaceChanged(gl, 1000, 2000)
        renderer.onDrawFrame(gl)
        // Read after the first frame and before the second resize.
        val wide = ShadowGL.floats.last()
        renderer.onSurfaceChanged(gl, 500, 1000)
        renderer.onDrawFrame(gl)

        // Worked: if the first frame ends on 0.1, the second must end on 0.2, within 1e-6.
        assertEquals(2 * wide, ShadowGL.floats.last(), 1e-6f)
    }
}
