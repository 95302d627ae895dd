package com.pritelor.interests.action.domain

import com.pritelor.interests.feature.interests.R
import com.selbero.azimov.Settings

/**
 * Labels of the interest action; each is looked up under a settings key and falls back to the
 * bundled string.
 */
open class InterestActionConfig {

    open fun interestSave(): String = Settings.requireString("SEMANTICS_interest_save", R.string.interest_save)

    open fun interestRemove(): String = Settings.requireString("SEMANTICS_interest_remove", R.string.interest_remove)

    open fun interestLocked(): String = Settings.requireString("SEMANTICS_interest_locked", R.string.interest_locked)

    open fun interestLoading(): String = Settings.requireString("SEMANTICS_interest_loading", R.string.interest_loading)
}
