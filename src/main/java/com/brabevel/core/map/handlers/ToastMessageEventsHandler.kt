/*
 * Queues toast messages and decides which one the map widget shows. At most one message is held as
 * currentDisplayedToastMessage, and the rest wait in a PriorityQueue ordered by the model's own
 * comparison. New messages enter through onToastMessage, which moves to the UI thread, drops
 * queued messages of the same type and asks showNextToastMessage to choose. Dismissing the shown
 * message clears it and chooses again, and the @Synchronized methods change the queue and current
 * message under the handler's lock.
 */
package com.brabevel.core.map.handlers

import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference
import java.util.PriorityQueue

internal open class ToastMessageEventsHandler(weakMapWidget: WeakReference<PTRMapWidgetFragment>) : ToastMessageEventsListener {

    private val mapWidgetRef: WeakReference<PTRMapWidgetFragment> = weakMapWidget

    /**
     * showNextToastMessage takes only the head of this queue, so each call weighs one queued
     * message.
     */
    internal var toastMessages = PriorityQueue<ToastMessageModel>()

    var currentDisplayedToastMessage: ToastMessageModel? = null

    @Synchronized
    private fun showNextToastMessage() {
        val mapWidget = mapWidgetRef.get()
        if (mapWidget == null) {
            Plog.w("map widget is null")
            return
        }

        if (toastMessages.isEmpty()) {
            mapWidget.hideToastMessage()
            Plog.v("no toast message to show")
            return
        }

        // With nothing on screen, the head is shown directly, without the expiry check used below.
        if (currentDisplayedToastMessage == null) {
            val next = toastMessages.poll()

            if (next == null) {
                Plog.v("no toast message to show")
                return
            }

            currentDisplayedToastMessage = next
            mapWidget.showToastMessage(next)
        } else {
            val peek = toastMessages.poll()

            if (peek == null) {
                Plog.v("no toast message to show")
                return
            }

            // Expired messages are dropped and the next one is tried
            val age = System.currentTimeMillis() - peek.creationTime
            // A duration of 0 never expires. For example, a message created 4000 ms ago with a
            // duration of 3000 is dropped, and the recursion examines the next head.
            if (age >= peek.duration && peek.duration != 0L) {
                Plog.v("toast message is too old: $peek, age: $age, duration: ${peek.duration}")
                showNextToastMessage()
                return
            }

            val currentDisplayedToastMessage = currentDisplayedToastMessage
            // A longer duration wins, and priority decides only when durations are equal: a
            // current 3000 ms message of priority 5 loses to a 5000 ms message of priority 1. The
            // losing message goes back into the queue.
            if (peek.duration > currentDisplayedToastMessage!!.duration ||
                peek.duration == currentDisplayedToastMessage.duration &&
                peek.priority > currentDisplayedToastMessage.priority
            ) {
                Plog.v("peeked message: $peek is more important than: $currentDisplayedToastMessage")
                toastMessages.add(currentDisplayedToastMessage)
                this.currentDisplayedToastMessage = peek
                mapWidget.showToastMessage(peek)
            } else {
                Plog.v("current: $currentDisplayedToastMessage is more important than: $peek so keep going")
                toastMessages.add(peek)
            }
        }
    }

    @Synchronized
    override fun onToastMessage(toastMessage: ToastMessageModel) {
        // Off the UI thread, the call reposts itself through the widget's executor and returns; if
        // the widget is gone, the message is dropped.
        if (!PointrExecutor.isUiThread()) {
            mapWidgetRef.get()?.executor?.runOnUiThread {
                onToastMessage(toastMessage)
            }
            return
        }

        // Remove the same message and any queued message of the same type
        while (toastMessages.remove(toastMessage) || toastMessages.removeAll {
                it.type == toastMessage.type
            }) {
        }

        // With the current slot cleared, showNextToastMessage shows the queue head without
        // comparing it to anything.
        if (currentDisplayedToastMessage?.type == toastMessage.type) {
            Plog.v("another instance of toast message is shown. Lets hide the previous one")
            currentDisplayedToastMessage = null
        }

        if (currentDisplayedToastMessage == toastMessage) {
            Plog.v("toast message is already shown: $toastMessage")
            return
        }

        if (toastMessages.add(toastMessage)) {
            Plog.v("toast message queued: $toastMessage, queue size: ${toastMessages.size}")
            showNextToastMessage()
        } else {
            Plog.v("toast message not queued: $toastMessage")
        }
    }

    /**
     * Not synchronized; runs the message's action on the calling thread.
     */
    override fun onToastMessageTapped(toastMessage: ToastMessageModel) {
        Plog.v("toast message tapped: $toastMessage")
        toastMessage.action.invoke()
    }

    @Synchronized
    override fun onToastMessageDismissed(toastMessage: ToastMessageModel) {
        Plog.v("toast message dismissed: $toastMessage")
        // Dismissing the shown message frees the slot and promotes the next one; a message that
        // was only queued is just removed.
        if (currentDisplayedToastMessage == toastMessage) {
            Plog.v("current displayed toast message is dismissed: $currentDisplayedToastMessage")
            currentDisplayedToastMessage = null

            Plog.v("show next toast message")
            showNextToastMessage()
        } else {
            toastMessages.remove(toastMessage)
        }
    }

    override fun onToastMessageShown(toastMessage: ToastMessageModel) {
        Plog.v("toast message shown: $toastMessage")
    }
}
