package com.pritelor.push.messages.tags

/**
 * Keeps the device's push tags in step with the app (event, device, favorites); [start] begins
 * following the app's state.
 */
interface TagManager {
    fun start()
}
