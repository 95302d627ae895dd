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
internal object `ComposableSingletons$EntityItemKt` {
    /**
     * Sample speaker card: ROUND image layout, a placeholder drawable and no favorite flag. The
     * "test" type and id "1" only make the identifier well formed; other samples reuse them, so
     * the ids are not unique across this object.
     */
    internal val `lambda$2049654577`: @Composable () -> Unit = {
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
     * Each card is fixed at 256dp by 128dp, so long names and subtitles show how EntityItem
     * behaves when space runs out.
     */
    internal val `lambda$-117047052`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$2049654577`)
    }
    /**
     * Realistic name and "Company-Position" subtitle, shown next to the placeholder strings of the
     * first sample.
     */
    internal val `lambda$643228453`: @Composable () -> Unit = {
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
    internal val `lambda$-1291767320`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$643228453`)
    }
    /**
     * Only speaker sample with isFavorite = true, and its very long subtitle stresses wrapping in
     * the narrow card.
     */
    internal val `lambda$1668264863`: @Composable () -> Unit = {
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
    internal val `lambda$1879871330`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$1668264863`)
    }
    /**
     * Exhibitor samples switch to ImageLayout.SQUARE and use a booth subtitle in place of company
     * and position.
     */
    internal val `lambda$1771634044`: @Composable () -> Unit = {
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
    internal val `lambda$-527563879`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$1771634044`)
    }
    /**
     * A long company name in the name slot checks wrapping on the name line instead of the
     * subtitle.
     */
    internal val `lambda$968904666`: @Composable () -> Unit = {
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
    internal val `lambda$352296119`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$968904666`)
    }
    /**
     * No subtitle is passed, so this sample shows the layout when the subtitle is left at its
     * default, together with a favorite.
     */
    internal val `lambda$-89566675`: @Composable () -> Unit = {
        val identifier = ObjectIdentifier(ObjectType("test"), "3")
        val model = DefaultEntityViewModel(title = "Slack", id = identifier, favorite = true)
        EntityItem(
            model,
            imageLayout = ImageLayout.SQUARE,
            placeholder = AppCompatResources.getDrawable(LocalContext.current, R.drawable.exhibitor3)
        )
    }
    /**
     * Built the same way as the other wrappers, with the same fixed size, so every sample is
     * compared at one size.
     */
    internal val `lambda$-2119700790`: @Composable () -> Unit = {
        Card(modifier = Modifier.height(256.dp).width(128.dp), content = `lambda$-89566675`)
    }
}
