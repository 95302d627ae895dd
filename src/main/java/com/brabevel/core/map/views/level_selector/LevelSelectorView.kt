/*
 * A level picker built on FrameLayout: a single collapsed LevelView shows the selected level, and
 * a RecyclerView list expands over it to show every level. Taps on the collapsed cell or on a list
 * item only notify listeners through the weakly held advertiser; expanding and collapsing are
 * driven by callers. The levels list is the same instance handed to LevelAdapter, refilled by
 * updateLevelsList and flagged by setSelectedLevelModel. The state-changing methods repost
 * themselves onto the UI thread when called elsewhere. expandSelections schedules
 * collapseSelections after five seconds on a background scheduler, and a later expand or collapse
 * cancels that pending task.
 */
package com.brabevel.core.map.views.level_selector

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.LevelSelectorBinding
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.helpers.AnimUtils
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.events_listeners.LevelSelectorEventListener
import com.brabevel.core.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class LevelSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shared by reference with LevelAdapter in init, so its positions match the adapter rows;
     * arrow icons and scroll targets are indexes into it.
     */
    val levels = ArrayList<LevelViewModel>()

    /**
     * Held weakly so this view does not keep the advertiser reachable; when it is null or cleared,
     * clicks are silently dropped.
     */
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null

    private var showLevelSelector = true
    private var expanded = false
    /**
     * Collapsed height of the list, read from resources in init and restored on every collapse.
     */
    private var cellSize = 0
    /**
     * Runs the auto-collapse timer off the UI thread, which is why the scheduled task posts back
     * to the RecyclerView.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val delay = 5000L
    private var futureCollapse: ScheduledFuture<*>? = null

    private lateinit var binding: LevelSelectorBinding
    // Outer view, for use inside scope functions where `this` is rebound
    private val view: LevelSelectorView
        get() = this
    private val levelSelectorViewModelView: LevelView
        get() = binding.levelView
    private val recyclerView: RecyclerView
        get() = binding.recyclerView

    /**
     * Both children stay INVISIBLE while levels is empty, even when value is true, so setting true
     * before any levels arrive shows nothing.
     */
    var showLevelSelectorView: Boolean
        get() = showLevelSelector
        set(value) {
            recyclerView.visibility = if (value && levels.isNotEmpty()) VISIBLE else INVISIBLE
            levelSelectorViewModelView.visibility = if (value && levels.isNotEmpty()) VISIBLE else INVISIBLE
            showLevelSelector = value
        }

    /**
     * Only stores the flag; no animation or visibility change happens here, unlike
     * expandSelections and collapseSelections.
     */
    var isLevelSelectorViewExpanded: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }

    val selectedLevelModel
        get() = levelSelectorViewModelView.levelModelView

    /**
     * Marks exactly the levels equal to the given one as shown on map, and when
     * shouldUpdateUiPosition is true also pushes it into the collapsed cell and the matching
     * adapter row.
     */
    fun setSelectedLevelModel(levelViewModel: LevelViewModel, shouldUpdateUiPosition: Boolean = true) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { setSelectedLevelModel(levelViewModel, shouldUpdateUiPosition) }
            return
        }

        for (model in levels) {
            model.isShownOnMap = model.level == levelViewModel.level

            // User-level flags are rewritten only when the incoming model is the user's level;
            // otherwise the existing marker is left where it was.
            if (levelViewModel.isUserCurrentLevel) {
                model.isUserCurrentLevel = levelViewModel.level == model.level
            }
        }

        levelViewModel.isShownOnMap = true

        if (shouldUpdateUiPosition) {
            levelSelectorViewModelView.setModel(levelViewModel, true)

            val adapter = recyclerView.adapter
            adapter?.let {
                // Exactly one adapter row must match the level; zero or duplicate matches only log
                // an error and leave the rows' flags untouched.
                val viewModels = (it as LevelAdapter).getItems { levelModel -> levelModel.level == levelViewModel.level }

                if (viewModels.size == 1) {
                    viewModels.last().let { model ->
                        model.isUserCurrentLevel = levelViewModel.isUserCurrentLevel
                        model.isShownOnMap = levelViewModel.isShownOnMap
                    }
                } else {
                    Plog.e("Could not find Level: " + levelViewModel.level?.title + " on RecyclerView.Adapter items")
                }
            }
        }

        // Collapsed shows only the cell, expanded shows only the list; a hidden selector uses GONE
        // for both.
        levelSelectorViewModelView.visibility = if (showLevelSelector && !expanded) View.VISIBLE else View.GONE
        recyclerView.visibility =  if (showLevelSelector && expanded) View.VISIBLE else View.GONE

        // Full refresh so every row redraws its changed shown-on-map and user-level flags.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    init {

        binding = LevelSelectorBinding.inflate(LayoutInflater.from(context), this)

        with(levelSelectorViewModelView) {
            setOnClickListener {
                advertiser?.get()?.advertise { listener ->
                    (listener as? LevelSelectorEventListener)?.onLevelSelectorClicked(view)
                }
            }

            visibility = INVISIBLE
            shownOnMapIndicatorEnabled = false
            tag = "levelSelectorLevelView"
            // cellSize must be read here, before the RecyclerView block below uses it as the
            // initial list height.
            cellSize = resources.getDimensionPixelSize(R.dimen.level_selector_cell_size)
        }

        with(recyclerView) {
            backgroundTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v1000)

            // The list starts at one cell tall, matching the collapsed state.
            layoutParams.height = cellSize

            adapter = LevelAdapter(levels, object : LevelAdapter.LevelClickListener {
                override fun onLevelClicked(levelViewModel: LevelViewModel) {
                    advertiser?.get()?.advertise { listener ->
                        (listener as? LevelSelectorEventListener)?.onLevelSelected(view, levelViewModel)
                    }
                }
            })

            // A touch whose raw screen point falls outside the list collapses it; returning false
            // lets the RecyclerView still scroll and deliver item clicks.
            setOnTouchListener { _, e ->

                if (!Utils.viewContainsPoint(PointF(e.rawX, e.rawY), this)) {
                    collapseSelections()
                }

                false
            }
        }
    }

    fun setLevelSelectorVisibility(level: Level?) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { setLevelSelectorVisibility(level) }
            return
        }

        // Shows or hides both children together without consulting showLevelSelector or the
        // expanded state.
        if (level == null) {
            recyclerView.visibility = INVISIBLE
            levelSelectorViewModelView.visibility = INVISIBLE
        } else {
            recyclerView.visibility = VISIBLE
            levelSelectorViewModelView.visibility = VISIBLE
        }
    }

    fun fadeIn() {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { fadeIn() }
            return
        }

        // Fading in is skipped while the selector is switched off; fadeOut has no such check and
        // always runs.
        if (!showLevelSelector) {
            return
        }

        visibility = VISIBLE

        val animator = animate()

        animator.alpha(1f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = VISIBLE
                }
            })
            .start()
    }

    fun fadeOut() {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { fadeOut() }
            return
        }

        val animator = animate()

        animator.alpha(0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = INVISIBLE
                }
            })
            .start()
    }

    fun collapseSelections() {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { collapseSelections() }
            return
        }

        // A no-op when already collapsed or hidden, so an auto-collapse task firing after a manual
        // collapse changes nothing.
        if (expanded && showLevelSelector) {

            expanded = false

            // The cell starts transparent and fades to opaque while the list shrinks back to
            // cellSize, so the cell reappears in its place.
            levelSelectorViewModelView.alpha = 0f
            levelSelectorViewModelView.visibility = VISIBLE

            val animator = AnimUtils.heightAnimator(recyclerView, cellSize, 8)
            animator.start()

            val alphaAnimator = AnimUtils.alphaAnimator(levelSelectorViewModelView, 1f, null, VISIBLE)
            alphaAnimator.start()

            setLevelArrowIcons(levels.indexOf(levelSelectorViewModelView.levelModelView))

            futureCollapse?.cancel(true)
        }
    }

    /**
     * Chooses arrows from the position in levels: with three levels, index 2 shows only up, index
     * 0 shows only down and index 1 shows both; one level or fewer hides both, and -1 leaves the
     * icons unchanged.
     */
    fun setLevelArrowIcons(currentLevelIndex: Int) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { setLevelArrowIcons(currentLevelIndex) }
            return
        }

        levelSelectorViewModelView.let {

            when {
                currentLevelIndex < 0 -> return@setLevelArrowIcons
                levels.size <= 1 -> {
                    it.showArrowUpImg =  false
                    it.showArroyDownImg = false
                }
                currentLevelIndex == levels.size-1 -> {
                    it.showArrowUpImg = true
                    it.showArroyDownImg = false
                }
                currentLevelIndex == 0 -> {
                    it.showArrowUpImg = false
                    it.showArroyDownImg = true
                }
                else -> {
                    it.showArrowUpImg = true
                    it.showArroyDownImg = true
                }
            }

            it.arrowUpImg.setViewVisible(it.showArrowUpImg)
            it.arrowDownImg.setViewVisible(it.showArroyDownImg)
        }
    }

    fun expandSelections() {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { expandSelections() }
            return
        }

        if (levels.size == 0 || !showLevelSelector) {
            Plog.e("LevelSelectorView no levels")
            return
        }

        expanded = true

        // Gives -1 when the selected model is not in levels, in which case the list is not
        // scrolled.
        val index = levels.indexOf(levelSelectorViewModelView.levelModelView)

        if (index != -1) {
            recyclerView.layoutManager?.scrollToPosition(index)
        }

        // Grow to fit all levels, but never beyond this view's own height
        val size = height.coerceAtMost(levels.size * levelSelectorViewModelView.height)

        levelSelectorViewModelView.visibility = INVISIBLE

        // With three levels in 100 px cells inside a 500 px view, the list grows to 300 px; ten
        // such levels would stop at 500 px.
        val animator = AnimUtils.heightAnimator(recyclerView, size, 0)
        animator.start()
        recyclerView.visibility = VISIBLE

        // Cancelling first restarts the five-second timer on every expand, so repeated expands
        // never leave two pending collapses.
        futureCollapse?.cancel(true)
        // Collapse the expanded list automatically after the delay
        futureCollapse = scheduler.schedule(Runnable { recyclerView.post { collapseSelections() } }, delay, TimeUnit.MILLISECONDS)
    }

    fun showLevelSelectorView(isVisible: Boolean) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { showLevelSelectorView(isVisible) }
            return
        }

        // Goes through the property setter so the flag and both children update together.
        showLevelSelectorView = isVisible

        levelSelectorViewModelView.setViewVisible(false)
    }

    /**
     * Replaces the contents of the shared list and the adapter, then reapplies the expanded height
     * and the arrow icons for the new count.
     */
    fun updateLevelsList(levelViewModels: List<LevelViewModel>) {

        if (!PointrExecutor.isUiThread()) {
            binding.root.post { updateLevelsList(levelViewModels) }
            return
        }

        levels.clear()
        levels.addAll(levelViewModels)

        (recyclerView.adapter as LevelAdapter).setItems(levelViewModels)
        // Notifies rows up to the new size only; rows beyond it that existed before are not
        // notified here.
        recyclerView.adapter?.notifyItemRangeChanged(0, levels.size)

        // Re-expanding resizes the list for the new count and restarts the auto-collapse timer.
        if (expanded) {
            expandSelections()
        }

        // The whole view hides when there are no levels and reappears as soon as any arrive.
        visibility = if (levels.size > 0) VISIBLE else INVISIBLE

        // Arrows are recomputed because the selected level's index may have moved in the new list.
        setLevelArrowIcons(levels.indexOf(levelSelectorViewModelView.levelModelView))
    }
}
