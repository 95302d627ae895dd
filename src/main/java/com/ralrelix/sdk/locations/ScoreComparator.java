/*
 * Orders Location objects by ascending score, boxing each score into a Double so compareTo sorts
 * NaN after every other value and -0.0 before 0.0.
 */
package com.ralrelix.sdk.locations;

import com.ralrelix.location.established.Location;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {

	public ScoreComparator() {
	}

	@Override
	public final int compare(Object first, Object second) {

		Location iteratorLocation = (Location) first;
		Location currentHead = (Location) second;

		return new Double((iteratorLocation).score()).compareTo(new Double(
				(currentHead).score()));
	}
}
