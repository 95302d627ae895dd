package com.pritelor.library.feature.discover.domain

/** Where recommendations come from. */
enum class SourceType {
    EVENTBASE,
    PROXY,
}

/** Which day an "up next" container covers. */
enum class TimeframeType {
    TODAY,
    TOMORROW,
}
