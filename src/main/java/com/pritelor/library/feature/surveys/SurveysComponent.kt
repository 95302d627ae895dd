package com.pritelor.library.feature.surveys

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.pritelor.screen.ScreenComponent

/**
 * The survey screen: `/surveys?obj_types=<type>&id=<id>` lists the surveys about that object (the
 * event when no type is given) with the attendee's answers.
 */
open class SurveysComponent : ScreenComponent {
    override val path: String
        get() = PATH

    override val fragment: Fragment
        get() = SurveyFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH

    open fun getConfig(): SurveysConfig = SurveysConfig()

    companion object {
        const val PATH = "/surveys"
    }
}
