package com.pritelor.push

import com.pritelor.core.AppComponent
import com.pritelor.push.messages.tags.PushTagService

/**
 * Push messaging: the device's registration and its tags, the inbox of received messages.
 */
class PushAppComponent : AppComponent {
    val service: PushService = PushService()
    val config: PushConfig = PushConfig()
    val tagService: PushTagService = PushTagService()
    val inbox: PushInbox = PushInbox()
}
