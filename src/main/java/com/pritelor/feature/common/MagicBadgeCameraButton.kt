/*
 * Renders a full-width rounded button that checks the camera permission on click. It either
 * launches the system permission request or reports a grant straight away. PermissionHandler does
 * the check and the request, and the activity-result launcher hands the request's outcome to
 * handlePermissionResult.
 */
package com.pritelor.feature.common

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.pritelor.magicbadge.R

@Composable
fun MagicBadgeCameraButton(
    onPermissionGranted: (Boolean) -> Unit,
    colors: ButtonColors,
    modifier: Modifier = Modifier,
    stroke: BorderStroke? = null,
    content: @Composable RowScope.() -> Unit,
) {
    val context = LocalContext.current
    // Wraps the callback in state so the remembered lambda below reads the newest value, not the
    // one captured on first composition.
    val currentOnPermissionGranted = rememberUpdatedState(onPermissionGranted)
    // Kept across recompositions, so it holds the first context, while results reach the latest
    // onPermissionGranted passed in.
    val permissionHandler = remember {
        PermissionHandler(
            context = context,
            onPermissionGranted = { granted -> currentOnPermissionGranted.value(granted) }
        )
    }

    // The RequestPermission contract returns a Boolean granted flag, which goes to the handler's
    // handlePermissionResult.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = permissionHandler::handlePermissionResult
    )

    val shape = RoundedCornerShape(dimensionResource(R.dimen.button_radius))
    // With zero default elevation, the button casts no shadow at rest.
    val elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)

    Button(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.padding_medium)),
        shape = shape,
        colors = colors,
        elevation = elevation,
        border = stroke,
        onClick = {
            if (!permissionHandler.hasCameraPermission()) {
                // let passes the launcher as the argument to requestCameraPermission, and the
                // outcome arrives later through the launcher's onResult.
                requestPermissionLauncher.let(permissionHandler::requestCameraPermission)
            } else {
                // When the permission is already held, this calls the parameter directly with true
                // and skips both the handler and the launcher.
                onPermissionGranted(true)
            }
        },
    ) {
        content()
    }
}
