/*
 * Pairs each downloadable data type with an integer code; fromInt turns a code back into an entry,
 * and toString gives a readable name.
 */
package com.brabevel.core.management.models

/**
 * Represents indexes and names for data types available for download
 */
enum class DataType(val value: Int) {
	Unknown(-1),
	Poi(0),
	Beacon(1),
	Obstacle(2),
	Configuration(3),
	Zone(4),
	Maps(5),
	Graph(6),
	Versions(7),
	Geofence(8),
	Codec(9),
	Sites(10),
	FeatureType(12)
	;

	override fun toString() = when (this) {
		Poi -> "Poi"
		Beacon -> "Beacon"
		Obstacle -> "Obstacle"
		Configuration -> "Configuration"
		Versions -> "Versions"
		Graph -> "Graph"
		Maps -> "Maps"
		Geofence -> "Geofence"
		Codec -> "Codec"
		Sites -> "Sites"
		FeatureType -> "FeatureType"
		Unknown -> "Unknown"
		else -> "(unrecognised type)"
	}

	companion object {
		/**
		 * Scans the entries for a matching value; any code with no entry, such as 11, yields
		 * Unknown.
		 */
		fun fromInt(value: Int) = DataType.entries.find { it.value == value } ?: Unknown
	}
}
