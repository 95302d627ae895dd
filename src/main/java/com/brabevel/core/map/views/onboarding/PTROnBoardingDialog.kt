/*
 * Shows an onboarding dialog that explains why location, Bluetooth and privacy access are needed,
 * with the app title inserted into the heading texts. The view binding is inflated when the dialog
 * is constructed and set as the content in init. onCreate applies theme colours, sizes the window,
 * fills the three explanation rows and wires the buttons. A clickable span in the privacy row
 * opens privacyPolicyUrlString in an external activity. The read-more button toggles
 * contentContainer, and updateReadMoreLabel keeps the button's text and caret in step with it.
 * Both the view-options and close buttons run primaryButtonAction and then dismiss the dialog.
 */
package com.brabevel.core.map.views.onboarding

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.brabevel.PtrOnboardingBinding
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.Utils
import com.brabevel.core.util.extensions.ptrSetClickableText

/**
 * appTitle is a format argument for the heading texts. primaryButtonAction runs before dismissal
 * whichever of the two buttons is tapped.
 */
internal class PTROnBoardingDialog(
    context: Context,
    private val appTitle: String,
    private val privacyPolicyUrlString: String,
    val primaryButtonAction: () -> Unit,
): Dialog(context) {

    /**
     * The binding is inflated in a property initializer declared above init, so it already exists
     * when init calls setContentView.
     */
    private var _binding: PtrOnboardingBinding? = PtrOnboardingBinding.inflate(LayoutInflater.from(context))
    /**
     * The getter throws if _binding is null. No shown code ever sets it to null.
     */
    val binding: PtrOnboardingBinding
        get() = _binding!!

    init {
        setContentView(binding.root)
        // A transparent window background means only the root view's own tinted background is
        // visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theme = PTRMapWidgetFragment.theme

        binding.root.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)

        binding.grantPermissionTitle.setTextColor(theme.themeColor.v800)
        binding.grantPermissionDescription.setTextColor(theme.foregroundColor.v1000)

        binding.locationServices.titleText.setTextColor(theme.foregroundColor.v1000)
        binding.locationServices.descriptionText.setTextColor(theme.foregroundColor.v600)

        binding.bluetoothConnectivity.titleText.setTextColor(theme.foregroundColor.v1000)
        binding.bluetoothConnectivity.descriptionText.setTextColor(theme.foregroundColor.v600)

        binding.privacyDisclosure.titleText.setTextColor(theme.foregroundColor.v1000)
        binding.privacyDisclosure.descriptionText.setTextColor(theme.foregroundColor.v600)

        binding.readMoreButton.setTextColor(theme.foregroundColor.v600)
        binding.viewOptionsButton.setTextColor(theme.backgroundColor.v1000)
        binding.viewOptionsButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
        binding.closeButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v700)

        // The width is the screen width less 32dp, and the height wraps the content. For example,
        // if dpToPx(32) gives 96 px, a 1080 px wide screen yields a 984 px wide dialog.
        window?.setLayout(context.resources.displayMetrics.widthPixels - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT)

        binding.grantPermissionTitle.text = context.ptrString(R.string.ob_grant_location_permission_title, appTitle)
        binding.grantPermissionDescription.text = context.ptrString(R.string.ob_grant_location_permission_description, appTitle)

        binding.locationServices.apply {
            // The tint is set on the ImageView itself, so it applies to whatever drawable Glide
            // places there later.
            explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context).load(R.drawable.ic_ob_location).into(explanationImage)
            titleText.text = context.ptrString(R.string.ob_location_services_title)
            descriptionText.text = context.ptrString(R.string.ob_location_services_description)
        }

        binding.bluetoothConnectivity.apply {
            explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context).load(R.drawable.ic_ob_bluetooth).into(explanationImage)
            titleText.text = context.ptrString(R.string.ob_bluetooth_connectivity_title)
            descriptionText.text = context.ptrString(R.string.ob_bluetooth_connectivity_description)
        }

        binding.privacyDisclosure.apply {
            explanationImage.imageTintList = ColorStateList.valueOf(PTRMapWidgetFragment.theme.themeColor.v600)
            Glide.with(context).load(R.drawable.ic_ob_privacy_disclosure).into(explanationImage)
            titleText.text = context.ptrString(R.string.ob_privacy_disclosure_title)

            // The string is wrapped as a SpannedString because ptrSetClickableText takes spanned
            // text.
            val descriptionTextSpanned = context.ptrString(R.string.ob_privacy_disclosure_description).let {
                SpannedString.valueOf(it)
            }

            // The privacy-policy module string is the text made clickable, coloured with
            // foreground v600. The lambda runs when that text is tapped.
            descriptionText.ptrSetClickableText(
                descriptionTextSpanned,
                context.ptrString(R.string.ob_privacy_policy_pointr_module),
                PTRMapWidgetFragment.theme.foregroundColor.v600
            ) {
                // If no app can view the URL, or starting the activity fails, the error is only
                // logged and the dialog stays open.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrlString))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Plog.e("No activity found to handle the intent")
                } catch (e: Exception) {
                    Plog.e("Error occurred while opening the intent")
                }
            }
        }

        // The label is set once up front so it matches the container's visibility from the
        // inflated layout.
        updateReadMoreLabel()

        binding.readMoreButton.setOnClickListener {
            // Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE. VISIBLE becomes
            // GONE.
            binding.contentContainer.visibility = if (binding.contentContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            updateReadMoreLabel()
        }

        binding.viewOptionsButton.setOnClickListener {
            primaryButtonAction()
            dismiss()
        }

        // Closing the dialog runs the same primaryButtonAction as the view-options button.
        binding.closeButton.setOnClickListener {
            primaryButtonAction()
            dismiss()
        }
    }

    /**
     * Chooses the text and caret from contentContainer's current visibility, so it must run after
     * each toggle.
     */
    private fun updateReadMoreLabel() {
        if (binding.contentContainer.visibility == View.VISIBLE) {
            binding.readMoreButton.text = context.ptrString(R.string.ob_hide_additional_information)
            binding.readMoreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.caret_up_small), null)
        } else {
            // The !! throws if the drawable cannot be loaded. Only the down caret is tinted black;
            // the up caret keeps its own colours.
            val drawable = ContextCompat.getDrawable(context, R.drawable.caret_down_small)!!
            DrawableCompat.setTint(drawable, Color.BLACK)
            binding.readMoreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            binding.readMoreButton.text = context.ptrString(R.string.ob_read_more)
        }
    }
}
