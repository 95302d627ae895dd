package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.TopBarUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Map fragment for the current map region: shows the region title in the top bar with download and
 * unzip progress, loads venue pins through a cursor loader and reacts to bus events for map
 * refresh and filter updates.
 */
public class Places_F extends MapExtended_F implements
        LoaderManager.LoaderCallbacks<Cursor>, VenueFilter_F.VenueFilterSubscriber
{
    private static final String TAG = Places_F.class.getSimpleName();

    private TextView headerTitleTV;

    // Loader id for the map pins
    private static final int LOADER_PINS = 1;


    @Override
    public void onGoogleMapReady()
    {
        super.onGoogleMapReady();

        initDataset(null);
        displaySplitActionBar();
        cleanMapAndShow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) {
            return;
        }
        headerTitleTV = getView().findViewById(R.id.map_header_title);

        RelativeLayout rel_top_bar = getView().findViewById(R.id.rel_top_bar);
        TopBarUtil.styleTopBar(rel_top_bar);

        Drawable mapIcon = Theme.DrawableBuilder.with(getApplicationContext())
                .res(R.drawable.ic_map_selector).build();
        Theme.tintDrawableWithColor(getApplicationContext(), mapIcon,
                R.color.topbar_textColor);
        ((ImageView) getView().findViewById(R.id.icon)).setImageDrawable(mapIcon);

        TextView mapsButton = (TextView) getView().findViewById(R.id.map_header_change);
        mapsButton.setTextColor(Theme.getColor(getApplicationContext(),
                R.color.topbar_select_btn_textColor));
        mapsButton.setContentDescription(getString(R.string.selected_map, getMapRegionHeaderTitle()));
        String titleOverride = SEMANTICS.mapRegionSelectButtonTitle();
        if (!TextUtils.isEmpty(titleOverride)) {
            mapsButton.setText(titleOverride);
        }

        // hide the map selector button when there is only a single map region
        if(MapRegion.getCount() <= 1) {
            mapsButton.setVisibility(View.GONE);

            // in case the top bar is not required, make it completely hidden
            if (CONFIG.mapHideSingleRegionTopbar()) {
                rel_top_bar.setVisibility(View.GONE);
            }
        }

        mapsButton.setOnClickListener(v -> launchMapsList());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Unregistered here because registerBusProviderOnCreateOnDestroy returns true, pairing
        // with registration in the base class.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MapTileDownloader.getInstance().addListener(tileDownloadListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MapTileDownloader.getInstance().removeListener(tileDownloadListener);
    }

    /**
     * Callbacks may arrive off the main thread, so every header update is posted through
     * Util.runOnUiThread; the listener is attached in onResume and detached in onPause, so no
     * progress is shown while paused.
     */
    protected MapTileDownloader.MapOverlayDownloadListener tileDownloadListener = new MapTileDownloader.MapOverlayDownloadListener() {

        // keep track of previous progress percentage by overlay
        int previousDownloadProgress = 0;
        int previousUnzipProgress = 0;

        @Override
        public void onDownloadProgress(String overlayUrl, final int percentage)
        {
            // Only the overlay currently shown is reported, and only rising percentages update the
            // header, so repeated or out-of-order callbacks never move the displayed value
            // backwards.
            if (tileOverlayUrl != null && tileOverlayUrl.equals(overlayUrl) && percentage > previousDownloadProgress) {
                previousDownloadProgress = percentage;
                Util.runOnUiThread(() -> {
                    String text = getMapRegionHeaderTitle() + " \u2013 " + SEMANTICS.mapDownloadText() + " (" + percentage + "%" + ")";
                    headerTitleTV.setText(text);
                });
            }
        }

        @Override
        public void onUnzipProgress(String overlayUrl, final int percentage)
        {
            if (tileOverlayUrl != null && tileOverlayUrl.equals(overlayUrl) && percentage > previousUnzipProgress) {
                previousUnzipProgress = percentage;
                Util.runOnUiThread(() -> {
                    String headerTitle = getMapRegionHeaderTitle();
                    if (headerTitle != null) {
                        String text = headerTitle + " \u2013 " + SEMANTICS.mapInstallText() + " (" + percentage + "%" + ")";
                        headerTitleTV.setText(text);
                    }
                });
            }
        }

        @Override
        public void onUpdate(final int pendingDownloadsCount, final int pendingUnzipsCount)
        {
            if ((pendingDownloadsCount + pendingUnzipsCount) == 0) {
                previousDownloadProgress = 0;
                previousUnzipProgress = 0;
            }
            Util.runOnUiThread(() -> {
                // With nothing pending, the header falls back to the plain title; passing null
                // means the installing and downloading checks test a null overlay url.
                if ((pendingDownloadsCount + pendingUnzipsCount) == 0) {
                    setMapRegionHeaderTitleLegacy(null);
                } else {
                    String text = getMapRegionHeaderTitle();
                    headerTitleTV.setText(text);
                }
            });
        }
    };

    /**
     * Event requesting a refresh of the map for the given overlay url
     */
    public static class OnMapRefresh
    {
        public String overlayUrl;

        public OnMapRefresh(String overlayUrl)
        {
            this.overlayUrl = overlayUrl;
        }
    }

    @Subscribe
    public void onMapRefresh(OnMapRefresh ev)
    {
        String overlayUrl = ev.overlayUrl;
        // Refresh only when the event concerns the overlay of the region currently shown; other
        // regions' refresh events are ignored.
        if (overlayUrl != null && overlayUrl.equals(MapRegion.getCurrentOverlayUrl())) {
            // invalidate and reload with a new overlay url
            tileOverlayUrl = null;
            refreshMap();
        }
    }

    @Override
    public void cleanMapAndShow()
    {
        displaySplitActionBar();

        super.cleanMapAndShow();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);

        displaySplitActionBar();
    }

    @Override
    protected long getMapRegionSerial()
    {
        return MapRegion.getCurrentMapRegionSerial();
    }

    /**
     * Load and refresh map overlay
     */
    @Override
    protected void refreshMap()
    {
        // The url is read once and captured by the lambda below, so the overlay populated matches
        // the title set here even if the current region changes before the query returns.
        String overlayUrl = MapRegion.getCurrentOverlayUrl();
        setMapRegionHeaderTitleLegacy(overlayUrl);

        // setup the current map
        compositeDisposable.add(mapRegionDataSource.getMapRegionForSerial(getMapRegionSerial())
                .subscribeOn(Schedulers.io()) // Schedule on IO thread
                .observeOn(AndroidSchedulers.mainThread()) // Observe on main thread
                .subscribe((mapRegion, throwable) -> {
                    // Deep maps get no tile overlay; a query error arrives as a null mapRegion and
                    // is ignored.
                    if (mapRegion != null && !mapRegion.isDeepMap()) {
                        // populate the overlay on the UI thread
                        populateOverlay(overlayUrl);
                    }
                }));

        // launch the pins loader by reloading the loader on refresh
        launchMapPinsLoader();
    }


    /**
     * Legacy set the header map title, check internal copies / downloads.
     */
    protected void setMapRegionHeaderTitleLegacy(String overlayUrl)
    {
        String headerTitle = getMapRegionHeaderTitle();
        if (!TextUtils.isEmpty(headerTitle)) {
            // Installing is reported only while packaged overlays are being copied and this
            // overlay is one of them.
            boolean isInstalling = MapRegion.areOverlayMapsCopying() && MapRegion.isMapRegionPackaged(getActivity(), overlayUrl);
            boolean isDownloading = MapTileDownloader.isOverlayBeingDownloaded(overlayUrl);

            if (isInstalling || isDownloading) {
                // append a notice that the maps are being installed
                headerTitle += " \u2013 " + SEMANTICS.mapInstallText() + "...";
            }

            headerTitleTV.setVisibility(View.VISIBLE);
            headerTitleTV.setText(headerTitle);
            headerTitleTV.setTextColor(Theme.getColor(Controller.getContext(), R.color.topbar_textColor));
        } else {
            headerTitleTV.setVisibility(View.GONE);
        }
    }

    /**
     * Sets and styles the map region header title
     *
     * @param mapRegion the map region
     */
    @Override
    protected void setMapRegionHeaderTitle(com.pritelor.map.MapRegion mapRegion)
    {
        // a clean map title..
        String name = mapRegion.getName() != null ? mapRegion.getName() : "";
        String subtitle = mapRegion.getSubtitle() != null ? mapRegion.getSubtitle() : "";
        // Separator only when both parts are present, e.g. "Hall A" and "Level 2" give "Hall A –
        // Level 2", while "Hall A" and "" give just "Hall A".
        String title = name + (!name.isEmpty() && !subtitle.isEmpty() ? " \u2013 " : "") + subtitle;

        // An empty name and subtitle hide the title view instead of leaving a blank bar.
        if (!TextUtils.isEmpty(title)) {
            headerTitleTV.setVisibility(View.VISIBLE);
            headerTitleTV.setText(title);
            headerTitleTV.setTextColor(Theme.getColor(Controller.getContext(), R.color.topbar_textColor));
        } else {
            headerTitleTV.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the map overlay region.
     *
     * @param overlayUrl the overlay url
     */
    private void populateOverlay(String overlayUrl)
    {
        // main map region serial
        long mapRegionSerial = MapRegion.getCurrentMapRegionSerial();
        populateOverlayFromMapRegionSerial(overlayUrl, mapRegionSerial);
    }

    /**
     * Restarts the Pin loader
     */
    private void launchMapPinsLoader()
    {
        LoaderManager.getInstance(this).restartLoader(LOADER_PINS, null, this);
    }

    /**
     * Creates a loader to load the visual display pins for the map,
     * based on the saved zoom level and the visible map bounds.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args)
    {
        // the default empty loader
        Loader<Cursor> emptyLoader = SqlCursorLoader.emptyLoader(requireContext());

        switch (id) {
            case LOADER_PINS:
                // retrieve the pins for this map region, limited to the visible bounds if enabled
                LatLngBounds bounds = null;
                // Bounds stay null when the map is not ready or bounding boxes are disabled, which
                // leaves the query unrestricted by area.
                if (googleMap != null && CONFIG.mapEnableBoundingBox()) {
                    bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                }

                long serial = MapRegion.getCurrentMapRegionSerial();
                // Zoom is saved per region serial, so each region keeps its own last zoom; the
                // map's default applies when none was saved.
                float zoom = Prefs.getInstance().get("PREF_SAVED_ZOOM_LEVEL" + serial, getDefaultMapZoom());

                return Venue.placesCursorLoader(getContext(), null, serial, zoom, bounds);

            // Unknown ids get an empty loader so the non-null contract of onCreateLoader holds.
            default:
                // return empty loader on all other cases
                return emptyLoader;
        }
    }

    /**
     * Populates the map pins from the loaded cursor
     *
     * @param loader the loader that finished loading
     * @param data   the result cursor
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data)
    {
        // Results from other loader ids are ignored.
        if (loader.getId() == LOADER_PINS) {
            populateMapPins(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
    }


    /**
     * Handles filter updates through the base map fragment.
     *
     * @param ev the event fired on update
     */
    @Override
    @Subscribe
    public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated ev)
    {
        super.onVenueFilterUpdated(ev);
    }

    @Override
    public boolean registerBusProviderOnCreateOnDestroy()
    {
        return true;
    }

}
