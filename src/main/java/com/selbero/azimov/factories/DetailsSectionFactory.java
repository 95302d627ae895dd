package com.selbero.azimov.factories;

import android.database.Cursor;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailSectionProviderFactory;
import com.pritelor.map.DefaultMapRegionDataSource;
import com.pritelor.map.MapRegion;
import com.pritelor.screen.map.DeepMapCreator;
import com.pritelor.screen.map.MapComponent;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.TagsSection;

import kotlin.jvm.functions.Function3;

/**
 * Makes the sections of a detail screen from the rows of the details_display table: the header,
 * the tags, and the sections the modules provide for their styles.
 */
public class DetailsSectionFactory {

    public static final String STYLE_HEADER = "header";
    public static final String STYLE_TAGS = "tags";
    public static final String STYLE_MAP = "map";

    private final DataObject mDataObject;
    private final DetailsView mView;
    private final DetailSectionProviderFactory mProviders;

    public DetailsSectionFactory(DataObject dataObject, DetailsView view, DetailSectionProviderFactory providers) {
        mDataObject = dataObject;
        mView = view;
        mProviders = providers;
    }

    /**
     * The header of the screen, from its details_display row (null when the type has none).
     */
    public DetailsSection createHeaderSection(Cursor sectionInfo) {
        return new HeaderSectionImpl(sectionInfo, mView, mDataObject);
    }

    /**
     * The section of the row the cursor is on, null for a style no section is made for.
     */
    public DetailsSection createSection(Cursor sectionInfo) {
        int styleIndex = sectionInfo.getColumnIndex("style");
        String style = styleIndex == -1 ? null : sectionInfo.getString(styleIndex);
        if (style == null) {
            return null;
        }
        if (STYLE_HEADER.equals(style)) {
            return createHeaderSection(sectionInfo);
        }
        if (STYLE_TAGS.equals(style)) {
            return new TagsSection(sectionInfo, mView, mDataObject);
        }
        if (STYLE_MAP.equals(style)) {
            return createMapSection(sectionInfo);
        }
        Function3<Cursor, DetailsView, DataObject, DetailsSection> provider = mProviders.get(style);
        return provider == null ? null : provider.invoke(sectionInfo, mView, mDataObject);
    }

    /**
     * The map of the object's venue, made by the deep-map creator (MapComponent's registry) that handles the
     * venue's map region; null when the object has no venue in a map region or no creator handles it.
     */
    public DetailsSection createMapSection(Cursor sectionInfo) {
        MapRegion region;
        try {
            region = new DefaultMapRegionDataSource()
                    .getMapRegionForDataObject(mDataObject.getType(), mDataObject.serial()).blockingGet();
        } catch (RuntimeException e) {
            return null;
        }
        DeepMapCreator creator = Product.getInstance().getScreenComponent(MapComponent.class)
                .getMapCreatorRegistry().creatorFor(region);
        return creator == null ? null : creator.createDetailsSection(sectionInfo, mView, mDataObject);
    }
}
