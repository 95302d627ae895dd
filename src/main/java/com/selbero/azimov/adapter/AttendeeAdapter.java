/*
 * Fills attendee rows from a cursor on top of RowAdapter's shared binding and header logic. Each
 * row shows the full name, an optional subtitle, a favorite control, an optional thumbnail, and a
 * top-right icon looked up off the main thread. The row view's tag holds the attendee serial; the
 * default click handler reads it to open the details page, and the async icon check reads it to
 * drop stale results. Config and theme flags and the placeholder are read once at construction.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

public class AttendeeAdapter extends RowAdapter {

    /**
     * Read once when the adapter is built; the row matching this id hides its favorite control.
     */
    private final long mCurrentAttendeeId = AttendeeApi.getInstance().getCurrentAttendeeId();
    private final boolean mShowAttendeeRowThumbnail;
    private final boolean mEnableFavoriteSeparatorForType;
    private final boolean mRoundedThumbnails;
    private final Drawable mPlaceholder;

    private String mHeader;

    public AttendeeAdapter(Activity context, View.OnClickListener listener) {
        super(context, null, listener);
        // The Activity must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;

        mShowAttendeeRowThumbnail = CONFIG.showAttendeeRowThumbnail();
        mEnableFavoriteSeparatorForType = CONFIG.enableFavoriteSeparatorForType("attendee");

        mRoundedThumbnails = Theme.getThemeBoolean("attendee_row_thumbnail_rounded_enabled", false);
        mPlaceholder = ViewUtil.getPlaceholderDrawable(Controller.getContext(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
    }

    public AttendeeAdapter(Activity context) {
        // The default listener expects the view's tag to be the row's Long serial, as bindView
        // sets through setViewTag.
        this(context, view -> Attendee.launchDetailsPageFromAttendeeSerial((Long) view.getTag()));
    }

    public void setHeader(String header) {
        this.mHeader = header;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_attendee;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);
        // The header passed here is whatever setHeader last stored, or null before any call.
        super.displayDefaultHeader(context, v, c, mHeader);

        final ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_view_holder_id);
        String first = c.getString(Attendee.COLUMN_FIRST_NAME);
        String last = c.getString(Attendee.COLUMN_LAST_NAME);
        String pictureRef = c.getString(Attendee.COLUMN_PICTURE_URL);
        String subtitleText = c.getString(Attendee.COLUMN_SUBTITLE);
        long serial = c.getLong(Attendee.COLUMN_SERIAL);
        Attendee item = new Attendee(serial);
        final TextView tv = (TextView) viewHolder.getView(R.id.title);
        final TextView subtitle = (TextView) viewHolder.getView(R.id.subtitle);

        setViewTag(v, serial);
        initFavorite(v, item);

        // A null first or last name is omitted from the title.
        populateTextView(tv, (first == null ? "" : first) + (first != null && last != null ? " " : "") + (last == null ? "" : last));
        if (!TextUtils.isEmpty(subtitleText)) {
            populateVisibleView(subtitle, true);
            populateTextView(subtitle, subtitleText);
        } else {
            populateVisibleView(subtitle, false);
        }

        populateTopRight(v, context, viewHolder, serial, item);
        populateThumbnail(viewHolder, pictureRef);
    }

    protected void initFavorite(View v, Attendee attendee) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_view_holder_id);
        final FavoriteView favoriteView = (FavoriteView) viewHolder.getView(R.id.favorite);

        if (favoriteView != null) {
            if (attendee.serial() == mCurrentAttendeeId) {
                // INVISIBLE rather than GONE keeps the control's space, so the user's own row
                // lines up with the others.
                favoriteView.setVisibility(View.INVISIBLE);
            } else {
                favoriteView.initInBackgroundFavoriteViewWith(attendee, "", mActivity, mEnableFavoriteSeparatorForType);
                favoriteView.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void populateTopRight(
            @NonNull View v,
            @NonNull Context context,
            @NonNull ViewHolder viewHolder,
            long serial,
            @NonNull Attendee item
    ) {
        LinearLayout layout = (LinearLayout) viewHolder.getView(R.id.ll_top_right);

        if (layout != null) {
            // Icons added by an earlier binding of this recycled row are cleared first.
            layout.removeAllViews();
            // The data-extension lookup runs on the disk thread and the result is applied on the
            // UI thread through layout.post. The tag check there drops the result if the view has
            // since been bound to another serial. serial is boxed to Long, so equals compares
            // correctly with the Long tag.
            ThreadManager.disk().run(() -> {
                String value = item.getDataExtensionByKey("top_right_image_resource");
                layout.post(() -> {
                    if (v.getTag().equals(serial) && Util.hasValue(value)) {
                        Drawable iconResId = Reflect.getResourceDrawable(context, value);
                        ImageView imageView = new ImageView(layout.getContext());
                        imageView.setImageDrawable(iconResId);
                        layout.addView(imageView);
                    }
                });
            });
        }
    }

    protected void populateThumbnail(@NonNull ViewHolder viewHolder, String pictureRef) {
        final RoundedImageView thumbnail = (RoundedImageView) viewHolder.getView(R.id.thumbnail);

        if (thumbnail != null) {
            // When thumbnails are enabled, each shown one is made oval or left square by the theme
            // flag and loads pictureRef behind the attendee placeholder.
            if (mShowAttendeeRowThumbnail) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setOval(mRoundedThumbnails);
                ImageUtil.PopulateImageView.with(thumbnail, pictureRef).placeholder(mPlaceholder).run();
            } else {
                thumbnail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The alphabet index follows last names, which match the cursor's sort order only if its query
     * sorts that way.
     */
    @Override
    protected int getAlphabetIndexColumn(Cursor cursor) {
        return Attendee.COLUMN_LAST_NAME;
    }
}
