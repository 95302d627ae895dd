/*
 * Hosts the places map as a child fragment inside a frame layout built in code, and passes
 * host-level events on to it. On first creation it applies the region serial from the nav, then
 * fills the container with a fragment made from its class name. After recreation it looks up the
 * restored child instead. Back presses and permission results go to that child. Bus registration
 * lasts from resume to pause. The options menu can add a venue list item that posts a navigation
 * event instead of navigating directly.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.MapScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

public class Places_GMap_Activity_Fragment extends AzimovFragmentImpl implements OnBackPressListener
{
    private static final String TAG = Places_GMap_Activity_Fragment.class.getSimpleName();
    private static final String PLACES_F = "com.selbero.azimov.fragments.Places_F";

    /**
     * The child shown in the container. It is set in onViewCreated, so it is null before then, and
     * onBackPress casts it to OnBackPressListener.
     */
    private Fragment mFragment;

    @Override
    public void onResume()
    {
        super.onResume();

        trackScreenView();

        // Bus registration is paired with the unregister in onPause, so this fragment receives
        // events only while resumed.
        BusProvider.register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BusProvider.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // With saved state, the child fragment manager has already restored the child, so the else
        // branch only points mFragment at it instead of committing a second replace.
        if (savedInstanceState == null) {
            // set the current map region from the nav, if one is given
            Nav nav = getNav();
            // A region of -1 or lower keeps the current map region. This must run before the child
            // is created, because Places_F reads the current region serial when it loads overlays
            // and pins.
            if (nav != null && nav.getRegion() > -1) {
                MapRegion.setCurrentMapRegionSerial(nav.getRegion());
            }

            FragmentTransaction ft = fm.beginTransaction();
            mFragment = getFragment();
            ft.replace(R.id.layout, mFragment);
            ft.commit();
        } else {
            mFragment = fm.findFragmentById(R.id.layout);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // build layout and id
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.setId(R.id.content_layout);

        // build the child fragment container view
        FragmentContainerView containerView = new FragmentContainerView(requireContext());
        // This id must match the one used by ft.replace and findFragmentById, or the child has no
        // container and cannot be found again.
        containerView.setId(R.id.layout);

        // add to main content view
        frameLayout.addView(containerView);

        // return the created frame layout
        return frameLayout;
    }

    protected Fragment getFragment()
    {
        // The host's arguments Bundle is handed to the child, which is built through the fragment
        // factory from the class name string.
        Bundle arguments = getArguments();
        // Places_F by its class name while it is left out of the build (build-excludes.txt)
        Fragment fragment = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), PLACES_F);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The venue list item uses order 10. Its label is shown beside the icon only when the
        // config asks for it.
        if (CONFIG.showMapVenueList()) {
            Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_menu_sort_alphabetically);
            Theme.tintDrawableWithColor(getApplicationContext(), icon, R.color.actionbar_icon);

            MenuItem menuItem = menu
                    .add(0, R.id.menu_item_venue_list, 10, SEMANTICS.actionbarVenueListText())
                    .setIcon(icon)
                    .setOnMenuItemClickListener(item -> {
                        launchVenuesList();
                        return true;
                    });

            if (CONFIG.actionbarShowVenueListText()) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // findItem returns null when no search item was added, so hiding it is guarded.
        if (!CONFIG.enableSearchOnMaps()) {
            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                item.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    protected void launchVenuesList()
    {
        String path;
        // For example, with categories present and no forced list, the path is "/venue_category".
        // If the categories are empty or mapForceVenueList is true, it is "/venues".
        if (!VenueCategory.isEmpty(getApplicationContext()) && !CONFIG.mapForceVenueList()) {
            // regular behaviour of forwarding to the venue category list
            path = "/venue_category";
        } else {
            // no venue categories, or we are forced to show the direct venue list
            path = "/venues";
        }

        // The path is wrapped in a Nav inside a ReplaceInfo and posted on the bus.
        BusProvider.post(new ReplaceInfo(new Nav(path)));
    }

    /**
     * Redirects the back press event to the content fragment.
     *
     */
    @Override
    public boolean onBackPress()
    {
        // Returns false while there is no child. A child that does not implement
        // OnBackPressListener would throw ClassCastException here.
        return mFragment != null && ((OnBackPressListener) mFragment).onBackPress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only after onViewCreated has set the child.
        if (mFragment != null) {
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Track the class analytics
     */
    protected void trackScreenView()
    {
        final Nav nav = getNav();
        // Nothing is tracked when there is no nav or when getContext returns null.
        if (nav != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new MapScreenView(getNav()));
        }
    }

}
