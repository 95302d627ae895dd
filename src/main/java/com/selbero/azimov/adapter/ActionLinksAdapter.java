/*
 * Turns action-link cursor rows into list rows and runs each link's action when it is tapped.
 * bindView reads each row into an ActionLink and checks its access restriction. It then collapses
 * the row, or shows a banner, or builds a nested table of tiles through the recursive
 * getTableElementView, or fills a titled row with a thumbnail. Taps pass through onItemClick,
 * which reports a game action and then calls takeAction. takeAction picks a navigation post, a
 * web, HTML or PDF opener, email, or an About_Fragment helper by action type. Unread inbox count
 * subscriptions live in one shared CompositeDisposable and are tracked per row through view tags.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLinksAdapter extends CursorAdapter {

    private static final String TAG = "ActionLinksAdapter";

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private FragmentActivity mActivity;
    private ActionLinks_Fragment.OnRowSelectedListener mOnRowSelectedListener;
    private boolean mHideCellImage;
    private boolean mIsTablet;
    private boolean mIsLandscape;
    /**
     * Holds the unread-count subscription of every bound inbox row; each entry is removed when its
     * row view is bound again. It is protected, so subclasses see the same set.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Views are inflated with the fragment's activity, but mContext is the context from
     * Controller. The dual-pane tablet and landscape flags are computed once here and passed to
     * every child-cursor query for table rows, so they keep their construction-time values.
     */
    public ActionLinksAdapter(AzimovFragment fragment, Cursor c, boolean isHideCellImage, ActionLinks_Fragment.OnRowSelectedListener onRowSelectedListener) {
        super(fragment.getActivity(), c, false);
        mLayoutInflater = LayoutInflater.from(fragment.getActivity());
        mContext = Controller.getContext();
        mActivity = fragment.getActivity();
        mOnRowSelectedListener = onRowSelectedListener;
        mHideCellImage = isHideCellImage;

        FragmentPlacement fragmentPlacement = fragment.getFragmentPlacement();
        mIsTablet = Util.isTabletInDualPane(mActivity, fragmentPlacement);
        mIsLandscape = Util.isLandscapeInDualPane(mActivity, fragmentPlacement);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowView = mLayoutInflater.inflate(R.layout.row_action_links, null);
        // Keeps the inflated background under the generic_layout key, so bindView can restore it
        // on a recycled row whose background a ROW binding made transparent.
        rowView.setTag(R.id.generic_layout, rowView.getBackground());
        return rowView;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        ViewGroup layout = view.findViewById(R.id.generic_layout);

        // Rows whose layout lacks the generic container are left as they are, without a click
        // listener being set.
        if (layout == null) {
            return;
        }

        ViewGroup textLayout = (ViewGroup) view.findViewById(R.id.text_layout);
        ImageView imageViewItem = (ImageView) view.findViewById(R.id.generic_image_item);
        View divider = view.findViewById(R.id.divider);
        final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView textView = (TextView) view.findViewById(R.id.title);
        // A recycled view may last have shown a banner, a table or an inbox badge, so every
        // optional part is reset to the plain text-row state before the item type is known.
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        view.setBackground((Drawable) view.getTag(R.id.generic_layout));
        View countView = view.findViewById(R.id.count);
        countView.setVisibility(View.GONE);
        Object previousCount = countView.getTag(R.id.count);
        // CompositeDisposable.remove also disposes the earlier subscription, so the previous
        // bind's callback stops writing to this count view.
        if (previousCount instanceof Disposable) {
            disposables.remove((Disposable) previousCount);
        }
        int tileMargin = getFeatureTileMargin();
        // Tiles set only left and top margins, so the right edge and the bottom of the last row
        // get their spacing from this container padding. For example, with a margin of 8px the
        // last row is padded 0,0,8,8 and the others 0,0,8,0.
        layout.setPadding(0, 0, tileMargin, cursor.isLast() ? tileMargin : 0);
        textLayout.setVisibility(View.VISIBLE);
        imageViewItem.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        final ActionLink item = new ActionLink(cursor);
        // The restriction service is asked only when both accessRestriction and accessEffect have
        // values; otherwise the link counts as NORMAL.
        Restrictions.EventRestrictionStatus eventRestrictionStatus = Restrictions.EventRestrictionStatus.NORMAL;
        if (Util.hasValue(item.accessRestriction) && Util.hasValue(item.accessEffect)) {
            eventRestrictionStatus = Restrictions.getInstance().getEventRestrictionStatus(mContext, item.accessRestriction, item.accessEffect);
        }
        // A hidden link still takes a recycled row, so its contents are collapsed rather than
        // skipped; its click listener is cleared here.
        if (eventRestrictionStatus == Restrictions.EventRestrictionStatus.HIDDEN) {
            view.setOnClickListener(null);
            textLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        // A banner shows the themed social_banner drawable and hides the text parts. If the theme
        // gives no drawable the image stays hidden, but the row is still clickable and announces
        // its title. Its tap skips the dual-pane row-selected callback.
        if (item.actionType == ActionLink.ActionType.BANNER) {
            Drawable banner = Theme.DrawableBuilder.with(context).res(R.drawable.social_banner).build();
            if (banner != null) {
                imageViewItem.setImageDrawable(banner);
                imageViewItem.setVisibility(View.VISIBLE);
            }
            textView.setVisibility(View.INVISIBLE);
            textLayout.setVisibility(View.GONE);
            thumbnail.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);
            view.setContentDescription(item.title);
            view.setOnClickListener(v -> onItemClick(v, item));
            return;
        } else if (item.actionType == ActionLink.ActionType.ROW) {
            // A ROW item is only a container for tiles that handle their own taps, so the row
            // loses its background and its click listener. The restored background at the top of
            // bindView brings it back when the view is reused.
            Reflect.setViewBackgroundDrawable(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setOnClickListener(null);
            layout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            view.setContentDescription(item.title);
            divider.setVisibility(View.GONE);
            layout.addView(getTableElementView(item));
            return;
        }
        textView.setText(item.title);
        textView.setVisibility(View.VISIBLE);

        if (!mHideCellImage) {
            thumbnail.setVisibility(View.VISIBLE);
            // Thumbnail source rules: "blank" hides the thumbnail. A value starting with "http"
            // (so https too) loads remotely behind the placeholder. Any other non-empty value is
            // resolved through Reflect.getResourceDrawable, and the placeholder is used when that
            // gives null. A null or empty value shows the placeholder.
            final String pictureRef = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));
            final Drawable placeholder = getDefaultIcon(context, item);

            if ("blank".equals(pictureRef)) {
                thumbnail.setVisibility(View.GONE);
            } else if (Util.hasValue(pictureRef)) {
                if (pictureRef.startsWith("http")) {
                    ImageUtil.PopulateImageView.with(thumbnail, pictureRef).placeholder(placeholder).run();
                } else {
                    Drawable iconResId = Reflect.getResourceDrawable(context, pictureRef);
                    thumbnail.setImageDrawable(iconResId != null ? iconResId : placeholder);
                }
            } else {
                thumbnail.setImageDrawable(placeholder);
            }
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        if (item.actionType == ActionLink.ActionType.UAINBOX) {
            final TextView count = (TextView) view.findViewById(R.id.count);
            // The badge is made visible at once and then hidden or filled by the count callback on
            // the main thread.
            count.setVisibility(View.VISIBLE);
            // Each bind adds one subscription to the shared disposable set; it is removed when
            // this row view is bound again, so a late result cannot update a recycled view.
            Disposable countSubscription =
                    Product.getInstance().getAppComponent(PushAppComponent.class)
                            .getInbox()
                            .getUnreadMessageCountUseCase()
                            .getUnreadMessageCount()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((c) -> {
                                // A count of zero or less hides the badge, and so does an error
                                // from the count source; a count of 3 shows "3" in the default
                                // locale's digits.
                                if (c > 0) {
                                    count.setVisibility(View.VISIBLE);
                                    count.setText(String.format(Locale.getDefault(),
                                            "%d", c));
                                } else {
                                    count.setVisibility(View.GONE);
                                }
                            }, e -> count.setVisibility(View.GONE));
            // The tag on the count view is how the next bind of this row finds and removes this
            // subscription.
            count.setTag(R.id.count, countSubscription);
            disposables.add(countSubscription);
        }

        // A disabled link stays visible and tappable, but a tap only shows the close-only dialog:
        // no game action is reported and takeAction is not called.
        if (eventRestrictionStatus == Restrictions.EventRestrictionStatus.DISABLED) {
            view.setOnClickListener(v -> {
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setTitle(SEMANTICS.actionLinkDisabledTitle())
                        .setMessage(SEMANTICS.actionLinkDisabledMessage())
                        .setPositiveButton(R.string.close, null)
                        .create();
                alert.show();
            });
        } else {
            view.setOnClickListener(v -> {
                onItemClick(v, item);
                // The row-selected listener is notified only while the tablet dual pane is shown,
                // after the action itself has run.
                if (Util.isTabletDualPaneShown(mActivity)) {
                    mOnRowSelectedListener.onRowSelected(v);
                }
            });
        }
    }

    /**
     * Builds one table element, recursing into children. ROW gives a horizontal and COLUMN a
     * vertical LinearLayout, each filled with the elements for its child rows, fetched by serial.
     * HTMLTILE gives a WebView, a picture URL containing ".mp4" gives a video tile, and anything
     * else gives an image tile. How deep the nesting goes follows the parent serials stored in the
     * data.
     */
    private View getTableElementView(ActionLink item) {
        View view = null;

        if (item.actionType == ActionLink.ActionType.ROW || item.actionType == ActionLink.ActionType.COLUMN) {
            final LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(item.actionType == ActionLink.ActionType.ROW ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams;
            if (item.actionType == ActionLink.ActionType.COLUMN) {
                // Column weight defaults to 1; an actionValue of "2" makes weight 2, so that
                // column gets twice the width share of a weight-1 sibling. The zero width lets the
                // weights split the row's width.
                int columnWidth = 1;
                if (!TextUtils.isEmpty(item.actionValue) && TextUtils.isDigitsOnly(item.actionValue)) {
                    columnWidth = Integer.parseInt(item.actionValue);
                }
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) layoutParams).weight = columnWidth;
            } else {
                // A ROW spans its parent's width with plain ViewGroup params, so it carries no
                // weight inside an outer row.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            Cursor childrenCursor = ActionLink.getChildrenCursor(mContext, item.serial, mIsTablet, mIsLandscape);
            if (childrenCursor != null) {
                while (childrenCursor.moveToNext()) {
                    linearLayout.addView(getTableElementView(new ActionLink(childrenCursor)));
                }
                // Each child cursor is closed after every child element has been built from it, so
                // the recursion holds one open cursor per nesting level at a time.
                childrenCursor.close();
            }
            linearLayout.setLayoutParams(layoutParams);
            view = linearLayout;
        } else if (item.actionType == ActionLink.ActionType.HTMLTILE) {
            final WebView webView = new WebView(mContext);
            // The asset base URL lets relative references in the tile's HTML resolve against the
            // app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", item.actionValue, "text/html", "utf-8", null);
            view = webView;
        } else if (item.pictureUrl.contains(".mp4")) {
            //View is a video
            view = getVideoTile(item);
        } else {
            // Any type not handled above, BLANK included, becomes an image tile; BLANK only
            // changes its clickability.
            view = getFeatureTileView(item);
        }

        return view;
    }

    /**
     * Builds one image tile. pictureRatio, when present, fixes the image aspect, and the themed
     * tile placeholder stands in while the picture loads or when there is none. Without a picture
     * the title is drawn centred on the placeholder; with one, the title becomes the tile's
     * content description instead. The top-right title is always hidden.
     */
    private View getFeatureTileView(final ActionLink item) {
        final View rowView = View.inflate(mContext, R.layout.action_link_tile, null);
        final ResizableImageView imageView = (ResizableImageView) rowView.findViewById(R.id.image);
        imageView.setContentDescription(item.pictureUrl);
        if (!TextUtils.isEmpty(item.pictureRatio)) {
            imageView.setFixedRatioFromString(item.pictureRatio);
        }

        Drawable drawable = Theme.DrawableBuilder.with(mContext).res(R.drawable.action_links_tile_place_holder).build();
        if (!TextUtils.isEmpty(item.pictureUrl)) {
            ImageUtil.PopulateImageView.with(imageView, item.pictureUrl).placeholder(drawable).run();
        } else {
            imageView.setImageDrawable(drawable);
        }

        TextView tvCentered = (TextView) rowView.findViewById(R.id.title_centered);
        TextView tvTopRight = (TextView) rowView.findViewById(R.id.title);
        if (TextUtils.isEmpty(item.pictureUrl)) {
            tvCentered.setText(item.title);
            tvCentered.setTextColor(Theme.getColor(mContext, R.color.action_links_tile_textColor));
            tvCentered.setVisibility(View.VISIBLE);
        } else {
            tvCentered.setVisibility(View.GONE);
            rowView.setContentDescription(item.title);
        }
        tvTopRight.setVisibility(View.GONE);

        //Blank tiles are not clickable
        if (item.actionType != ActionLink.ActionType.BLANK) {
            // Every non-BLANK tile sends its tap through onItemClick, so it reports the game
            // action and runs takeAction.
            rowView.setClickable(true);
            rowView.setOnClickListener(v -> onItemClick(v, item));
        } else {
            //Remove the press foreground
            if (rowView instanceof FrameLayout) {
                ((FrameLayout) rowView).setForeground(null);
            }
            rowView.setOnClickListener(null);
            rowView.setClickable(false);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getFeatureTileMargin();
        // Only left and top margins are set, pairing with the right and bottom padding that
        // bindView puts on the containing row.
        lp.setMargins(margin, margin, 0, 0);
        rowView.setLayoutParams(lp);
        return rowView;
    }

    /**
     * Every tap path except the disabled dialog passes through here. It first reports an
     * ACTION_LINK game action keyed by the link's serial, then runs the link's own action.
     */
    private void onItemClick(View view, ActionLink item) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("serial", item.serial);
        GameApi.getInstance().triggerAction(GameActionType.ACTION_LINK, paramsMap);
        takeAction(view, item);
    }

    /**
     * Unlike image tiles, video tiles get the margin on all four sides. The margins are set after
     * setLayoutParams on the same params object, so they still apply.
     */
    private View getVideoTile(final ActionLink item) {
        AzimovVideoView videoView = new AzimovVideoView(mContext);
        LinearLayout.LayoutParams videoTileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(videoTileParams);
        int margin = getFeatureTileMargin();
        videoTileParams.setMargins(margin, margin, margin, margin);
        videoView.setVideo(item.pictureUrl);
        videoView.setContentDescription(item.title);
        videoView.setOnClickListener(v -> onItemClick(v, item));
        return videoView;
    }

    private int getFeatureTileMargin() {
        // Reads the themed tile margin as whole pixels; it is used for tile margins and row
        // padding alike.
        return Theme.GetDimension.with(mContext).res(R.dimen.action_tiles_margin).getDimensionPixels();
    }

    /**
     * The order of checks decides the icon, and title keywords come before most type checks. An
     * EMAIL link titled "About us" gets the info icon, not the email icon. EMAIL and UAINBOX links
     * that match none of the first four checks get the email icon. Anything left unmatched keeps
     * the website icon.
     */
    protected Drawable getDefaultIcon(Context context, ActionLink item) {
        int iconId = R.drawable.ic_social_website;
        String title = item.title.toLowerCase();
        ActionLink.ActionType actionType = item.actionType;

        if (title.contains("youtube") || actionType == ActionLink.ActionType.YOUTUBE) {
            iconId = R.drawable.ic_social_youtube;
        } else if (title.contains("twitter") || title.contains("tweet")) {
            iconId = R.drawable.ic_social_twitter;
        } else if (title.contains("about") || actionType == ActionLink.ActionType.ABOUTUS) {
            iconId = R.drawable.ic_social_info;
        } else if (title.contains("facebook")) {
            iconId = R.drawable.ic_social_facebook;
        } else if (actionType != ActionLink.ActionType.EMAIL && actionType != ActionLink.ActionType.UAINBOX) {
            if (actionType == ActionLink.ActionType.RSS) {
                iconId = R.drawable.ic_social_rss;
            } else if (actionType == ActionLink.ActionType.AURASMA) {
                iconId = R.drawable.ic_social_aurasma;
            } else if (title.matches("(l|L)inked.*(i|I)n.*")) {
                iconId = R.drawable.ic_social_linkedin;
            } else if (title.matches("(?i).*Instagram.*")) {
                iconId = R.drawable.ic_social_instagram;
            } else if (actionType == ActionLink.ActionType.APP_PREFERENCES) {
                iconId = R.drawable.footer_preferences;
            } else if (actionType == ActionLink.ActionType.RATE_THIS_APP) {
                iconId = R.drawable.ic_social_rate;
            } else if (actionType == ActionLink.ActionType.TELL_A_FRIEND) {
                iconId = R.drawable.ic_social_tellafriend;
            } else if (actionType == ActionLink.ActionType.SEND_FEEDBACK) {
                iconId = R.drawable.ic_social_feedback;
            }
        } else {
            iconId = R.drawable.ic_social_email;
        }

        return Theme.DrawableBuilder.with(context).res(iconId).build();
    }

    /**
     * YOUTUBE, WEBSITE, BANNER, HTML and PDF links do nothing without an actionValue. The other
     * listed types ignore the value. Types not listed here do nothing.
     */
    protected void takeAction(View view, ActionLink item) {
        if (item.actionType == ActionLink.ActionType.YOUTUBE && Util.hasValue(item.actionValue)) {
            EventObj.quickPlayVideo(mActivity, item.actionValue);
        } else if ((item.actionType == ActionLink.ActionType.WEBSITE || item.actionType == ActionLink.ActionType.BANNER) && Util.hasValue(item.actionValue)) {
            website(item.actionValue, item.title);
        } else if (item.actionType == ActionLink.ActionType.HTML && Util.hasValue(item.actionValue)) {
            html(item.actionValue);
        } else if (item.actionType == ActionLink.ActionType.PDF && Util.hasValue(item.actionValue)) {
            pdf(item.actionValue);
        } else if (item.actionType == ActionLink.ActionType.ABOUTUS) {
            aboutUs();
        } else if (item.actionType == ActionLink.ActionType.SUBGROUP) {
            Nav nav = new Nav("/action_links");
            // Posting a Nav to the action links list with this serial as parent reopens the list
            // showing this link's children.
            nav.setParentRef(item.serial);
            ReplaceInfoUtil.post(nav);
        } else if (item.actionType == ActionLink.ActionType.EMAIL) {
            email(item.actionValue);
        } else if (item.actionType == ActionLink.ActionType.UAINBOX) {
            uaInbox();
        } else if (item.actionType == ActionLink.ActionType.APP_PREFERENCES) {
            settings();
        } else if (item.actionType == ActionLink.ActionType.RATE_THIS_APP) {
            About_Fragment.rateThisApp(mActivity);
        } else if (item.actionType == ActionLink.ActionType.TELL_A_FRIEND) {
            About_Fragment.tellAFriendShareSheet(mActivity);
        } else if (item.actionType == ActionLink.ActionType.SEND_FEEDBACK) {
            About_Fragment.sendFeedback(mActivity);
        }
    }

    private void settings() {
        ReplaceInfoUtil.post(new Nav("/settings"));
    }

    protected void uaInbox() {
        ReplaceInfoUtil.post(new Nav("/richpush"));
    }

    /**
     * actionValue is read as JSON with "email", "subject" and "body" keys. getString throws on the
     * first missing key, and fields read before it are kept. For example, JSON with only "email"
     * gives that address with an empty subject and body. Bad JSON or an empty value opens the
     * email with all fields empty.
     */
    protected void email(String value) {
        String email = "", subject = "", body = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                email = jsonObject.getString("email");
                subject = jsonObject.getString("subject");
                body = jsonObject.getString("body");
            } catch (JSONException e) {
                Log.w(TAG, "Unable to parse email json");
            }
        }
        Util.email(mContext, new String[]{email}, subject, body, null, null);
    }

    protected void aboutUs() {
        ReplaceInfoUtil.post(new Nav("/about"));
    }

    protected void pdf(String value) {
        // Overriding onSearchRequested to return false stops the search key from acting while the
        // loading dialog is up.
        final ProgressDialog dialog = new ProgressDialog(mContext) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        dialog.setTitle(R.string.eventdetail_doc_loading);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is published through FileCacher's static field so the progress callback below
        // can reach it.
        FileCacher.sDIALOG_LOAD_DOC = dialog;

        FileCacher.loadPdf(mContext, value, false,
                null,
                (key, file, error, fromCache) -> Util.runOnUiThread(() -> {
                    dialog.dismiss();
                    if (file != null) {
                        Util.openPdf(mContext, file);
                    }
                }),
                (bytesRead, totalBytes) -> {
                    if (FileCacher.sDIALOG_LOAD_DOC != null) {
                        // Progress is a whole percentage: 512 of 2048 bytes read gives 25. The
                        // 100L makes the product long before division.
                        FileCacher.sDIALOG_LOAD_DOC.setProgress((int) (bytesRead * 100L / totalBytes));
                    }
                });
    }

    protected void html(String value) {
        Util.OpenWebSite.withHtml(mActivity, value).open();
    }

    protected void website(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = mContext.getString(R.string.app_url_scheme) + "://" + url;
            }
            Util.OpenWebSite.with(mActivity, url)
                    .setTitle(title)
                    .open();
        }
    }
}
