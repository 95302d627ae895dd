/*
 * Shared helpers for GL ES 3.0 render objects: building a shader program from vertex and fragment
 * source, and doing three-component vector math on FloatArrays.
 */
package com.brabevel.core.map.views.bluedot

import android.opengl.GLES30

/** Bytes per GL float and per GL short in the vertex and index buffers. */
internal const val FLOAT_SIZE_BYTES = 4
internal const val SHORT_SIZE_BYTES = 2

/** Vertex positions and normals are x, y, z. */
internal const val COORDINATES_PER_VERTEX = 3

abstract class PTRRenderObject {

    /**
     * Compiles both shaders, attaches them and links, then returns the program handle. The shaders
     * are flagged for deletion after linking; GL defers this while they stay attached, so the
     * program still works.
     */
    fun linkProgram(vertexShaderCode: String, fragmentShaderCode: String) : Int {
        val vertexShader = GLES30.glCreateShader(GLES30.GL_VERTEX_SHADER)
        GLES30.glShaderSource(vertexShader, vertexShaderCode)
        GLES30.glCompileShader(vertexShader)
        val fragmentShader = GLES30.glCreateShader(GLES30.GL_FRAGMENT_SHADER)
        GLES30.glShaderSource(fragmentShader, fragmentShaderCode)
        GLES30.glCompileShader(fragmentShader)

        val program = GLES30.glCreateProgram()
        GLES30.glAttachShader(program, vertexShader)
        GLES30.glAttachShader(program, fragmentShader)
        GLES30.glLinkProgram(program)
        GLES30.glDeleteShader(vertexShader)
        GLES30.glDeleteShader(fragmentShader)
        return program
    }

    fun subtractPoints(first: FloatArray, second: FloatArray) = floatArrayOf(first[0] - second[0], first[1] - second[1], first[2] - second[2])

    /**
     * Returns A × B; for example, (1,0,0) × (0,1,0) gives (0,0,1). Only indices 0 to 2 of each
     * array are read.
     */
    fun crossProduct(vectorA: FloatArray, vectorB: FloatArray) = floatArrayOf(vectorA[1]*vectorB[2] - vectorA[2]*vectorB[1], vectorA[2]*vectorB[0] - vectorA[0]*vectorB[2], vectorA[0]*vectorB[1] - vectorA[1]*vectorB[0])

}
