/*
 * Loading/content/error view contract for web surveys; the generic showError does nothing, so
 * errors and login prompts arrive through the image and text overloads.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import com.pritelor.core.interfaces.IMvpLceView

interface WebSurveysView : IMvpLceView<List<WebSurveysViewModel>> {

    override fun showError(throwable: Throwable) = Unit

    fun showError(image: Drawable?, title: String?, subtitle: String?, action: String?)

    fun showLogin(image: Drawable?, title: String?, subtitle: String?, action: String?)
}
