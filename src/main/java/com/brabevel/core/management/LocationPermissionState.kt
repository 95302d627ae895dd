/*
 * Three grant levels, passed to PermissionStateListener when location permission is granted.
 */
package com.brabevel.core.management

enum class LocationPermissionState {
    Always,
    WhileInUse,
    Indeterminate
}
