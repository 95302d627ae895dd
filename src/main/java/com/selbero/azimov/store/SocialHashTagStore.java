package com.selbero.azimov.store;

import android.database.MatrixCursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The hash tags used in the social network messages the app holds, to suggest while the user
 * types one.
 */
public class SocialHashTagStore {

    /**
     * A loader of the known hash tags starting with the given text (without the '#', case
     * ignored), sorted, one a row in the "_id" column.
     */
    public SqlCursorLoader getHashTagCursor(String hashTag) {
        return new SqlCursorLoader(Controller.getContext(), () -> {
            String prefix = hashTag.toLowerCase(Locale.US);
            TreeSet<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (SocialMessage message : SocialMessageStore.getInstance().getMessages()) {
                List<String> messageTags = message.getHashTags();
                if (messageTags == null) {
                    continue;
                }
                for (String tag : messageTags) {
                    if (tag != null && tag.toLowerCase(Locale.US).startsWith(prefix)) {
                        tags.add(tag);
                    }
                }
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (String tag : tags) {
                cursor.addRow(new Object[]{tag});
            }
            return cursor;
        });
    }
}
