package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.ActionModel

/**
 * What the attendee does on the Today screen.
 */
sealed class TodayViewIntent {
    /** Where an action was tapped. */
    enum class ActionSource { Carousel, List }

    /** An action of a card or row was tapped. */
    data class Action(val action: ActionModel, val source: ActionSource) : TodayViewIntent()

    /** A card was tapped that opens [uri]. */
    data class DeepLink(val uri: Uri) : TodayViewIntent()
}
