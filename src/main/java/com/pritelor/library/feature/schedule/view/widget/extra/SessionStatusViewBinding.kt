package com.pritelor.library.feature.schedule.view.widget.extra

import android.widget.TextView
import android.view.View
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible

/**
 * The session's status (extra data "session_status"), shown when it is not blank.
 */
class SessionStatusViewBinding : ExtraDataBinding {

    private var statusView: TextView? = null

    /** What the status view says, null while it is hidden. */
    val contentDescription: CharSequence?
        get() = statusView?.takeIf { it.visibility == View.VISIBLE }?.text

    override fun bindView(view: View) {
        statusView = view.findViewById(R.id.tv_session_status)
    }

    override fun bindExtraData(extraData: Map<String, Any>?) {
        val view = statusView ?: return
        val status = (extraData?.get(SESSION_STATUS) as? String)?.takeIf { it.isNotBlank() }
        if (status != null) {
            view.text = status
            view.visible()
        } else {
            view.gone()
        }
    }

    companion object {
        const val SESSION_STATUS = "session_status"
    }
}
