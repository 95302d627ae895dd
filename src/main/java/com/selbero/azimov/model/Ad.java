/*
 * Represents one row of advertising_banners as a lazily loaded DataObject. HYDRATE_QUERY reads the
 * row by serial into the fields, and accessors such as url_link, altText and color call hydrate()
 * before returning a field. picture_url chooses a picture column expression from the orientation
 * and device type on its first call, then caches it. loadPicture uses that URL, or, when it is
 * empty, an image blob column chosen the same way, and hands the result to the listener.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;

/**
 * Model class dedicated to the advertisements
 */
public class Ad extends DataObject implements IBanner {
    /**
     * TAG for logging
     */
    public static final String TAG = "Ad";
    /**
     * Short type name of the ad
     */
    public static final String TYPE_SHORT = "ad";
    /**
     * The ad table name
     */
    public static final String TABLE_NAME = "advertising_banners";

    public static final String LINKS_TABLE_NAME = "advertising_links";
    /**
     * The ninth select item comes from SqliteDB.fieldExistsOrDefaultSql with a quoted default text
     * and the alias alt_text. onRow also falls back to the same text when column 8 is null.
     */
    private static final RowQuery HYDRATE_QUERY = new RowQuery("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url, "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "alt_text", "\"Banner advertisement\"", "alt_text")
            + " FROM " + TABLE_NAME + " WHERE serial = ?1") {
        @Override
        protected void onRow(DataObject obj, Cursor c) throws SQLException {
            // Column indexes 0 to 8 follow the order of the select list, so the list and these
            // reads must be changed together.
            final Ad target = (Ad) obj;
            target.mName = SqliteDB.string(c, 0, null);
            target.mSponsor = SqliteDB.string(c, 1, null);
            target.url_link_ = SqliteDB.string(c, 2, null);
            target.time_start_ = SqliteDB.datetime(c, 3);
            target.time_stop_ = SqliteDB.datetime(c, 4);
            target.gps_lat_ = SqliteDB.doubleObj(c, 5);
            target.gps_long_ = SqliteDB.doubleObj(c, 6);
            // Defaults to "" rather than null; a value already chosen by picture_url(...) is kept.
            if (!target.mPictureUrlChosen)
                target.mPicture_url = SqliteDB.string(c, 7, "");
            target.altText = SqliteDB.string(c, 8, "Banner advertisement");
        }

    };
    String url_link_;
    Date time_start_;
    Date time_stop_;
    Double gps_lat_;
    Double gps_long_;
    String altText;
    String mSponsor;
    /**
     * Set on the first picture_url call. It keeps that choice from being recomputed, and it keeps
     * hydration from replacing it with plain picture_url.
     */
    private boolean mPictureUrlChosen;
    int color_;

    public Ad(long serial) {
        super(serial);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void do_hydrate() {
        HYDRATE_QUERY.run(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String url_link() {
        // url_link_ stays null until hydrate() has run the row query.
        hydrate();
        return url_link_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String pictureUrl() {
        // No hydrate() here: the value is whatever picture_url(...) or a hydration has already
        // set, and null if neither has run.
        return mPicture_url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String altText() {
        hydrate();
        return altText;
    }

    public final int color() {
        hydrate();
        return color_;
    }

    /**
     * Picture url of the ad, chosen by orientation and device type
     */
    public String picture_url(boolean isLandscape, boolean isTablet) {

        // Only the first call decides the URL. For example, if the first call is landscape on a
        // tablet, a later portrait call still returns the landscape value.
        if (!mPictureUrlChosen) {
            mPictureUrlChosen = true;
            if (isLandscape) {
                if (isTablet) {
                    // Each CASE turns '' into NULL so COALESCE skips empty strings. A landscape
                    // tablet tries picture_url_landscape_dual, then picture_url. A landscape phone
                    // tries picture_url_landscape_full, then picture_ipad_url, then picture_url.
                    mPicture_url = getString("COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )");
                } else {
                    mPicture_url = getString("COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)");

                }
            } else {
                mPicture_url = getString("picture_url");
            }
        }
        return mPicture_url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadPicture(final Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener) {
        final String url = picture_url(isLandscape, isTablet);
        // A null or empty URL means the picture is stored in the row itself, so a blob column is
        // chosen using the same orientation and device rules and passed to the listener directly.
        if (TextUtils.isEmpty(url)) {
            final Bitmap blob;
            if (isLandscape) {
                if (isTablet)
                    blob = getImage("ifnull(picture_landscape_dual,picture)");
                else
                    blob = getImage("coalesce(picture_landscape_full,picture_ipad,picture)");
            } else {
                blob = getImage("picture");
            }
            listener.resourceLoaded(null, blob, false);
        } else {
            // A non-empty URL is handed with the listener to ImageUtil.LoadBitmapFromUrl, which
            // reports the bitmap back through that listener.
            ImageUtil.LoadBitmapFromUrl.with(url, listener).run();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeName() {
        return "Ad Watson Banner";
    }
}
