/*
 * Context, Fragment and View helpers that read the SDK's string resources and ask Android system
 * services about network and screen-reader state; the Fragment and View forms delegate to the
 * Context form.
 */
package com.brabevel.core.map.helpers.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * The SDK's text for id, formatted with args when there are any.
 */
fun Context.ptrString(@StringRes id: Int, vararg args: Any?): String =
    if (args.isEmpty()) resources.getString(id) else resources.getString(id, *args)

/**
 * Takes one optional format argument: null gives the text unformatted, and anything else fills the
 * first placeholder.
 */
fun ptrString(context: Context, @StringRes id: Int, args: Any? = null): String =
    if (args == null) context.ptrString(id) else context.ptrString(id, args)

/**
 * requireContext throws while the fragment is not attached to a context.
 */
fun Fragment.ptrString(@StringRes id: Int, vararg args: Any?): String = requireContext().ptrString(id, *args)

fun View.ptrString(@StringRes id: Int, vararg args: Any?): String = context.ptrString(id, *args)

/**
 * True when the active network reaches the internet.
 */
fun Context.isInternetAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    // No connectivity service, or no capabilities for the active network (for example when none is
    // active), counts as offline.
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * True while a spoken-feedback screen reader (TalkBack) is on.
 */
fun Context.isScreenReaderOn(): Boolean {
    val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
    return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
}
