package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.domain.TodayCarouselItem

/**
 * Turns the Today carousel's items into its cards: the sign-in card opens the login, the schedule
 * card the schedule screen ([path]); a session is drawn by the transformer registered for its
 * object type, else as a session card (time, name, actions) that opens the session.
 */
open class CarouselViewModelTransformer(
    protected val dateFormatter: ScheduleDateFormatter,
    protected val path: String,
    protected val transformerMap: Map<ObjectType, (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM>,
) {

    open fun transform(items: List<TodayCarouselItem>): List<CarouselCardVM> = items.map { transform(it) }

    open fun transform(item: TodayCarouselItem): CarouselCardVM = when (item) {
        is TodayCarouselItem.Login -> GenericCarouselCardVM(
            LoginCardId, item.header, item.body, item.actionText, TodayViewIntent.DeepLink(Uri.parse(LOGIN_PATH))
        )
        is TodayCarouselItem.Schedule -> GenericCarouselCardVM(
            ScheduleCardId, item.header, item.body, item.actionText, TodayViewIntent.DeepLink(Uri.parse(path))
        )
        is TodayCarouselItem.Session -> transformerMap[item.item.id.objectType]?.invoke(dateFormatter, item.item)
            ?: transformSession(item.item)
    }

    protected open fun transformSession(item: TemporalScheduleItem): CarouselCardVM = SessionCarouselCardVM(
        id = item.id,
        time = dateFormatter.formatSessionTime(item.timeStart, item.timeStop),
        title = item.name,
        actions = (item as? ActionCloneable)?.actions,
        uri = Uri.Builder().path(SESSION_PATH).appendQueryParameter("serial", item.id.id).build()
    )

    companion object {
        const val LOGIN_PATH = "/login"
        const val SESSION_PATH = "/event"

        /** The id of the card that asks the attendee to sign in. */
        val LoginCardId: ObjectIdentifier = ObjectIdentifier(ObjectType("today_card"), "login")
    }
}
