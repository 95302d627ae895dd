package com.pritelor.push

import com.pritelor.core.AppComponent
import com.pritelor.core.bus.BusAppComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.push.messages.tags.PushTagManager
import com.pritelor.push.messages.tags.PushTagService
import com.pritelor.push.messages.tags.TagManager

/**
 * Push messaging: the device's registration and its tags, the inbox of received messages.
 */
class PushAppComponent : AppComponent {
    val service: PushService = PushService()
    val config: PushConfig = PushConfig()
    val tagService: PushTagService = PushTagService()
    val inbox: PushInbox = PushInbox()

    /** Keeps the tags in step with the event, the device and the favorites once started. */
    val tagManager: TagManager by lazy {
        PushTagManager(tagService, eventBus = Product.getInstance().get(BusAppComponent::class).getEventBus())
    }
}
