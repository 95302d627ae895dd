package com.brabevel.core.management.models

import android.annotation.SuppressLint
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr

/**
 * This class represents a Building in the backend.
 * @property internalIdentifier The identifier used internally.
 * @property externalIdentifier The identifier assigned by
 * the client.
 * @property title The title of this building.
 * @property site The site to which this building belongs.
 */
@SuppressLint("JniUsage")
public open class Building(@JvmField var cppSharedPtr: CppSharedPtr) {

	/**
	 * Each property is read from native code only on first access and then cached, so later native
	 * changes are not reflected.
	 */
	public open val internalIdentifier: Int by lazy { getInternalIdentifier0(cppSharedPtr) }

	/**
	 * A null from native code becomes an empty string, so callers never see null here.
	 */
	public open val externalIdentifier: String by lazy { getExternalIdentifier0(cppSharedPtr) ?: "" }

	public open val title: String by lazy { getTitle0(cppSharedPtr) ?: "" }

	public open val site: Site? by lazy { getSite0(cppSharedPtr)?.let { Site(it) } }

	/**
	 * All levels that are available on this building.
	 */
	public open val levels: List<Level> by lazy { getLevels0(cppSharedPtr) ?: emptyList() }

	/**
	 * This bounding box covers all parts of POIs,
	 * geofences, beacons, all map sections on all levels
	 * and all points of interest within this door.
	 */
	public open val boundingBox: BoundingBox by lazy { getBoundingBox0(cppSharedPtr) }

	public open val geometry: GeoPolygon? by lazy {
		getGeometry0(cppSharedPtr)?.let { GeoPolygon(it) }
	}

	public open val defaultLevel: Level? by lazy {
		if (levels.isEmpty()) {
			return@lazy null
		}

		// Prefers the level with index 0; otherwise the first listed level, for example the first
		// of indexes 1, 2 and 3.
		levels.find { it.index == 0 } ?: levels.first()
	}

	public val displayableTitle: String by lazy {
		// Falls back from title to external identifier to internal identifier, so an empty title
		// with an external identifier of "B1" gives "B1", and both empty with id 42 gives "42".
		with(title) {
			if (isNotEmpty()) {
				return@with this
			}
			with (externalIdentifier) {
				if (isNotEmpty()) {
					return@lazy this
				}
			}
			internalIdentifier.toString()
		}
	}

	/**
	 * Equality reads every compared property, which triggers native lookups on both objects.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Building

		if (internalIdentifier != other.internalIdentifier) return false
		if (externalIdentifier != other.externalIdentifier) return false
		if (title != other.title) return false
		if (site != other.site) return false

		return true
	}

	/**
	 * Compares only the internal identifier, unlike equals, so buildings that differ in title or
	 * site still match.
	 */
	fun hasSameInternalIdentifier(other: Building?): Boolean {
		return other != null && internalIdentifier == other.internalIdentifier
	}

	override fun hashCode(): Int {
		// Site is left out of the hash, which stays consistent with equals because equal objects
		// still hash alike.
		var result = 31 + internalIdentifier
		result = 31 * result + externalIdentifier.hashCode()
		result = 31 * result + title.hashCode()
		return result
	}

	override fun toString(): String {
		return "[ internalIdentifier = $internalIdentifier," +
				"externalIdentifier = $externalIdentifier, title = $title," +
				"site = $site]"
	}

	private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

	private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String?

	private external fun getTitle0(cppSharedPtr: CppSharedPtr): String?

	private external fun getSite0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

	private external fun getLevels0(cppSharedPtr: CppSharedPtr): List<Level>?

	private external fun getBoundingBox0(cppSharedPtr: CppSharedPtr): BoundingBox

	private external fun getGeometry0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

	companion object {
		// The native library must be loaded before any external method runs; this happens when the
		// companion is initialised.
		init {
			System.loadLibrary("multiplatform")
		}

		@SuppressLint("JniUsage")
		private external fun getInvalidBuilding0(): CppSharedPtr

		@JvmStatic
		public fun invalidBuilding(): Building = Building(getInvalidBuilding0())
	}
}
