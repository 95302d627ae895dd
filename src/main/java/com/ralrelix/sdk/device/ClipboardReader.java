/*
 * Reads the text of the first clipboard item, but only while the components' permission setting is
 * enabled; it returns null whenever a step yields nothing.
 */
package com.ralrelix.sdk.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;

public final class ClipboardReader {
    public Context context;
    public SdkComponents components;
    public static SdkLogger log = new SdkLogger(ClipboardReader.class.getName());

    public ClipboardReader(SdkComponents components, Context context) {
        this.context = context;
        this.components = components;
    }

    public final String readClipboardText() {
        String clipContents = null;

        // Null is returned when the setting is off, the clipboard service or clip is absent, the
        // clip has no items, or the first item has no text; items after the first are ignored.
        try {
            if (components.permissionSettings.isEnabled()) {
                ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                // Return the current clipboard text only if it can be read at this point
                if (clipBoard != null && clipBoard.hasPrimaryClip()) {
                    ClipData clip = clipBoard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null) {
                            CharSequence charSeq = item.getText();
                            if (charSeq != null) {
                                clipContents = charSeq.toString();
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures from the clipboard service are logged as warnings, and the method
            // returns null instead of throwing.
            log.w().log(e.getMessage());
        }
        return clipContents;
    }


}
