package com.pritelor.screen.intro

import java.util.Locale

/**
 * The kind of an intro page, by its type value in the schedule database's intro table ("login",
 * "web", ...). An unknown value is refused with IllegalArgumentException, as an enum's valueOf would.
 * The empty value gives the type that only lists [getAllowedActionTypes].
 */
open class IntroType(value: String) {

    private val name: String = value.uppercase(Locale.US)

    init {
        require(name.isEmpty() || name in NAMES) { "Unknown intro type: $value" }
    }

    fun name(): String = name

    open fun isEnabled(): Boolean = true

    /** The types the app shows intros of. */
    open val getAllowedActionTypes: List<IntroType>
        get() = NAMES.map { IntroType(it) }

    override fun equals(other: Any?): Boolean = other is IntroType && other.name == name

    override fun hashCode(): Int = name.hashCode()

    companion object {
        private val NAMES = listOf("PLAIN", "LOGIN", "WEB", "PUSH", "LOCATION", "BEACON", "MICROPHONE")

        val LOGIN_TYPE = IntroType("LOGIN")
        val PLAIN_TYPE = IntroType("PLAIN")
    }
}
