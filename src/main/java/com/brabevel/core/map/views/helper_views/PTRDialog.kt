package com.brabevel.core.map.views.helper_views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabevel.PtrDialogBinding
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.util.Utils
import java.util.UUID

/**
 * Generic usage dialogs that can be used throughout the application UI
 * */

class PTRDialog(
    context: Context,
    val ptrDialogModel: PTRDialog.PtrDialogModel,
    val id: String = UUID.randomUUID().toString(),
    val isDangerDialog: Boolean = false
) : Dialog(context) {
    /**
     * The binding is nullable only so it can be assigned in init; it is set before any other
     * member reads it.
     */
    private var _binding: PtrDialogBinding? = null
    private val binding get() = _binding!!
    private var currentModel: PTRDialog.PtrDialogModel? = null

    /**
     * Inflation must happen before setModel, which reads every view through the binding.
     */
    init {
        _binding = PtrDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setModel(ptrDialogModel)
        // A transparent window background lets the layout's own rounded background and tint show
        // instead of the default dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Theme colors are applied on every start, so they follow the current theme each time the
     * dialog is shown.
     */
    override fun onStart() {
        super.onStart()

        // sets the dialog's width to the screen width minus a 32dp margin
        val width = Resources.getSystem().displayMetrics.widthPixels
        // Width uses the full device width, e.g. 1080px minus 32dp (84px at 2.625 density) gives
        // 996px.
        window?.setLayout(width - Utils.dpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT)

        with(PTRMapWidgetFragment.theme) {
            binding.root.backgroundTintList = ColorStateList.valueOf(backgroundColor.v1000)
            // The theme tint applies only when the current model supplies no primary button tint.
            binding.primaryButton.backgroundTintList = currentModel?.primaryButton?.tint ?:
                if (isDangerDialog) ColorStateList.valueOf(dangerColor.baseColor) else ColorStateList.valueOf(
                    themeColor.baseColor
                )
            binding.bigTitleText.setTextColor(foregroundColor.v1000)
            binding.smallText.setTextColor(foregroundColor.v1000)
            binding.primaryButton.setTextColor(foregroundColor.v0)
            binding.closeButton.imageTintList = ColorStateList.valueOf(foregroundColor.v600)
            binding.errorCodeText.setTextColor(foregroundColor.v400)
        }
    }

    /**
     * A null button text hides that button; a null click listener makes the button simply dismiss
     * the dialog.
     */
    fun setModel(model: PTRDialog.PtrDialogModel) {
        currentModel = model
        // Resource id 0 means no icon, so the image is hidden rather than set.
        binding.dialogImage.setViewVisible(model.iconDrawableResId != 0)
        if (model.iconDrawableResId != 0) {
            binding.dialogImage.setImageResource(model.iconDrawableResId)
        }

        binding.bigTitleText.setViewVisible(model.bigTextString != null)
        binding.bigTitleText.text = model.bigTextString

        binding.smallText.setViewVisible(model.smallTextString != null)
        binding.smallText.text = model.smallTextString

        if (model.closeDialogBtn?.buttonText == null) {
            binding.closeButton.visibility = View.GONE
        } else binding.closeButton.visibility = View.VISIBLE

        // Like the secondary button, the primary button is made visible whenever it has text.
        if (model.primaryButton?.buttonText != null) {
            binding.primaryButton.visibility = View.VISIBLE
            binding.primaryButton.backgroundTintList = model.primaryButton?.tint
            binding.primaryButton.text = model.primaryButton?.buttonText
        } else binding.primaryButton.visibility = View.GONE

        if (model.secondaryButton?.buttonText != null) {
            binding.secondaryButton.visible()
            binding.secondaryButton.text = model.secondaryButton?.buttonText
            binding.secondaryButton.backgroundTintList = model.secondaryButton?.tint
            binding.secondaryButton.setOnClickListener {
                if (model.secondaryButton?.clickListener != null) {
                    // The secondary and close buttons both report BUTTON_NEGATIVE, so a shared
                    // listener cannot tell them apart by the which argument.
                    model.secondaryButton?.clickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
                } else dismiss()
            }
        } else binding.secondaryButton.visibility = View.GONE

        val errorCode = model.errorCode
        if (errorCode != null) {
            binding.errorCodeText.text = errorCode
            binding.errorCodeText.visibility = View.VISIBLE
        } else binding.errorCodeText.visibility = View.GONE

        binding.primaryButton.setOnClickListener {
            if (model.primaryButton?.clickListener != null) {
                model.primaryButton?.clickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            } else dismiss()
        }

        binding.closeButton.setOnClickListener {
            if (model.closeDialogBtn?.clickListener != null) {
                model.closeDialogBtn?.clickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            } else dismiss()
        }
    }

    /**
     * define a popUp model with the parameters below
     * @param iconDrawableResId needs to be an icon drawable to be visible
     * @param bigTextString text for the big title line
     * @param smallTextString text for the small text line
     * @param primaryButton ptrDialogButtonModel for the primary button
     * @param secondaryButton ptrDialogButtonModel for the secondary button
     * @param closeDialogBtn ptrDialogButtonModel for the close button
     * @param errorCode error code text, hidden when null
     * */
    data class PtrDialogModel(
        val iconDrawableResId: Int = 0,
        val bigTextString: String? = null,
        val smallTextString: String? = null,
        val primaryButton: PtrDialogButtonModel? = null,
        val secondaryButton: PtrDialogButtonModel? = null,
        val closeDialogBtn: PtrDialogButtonModel? = null,
        val errorCode: String? = null
    )

    /**
     * Button text decides visibility; tint defaults to null, which clears any tint the layout had.
     */
    data class PtrDialogButtonModel(
        val buttonText: String?,
        val clickListener: DialogInterface.OnClickListener? = null,
        val tint: ColorStateList? = null
    ) {
        /**
         * Two-argument form for Java callers that have no access to the default tint.
         */
        constructor(
            buttonText: String?,
            clickListener: DialogInterface.OnClickListener? = null
        ) : this(buttonText, clickListener, null)
    }
}
