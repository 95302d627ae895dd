/*
 * Location kinds; each name also appears, spelled alike, among the action kinds.
 */
package com.brabevel.core.management.models

public enum class PTRDeepLinkLocationType {
	site,
	building,
	level,
	poi,
	coordinate
}
