package com.pritelor.feature.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.selbero.azimov.R

/**
 * Its members mix two R classes: the back icons use com.selbero.azimov.R, while the overflow
 * description uses a fully qualified com.pritelor.magicbadge.R. Resource names must exist in the
 * class they are read from. backIcon and backIconSecondary are the same code but separate
 * instances, so either can change without affecting the other bar. The back icons have a literal
 * "Back" description while the overflow icon's comes from a string resource, so only the overflow
 * icon's description follows the device locale. The overflow icon sets no tint, unlike the back
 * icons, so it takes the default content colour. Every onClick here is an empty lambda, so the
 * buttons and menu items respond to taps but do nothing.
 */
object ComposableSingletonsCustomTopAppBar {

    /**
     * An empty lambda for slots that should display nothing.
     */
    val emptyContent: @Composable () -> Unit = {}

    /**
     * An empty lambda for row slots that should display nothing, referenced instead of creating
     * a new empty lambda each time.
     */
    val emptyRowContent: @Composable RowScope.() -> Unit = {}

    /**
     * The icon to display for going back that is part of the back button in the App Bar.
     */
    val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = colorResource(R.color.actionbar_icon)) }

    /**
     * The definition of the back button that appears in the top left (start) of the action bar.
     * It does nothing when clicked.
     */
    val backButton: @Composable () -> Unit = { IconButton(onClick = {}, content = backIcon) }

    /**
     * The icon to display for going back that is part of the back button in the secondary
     * App Bar.
     */
    val backIconSecondary: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = colorResource(R.color.actionbar_icon)) }

    /**
     * The definition of the back button that appears in the top left (start) of the secondary action bar.
     * It does nothing when clicked.
     */
    val backButtonSecondary: @Composable () -> Unit = { IconButton(onClick = {}, content = backIconSecondary) }

    /**
     * The icon to display for overflow menu that is part of the top app bar.
     */
    val overflowIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.MoreVert, contentDescription = stringResource(com.pritelor.magicbadge.R.string.SEMANTICS_connect_contact_overflow_icon_content_description)) }

    /**
     * The text of the 'Refresh' menu item entry, shown in red.
     */
    val refreshMenuText: @Composable () -> Unit = { Text(text = "Refresh", color = Color.Red) }

    /**
     * The text of the 'Settings' menu item entry.
     */
    val settingsMenuText: @Composable () -> Unit = { Text("Settings") }

    /**
     * The text of the 'About' menu item entry.
     */
    val aboutMenuText: @Composable () -> Unit = { Text(text = "About") }

    /**
     * This is the set of menu item entries that can be shown when the overflow icon is tapped.
     * The current items, from top to bottom, are
     * - Refresh
     * - Settings
     * - About
     * None of them does anything when clicked.
     */
    val dropdownMenuItems: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(text = refreshMenuText, onClick = {})
        DropdownMenuItem(text = settingsMenuText, onClick = {})
        DropdownMenuItem(text = aboutMenuText, onClick = {})
    }
}
