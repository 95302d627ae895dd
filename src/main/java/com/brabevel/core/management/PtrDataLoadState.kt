package com.brabevel.core.management

import androidx.annotation.Keep

/**
 * Indicates the current state of Venue data.
 */
@Keep
enum class PtrDataLoadState {
    /** The SDK is now preparing.  */
    PREPARING,

    /** The SDK is now updating.  */
    UPDATING,

    /** The SDK fully prepared and ready to use.  */
    UPTO_DATE
}
