/*
 * Replaces PathDirection's native factory with a recorder of its location argument that returns
 * pointer 2. The test builds a direction on pointer 1, writes it to a parcel, rewinds and reads it
 * back through CREATOR. It checks that exactly one native direction was made, with a null
 * location, and that the restored direction equals the original.
 */
package com.brabevel.core.pathfinding.model

import android.os.Parcel
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A path direction whose native location is null goes through a parcel and comes back without
 * a location. The native core's other getters answer their defaults (no location, no node type).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [PathDirectionParcelTest.ShadowPathDirection::class])
class PathDirectionParcelTest {

    /**
     * isInAndroidSdk = false marks an app class. Robolectric applies the shadow because
     * com.brabevel is instrumented.
     */
    @Implements(value = PathDirection::class, isInAndroidSdk = false)
    class ShadowPathDirection {
        companion object {
            /**
             * Kept in a companion object and not cleared. The one-element comparison below
             * therefore also checks that exactly one creation happened.
             */
            val created = mutableListOf<Location?>()

            @JvmStatic @Implementation
            fun createCppPathDirection(location: Location?, nodeType: String, directionType: Int, message: String,
                                       orientation: Float, distance: Float, duration: Float): CppSharedPtr {
                created.add(location)
                return CppSharedPtr(2)
            }
        }
    }

    @Test
    fun directionWithoutLocationComesBackFromAParcel() {
        val direction = PathDirection(CppSharedPtr(1))
        assertNull(direction.location)
        val parcel = Parcel.obtain()
        direction.writeToParcel(parcel, 0)
        // Rewinds to the start; reading would otherwise begin at the end of the written data.
        parcel.setDataPosition(0)

        val restored = PathDirection.CREATOR.createFromParcel(parcel)

        assertEquals(listOf<Location?>(null), ShadowPathDirection.created)
        assertEquals(direction, restored)
    }
}
