/*
 * Shows a form where the user writes a contact request message and submits it through an MVI view
 * model, then renders the resulting state. onViewCreated binds the views, fills their text from
 * ContactMeSemantics, applies themed colors and wires the listeners. Typing enables the submit
 * button, and a click sends a SubmitContactMe intent to the view model. The view model pushes
 * ContactMeState back through render, which toggles the loading overlay and, once a success flag
 * is set, either closes the activity with a toast or shows an error dialog. The lateinit view
 * fields are usable only after onViewCreated has run.
 */
package com.pritelor.contactme.view

import android.app.AlertDialog
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.pritelor.contactme.ContactMeAppComponent
import com.pritelor.contactme.R
import com.pritelor.contactme.config.ContactMeConfig
import com.pritelor.contactme.config.ContactMeSemantics
import com.pritelor.contactme.view.intent.MviContactMeIntent
import com.pritelor.contactme.view.model.DefaultMviContactMeViewModel
import com.pritelor.contactme.view.model.MviContactMeViewModel
import com.pritelor.contactme.view.state.ContactMeState
import com.pritelor.contactme.view.state.PartialContactMeViewState
import com.pritelor.core.model.Product
import com.pritelor.mvi.model.MviViewModel
import com.pritelor.mvi.view.MviFragment
import com.jakewharton.rxbinding4.view.clicks
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView

open class ContactMeFragment : MviFragment<MviContactMeViewModel, MviContactMeIntent, ContactMeState, PartialContactMeViewState>(), ContactMeView {

    private lateinit var rootLayout: RelativeLayout
    /**
     * Resolved when the fragment is constructed, so the product must already have a
     * ContactMeAppComponent registered; the lookup throws if it holds something else.
     */
    protected open val appComponent: ContactMeAppComponent = Product.getInstance().getAppComponent(ContactMeAppComponent::class.java)
    private val semantics = ContactMeSemantics()
    private val config = ContactMeConfig()

    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText
    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView
    private lateinit var submitButton: Button
    private lateinit var loadingContainer: FrameLayout

    /**
     * Built on first access, after appComponent has already been resolved at construction, so the
     * provider comes from that component.
     */
    override val viewModel: MviViewModel<MviContactMeIntent, ContactMeState, PartialContactMeViewState> by lazy {
        DefaultMviContactMeViewModel(appComponent.provider)
    }

    companion object {
        const val TAG = "ContactMeFragment"
    }

