package com.pritelor.core.model

/**
 * An item that names the object it shows, so actions can be attached to it.
 */
interface Identifiable {

    val id: ObjectIdentifier
}
