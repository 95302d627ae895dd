/*
 * Reads a section's style, data extension key and options from the cursor's current row, and takes
 * its context and Nav from the details view's fragment. createView asks the subclass for content
 * and adds a header when the subclass has one and the options give header text. It then keeps the
 * result and sets its visibility from getStatus. onRefresh applies getStatus again to that kept
 * view, so subclasses hide a section by overriding getStatus.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sections of a detail screen: one row of the details_display table (its style,
 * options and data extension key) shown for the screen's data object. Subclasses make the content
 * view in {@link #initView(ViewGroup)}; the section is shown or hidden after its
 * {@link #getStatus()}.
 */
public abstract class DetailsSectionImpl implements DetailsSection {

    protected final DetailsView mView;
    protected final DataObject mDataObject;
    protected final Context mContext;
    protected final Nav mNav;

    protected String mStyle;
    protected String mDataExtensionKey;
    protected JSONObject mStyleOptions = new JSONObject();

    private View mSectionView;

    public DetailsSectionImpl(Cursor sectionInfo, DetailsView view, DataObject dataObject) {
        mView = view;
        mDataObject = dataObject;
        // Uses the fragment's activity when there is one, else the context from Controller, so a
        // section with no view or a detached fragment still has a context.
        FragmentActivity activity = getActivity();
        mContext = activity != null ? activity : Controller.getContext();
        Fragment fragment = view != null ? view.getFragment().get() : null;
        // mNav stays null unless the view's fragment is an AzimovFragment.
        mNav = fragment instanceof AzimovFragment ? ((AzimovFragment) fragment).getNav() : null;

        // With a null cursor, style and extension key stay null and the options stay the empty
        // JSONObject.
        if (sectionInfo != null) {
            mStyle = getString(sectionInfo, "style");
            mDataExtensionKey = getString(sectionInfo, "data_extension_key");
            String options = getString(sectionInfo, "options");
            if (!TextUtils.isEmpty(options)) {
                try {
                    mStyleOptions = new JSONObject(options);
                } catch (JSONException e) {
                    // Options that are not JSON are taken as none.
                    mStyleOptions = new JSONObject();
                }
            }
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column missing from the cursor gives null instead of an error, so rows lacking, say,
        // an options column still load.
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * The section's content view, not attached to the parent.
     */
    protected abstract View initView(ViewGroup parent);

    @Override
    public View createView(ViewGroup parent) {
        View content = initView(parent);
        // optString gives an empty string when there is no header key, and then no header is
        // added. For example, options {"header":"Speakers"} with hasHeader() true put a TextView
        // reading Speakers above the content.
        String title = mStyleOptions.optString("header");
        if (content != null && hasHeader() && !TextUtils.isEmpty(title)) {
            // The section's title goes above its content.
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView header = (TextView) View.inflate(mContext, R.layout.details_section_header, null);
            header.setText(title);
            header.setTextColor(Theme.getColor(mContext, R.color.details_section_header_textColor));
            layout.addView(header);
            layout.addView(content);
            content = layout;
        }
        // When a header was added, the wrapper is kept rather than the bare content, so hiding the
        // section later hides its header too.
        mSectionView = content;
        toggleVisibilityFromStatus();
        return content;
    }

    protected void toggleVisibilityFromStatus() {
        // Before createView, or when initView gave null, there is no view and nothing happens.
        if (mSectionView != null) {
            // Any status but VISIBLE gives GONE, so a hidden section takes no space.
            mSectionView.setVisibility(getStatus() == Status.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public JSONObject getStyleOptions() {
        return mStyleOptions;
    }

    /**
     * By default a section is always shown and has no header.
     */
    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public void onRefresh() {
        toggleVisibilityFromStatus();
    }

    public String getStyle() {
        return mStyle;
    }

    public DataObject getDataObject() {
        return mDataObject;
    }

    public Context getContext() {
        return mContext;
    }

    public FragmentActivity getActivity() {
        Fragment fragment = mView != null ? mView.getFragment().get() : null;
        return fragment != null ? fragment.getActivity() : null;
    }
}
