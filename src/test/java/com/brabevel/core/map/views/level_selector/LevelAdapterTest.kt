/*
 * Builds a LevelAdapter over a list the test keeps, binds a holder to the second row and clicks
 * it. It checks that the listener receives that very object. It then registers a data observer and
 * sets a one-item list. The observer must fire, and both the adapter and the original list must
 * now hold one item, which shows setItems changes the passed list in place.
 */
package com.brabevel.core.map.views.level_selector

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.standin.CoreShadows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The expanded level selector's list: a tap on a row reports that row's level, and new levels
 * replace the rows in the list the selector shares with the adapter, which redraws them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [CoreShadows.ShadowPointr::class, CoreShadows.ShadowPlog::class])
class LevelAdapterTest {

    @Test
    fun tapReportsTheRowsLevelAndNewLevelsReplaceTheSharedList() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Two distinct levels let the identity check tell row 1 from row 0.
        val shared = arrayListOf(LevelViewModel(null, false, true), LevelViewModel(null, true, false))
        var tapped: LevelViewModel? = null
        val adapter = LevelAdapter(shared, object : LevelAdapter.LevelClickListener {
            override fun onLevelClicked(levelViewModel: LevelViewModel) {
                tapped = levelViewModel
            }
        })
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points into
        // the adapter's own create and bind methods; view type 0 is passed.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        // assertSame checks identity, so a copy of the level would fail.
        assertSame(shared[1], tapped)

        var notified = false
        // Registered after the click, so only setItems can set the flag.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notified = true
            }
        })
        adapter.setItems(listOf(LevelViewModel(null, false, false)))
        // onChanged is the callback for notifyDataSetChanged; range notifications go to other
        // callbacks and would leave the flag false.
        assertTrue(notified)
        assertEquals(1, adapter.itemCount)
        // A size of 1 shows the two old rows were removed from the same list object.
        assertEquals(1, shared.size)
    }
}
