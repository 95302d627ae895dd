/*
 * Names five stages: site, building, level, POI and category.
 */
package com.brabevel.core.map.models

enum class SHOW_API_STAGES {
    Site,
    Building,
    Level,
    Poi,
    Category
}
