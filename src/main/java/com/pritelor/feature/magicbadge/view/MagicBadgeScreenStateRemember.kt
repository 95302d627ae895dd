/*
 * Builds MagicBadgeScreenState for composition, and the JvmName fixes the generated class name.
 */
@file:JvmName("MagicBadgeScreenStateKt")

package com.pritelor.feature.magicbadge.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.theme.ConnectTheme

/**
 * remember has no keys, so it keeps the first theme and semantics and ignores later arguments
 * until it leaves composition.
 */
@Composable
fun rememberMagicBadgeScreenState(theme: ConnectTheme, semantics: ConnectSemantics): MagicBadgeScreenState =
    remember {
        MagicBadgeScreenState(
            theme = theme,
            semantics = semantics
        )
    }
