package com.brabevel.core.map.views

/**
 * Event type the widget's route handler dispatches to navigation listeners for the path being
 * followed.
 */
class ActivePathEvent

/**
 * Event type the widget's route-summary handler dispatches to navigation listeners when a route
 * summary is shown.
 */
class RouteSummary
