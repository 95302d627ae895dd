package com.pritelor.push

import com.selbero.azimov.model.PrefsGlobal
import io.reactivex.rxjava3.core.Single

/**
 * The inbox of push messages the device received; the push provider keeps its unread count in the
 * global preferences.
 */
class PushInbox {

    val unreadMessageCountUseCase: UnreadMessageCountUseCase = UnreadMessageCountUseCase()

    class UnreadMessageCountUseCase {
        /** The number of messages in the inbox not read yet. */
        fun getUnreadMessageCount(): Single<Int> =
            Single.fromCallable { PrefsGlobal.getInstance().get(PREF_UNREAD_COUNT, 0) }
    }

    companion object {
        const val PREF_UNREAD_COUNT = "push_inbox_unread_count"
    }
}
