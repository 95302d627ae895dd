package com.brabevel.core.management.models

import android.annotation.SuppressLint
import com.brabevel.core.util.CppSharedPtr

/**
 * This class represents any level that is defined inside a
 * [Building] in the [MapManager]
 * @property index The index belonging to the level
 * @property title The title of the level
 * @property shortTitle The short title representation of the level
 * @property building The building to which the level belongs
 */
public open class Level(@JvmField val cppSharedPtr: CppSharedPtr) {

	/**
	 * Values come from native code on first access and are then cached; these getters return
	 * non-null strings directly with no fallback.
	 */
	public open val index: Int by lazy { getIndex0(cppSharedPtr) }
	public open val title: String by lazy { getTitle0(cppSharedPtr) }
	public open val shortTitle: String by lazy { getShortTitle0(cppSharedPtr) }
	public open val type: String by lazy { getLevelType0(cppSharedPtr) }
	public open val building: Building? by lazy { getBuilding0(cppSharedPtr)?.let { Building(it) } }

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Level

		// Levels are equal when index, title and building match; shortTitle and type are ignored.
		if (index != other.index) return false
		if (title != other.title) return false
		if (building != other.building) return false

		return true
	}

	override fun hashCode(): Int {
		var result = 31 + title.hashCode()
		result = 31 * result + index
		// Building hashes from id, external id and title, so a null building contributes 0.
		result = 31 * result + (building?.hashCode() ?: 0)
		return result
	}

	public fun isParkingLevel(): Boolean {
		// Case-insensitive prefix test, so a type such as "Parking-B2" or "PARKING" counts as a
		// parking level.
		return type.lowercase().startsWith("parking")
	}

	override fun toString(): String =
		"[ id = $index,title = $title,building = ${building}]"

	private external fun getIndex0(cppSharedPtr: CppSharedPtr): Int

	private external fun getTitle0(cppSharedPtr: CppSharedPtr): String

	private external fun getShortTitle0(cppSharedPtr: CppSharedPtr): String

	private external fun getLevelType0(cppSharedPtr: CppSharedPtr): String

	private external fun getBuilding0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

	companion object {
		// Loads the native library before any external call on this class.
		init {
			System.loadLibrary("multiplatform")
		}

		@SuppressLint("JniUsage")
		private external fun getInvalidLevel0(): CppSharedPtr

		@JvmStatic
		public fun invalidLevel(): Level = Level(getInvalidLevel0())
	}
}
