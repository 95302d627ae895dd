/*
 * Offers two ways to enter a game code: a text box whose trimmed, non-empty input goes straight to
 * GameCodeHelper, or the barcode scanner screen opened through a Nav. The scanner path needs the
 * camera permission, which is asked for through the fragment when missing.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * How the user gives a game code: typed in a box, or scanned with the camera (the scanner keeps
 * the code, the game screen adds it when it shows again).
 */
public class GameCodeDialog {

    public void showCodeChoiceDialog(Context context, DangerousPermissionHelper cameraPermission, Fragment fragment) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.game_code_type), context.getString(R.string.game_code_scan)},
                        (dialog, which) -> {
                            // Item 0 is typing; any other item is scanning.
                            if (which == 0) {
                                showCodeEditBox(context);
                            } else if (cameraPermission.isPermissionEnabledByUser()) {
                                showCodeScanner();
                            } else {
                                // When permission is missing only the request is made here; the
                                // scanner is not opened in this call.
                                cameraPermission.requestPermission(R.string.game_code_camera_rationale, fragment,
                                        DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
                            }
                        })
                .show();
    }

    public void showCodeEditBox(Context context) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.game_code_type)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Whitespace around the code is dropped, and a blank entry sends nothing.
                    final String code = input.getText().toString().trim();
                    if (!code.isEmpty()) {
                        new GameCodeHelper().addCode(code);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showCodeScanner() {
        // Only opens the scanner screen; the code it reads is not handled in this class.
        ReplaceInfoUtil.post(new Nav(Nav.PATH_BARCODE_SCANNER));
    }
}
