/*
 * Wraps the Material 3 TopAppBar so screens share one text colour resource across the navigation
 * icon, title and action icons, while the background stays overridable per call. The title is
 * optional, and the default navigation slot is a back-arrow button with an empty click handler.
 * Two previews render the bar, one with a star navigation icon and one that adds an overflow
 * button toggling a dropdown menu.
 */
package com.pritelor.feature.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.selbero.azimov.R

/**
 * Custom Top App Bar.
 *
 * @param title Screen title
 * @param navigationIcon Back button or navigation icon
 * @param backgroundColor App bar background color
 * @param actions Trailing action icons
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomTopAppBar(
    title: String? = null,
    navigationIcon: @Composable () -> Unit = {
        IconButton(onClick = {}) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    },
    backgroundColor: Color = colorResource(id = R.color.actionbar_bg),
    actions: @Composable RowScope.() -> Unit = {}
) {
    // Resolved once and reused both in the colour set and directly on the title Text. Both calls
    // use the same value, so the explicit Text colour matches titleContentColor.
    val textColor = colorResource(id = R.color.actionbar_textColor)

    // Only the container colour comes from the caller. Navigation, title and action content all
    // use the fixed text colour, so a custom background must still contrast with it.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = backgroundColor,
        navigationIconContentColor = textColor,
        titleContentColor = textColor,
        actionIconContentColor = textColor
    )

    // The unset sides default to zero too, so these insets replace TopAppBar's default system-bar
    // insets entirely. Any status-bar padding must therefore come from the enclosing layout.
    val windowInsets = WindowInsets(
        left = 0.dp
    )

    TopAppBar(
        title = {
            if (title != null) {
                // With a null title the slot stays empty but the bar keeps its normal height.
                Text(
                    text = title,
                    color = textColor
                )
            }
        },
        navigationIcon = navigationIcon,
        actions = actions,
        windowInsets = windowInsets,
        colors = colors
    )
}

/**
 * Preview for CustomTopAppBar
 */
@Preview(showBackground = true)
@Composable
fun CustomTopAppBarPreview() {
    // Passes the same background resource as the default, so this preview differs from the default
    // bar only in its title and star navigation icon.
    CustomTopAppBar(
        title = "Magic Badge",
        navigationIcon = {
            IconButton(onClick = {}) {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "Menu"
                )
            }
        },
        backgroundColor = colorResource(id = R.color.actionbar_bg)
    )
}

/**
 * Preview for CustomTopAppBar with actions
 */
@Preview(showBackground = true)
@Composable
fun CustomTopAppBarWithActionsPreview() {
    // Remembered so the flag survives recomposition. The overflow button flips it, and dismissing
    // the menu resets it to false.
    var showMenu by remember { mutableStateOf(false) }

    CustomTopAppBar(
        title = "Magic Badge",
        navigationIcon = {
            IconButton(onClick = {}) {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "Menu"
                )
            }
        },
        backgroundColor = colorResource(id = R.color.actionbar_bg),
        actions = {
            IconButton(onClick = { showMenu = !showMenu }) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "More options"
                )
            }
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false }
            ) {
                // The item's click is empty, so tapping it leaves the menu open. Only a dismiss
                // request or the overflow button closes it.
                DropdownMenuItem(
                    text = { Text("Menu Item 1") },
                    onClick = {}
                )
            }
        }
    )
}
