/*
 * Builds one entity recommendations container straight from its transfer object, passes it through
 * DiscoverTransformer and parses the navigation link of the result.
 */
package com.pritelor.library.feature.discover

import com.pritelor.library.feature.discover.data.model.DiscoverContainerDTO
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO
import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import com.selbero.azimov.pojo.Nav
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

/**
 * The link of a Discover entity recommendations container opens the matches screen kept to the
 * container's details display type, not to its object subtype.
 */
@RunWith(RobolectricTestRunner::class)
class EntityRecommendationsLinkTest {

    @Test
    fun linkCarriesTheDetailsDisplayType() {
        val container = DiscoverContainerDTO("r1", "recommendations_entity", 1, "Booths for you", null, null, null,
            "et", "exhibitor", "booth", "proxy", null, null, null, null, false, null, null, null, null)
        // The screen holds only this container, so single() fails if the transform yields none or
        // more than one.
        val discover = DiscoverTransformer().transform(DiscoverScreenDTO("home", "Home", null, listOf(container)), ZonedDateTime.now())

        val link = (discover.containers.single() as EntitiesRecommendationsContainer).deeplink
        // The container is given two strings, "exhibitor" and "booth". Only "booth" must come back
        // as the link's detail display types.
        assertEquals(listOf("booth"), Nav(link).detailDisplayTypes)
    }
}
