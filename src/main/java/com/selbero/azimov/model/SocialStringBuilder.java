/*
 * Builds share texts for a data object from settings templates: an email subject, an email body
 * and an SMS body. Each getter forms a settings key from the object's lowercased type, with
 * event_type mapped to index. buildShareString then fills in object values, then settings values,
 * and finally strips any URL whose placeholder stayed unresolved.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialStringBuilder {
    private final String mShareType;
    private final DataObject mDataObject;

    private final Context mContext;

    public SocialStringBuilder(final Context context, final DataObject dataObject) {
        mContext = context;
        mDataObject = dataObject;
        // Example: a type of Session gives keys such as SEMANTICS_detail_session_sms_msg_body.
        if (dataObject.getType().equals("event_type")) {
            mShareType = "index";
        } else {
            mShareType = dataObject.getType().toLowerCase();
        }
    }

    public String getEmailSubject() {
        return buildShareString("SEMANTICS_detail_" + mShareType + "_email_msg_subject");
    }

    public String getEmailMessage() {
        return buildShareString("SEMANTICS_detail_" + mShareType + "_email_msg_body");
    }

    public String getSmsMessage() {
        return buildShareString("SEMANTICS_detail_" + mShareType + "_sms_msg_body");
    }

    private String buildShareString(final String key) {
        final String semantic = Settings.getString(key, null);
        // A missing template yields an empty string rather than null.
        if (semantic == null) {
            return "";
        }

        final String rawText = mDataObject.formatObjectValues(mContext, semantic, null, false);

        final String formattedText = formatSettingsValues(rawText);

        // remove URLs that were not properly replaced with the object values
        final Pattern p = Pattern.compile("http\\S*\\{:(\\w+\\.?\\w*):\\}");
        // A token starting with http, running through non-space text and ending in a leftover
        // placeholder such as {:url:} or {:a.b:}, is removed, and the words around it stay. The
        // matcher scans formattedText while each match is removed from result.
        final Matcher m = p.matcher(formattedText);

        String result = formattedText;
        while (m.find()) {
            result = result.replace(m.group(), "");
        }
        return result;
    }

    public static String formatSettingsValues(final String semantic) {
        if (semantic == null) {
            return "";
        }

        String result = semantic;
        // Only single-word keys match here; dotted keys are left for the URL cleanup in
        // buildShareString. Example: {:app_name:} looks up the setting app_name, and an empty or
        // missing value leaves the placeholder in place. The matcher stays on the original text,
        // so a repeated placeholder is replaced everywhere at its first match.
        final Pattern p = Pattern.compile("\\{:([\\w]+):\\}");
        final Matcher m = p.matcher(result);

        while (m.find()) {
            final String placeholder = m.group();
            String key = placeholder.replace("{:", "");
            key = key.replace(":}", "");

            final String replace = Settings.getString(key);
            if (!TextUtils.isEmpty(replace)) {
                result = result.replace(placeholder, replace);
            }
        }

        return result;
    }
}
