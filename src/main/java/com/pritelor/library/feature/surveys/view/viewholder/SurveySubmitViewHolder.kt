/*
 * Binds the survey's submit button and turns each click into an emission of the bound submit
 * model. On every bind, the button's background and text colors are looked up from the theme by
 * key. Because the click mapping reads the field at click time, a click after a rebind emits the
 * most recent model.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.jakewharton.rxbinding4.view.clicks
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

class SurveySubmitViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private lateinit var item: SurveySubmitViewModel
    private val button = itemView.requireViewById<Button>(R.id.btn_survey_submit)

    fun onBind(viewModel: SurveySubmitViewModel): Observable<SurveySubmitViewModel> {
        this.item = viewModel
        button.text = viewModel.title

        val backgroundColor = Theme.getColor(Controller.getContext(), "survey_submit_cell_background_color", true)
        val textColor = Theme.getColor(Controller.getContext(), "survey_submit_cell_text_color", true)

        button.setBackgroundColor(backgroundColor)
        button.setTextColor(textColor)

        // this.item is read per click, not captured at bind, so the returned stream always yields
        // whatever model was bound last.
        return button.clicks().map { this.item }.subscribeOn(AndroidSchedulers.mainThread())
    }
}
