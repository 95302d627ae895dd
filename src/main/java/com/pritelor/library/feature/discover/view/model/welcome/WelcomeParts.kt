package com.pritelor.library.feature.discover.view.model.welcome

/** The welcome container's image as the screen draws it. */
data class WelcomeImage(
    val url: String,
    val height: Int,
    val width: Int
)

/** The welcome container's button: its text and the link it opens. */
data class WelcomeAction(
    val text: String,
    val link: String
)
