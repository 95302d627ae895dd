package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.parseIntColor
import com.pritelor.feature.theme.ConnectTheme

/**
 * Resolves the generic theme and semantics into My Contacts values once, at construction. Both
 * properties are plain vals, so a new state object is needed to pick up changed values.
 */
class MyContactsScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {
    /**
     * Each theme value goes through Color.parseIntColor, so every colour is converted here rather
     * than at draw time.
     */
    val myContactsTheming = MyContactsTheming(
        myContactsOwnItemBackgroundColor =
        Color.parseIntColor(theme.myContactsOwnItemBackgroundColor),
        myContactsOwnItemBorderColor =
        Color.parseIntColor(theme.myContactsOwnItemBorderColor),
        myContactsSelectorBackgroundColor =
        Color.parseIntColor(theme.myContactsSelectorBackgroundColor),
        myContactsSelectorSelectedTextColor =
        Color.parseIntColor(theme.myContactsSelectorSelectedTextColor),
        myContactsSelectorUnselectedTextColor =
        Color.parseIntColor(theme.myContactsSelectorUnselectedTextColor),
        myContactsSelectorSelectedBackgroundColor =
        Color.parseIntColor(theme.myContactsSelectorSelectedBackgroundColor),
        myContactsEmptyMessageTextColor =
        Color.parseIntColor(theme.myContactsEmptyMessageTextColor),
        myContactsItemTitleTextColor =
        Color.parseIntColor(theme.myContactsItemTitleTextColor),
        myContactsItemSubtitleTextColor =
        Color.parseIntColor(theme.myContactsItemSubtitleTextColor),
        myContactsItemDividerColor =
        Color.parseIntColor(theme.myContactsItemDividerColor),
        myContactsAcceptButtonBackgroundColor =
        Color.parseIntColor(theme.myContactsAcceptButtonBackgroundColor),
        myContactsAcceptButtonTextColor =
        Color.parseIntColor(theme.myContactsAcceptButtonTextColor),
        myContactsDeclineButtonBackgroundColor =
        Color.parseIntColor(theme.myContactsDeclineButtonBackgroundColor),
        myContactsDeclineButtonTextColor =
        Color.parseIntColor(theme.myContactsDeclineButtonTextColor),
    )
    val myContactsSemantics = MyContactsSemantics(
        preconfigurationText = semantics.myContactsPreconfigurationText(),
        preconfigurationButton = semantics.myContactsPreconfigurationButton(),
        ownContactItemSubtitle = semantics.myContactsOwnContactItemSubtitle(),
        allContactsTabText = semantics.myContactsAllContactsTabText(),
        pendingContactsTabText = semantics.myContactsPendingContactsTabText(),
        allContactsEmptyText = semantics.myContactsEmptyText(),
        pendingContactsEmptyText = semantics.myContactsPendingEmptyText(),
        pendingRequestAcceptButton = semantics.myContactsPendingRequestAcceptButton(),
        pendingRequestDeclineButton = semantics.myContactsPendingRequestDeclineButton(),
        displayBadgeButton = semantics.myContactsDisplayBadgeButton(),
        scanBadgeButton = semantics.myContactsScanBadgeButton(),
        scanBadgePermissionsRationale = semantics.scannerPermissionAlertTitle(),
        scanBadgePermissionsActionText = semantics.scannerPermissionAlertActionText(),
        scanBadgePermissionsCancelText = semantics.scannerPermissionCancelActionText()
    )
}

@Composable
internal fun rememberMyContactsScreenState(theme: ConnectTheme, semantics: ConnectSemantics): MyContactsScreenState {
    // The remember block has no keys, so the state is built once per composition and later theme
    // or semantics arguments are ignored.
    return remember {
        MyContactsScreenState(theme, semantics)
    }
}
