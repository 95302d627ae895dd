package com.brabevel

/**
 * The widget fragment's view binding under the name part of the widget reads it by: one class,
 * [FragmentMapWidgetBinding].
 */
typealias MapWidgetBinding = FragmentMapWidgetBinding
