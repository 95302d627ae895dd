package com.selbero.azimov.model.json

/**
 * The favourites configuration handed to the interests source; its callers read no field of it yet.
 */
class FavConfig
