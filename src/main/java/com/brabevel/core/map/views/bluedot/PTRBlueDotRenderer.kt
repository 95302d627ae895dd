/*
 * Renders the location overlay on a GLSurfaceView. Each frame it asks the listener for parameters,
 * converts the reported screen point into orthographic units, builds one model-view-projection
 * matrix and uses it for up to three objects. onSurfaceCreated sets GL state and creates the
 * objects, onSurfaceChanged stores the viewport and projection, and onDrawFrame needs both to have
 * run. The accuracy circle and heading arc are drawn with depth writes off, before the dot.
 */
package com.brabevel.core.map.views.bluedot

import android.content.res.Resources
import android.graphics.PointF
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.brabevel.core.map.models.PTRBlueDotRendererListener
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min

internal class PTRBlueDotRenderer : GLSurfaceView.Renderer {

  internal var listener: PTRBlueDotRendererListener? = null
  internal var isBlueDotOnScreen = false
    private set

  private val projectionMatrix = FloatArray(16)
  private val mvpMatrix = FloatArray(16)
  private val viewMatrix = FloatArray(16)
  private val modelMatrix = FloatArray(16)
  private val accuracyCircleMatrix = FloatArray(16)
  private val headingMatrix = FloatArray(16)

  /**
   * The camera sits on +z looking at the origin. With ortho near 1 and far 7 this leaves world z
   * from 1 down to −5 visible.
   */
  private val cameraDistance = 2f

  private lateinit var blueDot: PTRBlueDot
  private lateinit var accuracyCircle: PTRCircle
  private lateinit var headingArc: PTRCircle

  /**
   * Holds x and y from the listener, then the surface width and height.
   */
  private var viewPort = intArrayOf(0, 0, 0, 0)

  private val screenDensity by lazy { Resources.getSystem().displayMetrics.density }
  /**
   * Converts the accuracy radius into ortho units (density / width). It is read from the current
   * width on each use, so it follows size changes.
   */
  private val accuracyCircleTransformationParameter get() = screenDensity / viewPort[2]

  override fun onDrawFrame(unused: GL10) {

    // Both meshes wind clockwise seen from the camera, so with culling on this keeps their faces.
    GLES30.glFrontFace(GLES30.GL_CW)
    GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

    listener?.onBlueDotParametersRequested()?.let { renderer ->
      isBlueDotOnScreen = renderer.shouldShowBlueDot
      // x = (2px − w)/h spans ±aspect and y = 1 − 2py/h spans 1 to −1. For example, with w = 1080
      // and h = 1920, px = 1080 gives 0.5625, the right edge.
      renderer.componentInfo?.let { info ->
        val blueDotCoordinates = PointF(
          ((2.0 * info.pointF.x - viewPort[2]) / viewPort[3].toDouble()).toFloat(),
          (-2 * info.pointF.y / viewPort[3].toDouble() + 1).toFloat()
        )

        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, cameraDistance, 0f, 0f, 0f, 0f, 1.0f, 0.0f)

        if (renderer.shouldShowBlueDot || renderer.shouldShowAccuracyCircle || renderer.shouldShowHeadingArrow) {
          Matrix.setIdentityM(modelMatrix, 0)
          Matrix.translateM(modelMatrix, 0, blueDotCoordinates.x, blueDotCoordinates.y, 0F)
          // Tilts the objects about −X by cameraRotation degrees.
          Matrix.rotateM(modelMatrix, 0, info.cameraRotation, -1.0f, 0.0f, 0.0f)

          // headingMatrix only holds the view·model product on the way to mvpMatrix.
          Matrix.multiplyMM(headingMatrix, 0, viewMatrix, 0, modelMatrix, 0)
          Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, headingMatrix, 0)
        }

        // Depth writes are off so the translucent shapes don't write depth, while depth testing
        // still applies.
        GLES30.glDepthMask(false)
        val accuracyCircleRadius = accuracyCircleTransformationParameter * info.accuracyCircleRadius

        if (renderer.shouldShowAccuracyCircle) {
          Matrix.scaleM(accuracyCircleMatrix, 0, mvpMatrix, 0, accuracyCircleRadius, accuracyCircleRadius, 1f)
          // The angle limit exceeds π, the largest value acos returns, so every fragment passes
          // and the full disc is drawn.
          accuracyCircle.draw(accuracyCircleMatrix, accuracyCircleRadius, 0f, 3.161592653589793)
        }
        if (renderer.shouldShowHeadingArrow) {
          // Uses the unscaled matrix, so the arc keeps the circle's unit radius. Its half-angle is
          // clamped to at least π/8.
          headingArc.draw(mvpMatrix, 0.16f, info.heading, min(max(info.headingAccuracy.toDouble(), PI / 8), 1.4835298641951802))
        }
        GLES30.glDepthMask(true)

        if (renderer.shouldShowBlueDot) {
          blueDot.draw(mvpMatrix, viewMatrix, info.cameraRotation)
        }

        // The CCW restore happens only when componentInfo is present; the next frame sets CW again
        // in any case.
        GLES30.glFrontFace(GLES30.GL_CCW)
      }
    }
  }

  /**
   * The projection spans ±aspect in x to match the coordinate conversion in onDrawFrame. If the
   * listener or its viewport is null, both the viewport and the projection stay unchanged.
   */
  override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
    val aspect = width.toFloat() / height
    listener?.getViewPort()?.let { originalViewPort ->
      viewPort = intArrayOf(originalViewPort[0], originalViewPort[1], width, height)
      Matrix.orthoM(projectionMatrix, 0, -aspect, aspect, -1f, 1f, 1f, 7f)
    }
  }

  override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
    GLES30.glClearColor(0f, 0f, 0f, 0.0f)

    GLES30.glEnable(GLES30.GL_DEPTH_TEST)
    GLES30.glDepthFunc(GLES30.GL_LESS)

    GLES30.glEnable(GLES30.GL_CULL_FACE)
    GLES30.glEnable(GLES30.GL_BLEND)
    GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)

    // Created here on the GL thread once the surface exists. The dot radius is in ortho units, and
    // the z offsets put the accuracy circle below the arc and the arc below the dot.
    blueDot = PTRBlueDot(0.03f, floatArrayOf(0f, 0f, 0.0f), floatArrayOf(0.20392157f, 0.42745098f, 0.94509804f, 1f))
    accuracyCircle = PTRCircle(floatArrayOf(0f, 0f, -0.002f), floatArrayOf(0.13725491f, 0.2627451f, 0.5686275f, 0.35f))
    headingArc = PTRCircle(floatArrayOf(0f, 0f, -0.001f), floatArrayOf(0.20392157f, 0.42745098f, 0.94509804f, 1f), true)
  }

}
