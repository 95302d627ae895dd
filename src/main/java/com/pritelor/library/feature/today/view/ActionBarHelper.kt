package com.pritelor.library.feature.today.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

/**
 * Configures the action bar. Specifically:
 * - The alpha of the action bar scales with the scroll distance of the provided
 *    [RecyclerView]. @see [setAlphaBasedOnScroll].
 * - The fake status bar can be made visible via [showFakeStatusBar].
 * - The action bar will match the fake status bar when set via [setAlphaBasedOnScroll]
 *    or [showFakeStatusBar].
 *
 * Lifecycle management:
 * - Call [ActionBarHelper.onCreate] in [Fragment.onCreate].
 * - Call [ActionBarHelper.onViewCreated] to manage internal lifecycle, in [Fragment.onViewCreated].
 * - Call [ActionBarHelper.onDestroy] when the fragment goes away to manage internal lifecycle.
 */
open class ActionBarHelper(context: Context) : DrawerLayout.DrawerListener {

    protected open var activity: FragmentActivity? = null
        set(value) {
            field = value
            if (value != null) {
                standardStatusBarColor = value.getColor(R.color.statusBar)
                actionBarColor = Theme.getColor(value, R.color.actionbar_bg)
                standardActionBarBg.setColor(actionBarColor)
                // The fade distance is three action bar heights; before layout the bar height can
                // be 0, so the scroll listener retries the lookup later.
                actionBarHeight = value.getActionBarHeight() * 3
                scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // While searching the action bar stays opaque, so scroll events must not
                        // fade it.
                        if (searching || activity == null) return
                        // A zero height would make the fade divide by zero in
                        // setAlphaBasedOnScroll, so it is looked up again once the bar has been
                        // laid out.
                        if (actionBarHeight == 0) {
                            actionBarHeight = activity?.getActionBarHeight()?.times(3) ?: 0
                        }
                        setAlphaBasedOnScroll(recyclerView.computeVerticalScrollOffset())
                    }
                }
            } else {
                // Swaps in a listener that does nothing, so a RecyclerView still holding the old
                // listener stops driving a detached activity.
                scrollListener = object : RecyclerView.OnScrollListener() {}
            }
        }

    open var fullScreen: Boolean = false
    protected val actionBarBg: ColorDrawable = ColorDrawable(Color.TRANSPARENT)
    // Standard action bar color, with no alpha manipulation.
    protected val standardActionBarBg: ColorDrawable =
        ColorDrawable(context.getColor(R.color.actionbar_bg))
    // The action bar standard color, with no alpha manipulation.
    protected var actionBarColor = context.getColor(R.color.actionbar_bg)
    // Scroll distance over which the action bar fades in.
    private var actionBarHeight = 0
    // The default status bar color.
    protected var standardStatusBarColor: Int = context.getColor(R.color.statusBar)

    // View drawn behind the status bar.
    open var fakeStatusBarView: View? = null
    // Whether or not something like search is in progress, and we shouldn't change anything.
    open var searching = false
        set(value) {
            field = value
            if (value) {
                actionBarBg.setColor(actionBarColor)
                showFakeStatusBar()
            } else {
                // Outside full screen the bar keeps the opaque color, so the fade is only restored
                // in full screen.
                if (fullScreen) {
                    setAlphaBasedOnScroll(currentScrollOffset)
                }
            }
        }
    // The last scroll offset applied to the action bar.
    open var currentScrollOffset = 0
    // Scroll listener to apply to the RecyclerView.
    var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {}

    /**
     * Add to Fragment's lifecycle.
     */
    fun onCreate(activity: FragmentActivity) {
        this.activity = activity
    }

    /**
     * Add to Fragment's lifecycle.
     *
     * - Replaces the current action bar background.
     */
    fun onViewCreated() {
        val localActivity = activity ?: return

        localActivity.setActionBarBackground(actionBarBg)
    }

    /**
     * Add to Fragment's lifecycle.
     */
    fun onDestroy() {
        this.activity = null
    }

    // region DrawerListener
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // NA
    }

    /**
     * Invoked when the drawer is opened.
     *
     * - Replaces the action bar background.
     * - Shows the fake status bar.
     */
    override fun onDrawerOpened(drawerView: View) {
        val localActivity = activity ?: return

        // While the drawer is open, the bar uses the unfaded drawable so it stays opaque whatever
        // the scroll position.
        localActivity.setActionBarBackground(standardActionBarBg)
        showFakeStatusBar()
    }

    /**
     * Invoked when the drawer is closed.
     *
     * - In full screen, re-applies the scroll based alpha and restores the action bar background.
     * - Otherwise shows the fake status bar and the action bar in the opaque action bar color.
     */
    override fun onDrawerClosed(drawerView: View) {
        val localActivity = activity ?: return

        if (fullScreen) {
            this.setAlphaBasedOnScroll(currentScrollOffset)
            // Posted so the scroll-faded background is set after the drawer has finished closing,
            // replacing the opaque one set in onDrawerOpened.
            drawerView.post {
                localActivity.setActionBarBackground(actionBarBg)
            }
        } else {
            fakeStatusBarView?.let { view ->
                val statusBarTop = view.getSystemBarsTopInset()
                // The height is reset from the current insets each time, because the view may have
                // been laid out before insets were known (0 when they are unavailable).
                view.layoutParams = view.layoutParams.apply { height = statusBarTop }
                view.visibility = View.VISIBLE
                view.setBackgroundColor(actionBarColor)
            }
            actionBarBg.setColor(actionBarColor)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
        // NA
    }
    // endregion DrawerListener

    /**
     * Sets the alpha of the action bar and fake status bar to match the action bar color, based on
     * [scrollOffset].
     */
    open fun setAlphaBasedOnScroll(scrollOffset: Int) {
        currentScrollOffset = scrollOffset
        // Maps the offset to 0..255 alpha over actionBarHeight. With a fade distance of 300, an
        // offset of 150 gives 0.5 before easing; offsets past 300, or negative ones, are clamped
        // to fully opaque or transparent.
        val bgColor = FastOutSlowInInterpolator()
            .getInterpolation(scrollOffset.toFloat() / actionBarHeight)
            .let { MathUtils.clamp(it, 0f, 1f) }
            .times(255)
            .toInt()
            .let { ColorUtils.setAlphaComponent(actionBarColor, it) }

        actionBarBg.setColor(bgColor)
        fakeStatusBarView?.let { view ->
            val statusBarTop = view.getSystemBarsTopInset()
            view.layoutParams = view.layoutParams.apply { height = statusBarTop }
            view.setBackgroundColor(bgColor)
        }
    }

    /**
     * Shows the fake status bar if it exists, updates its height to match the actual top dimension
     * of the screen (as reported by the system), and sets it to a non-transparent color.
     */
    private fun showFakeStatusBar() {
        fakeStatusBarView?.let { view ->
            view.layoutParams = view.layoutParams.apply {
                height = view.getSystemBarsTopInset()
            }
            view.setBackgroundColor(actionBarColor)
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the height of the activity's action bar, or 0 if there is none.
     */
    protected fun FragmentActivity.getActionBarHeight(): Int {
        // Prefers the framework action bar and falls back to the AppCompat one; height is 0 when
        // neither exists or before layout.
        val actionBar = actionBar

        if (actionBar != null) {
            return actionBar.height
        }

        val appCompatActivity = this as? AppCompatActivity ?: return 0
        val supportActionBar = appCompatActivity.supportActionBar

        return supportActionBar?.height ?: 0
    }

    /**
     * Replaces the current action bar's background with [bg].
     */
    protected fun FragmentActivity.setActionBarBackground(bg: Drawable) {
        val actionBar = actionBar

        if (actionBar != null) {
            // Title and elevation are cleared so the faded background is not covered by a title or
            // shadow.
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setBackgroundDrawable(bg)
            actionBar.elevation = 0f
            return
        }

        val appCompatActivity = this as? AppCompatActivity ?: return
        val supportActionBar = appCompatActivity.supportActionBar ?: return

        supportActionBar.setDisplayShowTitleEnabled(false)
        supportActionBar.setBackgroundDrawable(bg)
        supportActionBar.elevation = 0f
    }

    /**
     * Returns the top dimension of this [View], as reported by the system.
     */
    private fun View.getSystemBarsTopInset(): Int {
        // Reports 0 when the view is not attached and has no window insets yet.
        return ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }
}
