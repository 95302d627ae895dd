package com.pritelor.websurveys.view

import androidx.fragment.app.Fragment

/**
 * The fragment's host that implements [T]: the parent fragment first, then the activity; null when
 * neither does.
 */
internal inline fun <reified T> Fragment.listener(): T? =
    parentFragment as? T ?: activity as? T
