/*
 * Keeps the activity's support action bar in step with the navigation destination. Each new back
 * stack entry restarts one effect, which hides the bar on listed routes and shows it elsewhere. It
 * also moves the root holder's top padding and the dummy status bar's height by the bar's height,
 * using sizes read during composition.
 */
package com.pritelor.entitylist.feature.entitylist.composables

import android.view.View
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavHostController
import com.selbero.azimov.R
import kotlinx.coroutines.delay

/**
 * Composable that shows and hides the ActionBar, based on the
 * current destination.
 */
@Composable
fun SyncActivityActionBar(
    navController: NavHostController,
    hideOnRoutes: List<String>,
    delayOnShow: Long = 100
){
    // Null when the host is not an AppCompatActivity, which turns every later step into a no-op.
    val activity = LocalActivity.current as? AppCompatActivity
    val state = navController.currentBackStackEntryAsState()

    val actionBar = activity?.supportActionBar
    val actionBarHeight = actionBar?.height
    val dummyStatusBar = activity?.findViewById<View>(R.id.dummy_status_bar)
    val previousDummyHeight = dummyStatusBar?.height

    val masterHolder = activity?.findViewById<View>(R.id.rl_master_holder)
    val prevPaddingLeft = masterHolder?.paddingLeft
    val prevPaddingTop = masterHolder?.paddingTop
    val prevPaddingRight = masterHolder?.paddingRight
    val prevPaddingBottom = masterHolder?.paddingBottom

    // Keyed on the entry, so a new destination cancels the running effect, including one still
    // waiting in the delay below.
    LaunchedEffect(state.value) {
        val route = state.value?.destination?.route

        // A null route is never in the list, so it takes the show branch.
        if(hideOnRoutes.contains(route)) {
            // The isShowing checks stop the padding and height from shifting twice when
            // consecutive destinations share a visibility.
            if (actionBar?.isShowing == true) {
                // hide the action bar, resize the root holder and the dummy status bar
                // to get rid of appearance of any action bar:
                actionBar.hide()
                // With top padding 200 and a bar 56 high, the top padding becomes 144.
                masterHolder?.setPadding(
                    prevPaddingLeft?:0,
                    (prevPaddingTop?:0) - (actionBarHeight?:0),
                    prevPaddingRight?:0,
                    prevPaddingBottom?:0)
                dummyStatusBar?.run {
                    layoutParams.height = (previousDummyHeight?:0) - (actionBarHeight?:0)
                    // Reassigning the params makes the view request a new layout with the changed
                    // height.
                    layoutParams = layoutParams
                }
            }
        } else {
            if(delayOnShow > 0) delay(delayOnShow)
            if (actionBar?.isShowing == false) {
                actionBar.show()
                masterHolder?.setPadding(
                    prevPaddingLeft?:0,
                    (prevPaddingTop?:0) + (actionBarHeight?:0),
                    prevPaddingRight?:0,
                    prevPaddingBottom?:0)
                dummyStatusBar?.run {
                    layoutParams.height = (previousDummyHeight?:0) + (actionBarHeight?:0)
                    layoutParams = layoutParams
                }
            }
        }
    }
}
