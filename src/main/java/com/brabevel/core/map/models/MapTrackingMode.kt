package com.brabevel.core.map.models

import androidx.annotation.StringRes
import com.brabevel.core.R

/**
 * How the map follows the user: not at all (the mode is unavailable without a position), or
 * centred on the blue dot, turned with the heading, or along the active path (indoor/outdoor).
 * visibleNameResourceId is the name the tracking-mode button and its toast show.
 */
enum class MapTrackingMode(@StringRes val visibleNameResourceId: Int) {
    NOT_AVAILABLE(R.string.ptr_tracking_mode_not_available),
    NO_TRACKING(R.string.ptr_tracking_mode_no_tracking),
    LOCATION_TRACKING(R.string.ptr_tracking_mode_location_tracking),
    LOCATION_TRACKING_WITH_ROTATION(R.string.ptr_tracking_mode_location_tracking_with_rotation),
    PATH_TRACKING(R.string.ptr_tracking_mode_path_tracking),
    OUTDOOR_PATH_TRACKING(R.string.ptr_tracking_mode_outdoor_path_tracking)
}
