package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.ToastMessageModel

/**
 * All four callbacks default to no-ops, so a listener may react to just one stage of a toast's
 * life. Each receives the same ToastMessageModel type, which lets a listener match shown,
 * dismissed and tapped events to the message that was announced.
 */
interface ToastMessageEventsListener : PTRListener {
    /**
     *   Use to indicate that a new toast message is available.
     *   @param toastMessage    the toast message model.
     */
    fun onToastMessage(toastMessage: ToastMessageModel) {}

    /**
     *   Use to indicate that a toast message was shown.
     *   @param toastMessage    the toast message model.
     */
    fun onToastMessageShown(toastMessage: ToastMessageModel) {}

    /**
     *   Use to indicate that a toast message was dismissed.
     *   @param toastMessage    the toast message model.
     */
    fun onToastMessageDismissed(toastMessage: ToastMessageModel) {}

    /**
     *   Use to indicate that a toast message was tapped.
     *   @param toastMessage    the toast message model.
     */
    fun onToastMessageTapped(toastMessage: ToastMessageModel) {}
}
