/*
 * Orders ExtendedVisit objects by ascending createdAt, using that value's own compareTo; any other
 * object type fails the cast.
 */
package com.ralrelix.sdk.locations;

import com.ralrelix.location.established.ExtendedVisit;

import java.util.Comparator;

public final class CreatedAtComparator implements Comparator {

	public CreatedAtComparator() {
	}

	@Override
	public final int compare(Object first, Object second) {
		return ((ExtendedVisit) first).createdAt().compareTo(
				((ExtendedVisit) second).createdAt());
	}
}
