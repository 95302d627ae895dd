package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.alert.AlertUtil;

/**
 * Fetches the documents of the event.
 */
public class GetDocumentsRequest {

    private static final String TABLE_NAME = "document";

    /**
     * The document of the id as the schedule database defines it, null when it defines none.
     */
    public Doc getDoc(String docId) {
        SqliteDB db = Database.getDB();
        if (db == null || TextUtils.isEmpty(docId) || !SqliteDB.tableExists(db, TABLE_NAME)) {
            return null;
        }
        try (Cursor c = db.query("SELECT name, url, size FROM " + TABLE_NAME + " WHERE serial = ?", new String[]{docId})) {
            return c.moveToFirst() ? new Doc(c.getString(0), c.getString(1), c.getString(2)) : null;
        }
    }

    /**
     * A document is kept once per event and object, named after both.
     */
    private FileCacher cacher(Context context, String eventOriginalCode, String serialOriginal, Doc doc) {
        return new FileCacher(context, doc.getUrl(), false, "pdf", eventOriginalCode + "_" + serialOriginal);
    }

    /**
     * Whether the document is already downloaded.
     */
    public boolean exists(Context context, String eventOriginalCode, String serialOriginal, Doc doc) {
        return cacher(context, eventOriginalCode, serialOriginal, doc).exists();
    }

    /**
     * Gives the document's file to the listener, downloading it first when it is not kept yet.
     */
    public void run(FragmentActivity activity, String eventOriginalCode, String serialOriginal, Doc doc,
                    FileCache.Listener listener, OnProgressListener progressListener) {
        FileCacher fileCacher = cacher(activity, eventOriginalCode, serialOriginal, doc);
        fileCacher.setDownloadedListener(listener);
        fileCacher.setDownloadingListener(progressListener);
        fileCacher.setContentType("application/pdf");
        fileCacher.getFile();
    }

    /**
     * Tells the user the document could not be had.
     */
    public void onResourceLoadError(Activity activity, String error) {
        AlertUtil.getPopupAlert()
                .text(TextUtils.isEmpty(error) ? activity.getString(R.string.eventdetail_doc_unavailable) : error)
                .show();
    }
}
