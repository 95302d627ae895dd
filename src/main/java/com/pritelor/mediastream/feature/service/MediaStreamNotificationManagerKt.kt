/*
 * Ids for the now-playing notification and its channel, and the large icon's pixel size.
 */
@file:JvmName("MediaStreamNotificationManagerKt")

package com.pritelor.mediastream.feature.service

const val NOW_PLAYING_CHANNEL_ID = "com.pritelor.mediastream.NOW_PLAYING"

const val NOW_PLAYING_NOTIFICATION_ID = 0xb339


const val NOTIFICATION_LARGE_ICON_SIZE = 144
