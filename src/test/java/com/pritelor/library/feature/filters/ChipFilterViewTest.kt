/*
 * Runs one check on both chip filter widgets. Each is set up twice through initView, the second
 * time with a single category, and is then given a value that mixes an old id with a new one.
 */
package com.pritelor.library.feature.filters

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme
import com.pritelor.library.feature.filters.view.widget.ChipFilterView
import com.pritelor.library.feature.filters.view.widget.ChipTreeFilterView
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A chips filter set up again with other categories shows one group of the new chips only, and
 * its selection holds only the new categories' ids.
 */
@RunWith(RobolectricTestRunner::class)
class ChipFilterViewTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun chipFilterSetUpAgainHoldsTheNewChipsOnly() = assertSetUpAgain(ChipFilterView(context))

    @Test
    fun chipTreeFilterSetUpAgainHoldsTheNewChipsOnly() = assertSetUpAgain(ChipTreeFilterView(context))

    private fun assertSetUpAgain(filter: FilterView) {
        val theme = DefaultFilterTheme(context)
        filter.initView("Tracks", FilterSemantics(), theme, listOf(FilterTreeItem("1", "Web"), FilterTreeItem("2", "Mobile")), null, DefaultScheduleConfig())
        filter.initView("Tracks", FilterSemantics(), theme, listOf(FilterTreeItem("3", "Cloud")), null, DefaultScheduleConfig())
        // The observer records each selection from here on, and the last one is checked below.
        val selections = filter.selectionOutput.test()

        // "1" comes only from the first setup and "3" from the second, so the selection must drop
        // "1" and keep ["3"].
        filter.updateValue(listOf("1", "3"))
        assertEquals(listOf("3"), selections.values().last())
        // One child means the first setup's chips are not kept beside the new ones. filter.view
        // must be a ViewGroup, or this cast throws.
        assertEquals(1, (filter.view as android.view.ViewGroup).childCount)
    }
}
