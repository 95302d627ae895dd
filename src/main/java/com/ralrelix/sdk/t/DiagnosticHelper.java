/*
 * Handles the buttons of a diagnostic dialog. The positive button offers the report text as an
 * e-mail draft and then calls handleSent. The negative button calls handleDeclined. Both paths
 * cast the stored target to DiagnosticReporter.Target, so the listener works only with targets of
 * that type.
 */
package com.ralrelix.sdk.t;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralrelix.sdk.logging.SdkLogger;

public final class DiagnosticHelper {

    public static final SdkLogger log = new SdkLogger(DiagnosticHelper.class.getName());

    /**
     * This is an inner, non-static class, so each listener can only be created through an
     * enclosing DiagnosticHelper instance.
     */
    public final class DiagnosticDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        public final Context context;

        public final DiagnosticTarget target;

        public DiagnosticDialogListener(Context context, DiagnosticTarget target) {
            this.context = context;
            this.target = target;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Offers the diagnostic report by e-mail when an app can send it
                    DiagnosticReporter reporter = ((DiagnosticReporter.Target) target).reporter;
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Gimbal Diagnostic");
                    intent.putExtra(Intent.EXTRA_TEXT, reporter.reportText);
                    // resolveActivity returns null when no installed app handles mailto: intents,
                    // and skipping startActivity then avoids an ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    // handleSent runs whether or not a mail app was found to open the draft.
                    DiagnosticReporter.handleSent(((DiagnosticReporter.Target) target).reporter, context);
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    DiagnosticReporter.handleDeclined(((DiagnosticReporter.Target) target).reporter, context);
                    break;
            }
        }

        @Override
        public final void onCancel(DialogInterface dialogInterface) {
            // Cancelling the dialog needs no further action
        }


    }

}
