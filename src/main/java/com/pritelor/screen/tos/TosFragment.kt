/*
 * Shows the terms of use as a web page above an accept button, with the layout built in code. The
 * page loads the configured URL and stays blank when none is set. Pressing the button records
 * acceptance through the screen component's use case and tells the product. It then opens the
 * redirect link from the navigation arguments, when there is one, and finishes the activity.
 */
package com.pritelor.screen.tos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.selbero.azimov.R
import com.selbero.azimov.util.NavUtil

/**
 * The terms of use: the page and an accept button. Accepting records it, runs what waits for the
 * acceptance and goes back to the link the start was given (the "redirect" query), else ends.
 */
class TosFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val component = Product.getInstance().getScreenComponent(TosComponent::class.java)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Zero height with weight 1 lets the page take all the height the button leaves.
            addView(WebView(context).apply {
                val url = TosConfig().termsOfServiceUrl()
                if (url.isNotEmpty()) loadUrl(url)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(Button(context).apply {
                id = R.id.tos_accept
                setText(R.string.tos_accept)
                setOnClickListener { accept(component) }
            })
        }
    }

    private fun accept(component: TosComponent) {
        component.provideTosUseCase().accept()
        Product.getInstance().initTermsOfUseAccepted()
        val activity = requireActivity()
        val nav = arguments?.getParcelable<Uri>(NavUtil.ARG_NAVIGATION)
        // With no arguments, no Uri under that key or no redirect query, no activity is started
        // and the screen just finishes.
        nav?.getQueryParameter("redirect")?.let {
            // setPackage limits the view intent to this app, so only its own activities can
            // receive it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(activity.packageName))
        }
        activity.finish()
    }
}
