package com.pritelor.entitylist.feature.entitylist.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.pritelor.entitylist.feature.entitylist.view.FragmentPageHostViewModel

/**
 * A pager page that shows a fragment (a tab's deep-linked screen). The fragment is added once per
 * [key], tagged with it; it is resumed while its page is the current one ([isViewAttached]) and
 * held at STARTED otherwise.
 */
@Composable
fun FragmentPageHost(
    fragmentManager: FragmentManager,
    key: String,
    sourceFragmentProvider: () -> Fragment,
    isViewAttached: Boolean,
    viewModel: FragmentPageHostViewModel,
    modifier: Modifier = Modifier
) {
    val containerId = remember(key) { viewModel.containerId(key) }
    AndroidView(
        modifier = modifier,
        factory = { context -> FragmentContainerView(context).apply { id = containerId } },
        update = {
            if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return@AndroidView
            val existing = fragmentManager.findFragmentByTag(key)
            val maxState = if (isViewAttached) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
            if (existing == null) {
                val fragment = sourceFragmentProvider()
                fragmentManager.beginTransaction()
                    .add(containerId, fragment, key)
                    .setMaxLifecycle(fragment, maxState)
                    .commit()
            } else if (existing.view != null && existing.view?.parent !== it) {
                // detach and attach cancel out in one transaction, so the view is rebuilt in two
                fragmentManager.beginTransaction().detach(existing).commit()
                fragmentManager.beginTransaction().attach(existing).setMaxLifecycle(existing, maxState).commit()
            } else {
                fragmentManager.beginTransaction().setMaxLifecycle(existing, maxState).commit()
            }
        }
    )
}
