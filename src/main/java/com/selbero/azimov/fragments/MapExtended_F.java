/*
 * Base for map screens. onViewCreated picks the region serial (initDataset), loads that region off
 * the main thread and adds a SupportMapFragment whose map arrives in onMapReady. The region load
 * and the map can become ready in either order, so both paths call moveCameraToRegion, which does
 * nothing until the map and the region's coordinates are both present. Subclasses supply the
 * region serial, the header title and refreshMap, and feed populateOverlayFromMapRegionSerial and
 * populateMapPins with their data. googleMap, the overlay and the pins are dropped in
 * onDestroyView and cleanMapAndShow.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.pritelor.map.DefaultMapRegionDataSource;
import com.pritelor.map.MapRegion;
import com.pritelor.map.MapRegionDataSource;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.SqliteDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Base of the Google map screens over the schedule's map regions: puts a map in the screen below its
 * top bar, loads the shown region (title, camera, zoom), lays the region's tile overlay over the map
 * once {@link MapTileDownloader} has installed it, and draws the venue pins a subclass loads.
 */
public abstract class MapExtended_F extends AzimovFragmentImpl
        implements OnMapReadyCallback, OnBackPressListener, VenueFilter_F.VenueFilterSubscriber
{
    private static final String TAG = MapExtended_F.class.getSimpleName();
    /**
     * Tag of the child map fragment, so a recreated view finds and reuses it instead of adding a
     * second one.
     */
    private static final String MAP_FRAGMENT_TAG = "map_extended_google_map";
    /**
     * Prefix of the per-region zoom preference; the region serial is appended, e.g. region 7 uses
     * PREF_SAVED_ZOOM_LEVEL7.
     */
    private static final String PREF_SAVED_ZOOM_LEVEL = "PREF_SAVED_ZOOM_LEVEL";
    /**
     * Zoom used when the region sets none and no zoom was saved for it.
     */
    private static final float DEFAULT_MAP_ZOOM = 16f;
    /**
     * Pixel width and height declared for each tile handed to the map.
     */
    private static final int TILE_SIZE = 256;

    /**
     * Null until onMapReady and again after onDestroyView.
     */
    protected GoogleMap googleMap;
    /** The overlay url laid over the map now, null while none is. */
    protected String tileOverlayUrl;
    /**
     * Holds the region-load subscriptions; cleared in onDestroyView so a late result never reaches
     * a destroyed view.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected final MapRegionDataSource mapRegionDataSource = new DefaultMapRegionDataSource();

    /**
     * Null until loadMapRegion delivers a region; cleanMapAndShow keeps the old one until the
     * reload replaces it.
     */
    private MapRegion mMapRegion;
    /**
     * The overlay now on the map, removed before another is added.
     */
    private TileOverlay mTileOverlay;
    /**
     * Markers drawn by populateMapPins, kept so the next call can remove them.
     */
    private final List<Marker> mPins = new ArrayList<>();

    /** The serial of the region the screen shows. */
    protected abstract long getMapRegionSerial();

    /** Reloads the region's overlay and pins. */
    protected abstract void refreshMap();

    /** Shows the loaded region's title. */
    protected abstract void setMapRegionHeaderTitle(MapRegion mapRegion);

    /** Whether the screen listens to the bus from its creation (it leaves it itself). */
    public boolean registerBusProviderOnCreateOnDestroy()
    {
        // Off by default; a subclass returning true is registered in onCreate.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.map_extended, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initDataset may change the current region serial, so it runs before loadMapRegion reads
        // getMapRegionSerial().
        initDataset(getArguments());
        loadMapRegion();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        // A map fragment is only added when none is found by tag; commitNow attaches it at once,
        // so getMapAsync below has a live fragment.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map_extended_container, mapFragment, MAP_FRAGMENT_TAG)
                    .commitNow();
        }
        // The map is delivered to onMapReady on the main thread.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map)
    {
        googleMap = map;
        // The region may already be loaded; if not, loadMapRegion moves the camera once it
        // arrives.
        if (mMapRegion != null) {
            moveCameraToRegion(mMapRegion);
        }
        onGoogleMapReady();
    }

    /**
     * The map is ready: it keeps the zoom the user leaves it at per region and opens a pin's venue.
     */
    public void onGoogleMapReady()
    {
        // Each time the camera settles, its zoom is saved under the current region's key, which
        // moveCameraToRegion reads the next time.
        googleMap.setOnCameraIdleListener(() -> Prefs.getInstance()
                .put(PREF_SAVED_ZOOM_LEVEL + getMapRegionSerial(), googleMap.getCameraPosition().zoom));
        googleMap.setOnInfoWindowClickListener(marker -> {
            Object serial = marker.getTag();
            // Only pins from populateMapPins carry a Long serial tag; other markers are ignored.
            if (serial instanceof Long) {
                BusProvider.post(new ReplaceInfo(new Nav(new Venue((Long) serial))));
            }
        });
    }

    /**
     * Picks the region to show: the one the Nav in the arguments names, else the current one, else
     * the first of the main map's regions.
     */
    protected void initDataset(@Nullable Bundle arguments)
    {
        Nav nav = NavUtil.getNavFromBundle(arguments);
        // -1 means no region chosen yet; each fallback is tried only while the serial is still
        // negative, e.g. a Nav region 3 is used as is, while no Nav and no current region take the
        // first main-map row.
        long serial = nav != null ? nav.getRegion() : -1L;
        if (serial < 0) {
            serial = com.selbero.azimov.model.MapRegion.getCurrentMapRegionSerial();
        }
        if (serial < 0) {
            List<long[]> regions = new ArrayList<>();
            List<String> names = new ArrayList<>();
            mainMapRegions(regions, names);
            if (!regions.isEmpty()) {
                serial = regions.get(0)[0];
            }
        }
        // The choice is written back only when it differs, so a region named by the Nav becomes
        // the current region.
        if (serial >= 0 && serial != com.selbero.azimov.model.MapRegion.getCurrentMapRegionSerial()) {
            com.selbero.azimov.model.MapRegion.setCurrentMapRegionSerial(serial);
        }
    }

    /** Shows the screen's action bar with its title. */
    protected void displaySplitActionBar()
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
            CharSequence title = getTitle();
            // An empty title leaves the bar's existing title in place.
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }

    /** Clears the map (overlay and pins) and shows the current region again. */
    public void cleanMapAndShow()
    {
        // googleMap.clear() removes the markers and overlays from the map; the fields below drop
        // the references to them, so the next overlay and pin calls start fresh.
        if (googleMap != null) {
            googleMap.clear();
        }
        mTileOverlay = null;
        tileOverlayUrl = null;
        mPins.clear();
        loadMapRegion();
        refreshMap();
    }

    /** The title of the region shown: its name, null until it is loaded. */
    protected String getMapRegionHeaderTitle()
    {
        return mMapRegion != null ? mMapRegion.getName() : null;
    }

    /** The zoom the region opens at (its own, else the app's). */
    protected float getDefaultMapZoom()
    {
        // A region with zoom level 14 opens at 14 and one without at 16, though a zoom saved by
        // the camera listener still wins in moveCameraToRegion.
        return mMapRegion != null && mMapRegion.getZoomLevel() != null ? mMapRegion.getZoomLevel() : DEFAULT_MAP_ZOOM;
    }

    private void loadMapRegion()
    {
        compositeDisposable.add(mapRegionDataSource.getMapRegionForSerial(getMapRegionSerial())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((mapRegion, throwable) -> {
                    // The throwable is ignored: a failed or empty load, or a result arriving after
                    // the view is gone, leaves the screen unchanged.
                    if (mapRegion == null || getView() == null) {
                        return;
                    }
                    mMapRegion = mapRegion;
                    setMapRegionHeaderTitle(mapRegion);
                    // Does nothing while the map is not ready; onMapReady moves the camera then.
                    moveCameraToRegion(mapRegion);
                }));
    }

    private void moveCameraToRegion(MapRegion mapRegion)
    {
        // Without the map or both coordinates, the camera and the zoom bounds are left untouched.
        if (googleMap == null || mapRegion.getGpsLat() == null || mapRegion.getGpsLong() == null) {
            return;
        }
        if (mapRegion.getMinZoom() != null) {
            googleMap.setMinZoomPreference(mapRegion.getMinZoom());
        }
        if (mapRegion.getMaxZoom() != null) {
            googleMap.setMaxZoomPreference(mapRegion.getMaxZoom());
        }
        // Uses the zoom saved for this region if there is one, else getDefaultMapZoom().
        float zoom = Prefs.getInstance().get(PREF_SAVED_ZOOM_LEVEL + mapRegion.getSerial(), getDefaultMapZoom());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(mapRegion.getGpsLat(), mapRegion.getGpsLong()), zoom));
    }

    /**
     * Lays the region's tile overlay over the map when its tiles are installed, else asks
     * {@link MapTileDownloader} for them (it posts Places_F.OnMapRefresh when they are).
     */
    protected void populateOverlayFromMapRegionSerial(String overlayUrl, long mapRegionSerial)
    {
        // Skips an empty url, the overlay already shown, and data for a region other than the one
        // displayed.
        if (TextUtils.isEmpty(overlayUrl) || overlayUrl.equals(tileOverlayUrl)
                || mapRegionSerial != getMapRegionSerial()) {
            return;
        }
        // When the overlay is not installed, tileOverlayUrl stays unchanged, so a later call with
        // the same url is not skipped.
        if (!MapTileDownloader.isOverlayInstalled(requireContext(), overlayUrl)) {
            MapTileDownloader.getInstance().download(overlayUrl);
            return;
        }
        // When the overlay is installed but the map is not ready, the url is not recorded, so a
        // later call retries.
        if (googleMap == null) {
            return;
        }
        // Only one overlay is kept on the map at a time.
        if (mTileOverlay != null) {
            mTileOverlay.remove();
        }
        final File folder = MapTileDownloader.getOverlayFolder(requireContext(), overlayUrl);
        mTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new FolderTileProvider(folder)));
        tileOverlayUrl = overlayUrl;
    }

    /**
     * Draws a pin for each venue of the cursor (its "venue" column) that has a position.
     */
    protected void populateMapPins(Cursor data)
    {
        for (Marker pin : mPins) {
            pin.remove();
        }
        mPins.clear();
        // Old pins go first, so a null or empty cursor, or a map not ready yet, leaves no pins.
        if (data == null || googleMap == null || !data.moveToFirst()) {
            return;
        }
        // Each row's venue serial comes from the venue column.
        int column = data.getColumnIndex("venue");
        do {
            Venue venue = new Venue(data.getLong(column));
            LatLng position = venue.latLng();
            // Venues without a position get no pin.
            if (position != null) {
                Marker pin = googleMap.addMarker(new MarkerOptions().position(position).title(venue.name()));
                if (pin != null) {
                    // The serial tag is what the info-window listener opens.
                    pin.setTag(venue.getSerial());
                    mPins.add(pin);
                }
            }
        } while (data.moveToNext());
    }

    @Override
    public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated ev)
    {
        // A filter change reloads through the subclass's refreshMap.
        refreshMap();
    }

    /** Offers the main map's regions; the one picked becomes the current region. */
    protected void launchMapsList()
    {
        final List<long[]> regions = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        mainMapRegions(regions, names);
        if (regions.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setItems(names.toArray(new CharSequence[0]), (dialog, which) -> {
                    com.selbero.azimov.model.MapRegion.setCurrentMapRegionSerial(regions.get(which)[0]);
                    cleanMapAndShow();
                })
                .show();
    }

    /**
     * Fills the two lists in step, one entry per region flagged for the main map, ordered by sort
     * order then name; with no database or no map_region table they stay empty. Column 0 is read
     * as the serial, 1 as the name and 2 as the subtitle.
     */
    private static void mainMapRegions(List<long[]> serials, List<String> names)
    {
        SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, "map_region")) {
            return;
        }
        try (Cursor c = db.query("SELECT " + com.selbero.azimov.model.MapRegion.PROJECTION_MAP_REGION_LIST.columnsSql()
                + " FROM map_region WHERE map_region.show_main_map = 1 ORDER BY map_region.sort_order, map_region.name")) {
            while (c != null && c.moveToNext()) {
                serials.add(new long[]{c.getLong(0)});
                String name = c.getString(1);
                String subtitle = c.getString(2);
                // A name of Hall A with the subtitle Level 2 gives "Hall A – Level 2", and with no
                // subtitle gives "Hall A".
                names.add(TextUtils.isEmpty(subtitle) ? name : name + " \u2013 " + subtitle);
            }
        }
    }

    @Override
    public boolean onBackPress()
    {
        // Returns false for every back press.
        return false;
    }

    @Override
    public void onDestroyView()
    {
        // clear() disposes pending loads but leaves the container usable for a recreated view.
        compositeDisposable.clear();
        googleMap = null;
        mTileOverlay = null;
        tileOverlayUrl = null;
        mPins.clear();
        super.onDestroyView();
    }

    /** Tiles from an installed overlay folder, as z/x/y.png. */
    private static final class FolderTileProvider implements TileProvider
    {
        private final File mFolder;

        FolderTileProvider(File folder)
        {
            mFolder = folder;
        }

        @Override
        public Tile getTile(int x, int y, int zoom)
        {
            // A tile at zoom 15, x 17, y 9 is read from folder/15/17/9.png.
            File file = new File(mFolder, zoom + File.separator + x + File.separator + y + ".png");
            // A missing tile or a read error gives NO_TILE.
            if (!file.isFile()) {
                return TileProvider.NO_TILE;
            }
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new Tile(TILE_SIZE, TILE_SIZE, out.toByteArray());
            } catch (IOException e) {
                return TileProvider.NO_TILE;
            }
        }
    }
}
