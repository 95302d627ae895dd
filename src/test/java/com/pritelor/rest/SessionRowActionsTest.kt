/*
 * Builds a session's action row by hand inside the launched activity and feeds it actions twice.
 * The first set is the defaults, taken as a flow's first value, which should render as animated
 * placeholders. The second set is the loaded actions, which should replace them with the
 * reminder's "Remind me" and leave no animation behind. Both sets are requested for every action
 * type the registry holds. Each is passed to setActions as a map keyed by type and followed by an
 * idle, so the row has updated before the checks run.
 */
package com.pritelor.rest

import android.view.View
import android.view.ViewGroup
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionView
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.actions.integration.view.RowActionLayoutManager
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.reminders.action.ReminderActionType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A session's row of actions as the schedule's rows show it: placeholders (animated) until the
 * actions are loaded, then the actions themselves.
 */
@RunWith(RobolectricTestRunner::class)
class SessionRowActionsTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionRowShowsPlaceholdersThenItsActions() {
        // WorkManager is set up to run enqueued work inline before the app launches and loads its
        // actions.
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        server.start(8765)
        val main = RestStart.launch()
        val actions = Product.getInstance().getAppComponent(ActionComponent::class.java)
        val session = ObjectIdentifier(ObjectType("session"), "1")
        val types = actions.registry.getAll().map { it.type }.toSet()
        val row = ActionViewRow(main).apply {
            recycler = ActionViewRecycler(actions.registry)
            layoutManager = RowActionLayoutManager()   // as the rows set theirs
        }
        // Attaching the row to the activity's content, at full width and a fixed 200-pixel height,
        // lets it be measured and laid out like a row on screen.
        main.findViewById<ViewGroup>(android.R.id.content)!!.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, 200)

        val defaults = runBlocking { actions.actionDefaultUseCase.getActions(types, session).first() }
        // associateBy keeps the last action when a type appears more than once.
        row.setActions(defaults.associateBy { it.type })
        RestStart.idle()
        assertTrue(actionViews(row).toString(), actionViews(row).any { view -> animated(view) })

        // test() subscribes and records every emission. Each emission is a list, so
        // values().flatten() merges all emissions seen so far, and in the map built below a later
        // action replaces an earlier one of the same type.
        val loaded = actions.actionLoadUseCase.getActions(types, listOf(session)).test()
        // Waits until some emission carries the reminder action before the row is given the loaded
        // set.
        assertTrue(RestStart.waitFor { loaded.values().flatten().any { it.type == ReminderActionType } })
        row.setActions(loaded.values().flatten().associateBy { it.type })
        RestStart.idle()
        assertTrue(RestStart.visibleText(row) + descriptions(row), "Remind me" in descriptions(row) + RestStart.visibleText(row))
        assertTrue(actionViews(row).none { view -> animated(view) })
    }

    /**
     * Collects ActionViews in tree order but does not descend into one, so an ActionView nested
     * inside another is not listed separately.
     */
    private fun actionViews(view: View): List<ActionView> = when (view) {
        is ActionView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { actionViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True when the view or any of its descendants has an animation attached.
     */
    private fun animated(view: View): Boolean =
        view.animation != null || (view is ViewGroup && (0 until view.childCount).any { animated(view.getChildAt(it)) })

    /**
     * Gathers every content description in the tree, whether or not it belongs to an ActionView,
     * joined by spaces. A view without a description adds an empty string.
     */
    private fun descriptions(view: View): String =
        (view.contentDescription?.toString() ?: "") + " " +
            if (view is ViewGroup) (0 until view.childCount).joinToString(" ") { descriptions(view.getChildAt(it)) } else ""
}
