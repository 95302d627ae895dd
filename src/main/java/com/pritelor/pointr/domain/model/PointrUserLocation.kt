package com.pritelor.pointr.domain.model

import com.brabevel.core.geometry.GeoPoint

/**
 * Data class that holds the user's location: building, level and geo point
 */
data class PointrUserLocation(
  val buildingIdentifier: Int = -1,
  val levelIndex: Int = -1,
  val geoPoint: GeoPoint? = null,
) {

  companion object {

    /**
     * Compared with a strict less-than, so a distance of exactly 2 does not count as almost equal.
     */
    const val MIN_ALMOST_EQUAL_DISTANCE = 2
  }

  /**
   * Method will evaluate difference between this [PointrUserLocation] and provided another
   * location and will return true/false based on evaluation result
   *
   * @param other Another [PointrUserLocation] object which values will be compared
   * @return True if both are in the same building and level and their geo points are closer
   * than [MIN_ALMOST_EQUAL_DISTANCE] / false otherwise
   */
  fun isAlmostEqual(other: PointrUserLocation): Boolean {
    // The -1 defaults compare like any id, so two default locations pass this check.
    if (buildingIdentifier != other.buildingIdentifier) {
      return false
    }

    if (levelIndex != other.levelIndex) {
      return false
    }

    // One point missing and the other present means not equal; two missing points fall through and
    // also return false below.
    if (geoPoint == null && other.geoPoint != null) {
      return false
    }

    if (geoPoint != null && other.geoPoint == null) {
      return false
    }

    // Non-null only when both points exist and are closer than the threshold.
    return geoPoint
      ?.let {
        other.geoPoint
          ?.takeIf { otherGeoPoint ->
            val distanceTo = otherGeoPoint.distanceTo(geoPoint)
            distanceTo < MIN_ALMOST_EQUAL_DISTANCE
          }
      } != null
  }
}
