/*
 * Holds the screen state passed through fragment arguments as Serializable: either a category's
 * surveys, or an empty state with an image and text to display.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import java.io.Serializable

sealed class WebSurveysViewModel : Serializable {

    abstract val category: String

    data class ListModel(
        override val category: String,
        val surveyList: List<Survey>
    ) : WebSurveysViewModel() {
        /**
         * Survey implements Serializable itself so that a ListModel's survey list can be
         * serialized too.
         */
        data class Survey(
            val title: String,
            val url: String
        ) : Serializable
    }

    data class EmptyModel(
        override val category: String,
        val image: Drawable?, val title: String?, val subtitle: String?
    ) : WebSurveysViewModel()
}
