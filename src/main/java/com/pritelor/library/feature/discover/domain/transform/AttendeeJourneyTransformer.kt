/*
 * Converts a list of attendee journey activity records into domain activities, then orders them by
 * sortOrder. Each record's fields are copied across, with missing picture and action values
 * replaced by empty strings. The status is folded into the domain's smaller set of statuses, and a
 * past flag is worked out from the stop time. The past flag is measured against the clock at the
 * moment transform runs, so it stays fixed after that.
 */
package com.pritelor.library.feature.discover.domain.transform

import com.pritelor.library.feature.discover.data.model.attendeejourney.ActivityStatusDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import java.time.ZonedDateTime

class AttendeeJourneyTransformer {

   fun transform(value: List<AttendeeJourneyActivityDTO>): List<AttendeeJourneyActivity> {
      return value.map { activityDTO ->
         val id = activityDTO.id
         val title = activityDTO.title
         val subtitle = activityDTO.subtitle
         val sortOrder = activityDTO.sortOrder
         val startTime = activityDTO.startTime
         val stopTime = activityDTO.stopTime
         val description = activityDTO.description
         val pictureUrl = activityDTO.pictureUrl ?: ""
         val actionTitle = activityDTO.action?.title ?: ""
         val actionLink = activityDTO.action?.link ?: ""
         val status = toActivityStatus(activityDTO.statusDTO)
         // A null stopTime gives false, so an activity with no end is never marked past. The
         // comparison uses ZonedDateTime.now() once per activity, at the time of transformation.
         val isPast = activityDTO.stopTime?.isBefore(ZonedDateTime.now()) ?: false

         AttendeeJourneyActivity(id,
                                 title,
                                 subtitle,
                                 sortOrder,
                                 startTime,
                                 stopTime,
                                 description,
                                 pictureUrl,
                                 actionTitle,
                                 actionLink,
                                 status,
                                 isPast)
      }.sortedWith(comparator)
   }

   /**
    * UNKNOWN is folded into INCOMPLETE. The when has no else branch, so it must keep one case for
    * every ActivityStatusDTO value.
    */
   private fun toActivityStatus(statusDTO: ActivityStatusDTO): ActivityStatus {
      return when (statusDTO) {
         ActivityStatusDTO.UNKNOWN -> ActivityStatus.INCOMPLETE
         ActivityStatusDTO.INCOMPLETE -> ActivityStatus.INCOMPLETE
         ActivityStatusDTO.COMPLETED -> ActivityStatus.COMPLETED
         ActivityStatusDTO.SKIPPED -> ActivityStatus.SKIPPED
      }
   }

   /**
    * sortedWith is stable, so activities with equal sortOrder keep the order they had in the input
    * list.
    */
   private val comparator: Comparator<AttendeeJourneyActivity>
      get() = compareBy { it.sortOrder }

}
