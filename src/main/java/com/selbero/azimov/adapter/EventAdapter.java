package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.time.TimeComponent;
import com.pritelor.core.time.formatter.EBDateTimeFormatter;
import com.pritelor.core.time.transformer.DateTimeTransformer;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Pair;

/**
 * Cursor adapter for event rows, reading the relevant columns of the event projection:
 * <ul>
 * <li><code>_id</code></li>
 * <li><code>event.name</code></li>
 * <li><code>event.time_start</code></li>
 * <li><code>event.time_stop</code></li>
 * <li><code>event.time_display</code></li>
 * <li><code>event.picture_url</code></li>
 * <li><code>event.registration_requirement</code></li>
 * <li><code>event.display_style</code></li>
 * <li><code>venue.address_street</code></li>
 * <li><code>venue.gps_lat</code></li>
 * <li><code>venue.gps_long</code></li>
 * <li><code>venue.name</code></li>
 * <li><code>main_parent.name</code></li>
 * <li><code>venue.picture_url</code></li>
 * </ul>
 */
public class EventAdapter extends RowAdapter {
	
	// Log tag
    protected static final String TAG = "com.selbero.azimov.adapter.EventAdapter";
    
    /** Index of the image for top right icon (from DB) */
    protected int mIndexTopRightImage;
    
    /** Show color separator on favorite button? */
    protected boolean mShowFavoriteSeparator;

    /** Show date along with the time */
    protected boolean mUseDateTimeFormat = false;
    
    /** Whether to use header */
    protected boolean useHeader = false;
    
    /** Whether to show day headers */
    protected boolean mShowDaySectionHeader = false;

    /** Whether to show name index headers */
    protected boolean mShowNameIndexSectionHeader = false;
    
    /** Whether to show scroll alpha index */
    protected boolean mShowScrollAlphaIndex = false;
    
    /** Whether to show the main header */
    protected boolean mShowMainHeader = false;

    /** Whether to show private friends count overlay */
    protected boolean mShowFriendsCount = true;

    /** Whether to show the "Locks and Star" icons on event rows. */
    protected boolean mShowFavorites = true;

    /** The main header title, if it should be displayed */
    protected String mMainHeaderTitle = null;

    /**
     * Thumbnail loader
     */
    protected DeferredPopulateThumbnailAdapter populateThumbnailAdapter = new DeferredPopulateThumbnailAdapter();

    protected final DateTimeTransformer dateTimeTransformer;

    protected final EBDateTimeFormatter dateTimeFormatter;

