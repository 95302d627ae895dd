package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * The header of a detail screen: the object's main picture, name and subtitle. The picture can
 * be replaced for a while by one the user just took or picked, until the upload is through.
 */
public class HeaderSectionImpl extends DetailsSectionImpl {

    private ImageView mIvMainPicture;

    public HeaderSectionImpl(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        super(sectionInfo, view, dataObject);
    }

    @Override
    protected View initView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.section_details_header, parent, false);
        mIvMainPicture = view.findViewById(R.id.thumbnail);
        ((TextView) view.findViewById(R.id.title)).setText(mDataObject.name());

        TextView subtitle = view.findViewById(R.id.subtitle);
        String subtitleText = mDataObject.subtitle();
        if (TextUtils.isEmpty(subtitleText)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(subtitleText);
        }
        showMainPicture();
        return view;
    }

    private void showMainPicture() {
        String url = mDataObject.picture_url();
        if (TextUtils.isEmpty(url)) {
            mIvMainPicture.setImageDrawable(
                    ViewUtil.getPlaceholderDrawable(mContext, mDataObject.getPlaceholderType()));
        } else {
            ImageUtil.PopulateImageView.with(mIvMainPicture, url)
                    .placeholder(ViewUtil.getPlaceholderDrawable(mContext, mDataObject.getPlaceholderType()))
                    .run();
        }
    }

    /**
     * Shows the given picture in place of the object's own.
     */
    public void setTempMainPicture(Bitmap bitmap) {
        if (mIvMainPicture != null && bitmap != null) {
            mIvMainPicture.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the placeholder in place of the object's picture (the picture is being removed).
     */
    public void clearMainPicture() {
        if (mIvMainPicture != null) {
            mIvMainPicture.setImageDrawable(
                    ViewUtil.getPlaceholderDrawable(mContext, mDataObject.getPlaceholderType()));
        }
    }

    @Override
    public void onRefresh() {
        if (mIvMainPicture != null) {
            showMainPicture();
        }
        super.onRefresh();
    }
}
