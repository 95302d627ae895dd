/*
 * Shows either a list of surveys or an empty state, chosen by the WebSurveysViewModel passed in
 * the fragment arguments. onViewCreated binds the RecyclerView and EmptyView. onActivityCreated,
 * which runs later, reads the serialized model and hands it to setViewModel. Any direct call to
 * setViewModel must come after the views are bound. Survey taps are forwarded to whatever
 * listener<OnSurveyClickListener>() returns.
 */
package com.pritelor.websurveys.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.util.showDefaultEmptyView
import com.pritelor.websurveys.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.view.emptyview.EmptyView
import io.sentry.android.core.SentryLogcatAdapter

class WebSurveysListFragment : AzimovFragmentImpl() {

    /**
     * The target is looked up on each click, so a null result at that moment drops the tap.
     */
    private val onSurveyClickListener = object : WebSurveysListAdapter.OnSurveyClickListener {
        override fun onSurveyClick(model: WebSurveysViewModel.ListModel.Survey) {
            listener<WebSurveysListAdapter.OnSurveyClickListener>()?.onSurveyClick(model)
        }
    }

    private lateinit var rvSurveys: RecyclerView
    private lateinit var emptyView: EmptyView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_surveys_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The `!!` throws if the inflated layout lacks rv_surveys or layout_empty.
        rvSurveys = view.findViewById<RecyclerView>(R.id.rv_surveys)!!
        emptyView = view.findViewById<EmptyView>(R.id.layout_empty)!!

        EmptyView.Builder.with(emptyView).build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // API 33 adds a typed getSerializable overload; older versions use the untyped call plus a
        // safe cast. Missing arguments or a wrong type give null, which setViewModel logs.
        setViewModel(if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getSerializable(
                ARG_VIEW_MODEL,
                WebSurveysViewModel::class.java
            )
        } else {
            arguments?.getSerializable(ARG_VIEW_MODEL)
                ?.let { it as? WebSurveysViewModel }
        })
    }

    fun setViewModel(viewModel: WebSurveysViewModel?) {
        // For null or any other value, only a warning is logged, and both views keep their current
        // state.
        when (viewModel) {
            is WebSurveysViewModel.ListModel -> {
                populateListView(viewModel)
            }
            is WebSurveysViewModel.EmptyModel -> {
                populateEmptyView(viewModel)
            }
            else -> {
                SentryLogcatAdapter.w(TAG, "WebSurveysViewModel in unexpected state.")
            }
        }
    }

    private fun populateListView(listModel: WebSurveysViewModel.ListModel) {
        rvSurveys.layoutManager = LinearLayoutManager(context)

        // A new adapter is created on every call, so each model fully replaces the previous list.
        rvSurveys.adapter = WebSurveysListAdapter(onSurveyClickListener).apply {
            swapSurveyData(listModel.surveyList)
        }

        emptyView.visibility = View.GONE
        rvSurveys.visibility = View.VISIBLE
    }

    private fun populateEmptyView(emptyModel: WebSurveysViewModel.EmptyModel) {
        // Only the list is hidden here; how emptyView is shown is up to showDefaultEmptyView.
        rvSurveys.visibility = View.GONE

        emptyView.showDefaultEmptyView(emptyModel.image, emptyModel.title, emptyModel.subtitle, null, null)
    }

    companion object {
        const val TAG = "WebSurveysListFragment"
        /**
         * The key comes out as "WebSurveysListFragment.viewModel".
         */
        const val ARG_VIEW_MODEL = "$TAG.viewModel"
    }
}
