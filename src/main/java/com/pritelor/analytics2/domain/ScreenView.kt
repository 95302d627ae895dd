package com.pritelor.analytics2.domain

/**
 * A screen the user opened, as a feature reports it to the analytics: its name, path, title and
 * traits (the fields of the analytics back ends' screen call).
 */
interface ScreenView {

    val name: String

    val path: String

    val title: String

    val traits: Map<String, Any>
}
