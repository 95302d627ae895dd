/*
 * Gives one type name to consumers of Android Location fixes.
 */
package com.ralrelix.sdk.pickup;

import android.location.Location;

import androidx.core.util.Consumer;

public interface LocationConsumer extends Consumer<Location> {
}
