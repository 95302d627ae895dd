/*
 * Hosts the web surveys list fragment in a test activity that implements the click listener, and
 * checks both models the fragment accepts. A list model renders one row per survey in order, and
 * tapping a row hands that survey to the host. An empty model hides the list and shows the empty
 * layout's texts. open does the shared setup: it passes the model as a serializable argument,
 * commits the fragment synchronously, idles the main looper, and lays the root out at 1080 by 1920
 * pixels.
 */
package com.pritelor.websurveys.view

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.websurveys.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The web surveys list (it has no host screen in the app yet): the surveys of its argument as rows, a tap
 * reported to the activity that hosts it; an empty model shows the empty view instead.
 */
@RunWith(RobolectricTestRunner::class)
class WebSurveysListFragmentTest {

    /**
     * Records every survey the fragment reports to its host, so a test can compare the taps with
     * the ones it expected.
     */
    class Host : FragmentActivity(), WebSurveysListAdapter.OnSurveyClickListener {
        val clicked = mutableListOf<WebSurveysViewModel.ListModel.Survey>()
        override fun onSurveyClick(model: WebSurveysViewModel.ListModel.Survey) {
            clicked += model
        }
    }

    private fun open(model: WebSurveysViewModel): Pair<Host, View> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = WebSurveysListFragment().apply {
            arguments = Bundle().apply { putSerializable(WebSurveysListFragment.ARG_VIEW_MODEL, model) }
        }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs the work the commit posted to the main looper before the views are measured.
        shadowOf(Looper.getMainLooper()).idle()
        val root = fragment.requireView()
        // An exact measure and layout gives the RecyclerView a size, so it creates its row views.
        // Before this it has no children to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return host to root
    }

    @Test
    fun listsTheSurveysAndReportsATap() {
        val feedback = WebSurveysViewModel.ListModel.Survey("Session feedback", "https://surveys.example/1")
        val (host, root) = open(WebSurveysViewModel.ListModel("event",
            listOf(feedback, WebSurveysViewModel.ListModel.Survey("Event survey", "https://surveys.example/2"))))
        val list = root.findViewById<RecyclerView>(R.id.rv_surveys)!!
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Session feedback", "Event survey"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title)!!.text.toString() })
        // Tapping the first row should report the first survey of the model, and only that one.
        list.getChildAt(0).performClick()
        assertEquals(listOf(feedback), host.clicked)
    }

    @Test
    fun anEmptyModelShowsTheEmptyView() {
        val (_, root) = open(WebSurveysViewModel.EmptyModel("event", null, "No surveys", "Come back later"))
        assertEquals(View.GONE, root.findViewById<View>(R.id.rv_surveys)!!.visibility)
        val empty = root.findViewById<ViewGroup>(R.id.layout_empty)!!
        assertEquals(View.VISIBLE, empty.visibility)
        // Only direct TextView children that are visible are read, so a hidden text inside the
        // empty layout does not satisfy the check.
        val texts = (0 until empty.childCount).mapNotNull { (empty.getChildAt(it) as? TextView)?.takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("No surveys", "Come back later")))
    }
}
