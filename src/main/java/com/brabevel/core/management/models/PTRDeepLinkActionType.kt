/*
 * Action kinds as lowercase entries; valueOf() needs these exact spellings.
 */
package com.brabevel.core.management.models

public enum class PTRDeepLinkActionType {
	site,
	building,
	level,
	poi,
	coordinate,
	pathfinding,
	staticPath,
	category,
	mcar,
	car
}
