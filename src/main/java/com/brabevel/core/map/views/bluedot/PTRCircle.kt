/*
 * Draws a unit-radius triangle fan around a fixed center and keeps only the fragments within a
 * given angle of a heading, optionally fading the color with distance. Its size comes from the
 * matrix passed to draw(), so one mesh can serve both the scaled accuracy disc and the heading
 * arc. draw() sets the heading, angle, radius and gradient uniforms on every call.
 */
package com.brabevel.core.map.views.bluedot

import android.opengl.GLES30
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

internal class PTRCircle(
  private val center: FloatArray,
  private val color: FloatArray,
  private val useGradient: Boolean = false
  ) : PTRRenderObject() {

  private var positionHandle: Int = 0
  private var colorHandle: Int = 0
  private var headingVectorHandle: Int = 0
  private var radiusHandle: Int = 0
  private var degreesToDisplayHandle: Int = 0
  private var useGradientHandle: Int = 0

  /**
   * One center vertex followed by 361 ring points.
   */
  private val vertices = FloatArray(1 * 3 + 361 * 3)

  private val vertexShaderSource = """
      precision mediump float;
                  
      attribute vec4 vPosition;
      varying vec4 vertexPosition;
      uniform mat4 uMVPMatrix;
      uniform float radius;

      void main() {   
          vertexPosition = vPosition;
          gl_Position = uMVPMatrix * vertexPosition;
      }
  """.trimIndent()


  /**
   * acos of the dot product is the angle between the fragment's direction and the heading, so
   * degreesToDisplay is a half-width: π/8 shows a 45° wedge. The gradient factor (radius −
   * length)/radius is 1 at the center and 0 at radius. For example, radius 0.16 and length 0.08
   * give 0.5.
   */
  private val fragmentShaderSource = """
            precision mediump float;
                        
            varying vec4 vertexPosition;

            uniform float radius;
            uniform vec4 vColor;
            uniform vec3 headingVector;
            uniform float degreesToDisplay;
            uniform int useGradient;
                       
            void main() {                 
                float angle = dot(normalize(vec3(vertexPosition.x, vertexPosition.y, 0)), normalize(headingVector));
                if (acos(angle) <= degreesToDisplay) {
                    gl_FragColor = vColor * (useGradient == 0 ? 1.0 : ((radius - length(vec3(vertexPosition.x, vertexPosition.y, vertexPosition.z))) / radius));
                } else {
                    gl_FragColor = vec4(0, 0, 0, 0);
                }        
            }
        """.trimIndent()

  init {
    vertices[0] = center[0]
    vertices[1] = center[1]
    vertices[2] = center[2]

    // Angles run from 360° down to 0°, which is clockwise, and the first and last ring points
    // coincide so the fan closes. The ring always has radius 1 around center.
    for (i in 0 until 361) {
      vertices[(i + 1) * 3] = center[0] + cos((360 - i) * (PI / 180)).toFloat()
      vertices[(i + 1) * 3 + 1] = center[1] + sin((360 - i) * (PI / 180)).toFloat()
      vertices[(i + 1) * 3 + 2] = center[2]
    }
  }

  private val vertexBuffer: FloatBuffer =
    // (number of coordinate values * 4 bytes per float)
    ByteBuffer.allocateDirect(vertices.size * FLOAT_SIZE_BYTES).run {
      // use the device hardware's native byte order
      order(ByteOrder.nativeOrder())

      // create a floating point buffer from the ByteBuffer
      asFloatBuffer().apply {
        // add the coordinates to the FloatBuffer
        put(vertices)
        // set the buffer to read the first coordinate
        position(0)
      }
    }

  // prepare shaders and OpenGL program
  private var program = linkProgram(vertexShaderSource, fragmentShaderSource)

  /**
   * heading is in radians. A negative radius selects the fallback values below.
   */
  fun draw(mvpMatrix: FloatArray, radius: Float, heading: Float, degreesToDisplayInRadian: Double) {
    // Add program to OpenGL environment
    GLES30.glUseProgram(program)

    positionHandle = GLES30.glGetAttribLocation(program, "vPosition")

    GLES30.glEnableVertexAttribArray(positionHandle)

    GLES30.glVertexAttribPointer(
      positionHandle, 3, GLES30.GL_FLOAT, false,
      COORDINATES_PER_VERTEX * FLOAT_SIZE_BYTES, vertexBuffer
    )

    colorHandle = GLES30.glGetUniformLocation(program, "vColor")
    degreesToDisplayHandle = GLES30.glGetUniformLocation(program, "degreesToDisplay")
    headingVectorHandle = GLES30.glGetUniformLocation(program, "headingVector")
    radiusHandle = GLES30.glGetUniformLocation(program, "radius")
    useGradientHandle = GLES30.glGetUniformLocation(program, "useGradient")

    // (sin, cos) puts heading 0 along +y and π/2 along +x, so angles increase clockwise.
    val headingVector = floatArrayOf(sin(heading.toDouble()).toFloat(), cos(heading.toDouble()).toFloat(), 0f)

    GLES30.glUniform3fv(headingVectorHandle, 1, headingVector, 0)
    // When radius is negative the half-angle is halved, with a floor of π/8; for example, π/2
    // becomes π/4. The gradient radius then becomes 0.5.
    GLES30.glUniform1f(degreesToDisplayHandle, if (radius < 0) max(degreesToDisplayInRadian / 2, PI / 8).toFloat() else degreesToDisplayInRadian.toFloat())
    GLES30.glUniform1f(radiusHandle, if (radius < 0) 0.5f else radius)
    GLES30.glUniform1i(useGradientHandle, if (useGradient) 1 else 0)

    // Set color for drawing the circle
    GLES30.glUniform4fv(colorHandle, 1, color, 0)

    val mvpMatrixHandle = GLES30.glGetUniformLocation(program, "uMVPMatrix")
    GLES30.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)

    // Draw the circle
    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, vertices.size / COORDINATES_PER_VERTEX)

    // Disabled after the draw so the next object starts with a clean attribute state.
    GLES30.glDisableVertexAttribArray(positionHandle)
  }
}
