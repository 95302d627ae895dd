/*
 * Builds a category list: an optional section header and a cursor-backed CategoryAdapter are
 * stacked in a MergeAdapter, and an optional "show all" row sits above them as a list header, all
 * inside an ad-enabled list. The current category serial is read from the Nav, taking its category
 * id first and its serial second. init builds the rows once the view exists and starts the loader,
 * and onCreateLoader reads the same serial again to get the subclass's query. An optional top
 * filter strip stores the chosen filter serial and restarts the loader. Row taps reach
 * onCategorySelected, which posts a Nav to either another category list or the subclass's item
 * list.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.adbanners.BannersAppComponent;
import com.pritelor.adbanners.domain.GetBannersUseCase;
import com.pritelor.adbanners.presentation.resolver.LegacyBannerPageResolver;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryAdapter;
import com.selbero.azimov.interfaces.OnCategorySelectedListener;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Category list fragment.
 */
public abstract class AbsCategoryList_F extends AzimovFragmentImpl implements LoaderManager.LoaderCallbacks<Cursor>, OnCategorySelectedListener {

    /**
     * Category rows backed by a cursor; initCategories creates it with no cursor and
     * onLoadFinished fills it.
     */
    protected CategoryAdapter mAdapter;

    private AzimovAdListView mListView;

    /**
     * Holds the header view, then the category adapter, in the order they were added; the show-all
     * row is not part of it and is attached as a list header view instead.
     */
    protected MergeAdapter mMergeAdapter;

    /**
     * Looked up and shown only when the table's top filter is enabled and TopFilter has entries.
     */
    private FilterTabStrip mTabFilter;

    // Receives the category selections
    protected OnCategorySelectedListener mOnSelectedListener;

    // The current category
    protected Category category;

    // Adapter loader ID
    protected static final int LOADER_ADAPTER = 0;

    /**
     * The show-all row; stays null when the matching CONFIG flag hides it, and then
     * updateShowAllRow does nothing.
     */
    private View mAllView;

    /**
     * Category rows carry their serial as a Long tag; a tap selects that serial, and CONFIG
     * decides whether all leaves are requested.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnSelectedListener != null) {
                final Long serial = (Long) v.getTag();
                mOnSelectedListener.onCategorySelected(serial, CONFIG.indexCategoryShowAllInParent());
            }
        }
    };
    /**
     * -1 means no top filter; the value is passed to the loader and also decides whether the
     * show-all row is attached.
     */
    private long mTopFilterSerial = -1;
    /**
     * Tab index to select once the strip has been laid out.
     */
    private int mTopFilterPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();

