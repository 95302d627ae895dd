package com.brabevel.core.map.models

/**
 * An action button of a POI's details (call, web page, mail, custom), as the content gives it.
 */
data class PoiDetailButton(
    val name: String,
    val iconUrl: String,
    val action: PoiDetailButtonAction,
    val intentInformation: String
)
