/*
 * Points the labels of map symbol layers at localized name fields for the device's default locale.
 * It stops with a warning unless the style is fully loaded. It then builds one coalesce expression
 * and sets it as the text field of each layer that passes isPTRLayer and fails isCustomLayer,
 * except the layer symbol_transitions_ptr.
 */
package com.brabevel.core.map.helpers.extensions

import com.brabevel.core.map.models.isCustomLayer
import com.brabevel.core.map.models.isPTRLayer
import com.brabevel.core.nativecore.wrappers.Plog
import java.util.Locale
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.localization.LocalizationPlugin
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

internal fun LocalizationPlugin.setPTRMapLanguage(style: Style) {
    if (!style.isFullyLoaded) {
        Plog.w("Style is not fully loaded. Cannot set locale.")
        return
    }

    val locale = Locale.getDefault()
    val localeStr = locale.toString()
    // For the locale "en_US", localeStr is "en_US" and language is "en", so the fields read are
    // "name_en_US" and then "name_en".
    val language = localeStr.split('_').firstOrNull() ?: locale.language
    val fullLanguageTagFieldName = "name_$localeStr"
    val languageTagFieldName = "name_$language"

    // Coalesce takes the first value that is not null, so a label falls back from the full locale
    // to the bare language and then to plain "name".
    val coalesceExpression =
        Expression.coalesce(
            Expression.get(fullLanguageTagFieldName),
            Expression.get(languageTagFieldName),
            Expression.get("name"),
        )

    style.layers.forEach { layer ->
        if (layer.id != "symbol_transitions_ptr") {
            if (layer.isPTRLayer() && !layer.isCustomLayer()) {
                // Only symbol layers whose text field is already an expression are rewritten;
                // layers with a literal text value keep it.
                if (layer is SymbolLayer && layer.textField.isExpression) {
                    layer.setProperties(
                        PropertyFactory.textField(coalesceExpression)
                    )
                }
            }
        }
    }
}