    /**
     * Each state first hides the keyboard. The screen value drives only the loading overlay, and
     * isSuccessful is handled separately. A null value leaves the form as it is, true closes the
     * screen, and false shows the error dialog, which also hides the overlay.
     */
    override fun render(viewState: ContactMeState) {
        Util.hideKeyboard(this)
        when (viewState.viewScreen) {
            ContactMeScreen.SendingRequest -> {
                showSendingDialog()
            }
            ContactMeScreen.RequestSubmitted -> {
                dismissSendingDialog()
            }
            else -> Log.w(TAG, "ContactMeState.viewScreen does not match expected states")
        }
        viewState.isSuccessful?.let {
            if (it) contactRequestSubmitted() else showErrorDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = view.requireViewById(R.id.contact_me_fragment)

        //Text box header
        textBoxHeader = view.requireViewById(R.id.text_box_header)
        textBoxHeader.text = semantics.descriptionHeader()

        //Text box
        textBox = view.requireViewById(R.id.text_box)
        textBox.hint = semantics.descriptionTextBoxHint()

        //Terms of Use
        termsOfUseText = view.requireViewById(R.id.terms_of_use_text)
        termsOfUseText.text = semantics.termsOfServiceText()

        termsOfUseLink = view.requireViewById(R.id.terms_of_use_link)

        //Submit Button
        submitButton = view.requireViewById(R.id.submit_button)
        submitButton.text = semantics.submitButtonText()
        // Starts disabled because the box is empty; the text watcher below is the only place that
        // enables it.
        submitButton.isEnabled = false

        loadingContainer = view.requireViewById(R.id.loading_container)

        // A null color from Theme leaves the button's default text color in place.
        Theme.getColor(context, "contactme_button_text_color", true)?.let {
            submitButton.setTextColor(it)
        }

        // This selector is not the background yet. Until the first text change the button shows
        // only the disabled drawable, and onTextChanged then swaps in the selector so the enabled
        // and disabled states each get their own drawable. A missing theme drawable simply leaves
        // that state out of the selector.
        val selectorDrawable = StateListDrawable().apply {
            // Set enabled state drawable
            Theme.getDrawable("contactme_button_background_enabled_color", true)?.let {
                addState(intArrayOf(android.R.attr.state_enabled), it)
            }

            // Set disabled state drawable
            Theme.getDrawable("contactme_button_background_disabled_color", true)?.let {
                addState(intArrayOf(-android.R.attr.state_enabled), it)
                submitButton.background = it
            }
        }

        // Terms of Use
        if (config.showMoreTermsAndConditionsEnabled()) {
            termsOfUseLink.text = semantics.termsOfServiceUrlText()
            termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        } else {
            termsOfUseLink.visibility = View.GONE
        }

        // Subscribed whether or not the link is shown; a GONE link receives no clicks. A click
        // opens the configured terms URL with the link text as its title.
        termsOfUseLink.clicks().subscribe {
            ReplaceInfoUtil.post(Nav(config.termsOfServiceUrl()).also { nav ->
                nav.title = semantics.termsOfServiceUrlText()
            }
            )
        }

        //Text box
        textBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Needs at least 12 characters: with 11 typed characters the button stays
                // disabled, and the 12th enables it. A null sequence counts as 0.
                submitButton.isEnabled = (s?.length ?: 0) >= 12
                submitButton.background = selectorDrawable
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        submitButton.clicks().subscribe {
            // When there is no connection, no intent is sent and the no-connectivity dialog is
            // shown instead. The serial and category read from nav are the same fields
            // ContactMeSection sets on the Nav it posts, and both are passed as null when nav is
            // null.
            if (!NetworkUtil.internetConnectedOrAlert()) {
                showNoConnectivityDialog()
            } else {
                viewModel.onIntent(
                    MviContactMeIntent.SubmitContactMe(
                        nav?.originalSerial,
                        nav?.category,
                        textBox.text.toString()
                    )
                )
            }
        }
    }

    /**
     * Returning true consumes the back press, so the user can only leave through the dialog's
     * delete-draft button.
     */
    override fun onBackPress(): Boolean {
        //on back pressed, confirm with user to exit (to discard draft message)
        displayExitScreenConfirmationDialog()
        return true
    }

    /**
     * Runs when the view model reports success: it shows the success toast, finishes the host
     * activity and sets DetailsView_Fragment.sReloadFlag.
     */
    protected open fun contactRequestSubmitted() {
        Toast.makeText(context, semantics.successIndicatorText(), Toast.LENGTH_LONG).show()
        activity?.finish()
        DetailsView_Fragment.sReloadFlag = true
    }

    /**
     * Not cancelable, so the user must pick a button; the cancel button only closes the dialog and
     * keeps the draft.
     */
    private fun displayExitScreenConfirmationDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(semantics.cancelAlertTitle())
            .setMessage(semantics.cancelAlertMessage())
            .setNegativeButton(semantics.cancelAlertButtonCancel()) { _, _ ->
            }
            .setPositiveButton(semantics.cancelAlertButtonDeleteDraft()) { _, _ ->
                activity?.finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Shows the loading overlay while the request is in flight; dismissSendingDialog,
     * showErrorDialog and showNoConnectivityDialog hide it again.
     */
    protected open fun showSendingDialog() {
        loadingContainer.visibility = View.VISIBLE
    }

    /**
     * Hides the overlay before showing a non-cancelable dialog whose only button just dismisses
     * it, leaving the typed text in place for another try.
     */
    protected open fun showErrorDialog() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity())
            .setTitle(semantics.errorAlertTitle())
            .setMessage(semantics.errorAlertMessage())
            .setPositiveButton(semantics.errorAlertButton()) { _, _ ->
            }
            .setCancelable(false)
            .show()
    }

    protected open fun dismissSendingDialog() {
        loadingContainer.visibility = View.GONE
    }

    protected open fun showNoConnectivityDialog() {
        loadingContainer.visibility = View.GONE
        AlertDialog.Builder(requireActivity())
            .setTitle(semantics.noConnectivityAlertTitle())
            .setMessage(semantics.noConnectivityAlertMessage())
            .setPositiveButton(semantics.noConnectivityAlertButton()) { _, _ ->
            }
            .setCancelable(false)
            .show()
    }
}
