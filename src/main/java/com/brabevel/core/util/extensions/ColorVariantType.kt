/*
 * Tags a base color as a surface or theme palette; each subclass builds its HSL lightness variants
 * into a ColorVariant once, at construction.
 */
package com.brabevel.core.util.extensions

import com.brabevel.core.map.models.ColorVariant

sealed class ColorVariantType {

     class SURFACE(color: Int) : ColorVariantType() {
        val variations: ColorVariant = ColorVariant(color.toColorHSLTriple().generateSurfaceColorVariations().map { it.hslTripleToColorInt() })

    }

     class THEME(color: Int) : ColorVariantType() {
        val variations: ColorVariant = ColorVariant(color.toColorHSLTriple().generateThemeColorVariations().map { it.hslTripleToColorInt() })
    }
}
