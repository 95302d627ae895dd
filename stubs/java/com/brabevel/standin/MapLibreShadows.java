/*
 * Robolectric shadows of MapLibre classes, listed together in ALL so a test registers all of them.
 * MapRenderer.create returns a StandInRenderer, whose surface callback is posted to the main
 * looper. The NativeMapView shadow keeps the map's state in its own fields and reports changes
 * back by calling the map's private callback methods through reflection, so the SDK's listeners
 * fire as they would with the native library.
 */
package com.brabevel.standin;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMapOptions;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.style.layers.BackgroundLayer;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.HeatmapLayer;
import org.maplibre.android.style.layers.HillshadeLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MapLibre's native renderer (libmaplibre.so, which does not load under Robolectric): Robolectric
 * shadows of the MapLibre classes whose state lives in native code, holding that state in Java so the SDK's map
 * code runs. The renderer draws nothing: it gives the map view a plain view as its surface and reports the surface
 * created, so the map view builds its MapLibreMap. The native map holds the camera (jump, ease and fly move it at
 * once and report the change), the style's URL or JSON (reported loaded on the main looper), its layers and sources
 * by id, in order; layers hold their id, source, properties, filter and zoom range; GeoJSON sources hold their
 * features. Nothing is rendered, so rendered-feature queries find nothing. Use with
 * {@code @Config(instrumentedPackages = {"com.brabevel", "org.maplibre.android"}, shadows = ...)} and {@link #ALL}.
 * Native methods without a shadow here do nothing and return their type's default.
 */
public final class MapLibreShadows {

    public static final Class<?>[] ALL = {
        ShadowMapRenderer.class, ShadowNativeMapView.class, ShadowLayer.class, ShadowSymbolLayer.class,
        ShadowLineLayer.class, ShadowFillLayer.class, ShadowFillExtrusionLayer.class, ShadowCircleLayer.class,
        ShadowRasterLayer.class, ShadowBackgroundLayer.class, ShadowHeatmapLayer.class, ShadowHillshadeLayer.class,
        ShadowLocationIndicatorLayer.class, ShadowSource.class, ShadowGeoJsonSource.class
    };

    private MapLibreShadows() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- renderer ---------------------------------------------------------------------------

    /** A renderer with a plain view as its surface: reports the surface created once, runs queued events on the main looper. */
    public static final class StandInRenderer extends MapRenderer {
        private final View view;
        private RenderingRefreshMode mode = RenderingRefreshMode.WHEN_DIRTY;

        StandInRenderer(Context context, Runnable surfaceCreated) {
            super(context, null);
            view = new View(context);
            post(surfaceCreated);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void setRenderingRefreshMode(RenderingRefreshMode mode) {
            this.mode = mode;
        }

        @Override
        public RenderingRefreshMode getRenderingRefreshMode() {
            return mode;
        }

        @Override
        public void requestRender() {
        }

        @Override
        public void queueEvent(Runnable runnable) {
            post(runnable);
        }

        @Override
        public void waitForEmpty() {
        }
    }

    @Implements(MapRenderer.class)
    public static class ShadowMapRenderer {
        @Implementation
        protected static MapRenderer create(MapLibreMapOptions options, Context context, Runnable initCallback) {
            return new StandInRenderer(context, initCallback);
        }
    }

    // ---- the native map -----------------------------------------------------------------------

    @Implements(className = "org.maplibre.android.maps.NativeMapView")
    public static class ShadowNativeMapView {
        @RealObject
        private Object real;
        private double lat;
        private double lon;
        private double zoom;
        private double bearing;
        private double pitch;
        private double minZoom = 0;
        private double maxZoom = 25.5;
        private double[] padding = new double[4];
        private int width;
        private int height;
        private String styleUrl;
        private String styleJson;
        private boolean loaded;
        private final List<Layer> layers = new ArrayList<>();
        private final Map<String, Source> sources = new LinkedHashMap<>();

        /** Calls the map's callback the native core calls (private methods of NativeMapView). */
        private void callback(String name, Class<?> type, Object value) {
            try {
                Method method = type == null ? real.getClass().getDeclaredMethod(name)
                        : real.getClass().getDeclaredMethod(name, type);
                method.setAccessible(true);
                if (type == null) method.invoke(real);
                else method.invoke(real, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }

        /**
         * The style is never parsed: layers and sources described by the style URL or JSON are not
         * created, so the map starts with none. Loading always succeeds, whereas MapLibre builds
         * the style's layers and sources and can report a failed load.
         */
        private void loadStyle() {
            loaded = false;
            layers.clear();
            sources.clear();
            post(() -> {
                callback("onWillStartLoadingMap", null, null);
                loaded = true;
                callback("onDidFinishLoadingStyle", null, null);
                callback("onDidFinishLoadingMap", null, null);
                callback("onDidFinishRenderingMap", boolean.class, true);
                callback("onDidBecomeIdle", null, null);
            });
        }

        /**
         * Only zoom is clamped here. MapLibre also holds pitch within the map's pitch limits and
         * latitude within the Mercator range.
         */
        private void move(double bearing, double lat, double lon, double pitch, double zoom, double[] padding,
                          boolean animated) {
            callback("onCameraWillChange", boolean.class, animated);
            if (!Double.isNaN(bearing)) this.bearing = bearing;
            if (!Double.isNaN(lat)) this.lat = lat;
            if (!Double.isNaN(lon)) this.lon = lon;
            if (!Double.isNaN(pitch)) this.pitch = pitch;
            if (!Double.isNaN(zoom)) this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
            if (padding != null) this.padding = padding;
            if (animated) post(() -> callback("onCameraDidChange", boolean.class, true));
            else callback("onCameraDidChange", boolean.class, false);
        }

        @Implementation
        protected void nativeResizeView(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Implementation
        protected void nativeSetStyleUrl(String url) {
            styleUrl = url;
            styleJson = null;
            loadStyle();
        }

        @Implementation
        protected String nativeGetStyleUrl() {
            return styleUrl;
        }

        @Implementation
        protected void nativeSetStyleJson(String json) {
            styleJson = json;
            styleUrl = null;
            loadStyle();
        }

        @Implementation
        protected String nativeGetStyleJson() {
            return styleJson;
        }

        @Implementation
        protected boolean nativeIsFullyLoaded() {
            return loaded;
        }

        @Implementation
        protected CameraPosition nativeGetCameraPosition() {
            return new CameraPosition(new LatLng(lat, lon), zoom, pitch, bearing, padding);
        }

        @Implementation
        protected void nativeJumpTo(double bearing, double lat, double lon, double pitch, double zoom, double[] padding) {
            move(bearing, lat, lon, pitch, zoom, padding, false);
        }

        @Implementation
        protected void nativeEaseTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                                    double[] padding, boolean easing) {
            move(bearing, lat, lon, pitch, zoom, padding, true);
        }

        @Implementation
        protected void nativeFlyTo(double bearing, double lat, double lon, long duration, double pitch, double zoom,
                                   double[] padding) {
            move(bearing, lat, lon, pitch, zoom, padding, true);
        }

        @Implementation
        protected void nativeSetLatLng(double lat, double lon, double[] padding, long duration) {
            move(Double.NaN, lat, lon, Double.NaN, Double.NaN, padding, duration > 0);
        }

        @Implementation
        protected LatLng nativeGetLatLng() {
            return new LatLng(lat, lon);
        }

        /**
         * The focal point cx, cy is ignored, so the centre stays put. MapLibre zooms about that
         * point, which moves the centre.
         */
        @Implementation
        protected void nativeSetZoom(double zoom, double cx, double cy, long duration) {
            move(Double.NaN, Double.NaN, Double.NaN, Double.NaN, zoom, null, duration > 0);
        }

        @Implementation
        protected double nativeGetZoom() {
            return zoom;
        }

        @Implementation
        protected void nativeSetMinZoom(double zoom) {
            minZoom = zoom;
        }

        @Implementation
        protected double nativeGetMinZoom() {
            return minZoom;
        }

        @Implementation
        protected void nativeSetMaxZoom(double zoom) {
            maxZoom = zoom;
        }

        @Implementation
        protected double nativeGetMaxZoom() {
            return maxZoom;
        }

        @Implementation
        protected void nativeSetBearing(double degrees, long duration) {
            move(degrees, Double.NaN, Double.NaN, Double.NaN, Double.NaN, null, duration > 0);
        }

        @Implementation
        protected double nativeGetBearing() {
            return bearing;
        }

        @Implementation
        protected void nativeSetPitch(double pitch, long duration) {
            move(Double.NaN, Double.NaN, Double.NaN, pitch, Double.NaN, null, duration > 0);
        }

        @Implementation
        protected double nativeGetPitch() {
            return pitch;
        }

        /** Web Mercator at 512 px per world at zoom 0, the camera's target at the view's centre. */
        private double worldSize() {
            return 512 * Math.pow(2, zoom);
        }

        private static double mercatorX(double lon) {
            return (lon + 180) / 360;
        }

        private static double mercatorY(double lat) {
            double sin = Math.sin(Math.toRadians(lat));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        /**
         * Bearing, pitch and padding are ignored here, as they are in nativeLatLngForPixel.
         * MapLibre's projection applies all three, so pixel results agree with it only at zero
         * bearing, zero pitch and no padding.
         */
        @Implementation
        protected PointF nativePixelForLatLng(double lat, double lon) {
            double size = worldSize();
            return new PointF((float) ((mercatorX(lon) - mercatorX(this.lon)) * size + width / 2.0),
                    (float) ((mercatorY(lat) - mercatorY(this.lat)) * size + height / 2.0));
        }

        @Implementation
        protected LatLng nativeLatLngForPixel(float x, float y) {
            double size = worldSize();
            double mx = mercatorX(lon) + (x - width / 2.0) / size;
            double my = mercatorY(lat) + (y - height / 2.0) / size;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
            return new LatLng(latitude, mx * 360 - 180);
        }

        @Implementation
        protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
            return new Feature[0];
        }

        @Implementation
        protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom,
                                                              String[] layerIds, Object[] filter) {
            return new Feature[0];
        }

        // the style's layers and sources, held as the objects the map was given

        private int indexOf(String id) {
            for (int i = 0; i < layers.size(); i++) if (id.equals(layers.get(i).getId())) return i;
            return -1;
        }

        @Implementation
        public List<Layer> getLayers() {
            return new ArrayList<>(layers);
        }

        @Implementation
        public Layer getLayer(String id) {
            int index = indexOf(id);
            return index < 0 ? null : layers.get(index);
        }

        /**
         * A layer whose id is already in the style is appended again, and getLayer then returns
         * the first copy. MapLibre refuses such a layer with a CannotAddLayerException.
         */
        @Implementation
        public void addLayer(Layer layer) {
            layers.add(layer);
        }

        @Implementation
        public void addLayerBelow(Layer layer, String below) {
            int index = indexOf(below);
            layers.add(index < 0 ? layers.size() : index, layer);
        }

        @Implementation
        public void addLayerAbove(Layer layer, String above) {
            int index = indexOf(above);
            layers.add(index < 0 ? layers.size() : index + 1, layer);
        }

        @Implementation
        public void addLayerAt(Layer layer, int index) {
            layers.add(Math.max(0, Math.min(index, layers.size())), layer);
        }

        @Implementation
        public boolean removeLayer(String id) {
            int index = indexOf(id);
            return index >= 0 && layers.remove(index) != null;
        }

        @Implementation
        public boolean removeLayer(Layer layer) {
            return layers.remove(layer);
        }

        @Implementation
        public boolean removeLayerAt(int index) {
            if (index < 0 || index >= layers.size()) return false;
            layers.remove(index);
            return true;
        }

        @Implementation
        public List<Source> getSources() {
            return new ArrayList<>(sources.values());
        }

        @Implementation
        public Source getSource(String id) {
            return sources.get(id);
        }

        /**
         * A source whose id is already present replaces the earlier one. MapLibre refuses it with
         * a CannotAddSourceException.
         */
        @Implementation
        public void addSource(Source source) {
            sources.put(source.getId(), source);
        }

        @Implementation
        public boolean removeSource(String id) {
            return sources.remove(id) != null;
        }

        @Implementation
        public boolean removeSource(Source source) {
            return sources.remove(source.getId()) != null;
        }
    }

    // ---- layers -------------------------------------------------------------------------------

    @Implements(Layer.class)
    public static class ShadowLayer {
        String id;
        String sourceId;
        String sourceLayer;
        final Map<String, Object> properties = new LinkedHashMap<>();
        Object[] filter;
        float minZoom = 0;
        float maxZoom = 24;

        @Implementation
        protected String nativeGetId() {
            return id;
        }

        @Implementation
        protected String nativeGetSourceId() {
            return sourceId;
        }

        @Implementation
        protected void nativeSetSourceLayer(String sourceLayer) {
            this.sourceLayer = sourceLayer;
        }

        @Implementation
        protected String nativeGetSourceLayer() {
            return sourceLayer;
        }

        @Implementation
        protected Object nativeGetVisibility() {
            Object visibility = properties.get("visibility");
            return visibility == null ? "visible" : visibility;
        }

        @Implementation
        protected void nativeSetLayoutProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected void nativeSetPaintProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected void nativeSetFilter(Object[] filter) {
            this.filter = filter;
        }

        @Implementation
        protected JsonElement nativeGetFilter() {
            return filter == null ? null : new Gson().toJsonTree(filter);
        }

        @Implementation
        protected float nativeGetMinZoom() {
            return minZoom;
        }

        @Implementation
        protected float nativeGetMaxZoom() {
            return maxZoom;
        }

        @Implementation
        protected void nativeSetMinZoom(float zoom) {
            minZoom = zoom;
        }

        @Implementation
        protected void nativeSetMaxZoom(float zoom) {
            maxZoom = zoom;
        }

        void init(String id, String sourceId) {
            this.id = id;
            this.sourceId = sourceId;
        }
    }

    @Implements(SymbolLayer.class)
    public static class ShadowSymbolLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(LineLayer.class)
    public static class ShadowLineLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(FillLayer.class)
    public static class ShadowFillLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(FillExtrusionLayer.class)
    public static class ShadowFillExtrusionLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(CircleLayer.class)
    public static class ShadowCircleLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(RasterLayer.class)
    public static class ShadowRasterLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(HeatmapLayer.class)
    public static class ShadowHeatmapLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(HillshadeLayer.class)
    public static class ShadowHillshadeLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(BackgroundLayer.class)
    public static class ShadowBackgroundLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id) {
            init(id, null);
        }
    }

    @Implements(className = "org.maplibre.android.location.LocationIndicatorLayer")
    public static class ShadowLocationIndicatorLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id) {
            init(id, null);
        }
    }

    // ---- sources ------------------------------------------------------------------------------

    @Implements(Source.class)
    public static class ShadowSource {
        String id;

        @Implementation
        protected String nativeGetId() {
            return id;
        }
    }

    @Implements(GeoJsonSource.class)
    public static class ShadowGeoJsonSource extends ShadowSource {
        private String url;
        private final List<Feature> features = new ArrayList<>();

        /**
         * The options are ignored, so clustering, tolerance and the other GeoJSON source options
         * have no effect on the features held.
         */
        @Implementation
        protected void initialize(String id, Object options) {
            this.id = id;
        }

        /**
         * Only the URL is stored: nothing is fetched and the features stay as they were. MapLibre
         * loads the GeoJSON at that URL into the source.
         */
        @Implementation
        protected void nativeSetUrl(String url) {
            this.url = url;
        }

        @Implementation
        protected String nativeGetUrl() {
            return url;
        }

        @Implementation
        protected void nativeSetGeoJsonString(String json) {
            nativeSetFeatureCollection(FeatureCollection.fromJson(json));
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection collection) {
            features.clear();
            if (collection != null && collection.features() != null) features.addAll(collection.features());
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            features.clear();
            if (feature != null) features.add(feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            nativeSetFeature(geometry == null ? null : Feature.fromGeometry(geometry));
        }

        /** The features held (the filter is not applied: no expression engine here). */
        @Implementation
        protected Feature[] querySourceFeatures(Object[] filter) {
            return features.toArray(new Feature[0]);
        }
    }
}
