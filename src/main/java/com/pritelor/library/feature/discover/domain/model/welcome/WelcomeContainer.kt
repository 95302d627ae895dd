/*
 * Describes a welcome container: the shared Container fields plus a subtitle, a background colour
 * string, one action and one image, each nested as its own data class.
 */
package com.pritelor.library.feature.discover.domain.model.welcome

import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

data class WelcomeContainer(
    override val id: String,
    override val sortOrder: Int,
    override val title: String,
    override val type: ContainerType,
    val subtitle: String,
    val bgColor: String,
    val action: WelcomeAction,
    val image: WelcomeImage,
) : Container {
    /**
     * Pairs display text with a link kept as a plain String, not parsed into a Uri.
     */
    data class WelcomeAction(
        val text: String,
        val link: String
    )

    /**
     * Holds an image URL with its height and width as plain Int values.
     */
    data class WelcomeImage(
        val url: String,
        val height: Int,
        val width: Int
    )
}
