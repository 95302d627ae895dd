package com.brabevel.core.util.extensions

import android.graphics.Color

/**
 * Converts [color], an RGB color int, to an HSL string.
 * The format is "hsl(hue, saturation%, lightness%)".
 *
 * @return A [String] formatted as "hsl(h, s%, l%)".
 */
internal fun colorIntToHslString(color: Int): String {

    // Convert RGB to HSL
    val hsl = FloatArray(3)
    androidx.core.graphics.ColorUtils.RGBToHSL(
        android.graphics.Color.red(color), android.graphics.Color.green(
            color
        ), android.graphics.Color.blue(color),
        hsl
    )

    // Format HSL as a string
    // HSL in ColorUtils: H (0-360), S (0-1), L (0-1)
    return "hsl(${hsl[0].toInt()}, ${(hsl[1] * 100).toInt()}%, ${(hsl[2] * 100).toInt()}%)"
}

/**
 * Generates a list of 11 surface color variations based on the current HSL color.
 * Hue and saturation remain constant. The lightness moves in 10 equal steps from 0.0 up to the
 * base lightness for light colors, or from 1.0 down to the base lightness for dark colors.
 *
 * @receiver A [Triple] of (Hue: Float, Saturation: Float, Lightness: Float) in HSL color space,
 * where hue is from 0-360, saturation and lightness are from 0.0-1.0.
 * @return A [List] of [Triple]s, each representing an HSL color variant.
 */
internal fun Triple<Float, Float, Float>.generateSurfaceColorVariations(): List<Triple<Float, Float, Float>> {
    val (h, s, l) = this
    val baseLightnessForDistribution =
        l * 100 // Work with 0-100 range for distribution

    val colorVariants = mutableListOf<Triple<Float, Float, Float>>()


    // Exactly 50 counts as light, so mid-grey ramps up from black rather than down from white.
    if (baseLightnessForDistribution >= 50) {
        // Light colors: lightness steps up from 0 to the base lightness

        val step = (baseLightnessForDistribution - 0) / 10

        for (i in (0..10)) {
            // Light example: base 80 gives step 8, so the list runs 0, 8, 16 … 80, ending on the
            // base lightness.
            val lightness = baseLightnessForDistribution - (10 - i) * step
            colorVariants.add(Triple(h, s, lightness / 100f))
        }
    } else {
        // Dark colors: lightness steps down from 100 to the base lightness

        val step = (100 - baseLightnessForDistribution) / 10
        for (i in (0..10)) {
            // Dark example: base 30 gives step 7, so the list runs 100, 93 … 37, 30, again ending
            // on the base.
            val lightness = baseLightnessForDistribution + (10 - i) * step
            colorVariants.add(Triple(h, s, lightness / 100f))
        }
    }
    return colorVariants
}


// Saturation is kept constant. Lightness is varied around the base lightness (L).
/**
 * Generates a list of theme color variations based on the current HSL color.
 * The lightness is varied around the base value, while saturation remains constant.
 *
 * @receiver A [Triple] of (Hue, Saturation, Lightness) in HSL color space.
 * @return A [List] of [Triple]s, each representing an HSL color variant for theme usage.
 */
internal fun Triple<Float, Float, Float>.generateThemeColorVariations(): List<Triple<Float, Float, Float>> {
    val (h, s, l) = this


    // Define the minimum and maximum lightness of the variations
    val minLightness = 0.15f
    val maxLightness = 0.97f

    // Calculate the "distance" to the max and min boundaries from the user-selected color
    val distToMax = maxLightness - l
    val distToMin = l - minLightness

    // Calculate the step sizes for generating the variations
    val stepSize = 5

    // Example: l = 0.5 gives stepSizeUp 0.094 and stepSizeDown 0.07, so lightness runs 0.97, 0.876
    // … 0.594, then 0.5, then 0.43 … 0.15.
    val stepSizeUp = distToMax / stepSize
    val stepSizeDown = distToMin / stepSize

    val colorVariants = mutableListOf<Triple<Float, Float, Float>>()
    // Generate the variations
    for (i in 0 until stepSize) {
        // If l is above maxLightness, stepSizeUp is negative and these values fall below l, yet
        // stay in list order before the base.
        var iterLightness = l + (stepSize - i) * stepSizeUp
        // Snap lightness at or below minLightness, or at or above maxLightness, to that bound
        if (iterLightness in 0.0f..minLightness) {
            iterLightness = minLightness
        }
        else if(iterLightness in maxLightness..1f) {
            iterLightness = maxLightness
        }

        // The list always holds 11 entries: five above, the base, then five below.
        colorVariants.add(Triple(h, s, iterLightness))
    }
    // The base color sits in the middle
    colorVariants.add(this)

    for (i in 1..stepSize) {
        var iterLightness = l - i * stepSizeDown
        // Snap lightness at or below minLightness, or at or above maxLightness, to that bound
        if (iterLightness in 0.0f..minLightness) {
            iterLightness = minLightness
        }
        else if(iterLightness in maxLightness..1f){
            iterLightness = maxLightness
        }

        colorVariants.add(Triple(h, s, iterLightness))
    }
    return colorVariants
}


