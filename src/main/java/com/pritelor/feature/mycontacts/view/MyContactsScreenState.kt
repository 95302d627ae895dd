/*
 * Turns a ConnectTheme and a ConnectSemantics into the colors and strings the my-contacts screens
 * use. Everything is resolved once, when the object is built, and kept in two holders next to
 * whatever CommonScreenState sets up from the same arguments. Theme values go through
 * Color.parseIntColor, and texts come from calling the semantics functions.
 * rememberMyContactsScreenState keeps one instance across recompositions.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.theme.ConnectTheme

/**
 * The constructor parameters go to the superclass and are also read by the property initializers
 * below. Those initializers run eagerly, in the order they are declared.
 */
class MyContactsScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {
    /**
     * Fourteen theme entries are each converted with Color.parseIntColor when the object is built.
     * After that, changes to the theme object do not reach this holder.
     */
    val myContactsTheming = MyContactsTheming(
        ownItemBackgroundColor =
        Color.parseIntColor(theme.myContactsOwnItemBackgroundColor),
        ownItemBorderColor =
        Color.parseIntColor(theme.myContactsOwnItemBorderColor),
        selectorBackgroundColor =
        Color.parseIntColor(theme.myContactsSelectorBackgroundColor),
        selectorSelectedTextColor =
        Color.parseIntColor(theme.myContactsSelectorSelectedTextColor),
        selectorUnselectedTextColor =
        Color.parseIntColor(theme.myContactsSelectorUnselectedTextColor),
        selectorSelectedBackgroundColor =
        Color.parseIntColor(theme.myContactsSelectorSelectedBackgroundColor),
        emptyMessageTextColor =
        Color.parseIntColor(theme.myContactsEmptyMessageTextColor),
        itemTitleTextColor =
        Color.parseIntColor(theme.myContactsItemTitleTextColor),
        itemSubtitleTextColor =
        Color.parseIntColor(theme.myContactsItemSubtitleTextColor),
        itemDividerColor =
        Color.parseIntColor(theme.myContactsItemDividerColor),
        acceptButtonBackgroundColor =
        Color.parseIntColor(theme.myContactsAcceptButtonBackgroundColor),
        acceptButtonTextColor =
        Color.parseIntColor(theme.myContactsAcceptButtonTextColor),
        declineButtonBackgroundColor =
        Color.parseIntColor(theme.myContactsDeclineButtonBackgroundColor),
        declineButtonTextColor =
        Color.parseIntColor(theme.myContactsDeclineButtonTextColor),
    )
    /**
     * Each string is fetched once, here. The cancel text for the scanner permission alert comes
     * from scannerPermissionCancelActionText, unlike the two other alert texts beside it.
     */
    val myContactsSemantics = MyContactsSemantics(
        preconfigurationText = semantics.myContactsPreconfigurationText(),
        preconfigurationButton = semantics.myContactsPreconfigurationButton(),
        ownContactItemSubtitle = semantics.myContactsOwnContactItemSubtitle(),
        allContactsTabText = semantics.myContactsAllContactsTabText(),
        pendingContactsTabText = semantics.myContactsPendingContactsTabText(),
        emptyText = semantics.myContactsEmptyText(),
        pendingEmptyText = semantics.myContactsPendingEmptyText(),
        pendingAcceptButton = semantics.myContactsPendingRequestAcceptButton(),
        pendingDeclineButton = semantics.myContactsPendingRequestDeclineButton(),
        displayBadgeButton = semantics.myContactsDisplayBadgeButton(),
        scanBadgeButton = semantics.myContactsScanBadgeButton(),
        scannerPermissionAlertTitle = semantics.scannerPermissionAlertTitle(),
        scannerPermissionAlertActionText = semantics.scannerPermissionAlertActionText(),
        scannerPermissionAlertCancelText = semantics.scannerPermissionCancelActionText()
    )
}

/**
 * remember is called without keys, so the first theme and semantics passed in stay for as long as
 * this call stays in the composition. New arguments given on later recompositions do not rebuild
 * the state.
 */
@Composable
internal fun rememberMyContactsScreenState(theme: ConnectTheme, semantics: ConnectSemantics): MyContactsScreenState {
    return remember {
        MyContactsScreenState(theme, semantics)
    }
}
