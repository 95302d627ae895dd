/*
 * Shows the "type_phrase" string from a row's extra data in the row view tagged with the same
 * constant, which serves as both view tag and map key. The view is hidden when the value is
 * missing, not a String, or blank.
 */
package com.pritelor.library.feature.schedule.view.widget.extra

import android.view.View
import android.widget.TextView
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolder
import com.pritelor.library.feature.schedule.view.widget.visible

/**
 * The "type_phrase" data extension of the row's item ([objectType]), in the row's view tagged
 * [SessionViewHolder.TYPE_PHRASE_TAG].
 */
class TypePhraseViewBinding : ExtraDataBinding {

    /**
     * Callers may set it, but bindExtraData never reads it.
     */
    var objectType: ObjectType? = null

    private var phraseView: TextView? = null

    override fun bindView(view: View) {
        // The search covers the view and its descendants. When nothing carries the tag, phraseView
        // stays null and bindExtraData returns without touching anything.
        phraseView = view.findViewWithTag(SessionViewHolder.TYPE_PHRASE_TAG)
    }

    override fun bindExtraData(extraData: Map<String, Any>?) {
        val view = phraseView ?: return
        val phrase = (extraData?.get(SessionViewHolder.TYPE_PHRASE_TAG) as? String)?.takeIf { it.isNotBlank() }
        if (phrase != null) {
            view.text = phrase
            view.visible()
        } else {
            view.gone()
        }
    }
}
