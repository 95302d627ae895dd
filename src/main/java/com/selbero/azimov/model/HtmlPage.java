/*
 * Loads one HTML page row by serial, with lazy hydration, and replaces page image placeholders in
 * its content. The constructor picks one of two row queries, depending on whether the page_image
 * table exists. do_hydrate runs that query on the page itself, and getHtmlContent hydrates before
 * returning the content. Static helpers separately manage an html_pages folder under the app cache
 * directory, in which getFile names one file per serial.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A HTML Page
 */

public class HtmlPage extends DataObject {

    private static final String PAGE_IMAGE_TABLE_NAME = "page_image";

    private static final String TABLE_NAME = "page";

    private final RowQuery HYDRATE_QUERY = new RowQuery(
            "SELECT name, content FROM " + TABLE_NAME + " WHERE page.serial = ?1 ") {

        @Override
        protected void onRow(DataObject dataObject, Cursor cursor) throws SQLException {

            HtmlPage htmlPage = ((HtmlPage) dataObject);
            htmlPage.mName = SqliteDB.string(cursor, 0, null);
            htmlPage.mHtmlContent = SqliteDB.string(cursor, 1, null);

        }
    };

    /**
     * Left-joins the page to its images, giving one row per image. A page with no images gives a
     * single row whose image columns (2 and 3) are null.
     */
    private final RowQuery PAGE_IMAGE_QUERY = new RowQuery("SELECT name, content, " + PAGE_IMAGE_TABLE_NAME + ".serial, "
            + PAGE_IMAGE_TABLE_NAME + ".image" + " FROM " + TABLE_NAME + " LEFT JOIN " + PAGE_IMAGE_TABLE_NAME
            + " ON " + TABLE_NAME + ".serial" + "=" + PAGE_IMAGE_TABLE_NAME + ".page_serial where " + TABLE_NAME
            + ".serial = ?1 ") {

        private final int COL_PAGE_SERIAL = 2;
        private final int COL_PAGE_VALUE = 3;

        @Override
        protected void onRow(DataObject dataObject, Cursor cursor) throws SQLException {

            HtmlPage htmlPage = ((HtmlPage) dataObject);
            htmlPage.mName = SqliteDB.string(cursor, 0, null);
            htmlPage.mHtmlContent = SqliteDB.string(cursor, 1, null);

            // Page image of the first row
            int pageImageSerial = cursor.getInt(COL_PAGE_SERIAL);
            String pageImageUrlValue = cursor.getString(COL_PAGE_VALUE);
            List<ImageReplacement> imageReplacements = new ArrayList<>();
            imageReplacements.add(new ImageReplacement(pageImageSerial, pageImageUrlValue));

            while (cursor.moveToNext()) {
                pageImageSerial = cursor.getInt(COL_PAGE_SERIAL);
                pageImageUrlValue = cursor.getString(COL_PAGE_VALUE);
                imageReplacements.add(new ImageReplacement(pageImageSerial, pageImageUrlValue));
            }

            // Replacements run in turn over the content. For example, image serial 7 with value x
            // turns every "{:page_img_7:}" into x.
            if (!TextUtils.isEmpty(htmlPage.mHtmlContent)) {
                for (ImageReplacement imageRepl : imageReplacements) {
                    htmlPage.mHtmlContent = imageRepl.updateString(mHtmlContent);
                }
            }
        }
    };

    /**
     * Replaces the placeholder of a page image inside the content with its value.
     */
    private class ImageReplacement {

        private int serial;
        private String value;

        public ImageReplacement(int serial, String value) {
            this.serial = serial;
            this.value = value;
        }

        private String getPlaceholder() {
            return "{:page_img_" + serial + ":}";
        }

        public String updateString(String content) {

            // A null value, as from the null columns of a page without images, leaves the content
            // unchanged.
            if (value == null) {
                return content;
            }

            return content.replace(getPlaceholder(), value);
        }

    }

    private RowQuery activeQuery = null;
    private String mHtmlContent;

    public HtmlPage(long serial) {
        super(serial);

        // Decided once per instance, so databases without the image table fall back to the plain
        // name/content query.
        if (SqliteDB.tableExists(Database.getDB(), PAGE_IMAGE_TABLE_NAME)) {

            activeQuery = PAGE_IMAGE_QUERY;

        } else {
            activeQuery = HYDRATE_QUERY;
        }
    }

    @Override
    protected final void do_hydrate() {
        activeQuery.run(this);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public String getHtmlContent() {
        hydrate();
        return mHtmlContent;
    }

    /***
     * @return the cache folder for our html pages.
     */
    public static File getHtmlPagesCacheFolder() {

        File htmlPageCacheFolder;
        String htmlCacheString = Controller.getContext().getCacheDir().toString() + File.separator;

        htmlPageCacheFolder = new File(htmlCacheString, "html_pages");

        // A failed mkdirs is ignored, and the File is returned anyway.
        if (!htmlPageCacheFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            htmlPageCacheFolder.mkdirs();
        }

        return htmlPageCacheFolder;
    }

    public File getFile() {
        // Only builds the path, e.g. serial 42 gives html_pages/42.html. It does not create or
        // write the file.
        return new File(getHtmlPagesCacheFolder(), serial() + ".html");
    }

    /**
     * Clear the cache folder for our html pages
     **/
    public static void clearCache() {
        FileUtil.delete(getHtmlPagesCacheFolder());
    }

}
