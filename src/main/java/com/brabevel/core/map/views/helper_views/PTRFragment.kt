package com.brabevel.core.map.views.helper_views

import androidx.fragment.app.Fragment

/**
 * Base of the SDK's fragments: hands the fragment's resume and stop to [handleOnResume] and
 * [handleOnStop], which subclasses override calling super.
 */
abstract class PTRFragment : Fragment() {

    open fun handleOnResume() {}

    open fun handleOnStop() {}

    override fun onResume() {
        super.onResume()
        handleOnResume()
    }

    override fun onStop() {
        handleOnStop()
        super.onStop()
    }
}
