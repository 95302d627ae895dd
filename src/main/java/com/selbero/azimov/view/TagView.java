package com.selbero.azimov.view;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * One tag shown as a rounded label; a tap opens the list of the attendees with the tag. nav is the
 * screen the tag is shown on.
 */
public class TagView extends AzimovTextView {

    public TagView(Tag tag, Nav nav, ViewGroup parent) {
        super(parent.getContext());
        int padding = Util.dpToPixel(8);
        setPadding(padding, padding / 2, padding, padding / 2);
        setText(tag.getSerial());
        int color = Theme.getColor(getContext(), R.color.psn_tag_color);
        setTextColor(color);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Util.dpToPixel(12));
        background.setStroke(Util.dpToPixel(1), color);
        setBackground(background);

        setOnClickListener(v -> {
            Nav tagNav = new Nav("/tags_list");
            tagNav.setSerial(tag.getSerial());
            tagNav.setTitle(tag.getSerial());
            ReplaceInfoUtil.post(tagNav);
        });
    }
}
