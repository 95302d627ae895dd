/*
 * Lists the three map animation types: none, standard and flyOver.
 */
package com.brabevel.core.map.views

enum class PTRMapAnimationType {
    none, standard, flyOver}
