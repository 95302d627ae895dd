/*
 * Describes a scroll position in the schedule as one of three kinds, each with an index and a day;
 * only Schedule adds an item id and page index.
 */
package com.pritelor.library.feature.schedule.view.model.position

import java.time.ZonedDateTime

sealed class PositionViewModel {
  abstract val index: Int?
  open val day: ZonedDateTime? = null

  data class Schedule(
    override val index: Int?,
    val id: Any?,
    val pageIndex: Int,
    override val day: ZonedDateTime?
  ) : PositionViewModel()

  data class Day(
    override val index: Int?,
    override val day: ZonedDateTime?
  ) : PositionViewModel()

  data class Page(
    override val index: Int,
    override val day: ZonedDateTime?
  ) : PositionViewModel()
}
