/*
 * Keeps one hidden action-bar item in the given menu and, for the current filter id, shows it with
 * a title and icon that follow whether that filter is applied. The item is created when the object
 * is constructed. Each doUpdate call drops the previous subscription, looks up the filter's use
 * case and watches its applied stream off the main thread, then updates the item on the main
 * thread. A tap opens the filters screen for that id. Call onDestroy last; after it, the disposed
 * container disposes any later subscription at once.
 */
package com.pritelor.library.feature.filters.view.menu

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import com.pritelor.core.activity.NavActivityIntent
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Helper that manages placing a filter item in the action bar.
 *
 * @param menu menu in which the item should be placed
 */
@Deprecated(
    message = "Unused - will be removed in the next major",
    replaceWith = ReplaceWith(
        "FilterUpdate(menu, appComponent.registry, this, activity)",
        "com.pritelor.library.feature.filters.view.FilterUpdate"
    )
)
open class FilterActionBarMenuItem(
    menu: Menu,
    protected val registry: FilterRegistry,
    protected val screenComponent: FiltersScreenComponent,
    protected val activity: Activity
) {

    /**
     * Resolved once, when the object is constructed, from the activity passed in.
     */
    protected open val theme : FilterTheme = screenComponent.getTheme(activity)

    protected open val disposables = CompositeDisposable()

    /**
     * Group, id and order are all zero and the title is empty; the item stays hidden until
     * doUpdate finds a use case.
     */
    protected open val menuItem: MenuItem? = run {
        val item = menu.add(0, 0, 0, "")
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item?.isVisible = false
        item
    }

    /**
     * Method that handles the update
     *
     * @param filterId filter id, the item is hidden when null or without a use case
     */
    open fun doUpdate(filterId: String?) {
        // Clearing rather than disposing keeps the container usable, so only the new filter's
        // stream drives the item.
        disposables.clear()
        val useCase = filterId?.let { registry.getUseCase(it) }
        // The item shows only when both hold: a null id, or an id the registry has no use case
        // for, hides it.
        if (filterId != null && useCase != null) {
            disposables.plusAssign(
                useCase.applied()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { },
                        onNext = {
                            if (it) {
                                // Applied is true, so the item gets the applied text and the "on"
                                // drawable.
                                menuItem?.setTitle(
                                    registry.getSemantics(filterId).menuItemTextApplied
                                )
                                menuItem?.setIcon(theme.getFilterButtonOnDrawable(activity)
                                )
                            } else {
                                menuItem?.setTitle(
                                    registry.getSemantics(filterId).menuItemTextNotApplied
                                )
                                menuItem?.setIcon(theme.getFilterButtonDrawable(activity)
                                )
                            }
                        }
                    )
            )
            // The listener captures this filterId, so each update replaces the previous filter's
            // navigation.
            menuItem?.setOnMenuItemClickListener(getOnClickListener(filterId))
            menuItem?.isVisible = true
        } else {
            // Clearing the listener keeps a hidden item from still opening an old filter.
            menuItem?.setOnMenuItemClickListener(null)
            menuItem?.isVisible = false
        }
    }

    /**
     * Provides the on click listener that navigates to the filters screen when clicked
     *
     * @param filterId filter id
     *
     * @return click listener
     */
    protected open fun getOnClickListener(filterId: String): MenuItem.OnMenuItemClickListener {
        return MenuItem.OnMenuItemClickListener {
            // For example, filterId "a" adds filter_id=a as a query parameter to
            // screenComponent.path.
            val uri = Uri.parse(screenComponent.path)
                .buildUpon()
                .appendQueryParameter("filter_id", filterId)
                .build()

            NavActivityIntent.Builder()
                .build()
                .launch(activity, uri)

            // Called right after launching, so the bottom slide animations replace the default
            // transition.
            activity.overridePendingTransition(
                R.anim.filters_slide_in_bottom,
                R.anim.filters_slide_out_bottom
            )

            // Returning true marks the click as consumed.
            true
        }
    }

    /**
     * Detaching the listener stops the item from keeping the activity reachable through the
     * closure.
     */
    fun onDestroy() {
        menuItem?.setOnMenuItemClickListener(null)
        disposables.dispose()
    }

}
