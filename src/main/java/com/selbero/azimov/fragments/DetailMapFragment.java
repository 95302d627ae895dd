package com.selbero.azimov.fragments;

/**
 * The map opened from a details screen (/internal_map_detail): the places map at the map region
 * the Nav names, with the venue pins of that region.
 */
public class DetailMapFragment extends Places_GMap_Activity_Fragment {
}
