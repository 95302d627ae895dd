/*
 * Keeps a list's filter button in step with the FilterRegistry. doUpdate resets the subscriptions,
 * takes the button label from the filter's semantics, wires the tap to open the filter screen, and
 * follows the use case's applied() stream to switch between the on and off themes. onDestroy drops
 * that subscription.
 */
package com.pritelor.library.feature.filters.view

import android.app.Activity
import android.net.Uri
import com.google.android.material.button.MaterialButton
import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The filter button of a list: opens the filter screen ([path]) for the list's filter id and is
 * drawn "on" while that filter has values applied.
 */
open class FilterHelper(
    protected val button: MaterialButton?,
    protected val theme: FilterTheme,
    protected val path: String,
    protected val activity: Activity,
    protected val registry: FilterRegistry
) {
    /**
     * Holds only the applied() subscription of the current filter id.
     */
    protected val disposables = CompositeDisposable()

    protected var filterId: String? = null

    /** Follows [newFilterId] (the list's current filter). */
    open fun doUpdate(newFilterId: String?) {
        filterId = newFilterId
        // Clearing first stops the previous filter's stream from restyling the button after the id
        // changes.
        disposables.clear()
        val button = button ?: return
        button.text = registry.getSemantics(newFilterId).filterButton
        button.setOnClickListener {
            // The id is read when the button is tapped, so the tap uses the latest id; a null id
            // makes the tap do nothing.
            val id = filterId ?: return@setOnClickListener
            // For example, path "/filters" with id "sessions" gives "/filters?filter_id=sessions".
            val uri = Uri.parse(path).buildUpon().appendQueryParameter("filter_id", id).build()
            NavActivityIntent.Builder().build().launch(activity, uri)
            activity.overridePendingTransition(R.anim.filters_slide_in_bottom, R.anim.filters_slide_out_bottom)
        }
        // With no id or no registered use case, no subscription is made and the button keeps its
        // last on/off styling.
        val useCase = newFilterId?.let { registry.getUseCase(it) } ?: return
        disposables.add(
            useCase.applied()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { applied ->
                    if (applied) theme.setFilterOnTheme(button, activity) else theme.setFilterOffTheme(button, activity)
                }
        )
    }

    open fun onDestroy() {
        disposables.clear()
    }
}
