/*
 * Places navigation can start from; each one selects its own configured path.
 */
package com.pritelor.mediastream.feature.domain.usecase

enum class MediaStreamNavigationSource {
    SCHEDULE_ACTION,
    DETAILS_SECTION,
    SIDE_MENU
}
