package com.pritelor.ui.theming

import com.pritelor.ui.theming.view.ViewTheme
import com.selbero.azimov.Settings
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

/**
 * Finds a feature's theme: the JSON object of the event's THEME_<feature> setting.
 */
class ThemeResolver {

    fun getTheme(feature: String): Observable<ViewTheme> =
        Observable.fromCallable { ViewTheme(JSONObject(Settings.getString("THEME_$feature", "{}"))) }
            .subscribeOn(Schedulers.io())
}
