/*
 * Computes the position state of a paged schedule: the selected page, the selected day and one
 * schedule entry per page. update builds that state with initialPositionData, or takes a given
 * state, then applies the intent passed to the constructor through mapPositionUpdate, which sends
 * it to mapDay, mapPage or mapSchedule. updateData handles new schedule data: it either rebuilds
 * from scratch or remaps only the pages that changed. The generator supplies the target id for
 * each page, and each result is a PositionDataViewModel copy whose updates list names the
 * positions that changed.
 */
package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.indexFromDay
import com.pritelor.library.feature.schedule.view.model.scheduleIndexFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromId
import com.pritelor.library.feature.schedule.view.model.scheduleViewModelFromIndex
import java.time.ZonedDateTime

/**
 * Générateur pour tous les changements possibles :
 * - INIT
 * - DATA
 * - INTENT
 */
open class PositionUpdater(
    protected val generator: NextPositionIdsGenerator,
    protected val positionUpdate: PositionViewModel? = null
) {

    // INIT

    open fun update(
        data: ScheduleDataViewModel?,
        positionData: PositionDataViewModel? = null,
        initializer: ScheduleInitializer? = null
    ): PositionDataViewModel? {
        // guard
        val pages = data?.pages ?: return null
        // One target id per page, in page order, so that index i of this list matches page i; the
        // constructor intent is passed to the generator so ids can follow it.
        val nextPositionIdList = pages.map { page -> generator.generate(page, positionUpdate) }
        // indexOfFirst gives -1 when no page matches the initializer (or the initializer is null),
        // and the next line turns that into page 0.
        val initialPage = pages.indexOfFirst { page -> page.pageType.urlType == initializer?.pageType }
        val verifiedInitialPage = initialPage.coerceAtLeast(0)

        // A given positionData wins over a fresh build; the whole call yields null only when both
        // are missing.
        val initPositionData = positionData ?: initialPositionData(
            data,
            nextPositionIdList,
            verifiedInitialPage
        ) ?: return null

        // Without an intent the state is returned unchanged; with one, the intent is applied on
        // top of the state.
        return this.positionUpdate?.let { positionUpdate ->
            mapPositionUpdate(positionUpdate, initPositionData, data, nextPositionIdList)
        } ?: initPositionData
    }

    // DATA
    open fun updateData(
        oldData: ScheduleDataViewModel?,
        newData: ScheduleDataViewModel, // guard
        positionData: PositionDataViewModel?,
        initializer: ScheduleInitializer?
    ): PositionDataViewModel? {
        // Remapping is used only if the page types match the old ones in the same order and the
        // saved page index exists in the new data. A null oldData makes the comparison false, so
        // oldData is non-null past this branch.
        val update = positionData != null &&
            oldData?.pages?.map { it.pageType } == newData.pages.map { it.pageType } &&
            newData.pages.getOrNull(positionData.pagePosition.index) != null
        if (update.not()) {
            // A saved page index is kept only while it is in range for the new pages.
            val initialPage = positionData?.pagePosition?.let { position ->
                position.index.takeIf { it in newData.pages.indices }
            } ?: newData.pages.indexOfFirst { page -> page.pageType.urlType == initializer?.pageType }
                .coerceAtLeast(0)

            // The rebuild passes no intent to the generator, so the ids depend on the page data
            // alone.
            val nextPositionIdList = newData.pages.map { page -> generator.generate(page, null) }
            return initialPositionData(
                state = newData,
                nextPositionIdList = nextPositionIdList,
                initialPage = initialPage
            )
        }
        // oldPages and newPages have the same size here, because their page type lists were equal,
        // so oldPages[index] below stays in range.
        val oldPages = oldData!!.pages
        val newPages = newData.pages
        val transactionPageIndex = positionData.pagePosition.index

        val lastSchedulePositionId = positionData.userSchedulePosition?.id

        // A mutable copy lets each changed page overwrite only its own slot, while unchanged pages
        // keep their stored position.
        val newSchedulePositions = positionData.schedulePositions.toMutableList()
        var newDayPosition = positionData.dayPosition

        newPages.forEachIndexed { index, newPage ->
            val oldPage = oldPages[index]
            // Pages that sameAs reports as equal are skipped, so their stored schedule position
            // and the day position are left alone.
            if (oldPage.sameAs(newPage).not()) {
                var generatedPosition: Pair<Int?, Any?> = if (lastSchedulePositionId == null) {
                    Pair(null, null)
                } else {
                    // First try: the id the user last picked still exists on the new page, so it
                    // keeps that id at its new index.
                    var mappedIndex = newPage.scheduleIdIndexMap[lastSchedulePositionId]
                    var mappedKey = if (mappedIndex == null) {
                        null
                    } else {
                        lastSchedulePositionId
                    }
                    if (mappedIndex == null && mappedKey == null) {
                        // Second try: take the index the picked id had on the old page, and use
                        // whatever id the new page now holds at that index. For example, if id A
                        // sat at index 3 and the new page has B at 3, the result is (3, B).
                        val oldPosition = oldPage.scheduleIdIndexMap[lastSchedulePositionId]
                        val oldKey = newPage.scheduleIndexIdMap[oldPosition]
                        if (oldPosition != null && oldKey != null) {
                            mappedIndex = oldPosition
                            mappedKey = oldKey
                        }
                    }
                    // Third try: reuse the index stored for this page and take the new page's id
                    // at that index.
                    if (mappedIndex == null && mappedKey == null) {
                        val oldPosition = newSchedulePositions[index] as PositionViewModel.Schedule
                        val oldIndex = oldPosition.index
                        val oldKey = newPage.scheduleIndexIdMap[oldIndex]
                        if (oldIndex != null && oldKey != null) {
                            mappedIndex = oldIndex
                            mappedKey = oldKey
                        }
                    }

                    Pair(mappedIndex, mappedKey)
                }

                // If the picked id could not be mapped, or there was none, ask the generator using
                // the user's day position. A NoId answer leaves the pair empty.
                if (generatedPosition.first == null && generatedPosition.second == null) {
                    val nextPositionId = generator.generate(newPage, positionData.userDayPosition)
                    if (nextPositionId != NextPositionIdsGenerator.NoId) {
                        generatedPosition = Pair(newPage.scheduleIdIndexMap[nextPositionId], nextPositionId)
                    }
                }

                // A pair with no index whose id is missing or a ZonedDateTime falls back to the
                // page's stored id, but only if that id still exists on the new page.
                if (generatedPosition.first == null && (generatedPosition.second == null || generatedPosition.second is ZonedDateTime)) {
                    val oldPosition = newSchedulePositions[index] as PositionViewModel.Schedule
                    val mappedIndex = newPage.scheduleIdIndexMap[oldPosition.id]
                    if (mappedIndex != null) {
                        generatedPosition = Pair(mappedIndex, oldPosition.id)
                    }
                }

                // The day comes from the chosen id's schedule entry. Without a day, nothing on
                // this page is changed.
                val day = newPage.scheduleMap[generatedPosition.second]?.day

                if (day != null) {
                    // Only the page at the saved page index may move the day position; the other
                    // pages just update their own schedule slot.
                    if (index == transactionPageIndex) {
                        newDayPosition = PositionViewModel.Day(newData.days.indexFromDay(day), day)
                    }
                    val generatedScheduleIndex = generatedPosition.first
                    val generatedScheduleId = generatedPosition.second

                    if (generatedScheduleIndex != null && generatedScheduleId != null) {
                        newSchedulePositions[index] = PositionViewModel.Schedule(generatedScheduleIndex, generatedScheduleId, index, day)
                    }
                }
            }
        }

        // The page index stays the same while its day follows the new day position. The updates
        // list reports the day and the current page's schedule with the flag false, as in the
        // initial build.
        return positionData.copy(
            pagePosition = positionData.pagePosition.copy(index = positionData.pagePosition.index, day = newDayPosition.day),
            dayPosition = newDayPosition,
            schedulePositions = newSchedulePositions,
            updates = listOf(
                PositionUpdate(newDayPosition, false),
                PositionUpdate(newSchedulePositions[transactionPageIndex], false)
            )
        )
    }

    protected open fun mapPositionUpdate(
        positionUpdate: PositionViewModel,
        positionData: PositionDataViewModel,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        // Each of the three position kinds goes to its own handler, and each handler returns a
        // full copy of positionData.
        return when (positionUpdate) {
            is PositionViewModel.Day -> mapDay(positionUpdate, positionData, data, nextPositionIdList)
            is PositionViewModel.Page -> mapPage(positionUpdate, positionData, data, nextPositionIdList)
            is PositionViewModel.Schedule -> mapSchedule(positionUpdate, positionData, data, nextPositionIdList)
        }
    }

    protected open fun initialPositionData(
        state: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>,
        initialPage: Int = 0
    ): PositionDataViewModel? {
        // guard
        val data = state ?: return null

        val pages = data.pages
        val days = data.days
        // The initial day is chosen in order: the generated entry on the initial page, then that
        // page's first entry, then the first known day.
        val nextPositionId = nextPositionIdList.getOrNull(initialPage)
        val initialSchedule = pages.scheduleViewModelFromId(initialPage, nextPositionId)
        var initialDay = initialSchedule?.day
        if (initialDay == null) {
            // initialSchedule not found
            initialDay = pages.scheduleViewModelFromIndex(initialPage, scheduleIndex = 0)?.day
        }
        if (initialDay == null) {
            // scheduleMapByIndex is empty
            initialDay = days.firstOrNull()?.day
        }
        val firstDay = initialDay

        // zip pairs each page with its generated id. Both lists come from the same pages, so no
        // page is dropped.
        val schedulePositions = pages.zip(nextPositionIdList).mapIndexed { index, (_, oldScheduleId) ->
            if (oldScheduleId is NextPositionIdsGenerator.NoIdBeforeOrAfterCase) {
                // A NoIdBeforeOrAfterCase marker is kept as the id at index 0 with the first known
                // day, even if the page has no such entry.
                PositionViewModel.Schedule(index = 0, id = oldScheduleId, pageIndex = index, day = days.firstOrNull()?.day)
            } else {
                val scheduleIndex = pages.scheduleIndexFromId(index, oldScheduleId)
                // An id is kept only when it was found on its page and is not NoId; otherwise the
                // position has a null id, and an unfound id also gives a null index.
                val scheduleId = if (scheduleIndex == null || oldScheduleId is NextPositionIdsGenerator.NoId) null else oldScheduleId
                PositionViewModel.Schedule(index = scheduleIndex, id = scheduleId, pageIndex = index, day = pages.scheduleViewModelFromIndex(index, scheduleIndex)?.day)
            }
        }
        val initialPagePosition = PositionViewModel.Page(index = initialPage, day = firstDay)
        // initialPage must index an existing page; the entry found here becomes both the reported
        // update and the user's schedule position.
        val initialSchedulePosition = schedulePositions[initialPage]

        return PositionDataViewModel(
            pagePosition = initialPagePosition,
            dayPosition = PositionViewModel.Day(index = days.indexFromDay(firstDay), day = firstDay),
            schedulePositions = schedulePositions,
            updates = listOf(
                PositionUpdate(PositionViewModel.Day(index = days.indexFromDay(firstDay), day = firstDay), false),
                PositionUpdate(initialSchedulePosition, false)
            ),
            userSchedulePosition = initialSchedulePosition
        )
    }

    // INTENTS

    protected open fun mapDay(
        position: PositionViewModel.Day,
        positionData: PositionDataViewModel,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        val transactionPageIndex = positionData.pagePosition.index
        val newDayPosition = position
        // Every page's schedule position is rebuilt from ids the generator produced for this day
        // intent; ids not found on their page become null.
        val newSchedulePositions = nextPositionIdList.mapIndexed { pageIndex, oldScheduleId ->
            val scheduleIndex = data?.pages?.scheduleIndexFromId(pageIndex, oldScheduleId)
            val scheduleId = if (scheduleIndex == null) null else oldScheduleId
            PositionViewModel.Schedule(
                index = scheduleIndex,
                id = scheduleId,
                pageIndex = pageIndex,
                day = data?.pages?.scheduleViewModelFromIndex(pageIndex, scheduleIndex)?.day
            )
        }
        // Only the current page's new schedule is reported, with the flag true. If the page index
        // is out of range, updates is null.
        val newTransactionPosition = newSchedulePositions.getOrNull(transactionPageIndex)
        return positionData.copy(
            userDayPosition = newDayPosition,
            dayPosition = newDayPosition,
            updates = newTransactionPosition?.let { listOf(PositionUpdate(it, true)) },
            schedulePositions = newSchedulePositions
        )
    }

    protected open fun mapSchedule(
        positionIntent: PositionViewModel.Schedule,
        positionData: PositionDataViewModel,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        val transactionPageIndex = positionData.pagePosition.index
        // The day moves only when it differs from the current one and the intent targets the
        // current page. For example, an intent with day D2 on page 1 while page 1 is shown at D1
        // changes the day; the same intent on page 0 does not.
        val newDayPosition = PositionViewModel.Day(data?.days?.indexFromDay(positionIntent.day), positionIntent.day).let { newDayPosition ->
            if (newDayPosition == positionData.dayPosition || transactionPageIndex != positionIntent.pageIndex) {
                null
            } else {
                newDayPosition
            }
        }
        val newTransactionPosition = positionIntent
        // The current page takes the intent as it is. The other pages look for the intent's id and
        // fall back to their own generated id.
        val newSchedulePositions = positionData.schedulePositions.mapIndexed { pageIndex, _ ->
            if (pageIndex == transactionPageIndex) newTransactionPosition else {
                var scheduleIndex = data?.pages?.scheduleIndexFromId(pageIndex, positionIntent.id)
                if (scheduleIndex == null) scheduleIndex = data?.pages?.scheduleIndexFromId(pageIndex, nextPositionIdList.getOrNull(pageIndex))
                val schedule = data?.pages?.scheduleViewModelFromIndex(pageIndex, scheduleIndex)
                // The id and day are read from the entry found at that index, so they are null
                // whenever no index was found.
                val scheduleId = if (scheduleIndex == null) null else schedule?.id
                PositionViewModel.Schedule(scheduleIndex, scheduleId, pageIndex, schedule?.day)
            }
        }
        return positionData.copy(
            userSchedulePosition = newTransactionPosition,
            dayPosition = newDayPosition ?: positionData.dayPosition,
            updates = newDayPosition?.let { listOf(PositionUpdate(it, true)) },
            schedulePositions = newSchedulePositions
        )
    }

    protected open fun mapPage(
        position: PositionViewModel.Page,
        positionData: PositionDataViewModel,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any?>
    ): PositionDataViewModel {
        val newPagePosition = position
        val pageIndex = newPagePosition.index
        // Switching pages keeps every stored position; only the new page's stored schedule is
        // reported, or updates is null if the index is out of range.
        val newTransactionPosition = positionData.schedulePositions.getOrNull(pageIndex)
        return positionData.copy(
            pagePosition = newPagePosition,
            dayPosition = positionData.dayPosition,
            schedulePositions = positionData.schedulePositions,
            updates = newTransactionPosition?.let { listOf(PositionUpdate(it, false)) }
        )
    }
}
