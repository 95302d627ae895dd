/*
 * Shows an attendee's active tags as tag views in a flow layout on the details screen, and gives
 * the signed-in attendee buttons to edit or add tags. A tags controller is created only for
 * objects whose type is "attendee"; with no controller no tags load, and the section is visible
 * only to the signed-in attendee. initView inflates the layout, fills the tags and then sets the
 * buttons. onRefresh clears and reloads the tags the same way, but only while the section is
 * visible.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SectionUtil;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

public class TagsSection extends DetailsSectionImpl {

    private ViewGroup mTagHolder;
    private TextView mTxtDescription;
    private View mBtnEditButton;
    private View mBtnAddButton;

    /**
     * Filled by getTags from the controller's active tags and read by addTagsToHolder; it stays
     * null while there is no controller.
     */
    private Collection<Tag> tags;
    /**
     * Null unless the data object's type is "attendee", so every caller checks for null before
     * using it.
     */
    private TagsController tagsController;

    public TagsSection(Cursor cursor, DetailsView view, DataObject object) {
        super(cursor, view, object);
        createController();
    }

    /**
     * Runs again on each visible refresh, so the controller always matches the current object's
     * serial.
     */
    private void createController() {
        if ("attendee".equals(mDataObject.getType())) {
            tagsController = new TagsControllerImpl(String.valueOf(mDataObject.serial()));
        }
    }

    @NonNull
    @Override
    protected View initView(@NonNull ViewGroup viewGroup) {
        View sectionView = LayoutInflater
                .from(mContext)
                .inflate(R.layout.section_tags, viewGroup, false);

        mTagHolder = (FlowLayout) sectionView.findViewById(R.id.layout_tags_holder);

        TextView txtEdit = sectionView.findViewById(R.id.txt_edit_tag);
        TextView txtAddTag = sectionView.findViewById(R.id.txt_add_tag);
        mTxtDescription = sectionView.findViewById(R.id.txt_description);
        mTxtDescription.setText(SEMANTICS.sectionAddTagDescription());

        mBtnEditButton = sectionView.findViewById(R.id.btn_edit);
        mBtnAddButton = sectionView.findViewById(R.id.btn_add);

        // The edit and add buttons get text, colours and click handlers only for the signed-in
        // attendee; updateButtons hides them for everyone else.
        if (SectionUtil.isAttendeeSignedInUser(mDataObject)) {
            txtEdit.setText(SEMANTICS.sectionEditTags());
            mBtnEditButton.setBackgroundColor(Theme.getColor(getContext(), R.color.btn_details_edit_profile));
            txtEdit.setTextColor(Theme.getColor(getContext(), R.color.btn_details_edit_profile_text_color));
            txtAddTag.setText(SEMANTICS.sectionAddTagButton());
            // Both buttons open the selection screen; the next statement makes tapping the tag
            // area open the plain tag list.
            mBtnEditButton.setOnClickListener((v) -> postNav(true));
            mBtnAddButton.setOnClickListener((v) -> postNav(true));
        }

        sectionView.findViewById(R.id.layout_tags).setOnClickListener((v) -> postNav(false));

        // Order matters: the tags must be loaded before updateButtons calls hasTags to pick which
        // button to show.
        getTags();
        updateButtons();

        return sectionView;
    }

    /**
     * Builds a Nav for "/tags_selection" when true or "/tags" when false, carrying the object's
     * serial, and posts it through ReplaceInfoUtil.
     */
    private void postNav(boolean isSelection) {
        String path = isSelection ? "/tags_selection" : "/tags";
        Nav nav = new Nav(path);
        nav.setSerial(String.valueOf(mDataObject.serial()));
        ReplaceInfoUtil.post(nav);
    }

    private void updateButtons() {

        if (SectionUtil.isAttendeeSignedInUser(mDataObject)) {

            // With tags assigned only the edit button shows; with none, the add button and the
            // description show instead.
            boolean hasTagsAssigned = (tagsController != null && tagsController.hasTags());

            mBtnEditButton.setVisibility(hasTagsAssigned ? View.VISIBLE : View.GONE);
            mBtnAddButton.setVisibility(hasTagsAssigned ? View.GONE : View.VISIBLE);
            // The description copies the add button's visibility, so it only appears when there is
            // nothing to edit yet.
            mTxtDescription.setVisibility(mBtnAddButton.getVisibility());

        } else {
            mBtnEditButton.setVisibility(View.GONE);
            mBtnAddButton.setVisibility(View.GONE);
            mTxtDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (mTagHolder != null) {
            if (getStatus() == DetailsSection.Status.VISIBLE) {
                // The old tag views are removed first, or each refresh would append a second copy
                // of every tag.
                mTagHolder.removeAllViews();
                createController();
                getTags();
            }
        }

        // mView is checked because updateButtons uses the button views that initView creates.
        if (mView != null) {
            updateButtons();
        }

        super.onRefresh();
    }

    /**
     * Gets all the tags for the current
     * object and places them in {@link #tags}
     */
    private void getTags() {
        if (tagsController != null) {
            this.tags = tagsController.getActiveTags();
            addTagsToHolder();
        }
    }

    @Override
    public DetailsSection.Status getStatus() {
        // The signed-in attendee always sees the section, even with no tags, so the add button can
        // be reached.
        if (SectionUtil.isAttendeeSignedInUser(mDataObject)) {
            return DetailsSection.Status.VISIBLE;
        }

        boolean hasTagsAssigned = (tagsController != null && tagsController.hasTags());
        if (hasTagsAssigned) {
            return DetailsSection.Status.VISIBLE;
        }

        return DetailsSection.Status.HIDDEN;
    }

    private void addTagsToHolder() {
        for (Tag tag : tags) {
            TagView tagView = new TagView(tag, mNav, mTagHolder);
            // Tag views are made non-clickable, leaving taps to the listener on the surrounding
            // tag layout.
            tagView.setClickable(false);
            mTagHolder.addView(tagView);
        }
    }

}
