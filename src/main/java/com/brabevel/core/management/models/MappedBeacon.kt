/*
 * Wraps a native beacon as a Feature: minor, major, uuid, enabled flag and name each come from a
 * JNI call on the shared pointer the first time they are read, then stay cached. Equality looks
 * only at major and minor, so beacons that differ only in uuid or name compare equal. The
 * companion loads the multiplatform native library.
 */
package com.brabevel.core.management.models

import android.annotation.SuppressLint
import com.brabevel.core.geojson.Feature
import com.brabevel.core.util.CppSharedPtr

@SuppressLint("JniUsage")
public open class MappedBeacon(cppSharedPtr: CppSharedPtr) : Feature(cppSharedPtr) {

	public open val minor: Int by lazy { getMinor0(cppSharedPtr) }

	public open val major: Int by lazy { getMajor0(cppSharedPtr) }

	public open val uuid: String by lazy { getUuid0(cppSharedPtr) }

	public open val isEnabled: Boolean by lazy { isEnabled0(cppSharedPtr) }

	public open val name: String by lazy { getName0(cppSharedPtr) }

	/**
	 * Comparing minor and major may run their first native lookups; after that, the cached values
	 * are reused.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as MappedBeacon

		if (minor != other.minor) return false
		if (major != other.major) return false

		return true
	}

	override fun hashCode(): Int {
		// Hashes only major and minor, the same fields that equals compares, so two equal beacons
		// have the same hash code.
		var result = major.hashCode()
		result = 31 * result + minor.hashCode()
		return result
	}

	override fun toString(): String {
		return "[uuid: $uuid, major: $major, minor: $minor, enabled: $isEnabled]"
	}

	private external fun getMinor0(cppSharedPtr: CppSharedPtr): Int

	private external fun getMajor0(cppSharedPtr: CppSharedPtr): Int

	private external fun getUuid0(cppSharedPtr: CppSharedPtr): String

	private external fun isEnabled0(cppSharedPtr: CppSharedPtr): Boolean

	private external fun getName0(cppSharedPtr: CppSharedPtr): String

	public companion object {
		init {
			System.loadLibrary("multiplatform")
		}
	}
}
