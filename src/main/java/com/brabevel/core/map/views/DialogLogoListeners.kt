package com.brabevel.core.map.views

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.brabevel.core.R
import com.brabevel.core.map.views.onboarding.PTROnBoardingDialog
import com.brabevel.core.map.views.welcome_dialog.PTRWelcomeDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.lang.ref.WeakReference

/**
 * Puts the app logo Glide loaded into a dialog's logo view and then shows the dialog; when the
 * logo cannot be loaded the default icon takes its place. The dialog is shown only while the
 * widget fragment is still added.
 */
abstract class DialogLogoListener(fragment: PTRMapWidgetFragment) : RequestListener<Drawable> {
    private val fragmentRef = WeakReference(fragment)
    private val mainHandler = Handler(Looper.getMainLooper())

    protected abstract val logoView: ImageView

    protected abstract fun showDialog()

    protected abstract val isDialogShowing: Boolean

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        mainHandler.post { showWith(resource) }
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        mainHandler.post { showWith(ContextCompat.getDrawable(logoView.context, R.drawable.default_icon)) }
        return false
    }

    private fun showWith(drawable: Drawable?) {
        val fragment = fragmentRef.get() ?: return
        if (!fragment.isAdded || isDialogShowing) {
            return
        }
        logoView.setImageDrawable(drawable)
        showDialog()
    }
}

/** Logo of the welcome dialog. */
class OnBoardingLogoListener(fragment: PTRMapWidgetFragment, private val dialog: PTRWelcomeDialog) :
    DialogLogoListener(fragment) {
    override val logoView: ImageView get() = dialog.binding.welcomeLogo
    override val isDialogShowing: Boolean get() = dialog.isShowing
    override fun showDialog() = dialog.show()
}

/** Logo of the permissions (onboarding) dialog. */
internal class PermissionsDialogLogoListener(fragment: PTRMapWidgetFragment, private val dialog: PTROnBoardingDialog) :
    DialogLogoListener(fragment) {
    override val logoView: ImageView get() = dialog.binding.wayFinderImage
    override val isDialogShowing: Boolean get() = dialog.isShowing
    override fun showDialog() = dialog.show()
}
