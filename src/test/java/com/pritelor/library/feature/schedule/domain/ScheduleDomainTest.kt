package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZoneOffset
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class ScheduleDomainTest {

    private fun session(id: String, day: Int, startHour: Int, endHour: Int): TemporalScheduleItem {
        val dayStart = ZonedDateTime.of(2026, 6, day, 0, 0, 0, 0, ZoneOffset.UTC)
        return DefaultScheduleSessionItem(
            id = ObjectIdentifier(CanonicalTypes.SESSION_OBJECT_TYPE, id),
            title = "Session $id",
            day = dayStart,
            timeStart = dayStart.withHour(startHour),
            timeStop = dayStart.withHour(endHour),
            venue = null,
            venueId = null,
            categoryIds = emptyList(),
        )
    }

    @Test
    fun allDaysRunFromFirstToLastDayAndMarkDaysWithoutSessions() {
        val days = Observable.just(listOf(session("1", 3, 9, 10), session("2", 1, 9, 10)))
            .compose(DefaultAllDaysUseCase())
            .blockingFirst()

        assertEquals(listOf(1, 2, 3), days.map { it.day.dayOfMonth })
        assertEquals(listOf(true, false, true), days.map { it.hasSessions })
    }

    @Test
    fun gapAugmenterAddsTheFreeTimeBetweenTwoAgendaSessionsWithTheSessionsStartingInIt() {
        val agenda = listOf<ScheduleItem>(session("1", 1, 9, 10), session("2", 1, 12, 13))
        val all = agenda.map { it as TemporalScheduleItem } + session("3", 1, 10, 11) + session("4", 1, 12, 14)
        val config = object : DefaultScheduleConfig() {
            override fun minimumGapMinutes() = 30
        }
        val sessions = object : SessionFiltersUseCase(
            "test", { Observable.just(all) }, AllSessionCategoriesUseCase(throwingRepository()),
            AllVenueCategoriesUseCase(throwingRepository()), com.pritelor.library.feature.filters.domain.ScheduleEasyFiltersUseCase(config, com.pritelor.library.feature.schedule.semantics.DefaultScheduleSemantics()),
            com.pritelor.library.feature.schedule.semantics.DefaultScheduleSemantics(), config,
            com.pritelor.library.feature.schedule.api.domain.model.PageType.Defaults.MY_AGENDA,
        ) {}

        val result = Observable.just(agenda).compose(ScheduleGapListAugmenter(config, sessions)).blockingFirst()

        assertEquals(3, result.size)
        val gap = result[1] as DefaultScheduleGapItem
        assertEquals(10, gap.timeStart.hour)
        assertEquals(12, gap.timeStop.hour)
        assertEquals(1, gap.sessionCount)
    }

    private fun throwingRepository(): com.pritelor.library.feature.schedule.data.ScheduleRepository =
        java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf(com.pritelor.library.feature.schedule.data.ScheduleRepository::class.java)
        ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as com.pritelor.library.feature.schedule.data.ScheduleRepository
}
