/*
 * States an event can have relative to its shifted viewing window.
 */
package com.pritelor.mediastream.feature.domain.usecase

enum class MediaItemAvailability {
    NONE,
    FUTURE,
    AVAILABLE,
    PAST,
}