        try {
            // The fragment handles its own selections, so every row listener ends in
            // onCategorySelected below.
            mOnSelectedListener = this;
        } catch (Exception e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnCategorySelectedListener");
        }
    }

    /**
     * getView() must already be non-null, so this runs from onViewCreated. Order matters:
     * initGlobalViews sets mListView before the show-all row code calls updateShowAllRow, and the
     * header goes into the merge adapter before the category adapter, so it is listed first.
     */
    public void init() {
        final View view = getView();


        mMergeAdapter = new MergeAdapter();

        initGlobalViews(view);

        view.setBackgroundColor(Theme.getColor(getApplicationContext(), R.color.default_main_bg));

        // -1 marks the top level. For example, a Nav category of "12" gives serial 12 and a
        // Category for it; an empty category with a serial of "x" leaves parseLong returning null,
        // so this stays -1.
        long parentSerial = -1;
        if (getNav() != null) {
            final Nav nav = getNav();

            // First try getting the category
            String categoryId = nav.getCategory();

            // Then getting the main event
            if (TextUtils.isEmpty(categoryId)) {
                categoryId = nav.getSerial();
            }

            // Parse the serial when one is set
            if (!TextUtils.isEmpty(categoryId)) {
                Long serial = MathUtil.parseLong(categoryId, null);
                if (serial != null) {
                    category = new Category(getTableName(), serial);
                    parentSerial = serial;
                }

            }
        }

        // Uses the general all data layout
        if (category == null) {
            // Only a missing or non-numeric id reaches this, so the top-level show-all row is
            // built; a parsed serial builds the sub-category row below instead.
            initAll();
        }
        initHeader(mMergeAdapter, parentSerial, category);
        if (parentSerial != -1) {
            initAllSubCategories(category);
        }
        initCategories(mMergeAdapter);
        initListView();

        if (CONFIG.enableTableTopFilter(getTableName()) && !TopFilter.isEmpty()) {
            createFilter(view);
        }
        launchLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListView != null) {
            mListView.stopAds();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListView != null) {
            mListView.startAds();
        }
    }

    /**
     * Shows the strip and preselects the tab whose serial equals the Nav's top filter; if several
     * match, the last one wins, and with no match or no Nav the first tab is used.
     */
    protected void createFilter(View view) {
        if (view == null) {
            return;
        }

        mTabFilter = (FilterTabStrip) view.findViewById(R.id.tab_strip);
        mTabFilter.setVisibility(View.VISIBLE);
        mTopFilterPosition = 0;

        final Nav nav = getNav();
        long[] serials = TopFilter.getTopFilterSerials(true);
        for (int i = 0; i < serials.length; i++) {
            if (nav != null && serials[i] == nav.getTopFilter()) {
                mTopFilterPosition = i;
            }
        }


        //set listener
        mTabFilter.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {
            @Override
            public void onTabChange(long serial, int position) {
                mTopFilterSerial = serial;
                mTopFilterPosition = position;

                updateShowAllRow();

                launchLoader();
            }
        });

        //select the initial tab
        mTabFilter.post(
                new Runnable() {

                    @Override
                    public void run() {
                        // Posted to the strip's message queue, so the selection is applied after
                        // the current layout pass rather than during view setup.
                        mTabFilter.setCurrentItem(mTopFilterPosition);
                    }
                }
        );

    }

    /**
     * The show-all row is a list header only while no top filter is applied (serial -1); any real
     * filter serial removes it.
     */
    private void updateShowAllRow() {
        if (mAllView != null) {
            if (mTopFilterSerial == -1) {
                mListView.addHeaderView(mAllView);
            } else {
                mListView.removeHeaderView(mAllView);
            }
        }
    }

    private void initListView() {
        mListView.setAdapter(mMergeAdapter);
        mListView.setEmptyView(getEmptyView());
    }

    /**
     * The empty view is inflated without a parent and starts hidden; the picture is hidden when
     * getEmptyPictureDrawable returns null. Subclasses can override the three getters below to
     * change the texts and image.
     */
    private View getEmptyView() {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View emptyContainer = inflater.inflate(R.layout.empty_message, null, false);
        emptyContainer.setVisibility(View.GONE);

        // Title
        String title = getEmptyTitle();
        TextView emptyTitle = (TextView) emptyContainer.findViewById(R.id.empty_title);
        ViewUtil.setTvText(emptyTitle, title);

        // Subtitle
        String subtitle = getEmptySubtitle();
        TextView emptySubtitle = (TextView) emptyContainer.findViewById(R.id.empty_subtitle);
        ViewUtil.setTvText(emptySubtitle, subtitle);

        // Drawable
        Drawable itemDrawable = getEmptyPictureDrawable();
        ImageView imageView = (ImageView) emptyContainer.findViewById(R.id.empty_picture);
        if (itemDrawable != null) {
            imageView.setImageDrawable(itemDrawable);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return emptyContainer;
    }


    /**
     * The default title for empty list
     */
    public String getEmptyTitle() {
        return getString(R.string.tba_title);
    }


    /**
     * The default subtitle for empty list
     */
    public String getEmptySubtitle() {
        return getString(R.string.tba_subtitle);
    }


    /**
     * The picture for the list to show when empty
     */
    public Drawable getEmptyPictureDrawable() {
        return Theme.DrawableBuilder.with(getApplicationContext())
                .res(R.drawable.megaphone)
                .build();
    }

    /**
     * Links the list to banners for the page resolved from this fragment, using the banner and
     * analytics use cases taken from the Product's app components; onStart and onStop resume and
     * pause them.
     */
    private void initGlobalViews(View view) {
        if (view == null) {
            return;
        }
        mListView = (AzimovAdListView) view.findViewById(R.id.list);

        final String bannerPage = new LegacyBannerPageResolver(this).resolvePage();
        final Product product = Product.getInstance();
        final GetBannersUseCase getBannersUseCase = product.getAppComponent(BannersAppComponent.class).getGetBannersUseCase();
        final AnalyticsTrackUseCase analyticsTrackUseCase = product.getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
        mListView.showAdsFor(bannerPage, this, getBannersUseCase, analyticsTrackUseCase);
    }

    /**
     * Adds at most one view, and only when list headers are enabled. At top level (parentSerial
     * -1) it is the generic categories header. For a sub-category it is either its name alone, or,
     * with sub-category headers on, a two-line header that also shows the parent's name.
     */
    protected void initHeader(MergeAdapter adapter, long parentSerial, Category category) {
        if (CONFIG.enableCategoryListHeaders()) {

            if (parentSerial == -1) {
                final String catHeader = SEMANTICS.detailEventHeaderCategories();
                adapter.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), catHeader).getView());
            } else {
                final String curCatName = category.name();
                String parentCatName = null;
                if (CONFIG.enableSubcategoryListHeaders()) {
                    final long headerSerial = Category.getParentSerial(getTableName(), parentSerial);
                    // A parent serial of 0 means there is no parent, so the second line stays
                    // null.
                    if (headerSerial != 0L) {
                        parentCatName = Category.getName(getTableName(), headerSerial);
                    }
                    adapter.addView(ViewUtil.makeListHeaderItem2Lines(getActivity(), curCatName, parentCatName));
                } else {
                    adapter.addView(ViewUtil.MakeSectionHeaderItem.with(getActivity(), curCatName).getView());
                }
            }
        }
    }

    /**
     * Add the show all for a group
     *
     * @param category the category
     */
    protected void initAllSubCategories(final Category category) {
        if (CONFIG.subCategoryListHideAllCell()) {
            return;
        }

        // The row is inflated without a parent because it is attached later as a list header, not
        // added to the merge adapter.
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        mAllView = inflater.inflate(R.layout.row_1line, null, false);
        mAllView.setBackground(Theme.getDrawableSelector("list_line", true));

        final TextView title = (TextView) mAllView.findViewById(R.id.title);
        final ImageView thumbnail = (ImageView) mAllView.findViewById(R.id.thumbnail);
        if (CONFIG.showCategoryRowThumbnail() && CONFIG.showCategoryRowAllThumbnail()) {
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView.with(thumbnail, category.picture_url())
                    .placeholder(getDefaultIcon())
                    .run();
        } else {
            thumbnail.setVisibility(View.GONE);
        }


        // For example, a prefix of "All" and a name of "Shoes" give "All Shoes"; an empty name
        // leaves only the prefix.
        final String prefix = getString(R.string.category_all_item_prefix);
        String text = category.name();
        if (!TextUtils.isEmpty(text)) {
            text = prefix + " " + text;
        } else {
            text = prefix;
        }
        title.setText(text);

        applyAllTheme(title);

        mAllView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnSelectedListener != null) {
                            // true requests all leaves, so onCategorySelected opens the item list
                            // even when this category has children.
                            mOnSelectedListener.onCategorySelected(category.serial(), true);
                        }
                    }
                }
        );
        // Attaches the row now unless a top filter is already active.
        updateShowAllRow();
    }

    private void applyAllTheme(TextView text) {
        final Context context = getApplicationContext();
        CustomFont.getInstance(context)
                .applyFont(text, Theme.getTextStyle(context, "category_list_all_textStyle", R.integer.category_list_all_textStyle));

    }

    /**
     * The top-level show-all row differs from the sub-category one in three ways: it uses the
     * default icon instead of a category picture, it widens the divider, and its tap selects
     * serial -1 without all leaves.
     */
    protected void initAll() {
        if (CONFIG.categoryListHideAllCell()) {
            return;
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        mAllView = inflater.inflate(R.layout.row_1line, null, false);
        mAllView.setBackground(Theme.getDrawableSelector("list_line", true));

        final TextView title = (TextView) mAllView.findViewById(R.id.title);
        final ImageView thumbnail = (ImageView) mAllView.findViewById(R.id.thumbnail);
        if (CONFIG.showCategoryRowThumbnail() && CONFIG.showCategoryRowAllThumbnail()) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageDrawable(getDefaultIcon());
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        final View divider = mAllView.findViewById(R.id.divider);
        ViewGroup.LayoutParams dividerParams = divider.getLayoutParams();
        // The divider takes the height of a section header, converted from the float dimension to
        // whole pixels.
        dividerParams.height = Theme.GetDimension.with(Controller.getContext())
                .res(R.dimen.section_header_height).getDimensionFloat().intValue();

        title.setText(getAllText());
        applyAllTheme(title);

        mAllView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnSelectedListener != null) {
                            // -1 stands for the top level; onCategorySelected still builds a
                            // Category for it and checks hasChildren to choose the target screen.
                            mOnSelectedListener.onCategorySelected(-1, false);
                        }
                    }
                }
        );
        updateShowAllRow();
    }

    protected String getAllText() {
        return SEMANTICS.categoryAllCellText();
    }

    protected void initCategories(MergeAdapter adapter) {
        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new CategoryAdapter(getActivity(), null, mOnClickListener, getTableName());
        adapter.addAdapter(mAdapter);
    }

    protected Category getCategoryFromSerial(long serial) {
        return new Category(getTableName(), serial);
    }

    /**
     * Sets the list's empty state to 1 (loading) and restarts loader 0, so any earlier query is
     * replaced, for example after a filter change.
     */
    protected void launchLoader() {
        // Loading state
        mListView.setEmptyState(1);
        LoaderManager.getInstance(this).restartLoader(LOADER_ADAPTER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the adapter loader is handled; any other id gets no loader.
        if (id != LOADER_ADAPTER) {
            return null;
        }

        // Recomputes the parent serial from the Nav in the same way as init, so the query matches
        // the category that is shown; the type serial is null and getThemesOf is false.
        long parentSerial = -1;
        final Nav nav = getNav();
        if (nav != null) {
            // First try getting the category
            String categoryId = nav.getCategory();

            // Then getting the main event
            if (TextUtils.isEmpty(categoryId)) {
                categoryId = nav.getSerial();
            }

            // Parse the serial when one is set
            if (!TextUtils.isEmpty(categoryId)) {
                // Like init, a non-numeric id falls back to -1.
                Long serial = MathUtil.parseLong(categoryId, null);
                if (serial != null) {
                    parentSerial = serial;
                }
            }
        }

        return getCursorLoader(mTopFilterSerial, parentSerial, null, false);
    }

    abstract protected SqlCursorLoader getCursorLoader(long topFilterSerial, long parentSerial, String typeSerial, boolean getThemesOf);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_ADAPTER) {
            // An empty result swaps in an empty MergeAdapter, so the header and category rows are
            // removed; otherwise the full merge adapter is restored. This is why every load resets
            // the adapter.
            if (!cursor.moveToFirst()) {
                //there is no data so reset the merge adapter
                mListView.setAdapter(new MergeAdapter());
            } else {
                //if data return the original merge adapter (it contains sub cats and all)
                mListView.setAdapter(mMergeAdapter);
            }
            // The cursor is swapped in both cases, and then empty state 0 marks loading as done.
            mAdapter.swapCursor(cursor);
            // Normal state
            mListView.setEmptyState(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor, because the loader's data is about to become unavailable.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * A category with children opens another category list unless all leaves are requested; in
     * every other case the item list opens. For example, serial 7 with children and getAllLeaves
     * false posts a category-list Nav whose category is "7". The all-leaves flag is set only when
     * true.
     */
    @Override
    public void onCategorySelected(long serial, boolean getAllLeaves) {

        final Category category = getCategoryFromSerial(serial);
        final Nav theNav;


        if (category.hasChildren(getApplicationContext()) && !getAllLeaves) {
            theNav = Nav.byClassName(getCategoryListClass());
        } else {
            final Class sessionListClass = getListClass();
            theNav = Nav.byClassName(sessionListClass);
        }


        theNav.setCategory("" + serial);
        if (getAllLeaves) {
            theNav.setAllLeaves(true);
        }


        // ReplaceInfoUtil.post receives the Nav built above.
        ReplaceInfoUtil.post(theNav);

    }

    /**
     * Table the categories are read from; used for Category lookups, the adapter and the
     * top-filter CONFIG flag.
     */
    abstract protected String getTableName();

    abstract protected Class getCategoryListClass();

    abstract protected Class getListClass();

    /**
     * Icon for the show-all rows: the top-level row uses it as its image and the sub-category row
     * as a placeholder.
     */
    abstract protected Drawable getDefaultIcon();
}
