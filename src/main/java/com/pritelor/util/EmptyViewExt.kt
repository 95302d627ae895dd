package com.pritelor.util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Fills the empty view with its picture, title and subtitle and shows it; a login button is added
 * only when a login text is given and the view sits in a FragmentActivity.
 */
fun EmptyView.showDefaultEmptyView(
    picture: Drawable?,
    title: CharSequence?,
    subtitle: CharSequence?,
    loginText: CharSequence?,
    loginListener: AttendeeApi.OnAttendeeActivatedListener?
) {
    val builder = EmptyView.Builder.with(this).picture(picture).title(title).subtitle(subtitle)
    val activity = context as? FragmentActivity
    if (loginText != null && activity != null) {
        builder.loginEnabled(activity, loginText, loginListener)
    }
    builder.state(0).build()
    visibility = View.VISIBLE
}
