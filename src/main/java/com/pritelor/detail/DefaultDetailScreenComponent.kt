/*
 * One section-provider registry is made per component. It is shared by the factory getter and by
 * every section factory this component builds, so providers registered through it reach all detail
 * screens. The controller is chosen per screen from the object in the fragment's navigation.
 */
package com.pritelor.detail

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.analytics2.AnalyticsComponent
import com.selbero.azimov.controllers.AttendeeDetailsController
import com.selbero.azimov.controllers.DetailsControllerImpl
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.interfaces.AzimovFragment
import com.selbero.azimov.interfaces.DetailsController
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.Nav

/**
 * Opens [DetailsView_Fragment] for /event, and (registered in [init]) for /venue, /attendee, /index
 * and /meeting.
 */
open class DefaultDetailScreenComponent(private val product: Product) : DetailScreenComponent {
    private val detailProviderFactory = DetailSectionProviderFactory()

    override val path: String get() = Nav.PATH_EVENT

    /**
     * Each read of the property makes a new fragment.
     */
    override val fragment: Fragment get() = DetailsView_Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    override fun init() {
        for (path in arrayOf(Nav.PATH_VENUE, Nav.PATH_ATTENDEE, Nav.PATH_INDEX, Nav.PATH_MEETING)) {
            Nav.reg(path, DetailsView_Fragment::class.java.name)
        }
    }

    override fun getDetailProviderFactory(): DetailSectionProviderFactory = detailProviderFactory

    /** An attendee's screen gets the email and direct-message buttons; other objects the plain controller. */
    override fun getDetailsController(view: DetailsView): DetailsController {
        // If the fragment is not an AzimovFragment or has no navigation object, dataObject is null
        // and the plain controller is used.
        val dataObject = (view.getFragment().get() as? AzimovFragment)?.nav?.obj()
        return if (dataObject is Attendee) {
            // The analytics use case is looked up from the product's app component on each
            // attendee screen; this component does not hold it.
            AttendeeDetailsController(
                view,
                this,
                product.getAppComponent(AnalyticsComponent::class.java).analyticsTrackUseCase,
            )
        } else {
            DetailsControllerImpl(view, this)
        }
    }

    /**
     * Each factory gets the shared registry, not a copy of it.
     */
    override fun getDetailsSectionFactory(dataObject: DataObject, view: DetailsView): DetailsSectionFactory =
        DetailsSectionFactory(dataObject, view, detailProviderFactory)
}
