/*
 * Names the nine events a mark-my-car details sheet can report.
 */
package com.brabevel.core.map.models.events_listeners

enum class MarkMyCarDetailsEvent {
    Navigate,
    Arrived,
    Save,
    Cancel,
    Close,
    Edit,
    Clear,
    Mark,
    Select
}