	/**
     * Construct adapter.
     * 
     * @param activity
     * @param cursor
     * @param itemClickListener
     */
    public EventAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener itemClickListener) {
    	super(activity, cursor, itemClickListener);
    	
        mActivity = activity;

        // Index of the top right image column
        mIndexTopRightImage = Event.getProjectionEvents().index("event.top_right_image_url");
        
        //////////////////////////////////////////    
        // We show favorites separator if proper static flag is set
        //////////////////////////////////////////        
        mShowFavoriteSeparator = CONFIG.enableFavoriteSeparatorForType("event")
            || CONFIG.enableEventLeftImageInSchedule()
            || CONFIG.enableCategoryColorInSchedule();
        // Date time transformer
        //////////////////////////////////////////    
        final TimeComponent timeComponent = Product.getInstance().getAppComponent(TimeComponent.class);
        // The transformer and formatter are fetched once per adapter and are used only in hybrid
        // time zone mode.
        dateTimeTransformer = timeComponent.getDateTimeTransformerFactory().getEventDateTimeTransformer();
        dateTimeFormatter = timeComponent.getDateTimeFormatterFactory().getDateTimeFormatter();
    }

    /**
     * Whether to show day section header
     * 
     * @param showDayHeader
     */
    public void setShowDaySectionHeader(boolean showDayHeader) {
    	mShowDaySectionHeader = showDayHeader;
    }

    /**
     * Whether to show name index section header, such as "A", "B", "C", etc
     * 
     * @param nameIndexHeader
     */
    public void setShowNameIndexSectionHeader(boolean nameIndexHeader) {
    	mShowNameIndexSectionHeader = nameIndexHeader;
    }
    
    /**
     * Whether to show scroll alpha index
     * 
     * @param showScrollAlphaIndex
     */
    public void setShowScrollAlphaIndex(boolean showScrollAlphaIndex) {
    	mShowScrollAlphaIndex = showScrollAlphaIndex;
    }
    
    /**
     * Whether to show the main header
     * 
     * @param showHeader
     */
    public void setShowMainHeader(boolean showHeader) {
    	mShowMainHeader = showHeader;
    }
    
    /**
     * The main header title, if it should be displayed.
     * 
     * @param headerTitle
     */
    public void setMainHeaderTitle(String headerTitle) {
    	mMainHeaderTitle = headerTitle;
    }
    
    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.event_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        // The thumbnail adapter is given the view that was passed in (null for a fresh row), not
        // the view that was returned.
        populateThumbnailAdapter.onGetView(convertView);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        populateThumbnailAdapter.onNewView();
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        populateThumbnailAdapter.onBindView();

        ViewHolder mHolder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);
        
        int serial = cursor.getInt(Event.getProjectionEvents().index("_id"));
        String name = cursor.getString(Event.getProjectionEvents().index("event.name"));
        String timeStart = cursor.getString(Event.getProjectionEvents().index("event.time_start"));
        String timeStop = cursor.getString(Event.getProjectionEvents().index("event.time_stop"));
        String strTimeDisplay = cursor.getString(Event.getProjectionEvents().index("event.time_display"));
        int showWhatsOn = cursor.getInt(Event.getProjectionEvents().index("event.show_whatson"));
        String picUrl = cursor.getString(Event.getProjectionEvents().index("event.picture_url"));
        String subtitle = cursor.getString(Event.getProjectionEvents().index("event.subtitle"));
        int registration = MathUtil.parseInteger(cursor.getString(Event.getProjectionEvents().index("event.registration_requirement")), 0);
        String origSerial = cursor.getString(Event.getProjectionEvents().index("event.original_serial"));
        int displayStyle = MathUtil.parseInteger(cursor.getString(Event.getProjectionEvents().index("event.display_style")), 0);
        // Only display_style 1 highlights the row; a value that does not parse falls back to 0.
        boolean bHighlight = (displayStyle == 1);
        
        // Video link column, if present in the projection
        int videoLinkColumn = Event.getProjectionEvents().index("video_link");
        
        String resolvedVideoLink = null;
        // index returns -1 when video_link is not part of the projection, and in that case no
        // quick play link is shown.
        if (videoLinkColumn > -1) {
            resolvedVideoLink = cursor.getString(videoLinkColumn);
        }
        
        String custom_top_right_image = null;

        int backgroundColor = ContextCompat.getColor(context, R.color.row_separator_color);

        // Check for the allowed column
        try {
            cursor.getColumnIndexOrThrow("allowed");
        } catch (Exception ex) {
            Log.d("EventAdapter", "Error in bindView");
        }

        // Every row is bound as enabled, so the disabled branch in setEventRestrictionStatus is
        // not reached from bindView.
        int allowed = DataObjectStatus.enabled.dbColumnValue;

        if(CONFIG.enableCategoryColorInSchedule()) {
            String colorString = null;
            try {
                colorString = cursor.getString(Event.getProjectionEvents().index("main_event_category__background_color"));
            } catch (Exception e) {
                Log.w(TAG, "Column main_event_category__background_color is missing");
            }

            // When both category color columns are readable, the dotted column name wins because
            // it is read second.
            try {
                colorString = cursor.getString(Event.getProjectionEvents().index("main_event_category.background_color"));
            } catch (Exception e) {
                Log.w(TAG, "Column main_event_category.background_color is missing");
            }

            if (!TextUtils.isEmpty(colorString)) {
                // The value may hold several comma-separated colors; the first one that parses is
                // used, and if none parse the row separator color is kept.
                for (String color : colorString.split(",")) {
                    Integer result = ViewUtil.parseHexColor(color);
                    if (result != null) {
                        backgroundColor = result;
                        break;
                    }
                }
            }
        }
        // Read color from database
        else if(SqliteDB.fieldExists("event", "event.left_image_url") ) {
            // Background color from database
            String hex_color = cursor.getString(Event.getProjectionEvents().index("event.left_image_url"));
            
            // Get parsed color
            Integer result = ViewUtil.parseHexColor(hex_color);
            // A value that does not parse leaves the default separator color in place.
            if (result != null) backgroundColor = result;
        }
        
        long venueSerial = cursor.getLong(Event.getProjectionEvents().index("venue.serial"));
        String venueAddress = cursor.getString(Event.getProjectionEvents().index("venue.address_street"));
        Double venueLat = cursor.getDouble(Event.getProjectionEvents().index("venue.gps_lat"));
        Double venueLng = cursor.getDouble(Event.getProjectionEvents().index("venue.gps_long"));
            
        String venueName = cursor.getString(Event.getProjectionEvents().index("venue.name"));
        
        String parentName = cursor.getString(Event.getProjectionEvents().index("main_parent.name"));
        
        String venuePicUrl = cursor.getString(Event.getProjectionEvents().index("venue.picture_url"));
            
        // Only show parent's name if it exists, else just use venues
        if (TextUtils.isEmpty(venueName)) {
            // An empty venue name becomes the TBA text, and no parent name is appended to it.
            venueName = Venue.getTBAText();
        } else if (!TextUtils.isEmpty(parentName)) {
            // The venue and parent names are joined with an en dash, for example "Hall A –
            // Convention Centre".
            venueName = venueName + " \u2013 "+parentName;
        }
        
        // Get top right image
        custom_top_right_image = customTopRightImageName(context, serial);
        // Only positive indexes are accepted, so a column at index 0 or a missing column (-1)
        // falls back to no image from the database.
        if (custom_top_right_image == null && mIndexTopRightImage > 0) {
            custom_top_right_image = cursor.getString(mIndexTopRightImage);
        }
        
        // Set image view tag
        setViewTag(view, serial);
        ////////////////////////////////////////////
        // Event restriction status
        ////////////////////////////////////////////
        Restrictions.EventRestrictionStatus eventRestrict = setEventRestrictionStatus(view, mHolder, allowed);
        
        ////////////////////////////////////////////
        // Header layout
        ////////////////////////////////////////////
        setHeader(mHolder, cursor);
        
        // Get event
        Event event = new Event(serial);
        
        ////////////////////////////////////////////
        // Favorite
        ////////////////////////////////////////////
        setFavorite(event, mHolder, backgroundColor, eventRestrict);
        
        // Set tag
        mHolder.setId(serial);
        // Something wrong, early out
        if (serial != mHolder.getId()) return;
        
        ////////////////////////////////////////////
        // Thumbnail
        ////////////////////////////////////////////       
        setThumbnail(context, mHolder, picUrl);
        
        ////////////////////////////////////////////
        // Date time 
        ////////////////////////////////////////////
        setDatetime(event, strTimeDisplay, mHolder);
              
        ////////////////////////////////////////////
        // Event name
        ////////////////////////////////////////////
        setEventName(mHolder, name);
                
        ////////////////////////////////////////////
        // Subtitle
        ////////////////////////////////////////////
        setSubtitle(eventRestrict, mHolder, context, subtitle, venueName, venuePicUrl);
        
        ////////////////////////////////////////////
        // Registration required
        ////////////////////////////////////////////
        setRegistrationStatus(mHolder, registration, context, event);
        
        ////////////////////////////////////////////
        // Distance from current location
        ////////////////////////////////////////////
        setDistance(venueLat, venueLng, venueAddress, context, mHolder);
        
        ////////////////////////////////////////////
        // Background Color/Highlighted
        ////////////////////////////////////////////
        setHighlightedEvent(mHolder, bHighlight);

        ////////////////////////////////////////////
        // quick play
        ////////////////////////////////////////////
        setQuickPlay(context, mHolder, resolvedVideoLink, name);
        
        ////////////////////////////////////////////
        // top-right
        ////////////////////////////////////////////
        setTopRightIcon(context, mHolder, custom_top_right_image);
    }

    @Override
    protected Drawable getBackgroundDrawable(Context context) {
    	// None - backgrounds are explicitly set 
    	return null;
    }

    /**
     * Setup event restriction status and adjust alpha if disabled.
     * 
     * @param view
     * @param holder
     * @param allowedStatus
     */
    protected Restrictions.EventRestrictionStatus setEventRestrictionStatus(View view, ViewHolder holder, int allowedStatus) {
    	
        // Allowed?
        Restrictions.EventRestrictionStatus eventRestrict = Restrictions.EventRestrictionStatus.NORMAL;
        
        // Update alpha
        View contentLayout = holder.getView(R.id.content_layout);
        // The listener and alpha are only set when the layout has a content_layout, so a recycled
        // view without one keeps its previous click listener.
        if (contentLayout != null) {
            if(allowedStatus == DataObjectStatus.disabled.dbColumnValue) {
                contentLayout.setAlpha(0.5f);
                eventRestrict = Restrictions.EventRestrictionStatus.DISABLED;
                // Disabled rows open the registration prompt instead of the normal item click.
                setOnClickListener(view, mItemClickListenerDisabled);
            } else {
                contentLayout.setAlpha(1.0f);
                setOnClickListener(view, mItemClickListener);
            }
        }
        
        // Return status
        return eventRestrict;
    }

    /**
     * Creates header view
     * 
     * @param mHolder
     * @param cursor
     */
    protected void setHeader(ViewHolder mHolder, Cursor cursor) {
        
        ////////////////////////////////////////////
        // Header layout
        ////////////////////////////////////////////
        LinearLayout headerLayout = (LinearLayout) mHolder.getView(R.id.header_layout);
        if (headerLayout != null) {

        	// At startup atleast detach all views
        	headerLayout.setVisibility(View.GONE);
        	headerLayout.removeAllViews();
        	
        	// Main header?  Show that first (if at the beginning)
        	if (mShowMainHeader && cursor.getPosition() <= 0) {
                final String headerTitle = TextUtils.isEmpty(mMainHeaderTitle) ? SEMANTICS.searchEventHeaderM() : mMainHeaderTitle;
                final ViewUtil.MakeSectionHeaderItem sectionHeaderItem = ViewUtil.MakeSectionHeaderItem.with(mContext, headerTitle).sidePadding(mSideMargin);
                if (mUseDetailsTheme) {
                    sectionHeaderItem.prefix("details_");
                }
                final View headerView = sectionHeaderItem.getView();
                headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                headerLayout.setVisibility(View.VISIBLE);
        	}
        	
        	// Day header?
        	if (mShowDaySectionHeader) {
        		int pos = cursor.getPosition();
        		String timeStart = cursor.getString(Event.getProjectionEvents().index("event.time_start"));
        		boolean addHeaderView = true;
        		
        		// If this is a TBA event then only show the TBA header on the first one
        		if (SqliteDB.fieldExists("event", "event.is_tba") && cursor.getInt(Event.getProjectionEvents().index("event.is_tba")) != 0) {
        			// Peeks at the previous row to see whether it is also TBA; the cursor must be
        			// moved back to pos before returning, or bindView keeps reading fields from
        			// the wrong row. At pos 0 this moves to -1, so the pos <= 0 check must come
        			// first to avoid reading from before the first row.
        			cursor.moveToPosition(pos-1);
        			if (pos <= 0 || cursor.getInt(Event.getProjectionEvents().index("event.is_tba")) == 0) {
        				final String dayHeaderTitle = SEMANTICS.favoritesTbaSection();
        				// Make default header view
    	            	final View headerView = ViewUtil.MakeSectionHeaderItem.with(mContext, dayHeaderTitle).sidePadding(mSideMargin).getView();

    	                // Add view
    	            	headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	            	    	            	
    	            	// Forbid click
    	            	headerLayout.setOnClickListener(null);
    	            	headerLayout.setClickable(false);
    	            	headerLayout.setVisibility(View.VISIBLE);
        			}
        			// Restores the row being bound before the early return, so TBA rows never get
        			// a day header; only the first TBA row in a run gets the TBA section header.
        			cursor.moveToPosition(pos);
        			return;
        		}
        		
        		// Item without day
        		if (timeStart == null) return;
        		
    			// Day of this event, shifted back before the festival's midnight hour
                Calendar c = Calendar.getInstance(DateUtil.getFestivalTimeZone());
                Date timeStartDate = DateUtil.datetime_from_utc(timeStart);
                if (timeStartDate != null) c.setTime(timeStartDate);
                // Events that start before the festival's midnight hour count toward the previous
                // day. For example, with a midnight hour of 4, an event at 02:30 on the 12th is
                // grouped under the 11th.
                if (c.get(Calendar.HOUR_OF_DAY) < DateUtil.getMidnight_hour()) {
                    // add carries into the year, so a start on 1 January that is shifted back
                    // lands on 31 December of the previous year.
                    c.add(Calendar.DAY_OF_YEAR, -1);
                }
                
                // Compare with the previous event's day
                if (pos > 0) {
                	// Move to event before
                	cursor.moveToPosition(pos-1);

                	// Read day
                    Calendar previousCalendar = Calendar.getInstance(DateUtil.getFestivalTimeZone());
                    // The previous row gets the same midnight-hour shift as the current one, so
                    // the two day strings are compared on equal terms.
                    Date previousTimeStart = DateUtil.datetime_from_utc(cursor.getString(Event.getProjectionEvents().index("event.time_start")));
                    if (previousTimeStart != null) previousCalendar.setTime(previousTimeStart);
                    if (previousCalendar.get(Calendar.HOUR_OF_DAY) < DateUtil.getMidnight_hour()) {
                        previousCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    
                    // Day
                    String previousDay = getEventDay(previousCalendar.getTime());
                    String day = getEventDay(c.getTime());

                	// Is this a new day?
	                addHeaderView = !previousDay.equalsIgnoreCase(day);
                	
	                // Move back
	                cursor.moveToPosition(pos);
                }
                
                // Add day header
                if (addHeaderView && !TextUtils.isEmpty(timeStart)) {
                	final String dayHeaderTitle = getFavoritesEventsDayHeader(c.getTime());
                	// Make default header view
	            	final View headerView = ViewUtil.MakeSectionHeaderItem.with(mContext, dayHeaderTitle).sidePadding(mSideMargin).getView();

	                // Add view
	            	headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	            	    	            	
	            	// Forbid click
	            	headerLayout.setOnClickListener(null);
	            	headerLayout.setClickable(false);
	            	headerLayout.setVisibility(View.VISIBLE);
	            	
	            	// Set description
	            	headerLayout.setContentDescription(getFavoritesEventsDayHeaderDescription(c.getTime()));
                }
        	} else if (mShowNameIndexSectionHeader) {
        		
        		int pos = cursor.getPosition();
        		String nameIndex = cursor.getString(Event.getProjectionEvents().index("event.name_index"));
        		boolean addHeaderView = true;
        		// Compare with the previous event's name index
                if (pos > 0) {
                	// Move to event before
                	cursor.moveToPosition(pos-1);

                	// Read name index
                    String previousNameIndex = cursor.getString(Event.getProjectionEvents().index("event.name_index"));

                    // Check if this is a new section
                    addHeaderView = !TextUtils.isEmpty(previousNameIndex) && !TextUtils.isEmpty(nameIndex) && !previousNameIndex.equalsIgnoreCase(nameIndex);
                	
	                // Move back
	                cursor.moveToPosition(pos);
                }

                // Add name index header
                if (addHeaderView && !TextUtils.isEmpty(nameIndex)) {
                	// Make default header view
	            	final View headerView = ViewUtil.MakeSectionHeaderItem.with(mContext, nameIndex).sidePadding(mSideMargin).getView();

	                // Add view
	            	headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	            	headerLayout.setVisibility(View.VISIBLE);
                }
        	}
        }
        

    }

    /**
     * Set thumbnail for row.
     * 
     * @param context
     * @param holder
     * @param pictureUrl
     */
    protected void setThumbnail(Context context, ViewHolder holder, String pictureUrl) {
        
        // Get image view
        ImageView iv_thumbnail = ((ImageView)holder.getView(R.id.thumbnail));
        
        // Need image view
        if (iv_thumbnail != null) {
            if (CONFIG.showEventRowThumbnail()) {
                Drawable placeholderImage = ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
                populateThumbnailAdapter.deferThumbnail(holder.getId(), iv_thumbnail, pictureUrl, placeholderImage);
            } else {
                populateVisibleView(iv_thumbnail, false);
            }
        }
    }

    /**
     * Shows/hides quick play and sets onclick routines.
     * 
     * @param context
     * @param holder
     * @param videoLink
     * @param eventName
     */
    protected void setQuickPlay(final Context context, final ViewHolder holder, final String videoLink, final String eventName) {
        
        // Get thumbnail view
        View iv_thumbnail = holder.getView(R.id.thumbnail);
        
        // Need thumbnail view
        if (iv_thumbnail != null) {
        	// If we have a link then show quick play button
            if (!TextUtils.isEmpty(videoLink)) {
            	// Show quick play button
            	populateVisibleView(holder.getView(R.id.thumbnail_quick_play), true);
            	
            	// Does this config support quick play from the list?
            	if (CONFIG.enableQuickPlayScheduleListPlay()) {
    				iv_thumbnail.setOnClickListener(new View.OnClickListener() {
    
                		@Override
                		public void onClick(View v) {
                			// The listener is only attached when the link is non-empty, so this
                			// check is a repeat guard.
                			if (!TextUtils.isEmpty(videoLink)) Index.quickPlayVideo(mActivity, videoLink);
                		}
    				});
            	}
            	
            } else {
            	// Hide quick play button
            	populateVisibleView(holder.getView(R.id.thumbnail_quick_play), false);
            	
            	// Get thumbnail
            	View thumb = holder.getView(R.id.thumbnail);
            	if (thumb != null) {
    				// Removes any quick play listener left over from a recycled row.
    				thumb.setOnClickListener(null);
    				thumb.setClickable(false);
            	}
            }
        }
    }

    /**
     * Set date and all we want displayed
     *  
     * @param event
     * @param strTimeDisplay
     * @param mHolder
     */
    protected void setDatetime(Event event, String strTimeDisplay, ViewHolder mHolder) {
    	
    	// Time display
    	String strDisplay = null;

        if (CONFIG.enableHybridTimeZoneSetting()) {
            // In hybrid time zone mode the transformer converts start and stop, and this takes
            // precedence over mUseDateTimeFormat.
            final Pair<ZonedDateTime, ZonedDateTime> eventDateTime = dateTimeTransformer.transform(event.timeStart(), event.timeStop());
            strDisplay = dateTimeFormatter.formatSessionDateTime(eventDateTime.getFirst(), eventDateTime.getSecond(), strTimeDisplay);
        } else if (mUseDateTimeFormat) {
            strDisplay = Event.getDateTimeFormatted(event.timeStart(), event.timeStop(), strTimeDisplay);
    	} else {
    		strDisplay = Event.getTimeFormatted(event.timeStart(), event.timeStop(), strTimeDisplay);
    	}
    		
        TextView vTimeDisplay = ((TextView)mHolder.getView(R.id.date));
        populateTextView(vTimeDisplay, strDisplay);
        
        // Set content description formatted for accessibility
        if (vTimeDisplay != null) vTimeDisplay.setContentDescription(Event.reformatDateForAccessibility(strDisplay));
    }

    /**
     * Set event title
     * 
     * @param mHolder
     * @param name 
     */
    protected void setEventName(ViewHolder mHolder, String name) {
    	TextView vName = ((TextView)mHolder.getView(R.id.name));
    	// Unlike the other views, this one is not null-checked, so event_row must contain
    	// R.id.name.
    	vName.setContentDescription(name);
    	populateTextView(vName, name);
    }

    /**
     * Set event subtitle
     * 
     * @param eventRestrict
     * @param mHolder
     * @param context
     * @param subtitle
     * @param venueName
     * @param venuePicUrl
     */
    protected void setSubtitle(Restrictions.EventRestrictionStatus eventRestrict, ViewHolder mHolder, Context context, String subtitle, String venueName, String venuePicUrl) {
    
    	// Subtitle
        if (eventRestrict == Restrictions.EventRestrictionStatus.DISABLED) {
        	// Disabled events always show the restriction message in place of the subtitle or
        	// venue.
        	subtitle = context.getString(R.string.access_restriction_msg);
        } else {
        	if (TextUtils.isEmpty(subtitle)) {
        	    // The venue name (or TBA text) is used only when there is no subtitle.
        	    subtitle = venueName;
            }
        }
        populateTextView((TextView)mHolder.getView(R.id.subtitle), subtitle);
    }

    /**
     * Set registration status
     * 
     * @param mHolder
     * @param registration
     * @param context
     * @param event
     */
    protected void setRegistrationStatus(ViewHolder mHolder, int registration, Context context, Event event) {
    	
        TextView vRegistration = ((TextView)mHolder.getView(R.id.event_registration));
        ImageView imgRegistration = (ImageView) mHolder.getView(R.id.img_registration);
        
        if (imgRegistration == null) return;
        
        // Registration required?
        boolean bRegistrationReq = false;

        if (registration > 0) {

            String regText = null;
            Drawable registrationRealDrawable = null;

            RegistrationSession.RegistrationStatus rs = Product.getInstance().getRegistrationSessionStatus(context, event);
            // A null status is replaced with an empty one so the fields below can be read without
            // null checks.
            if (rs == null) rs = new RegistrationSession.RegistrationStatus();
            regText = rs.text;
            Integer regColor = rs.color;
            if (rs.leftDrawable != null) {
                registrationRealDrawable = rs.leftDrawable;
            }

            // If using single text view with sub views, do not set left icon
            if(Theme.getDimensionInt("registration_required_hide_top_right_image", 0) == 1) {
                // The right icon is stashed in a tag instead of being shown; setTopRightIcon later
                // picks it up in place of the standard top right image.
                imgRegistration.setTag(R.id.top_right_icon, rs.rightDrawable);
            } else {
                imgRegistration.setImageDrawable(rs.rightDrawable);
            }

            // The registration text view is shown only when there is text or a left icon.
            populateVisibleView(vRegistration, Util.hasValue(regText) || registrationRealDrawable != null);
        
            populateTextView(vRegistration, regText, regColor, registrationRealDrawable);
            
        } else {
        	
        	populateVisibleView(vRegistration, bRegistrationReq);
        	// Clears any icon left over from a recycled row.
        	imgRegistration.setImageDrawable(null);
        }
    }

    /**
     * Set favorite button
     * 
     * @param event
     * @param mHolder
     * @param separatorColor
     * @param eventRestrict
     */
    protected void setFavorite(Event event, ViewHolder mHolder, int separatorColor, Restrictions.EventRestrictionStatus eventRestrict) {
        FavoriteView favoriteView = (FavoriteView) mHolder.getView(R.id.favorite);
        if (favoriteView != null) {
            if (mShowFavorites) {
                favoriteView.initInBackgroundFavoriteViewWith(event, "btn_favorite", mActivity);
                favoriteView.setSeparatorColor(separatorColor);
                favoriteView.showSeparator(mShowFavoriteSeparator);
                // Disabled events can't be favorited
                if (eventRestrict == Restrictions.EventRestrictionStatus.DISABLED) {
                    // The favorite view is never set back to clickable here, so a recycled row
                    // keeps this state unless initInBackgroundFavoriteViewWith resets it.
                    favoriteView.setClickable(false);
                }
            } else {
                // Hidden favorites are never made visible again in this adapter.
                favoriteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set distance string
     *  
     * @param venueLat
     * @param venueLng
     * @param venueAddress
     * @param context
     * @param mHolder
     */
    protected void setDistance(Double venueLat, Double venueLng, String venueAddress, Context context, ViewHolder mHolder) {
    	// Distance is always hidden; subclasses can override this to show it.
    	populateVisibleView(mHolder.getView(R.id.event_distance), false);
    }

    /**
     * Set highlighted event background color
     * 
     * @param mHolder
     * @param bHighlight
     */
    protected void setHighlightedEvent(ViewHolder mHolder, boolean bHighlight) { 
        View header = mHolder.getView(R.id.content_layout);
        
        if (bHighlight) {
            Drawable highlight_drawable = Theme.DrawableBuilder.with(mContext).res(R.color.event_row_highlight).build();
            populateBackgroundView(header, highlight_drawable);
        }
        else {
            // This calls the parent's drawable directly, because this class's own
            // getBackgroundDrawable returns null.
            Drawable bg_drawable = super.getBackgroundDrawable(mContext);
            populateBackgroundView(header, bg_drawable);
        }
    }
    
    @Override
    protected long getSerialFromViewTag(View view) {
        return getEventSerialFromViewTag(view);
    }
    
    /**
     * Get event serial from list view tag (it handles Event | Integer | Long)
     * 
     * @param view
     * @return
     */
    public static long getEventSerialFromViewTag(View view) {
        Object tag = view.getTag();

        if (tag != null) {
            // Tag is integer object
            if (tag instanceof Integer) {
                // Integer and Long tags are widened to long; -1 means there was no tag or it was
                // of an unknown type.
                return (Integer) tag;
            }
            // Tag is long object
            else if (tag instanceof Long) {
                return (Long)tag;
            }
            // Tag is event object
            else if (tag instanceof Event) {
                return ((Event)tag).serial();
            }
        }
        
        return -1;
    }
    
    @Override
    public long getItemId(int position) {
        // The item id is the row position, not the event serial; use getSerialFromViewTag to get
        // the serial.
        return position;
    }

    /**
     * Whether to show the date along with the time
     * 
     * @param bUseDateTime
     */
    public void setUseDateTimeFormat(boolean bUseDateTime) {
        mUseDateTimeFormat = bUseDateTime;
    }
    
    /**
     * Use header?
     * 
     * @param bUseHeader
     */
    public void setUseHeader(boolean bUseHeader) {
        useHeader = bUseHeader;
    }
    
    /**
     * Get favorites events day header
     * 
     * @param date
     * @return
     */
    protected String getFavoritesEventsDayHeader(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(CONFIG.favoritesEventsDayHeader(), Locale.getDefault());
        sdf.setTimeZone(DateUtil.getFestivalTimeZone());
        return sdf.format(date);
    }

    /**
     * Get favorites events day header description.  
     * @see #getFavoritesEventsDayHeader(Date)
     * 
     * @param date
     * @return
     */
    protected String getFavoritesEventsDayHeaderDescription(Date date) {
        return DateUtil.getScheduleCalendarFullFormat(DateUtil.getFestivalTimeZone()).format(date);
    }
    
    /**
     * Get day formatted as yyyy.MM.dd
     */
    protected String getEventDay(Date date) {
        // The formatted day is used only to compare rows for equality; headers use their own
        // format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        sdf.setTimeZone(DateUtil.getFestivalTimeZone());
        return sdf.format(date);
    }
    
    /**
     * Whether to show the "locks and Star" icons on event rows. 
     * @param bShowFavorites
     */
    public void setShowFavorites(boolean bShowFavorites) {
        mShowFavorites = bShowFavorites;
    }
    
    /**
     * Return name index
     */
    @Override
    protected int getAlphabetIndexColumn(Cursor cursor) {
    	if (mShowScrollAlphaIndex) {
    		// The scroll index is based on event.name, not event.name_index.
    		return Event.getProjectionEvents().index("event.name"); 
    	} else {
    		return super.getAlphabetIndexColumn(cursor);
    	}
    }
    
    /**
     * Set top right icon
     * @param context
     * @param holder
     * @param imgName
     */
    protected void setTopRightIcon(Context context, ViewHolder holder, String imgName) {

        ImageView imgRegistration = (ImageView) holder.getView(R.id.img_registration);

        // Try to resolve image
        Drawable image_resource = null;

        if(imgRegistration != null && imgRegistration.getTag(R.id.top_right_icon) != null) {
            // Substitute icon with registration icon
            image_resource = (Drawable) imgRegistration.getTag(R.id.top_right_icon);
            // The tag is consumed here, so a registration icon is used for one bind only and does
            // not leak into the next row that reuses the view.
            imgRegistration.setTag(R.id.top_right_icon, null);
        } else {
            // Standard icon
            image_resource = Reflect.getResourceDrawable(context, imgName);
        }

        View imageContainer = holder.getView(R.id.top_right_icon);
        if (image_resource != null) {

            // Set image
            populateVisibleView(imageContainer, true);
            populateImageView(null, (ImageView)imageContainer, image_resource);

        } else {
            populateVisibleView(imageContainer, false);
        }
    }
    
    /**
     * Custom top right image name for the event, or null to use the one from the database
     * @param context
     * @param serial
     * @return
     */
    protected String customTopRightImageName(Context context, long serial) {
        // Returning null means the database column is used; subclasses override this for each
        // event.
        return null;
    }
    
    // Shows a dialog offering to open the registration link
    public View.OnClickListener mItemClickListenerDisabled = view -> {
        Context ctx = mActivity;
        // The message is filled with an empty string for its placeholder.
        new AlertDialog.Builder(ctx).setTitle(R.string.schedule_event_disabled_unregistered_alert_title).setMessage(ctx.getString(R.string.schedule_event_disabled_unregistered_alert_message_x, "")).setNegativeButton(R.string.schedule_event_disabled_unregistered_negative_button, (dialog, whichButton) -> {
        }).setPositiveButton(R.string.schedule_event_disabled_unregistered_positive_button, (dialog, whichButton) -> {
            // Open registration link
            EventDTO appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEvent();
            // The browser opens only when there is a registration link; otherwise the positive
            // button just closes the dialog.
            if (appInfo != null && Util.hasValue(appInfo.getRegistrationLink())) {
                Util.browser_intent(ctx, appInfo.getRegistrationLink(), false);
            }
        }).create().show();
    };
}
