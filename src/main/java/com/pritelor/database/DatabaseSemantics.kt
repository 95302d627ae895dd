package com.pritelor.database

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Wording of the database screens: each text is the setting SEMANTICS_<name> when set, else the
 * bundled string resource of the same name.
 */
open class DatabaseSemantics {
    open fun appUpgradeTitle(): String =
        Settings.requireString("SEMANTICS_database_app_upgrade_title", R.string.SEMANTICS_database_app_upgrade_title)

    open fun appUpgradeMessage(): String =
        Settings.requireString("SEMANTICS_database_app_upgrade_message", R.string.SEMANTICS_database_app_upgrade_message)

    open fun appUpgradeDismiss(): String =
        Settings.requireString("SEMANTICS_database_app_upgrade_dismiss", R.string.SEMANTICS_database_app_upgrade_dismiss)

    open fun appUpgradeOpenStore(): String =
        Settings.requireString("SEMANTICS_database_app_upgrade_open_store", R.string.SEMANTICS_database_app_upgrade_open_store)
}
