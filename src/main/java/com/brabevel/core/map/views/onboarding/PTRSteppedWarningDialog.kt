/*
 * Shows a permission or service warning as a numbered list of steps taken from a PTRUIError,
 * styled with the map widget theme, and dismisses itself once the problem it describes is
 * resolved. onCreate inflates the binding, sizes the window and builds one row per step, with 1dp
 * dividers between rows. From attach to detach, a PermissionManager listener is registered, and
 * each of its callbacks dismisses the dialog only when the reported change matches the error's
 * cause. The close button only dismisses, while the primary button first runs the error's action.
 */
package com.brabevel.core.map.views.onboarding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brabevel.SteppedWarningDialogBinding
import com.brabevel.core.R
import com.brabevel.core.management.BluetoothPermissionState
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRUIDialogType
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils
import com.brabevel.core.util.extensions.toHtmlSpanned

internal class PTRSteppedWarningDialog(context: Context, private val ptrUiError: PTRUIError) : Dialog(context) {

    /**
     * Set in onCreate and cleared on detach, so it is non-null only while the dialog's view is
     * alive.
     */
    private var binding: SteppedWarningDialogBinding? = null

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Runs the error's action first, then closes; with no button model or no action it only
     * dismisses.
     */
    private fun onPrimaryButtonClick(view: View) {
        ptrUiError.primaryButtonModel?.action?.invoke()
        dismiss()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach rather than at construction, so only a dialog that is on screen
        // reacts to permission or service changes.
        Pointr.getPointr()?.permissionManager?.addListener(permissionsStateListenerForWayfinding)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering here pairs with the add in onAttachedToWindow, so the manager does not
        // keep a reference to this dialog after it closes.
        binding = null
        Pointr.getPointr()?.permissionManager?.removeListener(permissionsStateListenerForWayfinding)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so setContentView supplies the layout parent.
        val binding = SteppedWarningDialogBinding.inflate(LayoutInflater.from(context))
        this.binding = binding
        setContentView(binding.root)

        // A transparent window background leaves the tinted root and card as the only visible
        // surface.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        with(binding) {
            val theme = PTRMapWidgetFragment.theme
            root.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            actionButton.backgroundTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
            actionButton.setTextColor(theme.backgroundColor.v1000)
            closeButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v600)
            grantPermissionTitle.setTextColor(theme.foregroundColor.v1000)
            grantPermissionDescription.setTextColor(theme.foregroundColor.v700)
            privacyText.setTextColor(theme.foregroundColor.v600)
            contentContainer.setCardBackgroundColor(theme.backgroundColor.v1000)

            // Fixes the width at screen width minus 32dp, for example 1080px minus 96px (at
            // density 3) gives 984px, while the height wraps the content.
            window?.setLayout(context.resources.displayMetrics.widthPixels - Utils.dpToPx(32), WindowManager.LayoutParams.WRAP_CONTENT)
            // The cast throws ClassCastException if dialogType is not PTRUIDialogType.Step, so
            // callers must only build this dialog for step-type errors.
            with(ptrUiError.dialogType as PTRUIDialogType.Step) {
                steps.forEachIndexed { index, step ->
                    val stepView: View = LayoutInflater.from(context).inflate(R.layout.ptr_dialog_step_view, contentInnerContainer, false)
                    stepView.findViewById<TextView>(R.id.step_number)?.let {
                        // Numbers by position, so two equal step entries still get separate
                        // numbers.
                        it.text = (index + 1).toString()
                        it.setTextColor(PTRMapWidgetFragment.theme.themeColor.v300)
                    }
                    stepView.findViewById<TextView>(R.id.step_text)?.let {
                        // The step's string is parsed as HTML, so markup in it shows as formatting
                        // rather than as literal tags.
                        it.text = it.context.ptrString(step).toHtmlSpanned()
                        it.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)
                    }
                    contentInnerContainer.addView(stepView)
                    // Dividers go only between rows, so three steps produce three rows and two
                    // separators.
                    if (index != steps.lastIndex) {
                        contentInnerContainer.addView(View(context).apply {
                            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(1))
                            layoutParams = params
                            setBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
                        })
                    }
                }
            }

            closeButton.setOnClickListener(::onCloseClick)
            actionButton.setOnClickListener(::onPrimaryButtonClick)

            grantPermissionTitle.setText(context.ptrString(ptrUiError.titleStringId))
            grantPermissionDescription.setText(context.ptrString(ptrUiError.messageStringId))

            Glide.with(context)
                .load(ptrUiError.drawableResId)
                .into(wayFinderImage)
        }
    }

    /**
     * Initialised at construction, before onAttachedToWindow can register it. Each callback
     * ignores changes that do not match ptrUiError.cause, so one dialog closes only for its own
     * problem.
     */
    private val permissionsStateListenerForWayfinding = object : PermissionManager.Listener {
        override fun onLocationPermissionGranted(state: LocationPermissionState) {
            super.onLocationPermissionGranted(state)
            // Reads the manager's current permission flag instead of the callback's state; if the
            // flag is null, nothing happens.
            Pointr.getPointr()?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse?.let {
                if (it) {
                    // Both location-permission and accuracy errors are treated as resolved by the
                    // same granted permission.
                    if (ptrUiError.cause == ErrorCause.LocationPermissionsNotGranted ||
                        ptrUiError.cause == ErrorCause.AccuracyAuthorizationNotGranted
                    ) {
                        dismiss()
                    }
                }
            }
        }

        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            super.onBluetoothServiceStateUpdate(state)
            if (state == BluetoothServiceState.On) {
                if (ptrUiError.cause == ErrorCause.BluetoothNotEnabled) {
                    dismiss()
                }
            }
        }

        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            super.onLocationServiceStateUpdate(isEnabled)
            if (isEnabled) {
                if (ptrUiError.cause == ErrorCause.LocationServicesNotEnabled) {
                    dismiss()
                }
            }
        }

        override fun onBluetoothPermissionGranted(state: BluetoothPermissionState) {
            super.onBluetoothPermissionGranted(state)
            if (state == BluetoothPermissionState.Granted) {
                if (ptrUiError.cause == ErrorCause.BluetoothPermissionsNotGranted) {
                    dismiss()
                }
            }
        }
    }
}