internal fun Int.toColorHSLTriple(): Triple<Float, Float, Float> {
    val hslArray = FloatArray(3)
    androidx.core.graphics.ColorUtils.colorToHSL(this, hslArray)
    return Triple(hslArray[0], hslArray[1], hslArray[2])
}

internal fun Triple<Float, Float, Float>.hslTripleToColorInt(): Int {
    val (h, s, l) = this
    // Masking with 0xFFFFFF drops alpha, so the result is always fully opaque.
    val hexString = String.format(
        "#%06X",
        (0xFFFFFF and androidx.core.graphics.ColorUtils.HSLToColor(floatArrayOf(h, s, l)))
    )
    return Color.parseColor(hexString)
}

/**
 * Generates a list of color ints representing surface color variations,
 * where lightness moves in 10 steps towards the base lightness, and saturation is constant.
 *
 * @receiver The base color as an [Int] in RGB format.
 * @return A [List] of 11 color [Int]s.
 */
internal fun Int.toSurfaceColorVariations(): List<Int> {
    return this.toColorHSLTriple().generateSurfaceColorVariations().map { it.hslTripleToColorInt() }

}

/**
 * Generates a list of color ints representing theme color variations,
 * where lightness varies around the base color's lightness,
 * and saturation is constant.
 *
 * @receiver The base color as an [Int] in RGB format.
 * @return A [List] of color [Int]s.
 */
internal fun Int.toThemeColorVariations(): List<Int> {
    return this.toColorHSLTriple().generateThemeColorVariations().map { it.hslTripleToColorInt() }
}

internal fun Int.getSurface(): ColorVariantType = ColorVariantType.SURFACE(this)

internal fun Int.getTheme(): ColorVariantType = ColorVariantType.THEME(this)

internal fun ColorVariantType.getV0(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v0
    is ColorVariantType.THEME -> this.variations.v0
}
internal fun ColorVariantType.getV100(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v100
    is ColorVariantType.THEME -> this.variations.v100
}
internal fun ColorVariantType.getV200(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v200
    is ColorVariantType.THEME -> this.variations.v200
}
internal fun ColorVariantType.getV300(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v300
    is ColorVariantType.THEME -> this.variations.v300
}
internal fun ColorVariantType.getV400(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v400
    is ColorVariantType.THEME -> this.variations.v400
}
internal fun ColorVariantType.getV500(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v500
    is ColorVariantType.THEME ->this.variations.v500
}
internal fun ColorVariantType.getV600(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v600
    is ColorVariantType.THEME -> this.variations.v600
}
internal fun ColorVariantType.getV700(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v700
    is ColorVariantType.THEME -> this.variations.v700
}
internal fun ColorVariantType.getV800(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v800
    is ColorVariantType.THEME -> this.variations.v800
}
internal fun ColorVariantType.getV900(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v900
    is ColorVariantType.THEME -> this.variations.v900
}
internal fun ColorVariantType.getV1000(): Int = when (this) {
    is ColorVariantType.SURFACE -> this.variations.v1000
    is ColorVariantType.THEME -> this.variations.v1000
}

/**
 * Alpha is dropped; only the low 24 bits are formatted, as six uppercase hex digits.
 */
internal val Int.toHexColor: String
    get() = String.format("#%02X%02X%02X", (this shr 16) and 0xFF, (this shr 8) and 0xFF, this and 0xFF)
