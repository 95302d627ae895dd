/*
 * Turns a submit intent into state changes: a sending state at once, then one result state for
 * each answer the service's flow emits. The event code comes from the product's app info just
 * before sending. A successful answer also adds the request's id to a stored set.
 */
package com.pritelor.contactme.view.model

import androidx.lifecycle.viewModelScope
import com.pritelor.contactme.data.ContactMeService
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import kotlinx.coroutines.launch

/**
 * Sends the contact request through the [provider]; an accepted request is remembered in the Sync
 * preference "contactRequests" (category followed by serial) so the detail section shows it as sent.
 */
open class DefaultMviContactMeViewModel(private val provider: ContactMeService) : MviContactMeViewModel() {

    override fun onIntent(intent: MviContactMeIntent) {
        when (intent) {
            is MviContactMeIntent.SubmitContactMe -> submit(intent)
        }
    }

    protected open fun submit(intent: MviContactMeIntent.SubmitContactMe) {
        // The sending state is reduced before the coroutine starts, so the form leaves its input
        // screen even when the flow never emits.
        reduce(PartialContactMeViewState.SendingRequest)
        // A missing event code is sent as an empty string.
        val eventCode = Product.getInstance().getAppComponent(AppInfoProvider::class.java).getAppInfo().eventCode ?: ""
        viewModelScope.launch {
            // A null serial is sent as empty, while the category is passed as it is. Each emitted
            // result reduces the state, so a flow that emits twice gives two result states.
            provider.contactMeAsFlow(intent.serial ?: "", intent.category, intent.message, eventCode).collect { result ->
                if (result.isSuccessful) rememberRequest(intent.category + intent.serial)
                reduce(PartialContactMeViewState.RequestSubmitted(result.isSuccessful))
            }
        }
    }

    /**
     * The id is plain concatenation: category "talk" and serial "42" give "talk42", and a null
     * part becomes the text "null".
     */
    private fun rememberRequest(id: String) {
        val preference = PreferenceHelper().getSyncPreference()
        // The stored set is read (null counts as empty) and written back as a new set with the id
        // added; an id already present leaves it unchanged.
        preference.putSet("contactRequests", (preference.getSet("contactRequests", null) ?: emptySet()) + id)
    }
}
