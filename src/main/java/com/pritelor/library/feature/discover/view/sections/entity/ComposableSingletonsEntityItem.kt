/*
 * Builds preview content for EntityItem from fixed sample data. Each item lambda creates a
 * DefaultEntityViewModel with a title, an optional subtitle and an ObjectIdentifier of type
 * "test". It passes that model to EntityItem together with an ImageLayout and a drawable, which it
 * loads through AppCompatResources from LocalContext.current, so it needs a composition with an
 * Android context. Each card lambda wraps its matching item lambda in a Material Card of fixed
 * size. Nothing here holds state; every composition rebuilds the model and reloads the drawable.
 */
package com.pritelor.library.feature.discover.view.sections.entity

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel

// Sample speaker and exhibitor cards used by the entity item previews.
internal object ComposableSingletonsEntityItem {
    /**
     * Speaker items use ImageLayout.ROUND while exhibitor items use ImageLayout.SQUARE, so this
     * pair of groups shows both image shapes in EntityItem.
     */
    internal val placeholderSpeakerItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val model = DefaultEntityViewModel(
            title = "Name (Up to 2 lines)",
            subtitle = "Company name-Position",
            id = identifier
        )
        EntityItem(
            model,
            imageLayout = ImageLayout.ROUND,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker1)
        )
    }
    /**
     * The item lambda itself is passed as the Card content, so EntityItem is laid out inside a box
     * 256 dp high and 128 dp wide.
     */
    internal val placeholderSpeakerCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = placeholderSpeakerItem)
    }
    /**
     * Uses id "2" and realistic text in a "company-position" subtitle to show a filled-in speaker,
     * in contrast to the placeholder labels above.
     */
    internal val sampleSpeakerItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "2")
        val model = DefaultEntityViewModel(
            title = "Alex Sample",
            subtitle = "Sony-Software Engineer",
            id = identifier
        )
        EntityItem(
            model,
            imageLayout = ImageLayout.ROUND,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker2)
        )
    }
    /**
     * All six cards share this size, so the previews differ only in their model text, favorite
     * flag, layout and drawable.
     */
    internal val sampleSpeakerCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = sampleSpeakerItem)
    }
    /**
     * This speaker sets favorite to true, and its long subtitle checks how the text wraps within
     * the 128 dp card width.
     */
    internal val favoriteSpeakerItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "3")
        val model = DefaultEntityViewModel(
            title = "Réka Minta",
            subtitle = "International Consolidated Airlines Group SA-Game Client Advisor",
            id = identifier,
            favorite = true
        )
        EntityItem(
            model,
            imageLayout = ImageLayout.ROUND,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.speaker3)
        )
    }
    /**
     * Gives the favorite speaker state the same card frame as the other speaker previews.
     */
    internal val favoriteSpeakerCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = favoriteSpeakerItem)
    }
    /**
     * Exhibitor ids reuse "1" to "3" under the same "test" type, so each exhibitor has the same
     * type and id strings as the speaker with the same number.
     */
    internal val placeholderExhibitorItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "1")
        val model = DefaultEntityViewModel(
            title = "Name (Up to 2 lines)",
            subtitle = "Booth (Up to 2 lines)",
            id = identifier
        )
        EntityItem(
            model,
            imageLayout = ImageLayout.SQUARE,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor1)
        )
    }
    internal val placeholderExhibitorCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = placeholderExhibitorItem)
    }
    /**
     * A long title with a short subtitle checks how a name wraps over more than one line.
     */
    internal val longNameExhibitorItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "2")
        val model = DefaultEntityViewModel(
            title = "International Consolidated Airlines Group SA",
            subtitle = "San Polo3406",
            id = identifier
        )
        EntityItem(
            model,
            imageLayout = ImageLayout.SQUARE,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor2)
        )
    }
    internal val longNameExhibitorCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = longNameExhibitorItem)
    }
    /**
     * No subtitle is passed, so the model falls back to its default for that field. Favorite is
     * set to true, as for the favorite speaker.
     */
    internal val favoriteExhibitorItem: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "3")
        val model = DefaultEntityViewModel(title = "Slack", id = identifier, favorite = true)
        EntityItem(
            model,
            imageLayout = ImageLayout.SQUARE,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor3)
        )
    }
    /**
     * Gives the favorite exhibitor state the same card frame as the other previews.
     */
    internal val favoriteExhibitorCard: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = favoriteExhibitorItem)
    }
}
