/*
 * Stand-in for the MapLibre localization plugin (org.maplibre.android.plugins.localization, not
 * served by the registries): points the style's symbol layers at a name field of a language.
 */
package org.maplibre.android.plugins.localization;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.SymbolLayer;

import java.util.Locale;

public final class LocalizationPlugin {
    private final MapView mapView;
    private final MapLibreMap mapLibreMap;
    private final Style style;

    public LocalizationPlugin(MapView mapView, MapLibreMap mapLibreMap, Style style) {
        this.mapView = mapView;
        this.mapLibreMap = mapLibreMap;
        this.style = style;
    }

    /** Shows names in the device's language, falling back to the plain name. */
    public void matchMapLanguageWithDeviceDefault() {
        setMapLanguage(Locale.getDefault().getLanguage());
    }

    public void setMapLanguage(String language) {
        if (!style.isFullyLoaded()) {
            return;
        }
        Expression name = Expression.coalesce(Expression.get("name_" + language), Expression.get("name"));
        for (Layer layer : style.getLayers()) {
            if (layer instanceof SymbolLayer) {
                layer.setProperties(PropertyFactory.textField(name));
            }
        }
    }
}
