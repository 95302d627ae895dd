/*
 * Holds eleven shades of one color, v0 through v1000 in steps of 100, and prints them in hex.
 */
package com.brabevel.core.map.models

import okhttp3.internal.toHexString

data class ColorVariant(val v0: Int, val v100: Int, val v200: Int, val v300: Int,
                                 val v400: Int, val v500: Int, val v600: Int, val v700: Int,
                                 val v800: Int, val v900: Int, val v1000: Int) {

    /**
     * Set to the v500 shade once, when the object is built.
     */
    val baseColor = v500

    /**
     * Maps list items 0 to 10 onto v0 to v1000 in order. A list shorter than eleven throws
     * IndexOutOfBoundsException, and items past index 10 are ignored.
     */
    constructor(variants: List<Int>) : this(variants[0], variants[1], variants[2], variants[3],
            variants[4], variants[5], variants[6], variants[7], variants[8], variants[9], variants[10])

    override fun toString(): String {
        return """
    Variants are: 
    v0: ${v0.toHexString()}
    v100: ${v100.toHexString()}
    v200: ${v200.toHexString()}
    v300: ${v300.toHexString()}
    v400: ${v400.toHexString()}
    v500: ${v500.toHexString()}
    v600: ${v600.toHexString()}
    v700: ${v700.toHexString()}
    v800: ${v800.toHexString()}
    v900: ${v900.toHexString()}
    v1000: ${v1000.toHexString()}
""".trimIndent()
    }
}
