/*
 * Shows rules as HTML in a scrolling text view built in code: the HtmlPage content when the Nav
 * carries a positive page serial and that page has content, otherwise the app's own rules string.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.pojo.Nav;

/**
 * The game's rules (/game_rules): the schedule database page the Nav names, else the app's
 * rules text.
 */
public class GameLeaderRules_F extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ScrollView scroll = new ScrollView(inflater.getContext());
        final TextView text = new TextView(inflater.getContext());
        text.setId(android.R.id.text1);
        scroll.addView(text);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Nav nav = getNav();
        String html = null;
        // A serial of 0 or below means no page, so no HtmlPage is read.
        if (nav != null && nav.getHtmlPageSerial() > 0) {
            html = new HtmlPage(nav.getHtmlPageSerial()).getHtmlContent();
        }
        // Also covers a page whose content comes back null.
        if (html == null) {
            html = getString(R.string.game_rules_text);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    @Override
    public CharSequence getTitle() {
        // The title is fixed and does not come from the page shown.
        return getString(R.string.game_rules);
    }
}
