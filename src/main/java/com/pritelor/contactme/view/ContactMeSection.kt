/*
 * Adds a contact-request button to a details view section and opens the ContactMe screen when it
 * is tapped. The button text depends on whether this item's key is already in the synced
 * contactRequests preference set, and it is recomputed on every onRefresh. Tapping requires a
 * logged-in attendee; otherwise authentication runs first, and navigation follows only on success.
 */
package com.pritelor.contactme.view

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pritelor.contactme.R
import com.pritelor.contactme.config.ContactMeSemantics
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.AzimovTextView

import com.selbero.azimov.services.AttendeeApi

class ContactMeSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject) : DetailsSectionImpl(sectionInfo, view, dataObject) {

    companion object {
        const val STYLE = "contact_request"
        const val BUTTON_TEXT_KEY = "button_text"
        const val BUTTON_SUBMITTED_TEXT_KEY = "submitted_button_text"
        const val THUMBNAIL_KEY = "thumb-android"
    }

    private val contactMeSemantics = ContactMeSemantics()
    private lateinit var layout: View
    private lateinit var textView: AzimovTextView

    override fun initView(parent: ViewGroup?): View {
        layout = LayoutInflater.from(context).inflate(R.layout.section_contact_me, parent, false)
        textView = layout.requireViewById(R.id.btn_contact_me)
        setContactMeButton()
        val icon = layout.requireViewById<ImageView>(R.id.icon_contact_me)
        // A missing key makes optString return an empty string, so an empty value is skipped and
        // the icon is not made visible.
        mStyleOptions?.optString(THUMBNAIL_KEY)?.takeIf { it.isNotEmpty() }?.let {
            icon.setImageDrawable(Theme.getDrawable(it, true))
            icon.visibility = View.VISIBLE
        }
        return layout
    }

    override fun onRefresh() {
        // Updates the button before the base refresh, so a request submitted since the last
        // refresh switches the text to the submitted label.
        setContactMeButton()
        super.onRefresh()
    }

    private fun setContactMeButton() {
        val requested = contactRequestSubmitted()
        // optString uses the semantics text only when the key is missing; when mStyleOptions is
        // null, the text becomes null.
        textView.text = if (requested) {
            mStyleOptions?.optString(BUTTON_SUBMITTED_TEXT_KEY, contactMeSemantics.contactMeRequestedText())
        } else {
            mStyleOptions?.optString(BUTTON_TEXT_KEY, contactMeSemantics.requestContactMeText())
        }
        // Set on the whole layout and replaced with a new listener on each refresh.
        layout.setOnClickListener {
            if (AttendeeApi.getInstance().isLoggedIn) {
                navigateToContactRequest()
            } else {
                // authenticate is started on the UI thread; a null or false result leaves the user
                // on the details view.
                Util.runOnUiThread {
                    AttendeeApi.getInstance().authenticate(
                            activity
                    ) { b: Boolean? ->
                        if (b == true) navigateToContactRequest()
                    }
                }
            }
        }
    }

    private fun navigateToContactRequest() {
        // The target path comes from whichever ContactMeScreenComponent the product has
        // registered, for example /contact_request with DefaultContactMeScreenComponent.
        // ContactMeFragment reads the serial and category set here from its nav when it submits.
        ReplaceInfoUtil.post(Nav(
                Product.getInstance().getScreenComponent(ContactMeScreenComponent::class.java).path
        ).apply {
            originalSerial = dataObject.original_serial()
            title = contactMeSemantics.contactMeViewTitleText()
            category = dataObject.detailsDisplayType
        })
    }

    private fun contactRequestSubmitted(): Boolean {
        // Keys are the display type concatenated with the original serial, so display type session
        // and serial 42 give session42. A missing set counts as nothing submitted.
        val requestedIds = PreferenceHelper().getSyncPreference().getSet("contactRequests", null)
        return if (requestedIds != null) {
            requestedIds.contains(dataObject.detailsDisplayType + dataObject.original_serial())
        } else {
            false
        }
    }
}
