/*
 * Enumerates four search layout states: base, search, categories, and a category's POIs.
 */
package com.brabevel.core.map.models

enum class PTRSearchLayoutState {
    Base,
    Search,
    Categories,
    CategoryPois
}
