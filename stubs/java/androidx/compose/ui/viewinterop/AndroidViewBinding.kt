// Stand-in for androidx.compose.ui:ui-viewbinding (AndroidViewBinding), which no registry this
// build can reach serves: it inflates the binding once and hosts its root in an AndroidView.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.viewbinding.ViewBinding

@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {}
) {
    AndroidView(
        factory = { context ->
            val binding = factory(LayoutInflater.from(context), FrameLayout(context), false)
            binding.root.apply { tag = binding }
        },
        modifier = modifier,
        update = { view ->
            @Suppress("UNCHECKED_CAST")
            (view.tag as T).update()
        }
    )
}
