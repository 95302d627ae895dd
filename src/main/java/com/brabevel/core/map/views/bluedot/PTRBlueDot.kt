/*
 * Builds and draws the animated dot as an indexed triangle mesh: one center vertex plus an inner
 * ring at half the radius and an outer ring at the full radius, with a normal per vertex for
 * diffuse lighting. Construction fills the vertex, index and normal arrays, copies them into
 * direct buffers, links the shader pair, and starts an endless animator that moves the color/white
 * boundary between 0.55 and 0.7 of the radius. draw() runs each frame on the GL thread and reads
 * that animated value. Its rotation argument switches the fragment shader between flat color and a
 * shaded look with a dark rim.
 */
package com.brabevel.core.map.views.bluedot

import android.animation.ValueAnimator
import android.opengl.GLES30
import android.view.animation.AccelerateDecelerateInterpolator
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PTRBlueDot(
  private val radius: Float,
  center: FloatArray,
  private val color: FloatArray
) : PTRRenderObject() {

  private var positionHandle: Int = 0
  private var radiusAnimator: ValueAnimator? = null

  /**
   * The animated boundary runs between these two fractions of radius; with the renderer's radius
   * 0.03 that is 0.0165 to 0.021 in model units.
   */
  private val innerRadiusFactor = 0.55f
  private val outerRadiusFactor = 0.7f

  private var normalHandle: Int = 3
  private var mvpMatrixHandle: Int = 2
  private var mvMatrixHandle: Int = 4

  private val lightPosition = floatArrayOf(0f, 1f, -5f)
  /**
   * Starts at the outer bound so draw() has a value before the animator's first update.
   */
  private var currentInnerRadius = radius * outerRadiusFactor

  /**
   * Layout: vertex 0 is the center, then ring step i puts its inner point at vertex 2i+1 and its
   * outer point at vertex 2i+2, three floats each.
   */
  private val vertices = FloatArray(1 * 3 + 2 * 364 * 3)
  private val indices: ShortArray = ShortArray(364 * 9)
  /**
   * Parallel to vertices, with three floats per vertex at the same offsets.
   */
  private val normals: FloatArray = FloatArray(vertices.size)

  /**
   * Computes lighting per vertex in eye space: diffuse has a floor of 0.1 and is divided by 1 +
   * 0.25·d², so a vertex 2 units from lightPosition keeps half its diffuse value. The
   * untransformed position is passed on so the fragment shader can measure radius in model units.
   */
  private val vertexShaderSource = """
      attribute vec4 vPosition;
      attribute vec3 vNormal;

      varying vec4 vertexPosition;
      varying float diffuseLight;

      uniform vec3 lightPosition;
      uniform mat4 uMVPMatrix;
      uniform mat4 uMVMatrix;

      void main() {
          vertexPosition = vPosition;
          
          vec3 modelViewVertex = vec3(uMVMatrix * vPosition);
          vec3 modelViewNormal = vec3(uMVMatrix * vec4(vNormal, 0.0));
          float distance = length(lightPosition - modelViewVertex);
          vec3 lightVector = normalize(lightPosition - modelViewVertex);
          float diffuse = max(dot(modelViewNormal, lightVector), 0.1);
          diffuse = diffuse * (1.0 / (1.0 + (0.25 * distance * distance)));
          diffuseLight = diffuse; 

          gl_Position = uMVPMatrix * vPosition;
      }
  """.trimIndent()

  /**
   * calculatedRadius is the fragment's model-space distance from the origin. Fragments beyond
   * innerRadius are white and those inside take vColor. With rotation 0 that color is drawn
   * unchanged. Otherwise, for rotation 45 the shadow band starts at radius·0.995·0.9375 ≈
   * 0.933·radius, and fragments there become black with alpha capped at 0.25. Fragments inside the
   * band are brightened by diffuseLight·rotation/180.
   */
  private val fragmentShaderSource = """
      precision mediump float;

      varying vec4 vertexPosition;
      varying float diffuseLight;

      uniform vec4 vColor;
      uniform float innerRadius;
      uniform float radius;
      uniform float rotation;

      void main() {
          float calculatedRadius = sqrt(pow(vertexPosition.x, 2.0) + pow(vertexPosition.y, 2.0));
          vec4 frag_color = calculatedRadius > innerRadius ? vec4(1.0,1.0,1.0,1.0) : vColor;

          float shadowValue = smoothstep(radius * 0.995 * (1.0 - (rotation/ 720.0)), radius, calculatedRadius);
          if (abs(rotation) < 0.1) {
            gl_FragColor = frag_color;
          } else if (shadowValue > 0.0) {
            gl_FragColor = vec4(0,0,0, min(shadowValue, 0.25));
          } else {
            gl_FragColor = frag_color + vec4(1,1,1,1) * diffuseLight * rotation / 180.0;
          }
      }
  """.trimIndent()

  /**
   * Kotlin runs property initializers and init blocks in declaration order, so this block must
   * stay above the buffer properties; if it moved below them they would copy all-zero arrays.
   */
  init {
    vertices[0] = center[0]
    vertices[1] = center[1]
    vertices[2] = 0.0025f

    // Degree steps 0 to 362 overlap the start so the ring closes. Inner points sit at half radius
    // with z 0.01, outer points at full radius with z 0, and the center sits at z 0.0025. For
    // example, i = 0 writes floats 3 to 8.
    for (i in 0 until 363) {
      vertices[i * 6 + 3] = center[0] + (radius * cos(i * (Math.PI / 180)) / 2).toFloat()
      vertices[i * 6 + 4] = center[1] + (radius * sin(i * (Math.PI / 180)) / 2).toFloat()
      vertices[i * 6 + 5] = 0.01f
      vertices[i * 6 + 6] = center[0] + (radius * cos(i * (Math.PI / 180))).toFloat()
      vertices[i * 6 + 7] = center[1] + (radius * sin(i * (Math.PI / 180))).toFloat()
      vertices[i * 6 + 8] = 0f
    }

    // Each step emits three triangles: center, inner(i+1), inner(i); inner(i+1), outer(i),
    // inner(i); inner(i+1), outer(i+1), outer(i). Seen from +z each one winds clockwise, which
    // matches the GL_CW front face the renderer sets while culling is on.
    for (i in 0 until 362) {
      indices[i * 9] = 0
      indices[i * 9 + 1] = (i * 2 + 3).toShort()
      indices[i * 9 + 2] = (i * 2 + 1).toShort()
      indices[i * 9 + 3] = (i * 2 + 3).toShort()
      indices[i * 9 + 4] = (i * 2 + 2).toShort()
      indices[i * 9 + 5] = (i * 2 + 1).toShort()
      indices[i * 9 + 6] = (i * 2 + 3).toShort()
      indices[i * 9 + 7] = (i * 2 + 4).toShort()
      indices[i * 9 + 8] = (i * 2 + 2).toShort()
    }

    // Calculate normals
    for (triangle in 0 until indices.size / 3) {
      val vertex1 = indices[triangle * 3]
      val vertex2 = indices[triangle * 3 + 1]
      val vertex3 = indices[triangle * 3 + 2]

      val v1 = getVertex(vertex1)
      val v2 = getVertex(vertex2)
      val v3 = getVertex(vertex3)

      // The face normal is (v2 − v1) × (v3 − v1), so its direction follows the triangle's winding.
      val u = subtractPoints(v2, v1)
      val v = subtractPoints(v3, v1)
      val normal = crossProduct(u, v)

      val magnitude = sqrt(normal[0].pow(2) + normal[1].pow(2) + normal[2].pow(2))
      // Index entries past the filled range stay 0 and form (0,0,0) triangles with zero area. They
      // are skipped here to avoid dividing by zero.
      if (magnitude == 0f) continue
      val unitNormal = floatArrayOf(normal[0] / magnitude, normal[1] / magnitude, normal[2] / magnitude)

      // Normals are overwritten, not averaged, so a shared vertex keeps the normal of the last
      // triangle that references it.
      setVertexNormal(vertex1.toInt(), unitNormal)
      setVertexNormal(vertex2.toInt(), unitNormal)
      setVertexNormal(vertex3.toInt(), unitNormal)
    }
  }

  /**
   * GLES reads these client-side arrays at draw time, which needs a direct buffer in native byte
   * order. position(0) makes reading start at the first element.
   */
  private val vertexBuffer: FloatBuffer =
    ByteBuffer.allocateDirect(vertices.size * FLOAT_SIZE_BYTES).run {
      order(ByteOrder.nativeOrder())
      asFloatBuffer().apply {
        put(vertices)
        position(0)
      }
    }

  private val indexBuffer: ShortBuffer =
    ByteBuffer.allocateDirect(indices.size * SHORT_SIZE_BYTES).run {
      order(ByteOrder.nativeOrder())
      asShortBuffer().apply {
        put(indices)
        position(0)
      }
    }

  private val normalBuffer: FloatBuffer =
    ByteBuffer.allocateDirect(normals.size * FLOAT_SIZE_BYTES).run {
      order(ByteOrder.nativeOrder())
      asFloatBuffer().apply {
        put(normals)
        position(0)
      }
    }

  private var program = linkProgram(vertexShaderSource, fragmentShaderSource)

  init {
    // Launched on the main dispatcher because ValueAnimator must run on a Looper thread. The value
    // it writes is read later by draw() on the GL thread.
    CoroutineScope(Dispatchers.Main).launch { startRadiusAnimation(radius * innerRadiusFactor, radius * outerRadiusFactor) }
  }

  /**
   * The value runs from −1 to 1 over 3000 ms, then reverses, forever.
   */
  private fun startRadiusAnimation(innerRadius: Float, outerRadius: Float) {
    radiusAnimator = ValueAnimator.ofFloat(-1f, 1f).setDuration(3000)
    radiusAnimator?.repeatMode = ValueAnimator.REVERSE
    radiusAnimator?.repeatCount = ValueAnimator.INFINITE
    radiusAnimator?.interpolator = AccelerateDecelerateInterpolator()
    radiusAnimator?.addUpdateListener {
      // abs folds −1..1 into 1→0→1. For example, −0.5 gives fraction 0.5 and an inner radius of
      // 0.55r + 0.15r·0.5 = 0.625r.
      val fraction = abs(it.animatedValue as Float)
      currentInnerRadius = innerRadius + ((outerRadius - innerRadius) * fraction)
    }
    radiusAnimator?.start()
  }

  /**
   * Attribute and uniform locations are looked up again on every call. The dot's radius in the
   * shader is the constructor's radius, measured in model space.
   */
  fun draw(mvpMatrix: FloatArray, mvMatrix: FloatArray, rotation: Float) {
    GLES30.glUseProgram(program)

    positionHandle = GLES30.glGetAttribLocation(program, "vPosition")
    normalHandle = GLES30.glGetAttribLocation(program, "vNormal")

    GLES30.glUniform1f(GLES30.glGetUniformLocation(program, "innerRadius"), currentInnerRadius)
    GLES30.glUniform1f(GLES30.glGetUniformLocation(program, "radius"), radius)
    GLES30.glUniform3f(GLES30.glGetUniformLocation(program, "lightPosition"), lightPosition[0], lightPosition[1], lightPosition[2])

    GLES30.glUniform1f(GLES30.glGetUniformLocation(program, "rotation"), rotation)

    GLES30.glEnableVertexAttribArray(positionHandle)
    GLES30.glEnableVertexAttribArray(normalHandle)

    GLES30.glVertexAttribPointer(positionHandle, 3, GLES30.GL_FLOAT, false, COORDINATES_PER_VERTEX * FLOAT_SIZE_BYTES, vertexBuffer)
    GLES30.glVertexAttribPointer(normalHandle, 3, GLES30.GL_FLOAT, true, COORDINATES_PER_VERTEX * FLOAT_SIZE_BYTES, normalBuffer)

    GLES30.glUniform4fv(GLES30.glGetUniformLocation(program, "vColor"), 1, color, 0)

    mvpMatrixHandle = GLES30.glGetUniformLocation(program, "uMVPMatrix")
    mvMatrixHandle = GLES30.glGetUniformLocation(program, "uMVMatrix")
    GLES30.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
    GLES30.glUniformMatrix4fv(mvMatrixHandle, 1, false, mvMatrix, 0)

    // The count covers the whole index array, including the trailing zero-area triangles, which
    // rasterize nothing.
    GLES30.glDrawElements(GLES30.GL_TRIANGLES, indices.size, GLES30.GL_UNSIGNED_SHORT, indexBuffer)
    // Disabled again so later draws with other programs don't inherit these arrays.
    GLES30.glDisableVertexAttribArray(positionHandle)
    GLES30.glDisableVertexAttribArray(normalHandle)
  }

  /**
   * index is a vertex number, not a float offset, so it is multiplied by three.
   */
  private fun getVertex(index: Short): FloatArray {
    val position = index * 3
    return floatArrayOf(vertices[position], vertices[position + 1], vertices[position + 2])
  }

  private fun setVertexNormal(vertex: Int, normal: FloatArray) {
    val position = vertex * 3
    normals[position] = normal[0]
    normals[position + 1] = normal[1]
    normals[position + 2] = normal[2]
  }

}
