/*
 * Keeps the tab list and a cache of built tab views keyed by position, both guarded by the
 * object's lock. Callers must run loadSections first, then indexSections, then getTabViewFor. Each
 * tab's view is built once, starting its lifecycle sections, and later calls reuse the cached
 * view. onTabSelected refreshes only tabs whose view exists, and onDestroy empties everything, so
 * loadSections must run again afterwards.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.view.AzimovScrollView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a detail screen. A details display type's tabs are its details_display rows of
 * style "tab" (options: the tab's "name"; serial: the row's); a section goes in the tab whose
 * serial its options name under "tab", else in the first tab. A type without tab rows shows all
 * its sections in one tab. Each tab is a scroll view of its sections' views.
 */
public class DetailsTabControllerImpl implements DetailsTabController {

    public static final String STYLE_TAB = "tab";

    /**
     * A tab with a null serial is the fallback tab made when the type has no tab rows.
     */
    private static final class Tab {
        final String serial;
        final String name;
        final List<DetailsSection> sections = new ArrayList<>();

        Tab(String serial, String name) {
            this.serial = serial;
            this.name = name;
        }
    }

    private final List<Tab> mTabs = new ArrayList<>();
    /**
     * Keyed by tab position, not serial, so positions must stay stable until the next
     * loadSections.
     */
    private final SparseArray<View> mTabViews = new SparseArray<>();

    @Override
    public synchronized void loadSections(String detailsType) {
        // Both are cleared so that views built for a previous type are never returned for the new
        // one.
        mTabs.clear();
        mTabViews.clear();
        try (Cursor cursor = DetailsDisplay.getDetailsDisplaysCursor(detailsType)) {
            while (cursor != null && cursor.moveToNext()) {
                // Only tab rows define tabs here; rows of every other style are sections, placed
                // later by indexSections.
                if (!STYLE_TAB.equals(cursor.getString(cursor.getColumnIndexOrThrow("style")))) {
                    continue;
                }
                String name = null;
                String options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
                if (!TextUtils.isEmpty(options)) {
                    try {
                        // A missing "name" gives null, which getTabName turns into "".
                        name = new JSONObject(options).optString("name", null);
                    } catch (JSONException e) {
                        // A tab without readable options has no name.
                    }
                }
                // The serial is the rowid as text, so it can match the string a section gives
                // under its "tab" option, for example "12".
                mTabs.add(new Tab(cursor.getString(cursor.getColumnIndexOrThrow("_id")), name));
            }
        }
        // Guarantees at least one tab, so getTabOf's fallback mTabs.get(0) and getTabViewFor's
        // position 0 always exist.
        if (mTabs.isEmpty()) {
            mTabs.add(new Tab(null, null));
        }
    }

    @Override
    public synchronized void indexSections(List<DetailsSection> sections) {
        // Emptying the tabs first means indexing the same list twice does not duplicate sections.
        for (Tab tab : mTabs) {
            tab.sections.clear();
        }
        for (DetailsSection section : sections) {
            getTabOf(section).sections.add(section);
        }
    }

    private Tab getTabOf(DetailsSection section) {
        // optString returns "" when the option is absent, and no rowid serial is empty. For
        // example, {"tab":"12"} lands in the tab of row 12, while a missing or unknown value falls
        // through to the first tab.
        String serial = section.getStyleOptions().optString("tab");
        for (Tab tab : mTabs) {
            if (tab.serial != null && tab.serial.equals(serial)) {
                return tab;
            }
        }
        return mTabs.get(0);
    }

    @Override
    public synchronized int getNumberOfTabs() {
        return mTabs.size();
    }

    @Override
    public synchronized String getTabName(int position) {
        // An out-of-range position gives "" instead of throwing.
        if (position < 0 || position >= mTabs.size()) {
            return "";
        }
        String name = mTabs.get(position).name;
        return name != null ? name : "";
    }

    @Override
    public synchronized int getPositionByTabSerial(String serial) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (TextUtils.equals(mTabs.get(i).serial, serial)) {
                return i;
            }
        }
        // An unknown serial falls back to the first tab; TextUtils.equals also lets a null serial
        // match the fallback tab.
        return 0;
    }

    @Override
    public synchronized View getTabViewFor(Context context, int position, int topPadding,
            OnFinishListener onFinishListener) {
        // The position must be in range, since building the view reads mTabs.get(position).
        View tabView = mTabViews.get(position);
        if (tabView == null) {
            AzimovScrollView scrollView = new AzimovScrollView(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (DetailsSection section : mTabs.get(position).sections) {
                View sectionView = section.createView(layout);
                if (sectionView != null) {
                    layout.addView(sectionView);
                }
                // Sections that follow the lifecycle start once their view is made.
                if (section instanceof LifeCycleObserver) {
                    ((LifeCycleObserver) section).onStart();
                    ((LifeCycleObserver) section).onResume();
                }
            }
            tabView = scrollView;
            mTabViews.put(position, tabView);
            // Called only when the view is newly built, never on a cache hit.
            if (onFinishListener != null) {
                onFinishListener.onFinish(true);
            }
        } else if (tabView.getParent() instanceof ViewGroup) {
            // A kept view is moved to its new page.
            ((ViewGroup) tabView.getParent()).removeView(tabView);
        }
        // The content starts below the header.
        ViewGroup content = (ViewGroup) ((ViewGroup) tabView).getChildAt(0);
        // Reapplied on every call, because the header height passed as topPadding may differ
        // between calls; child 0 is the vertical layout added above.
        content.setPadding(content.getPaddingLeft(), topPadding, content.getPaddingRight(),
                content.getPaddingBottom());
        return tabView;
    }

    @Override
    public synchronized View getTabViewFromCache(int position) {
        return mTabViews.get(position);
    }

    /**
     * The sections of the picked tab are brought up to date.
     */
    @Override
    public synchronized void onTabSelected(int position) {
        // Tabs not built yet are skipped, since their sections have made no views to refresh.
        if (position < 0 || position >= mTabs.size() || mTabViews.get(position) == null) {
            return;
        }
        for (DetailsSection section : mTabs.get(position).sections) {
            section.onRefresh();
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Afterwards getNumberOfTabs returns 0 and every cached view is gone.
        mTabViews.clear();
        mTabs.clear();
    }
}
