/*
 * Binds the rows of a details-screen cursor to views. One style, fixed at construction, decides
 * the row layout, how each column is shown and what a click does. bindView reads columns 1–7 and
 * hands the description, document, feedback, question and embedded-website styles to dedicated
 * populate methods. Every other style gets a generic title/subtitle/thumbnail row. Clicks may
 * first pass a login and badge-activation gate and then reach performClick, which opens mail, the
 * dialer, a video, an external app or a web page and reports the action to GameApi.
 * switchToEditMode flips the mode and recomputes the layout, while mTitleTV and mRadioGroup keep
 * the last bound input views for callers to read.
 */
package com.selbero.azimov.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom data extension adapter
 */
public class DataExtensionAdapter extends RowAdapter {

    /**
     * Log tag, used when a question row's JSON options cannot be parsed.
     */
    public static final String TAG = "DataExtensionAdapter";

    /**
     * clickable styles
     */
    private DetailsDisplay.IStyle[] mClickableStyles = new DetailsDisplay.IStyle[]{
            DetailsDisplay.EStyle.ACTION_EMAIL,
            DetailsDisplay.EStyle.ACTION_PHONE,
            DetailsDisplay.EStyle.VIDEO,
            DetailsDisplay.EStyle.GOOGLE_PLAY,
            DetailsDisplay.EStyle.DEEP_LINK,
            DetailsDisplay.EStyle.DEEP_LINK_FIX,
            DetailsDisplay.EStyle.ACTION_WEB,
            DetailsDisplay.EStyle.ACTION_TWITTER,
            DetailsDisplay.EStyle.LINK_REPLACE,
            DetailsDisplay.EStyle.ACTION_FACEBOOK,
            DetailsDisplay.EStyle.ACTION_LINKEDIN,
            DetailsDisplay.EStyle.OPEN_EXTERNAL_ANDROID
    };

    // the style
    private final DetailsDisplay.IStyle mStyle;

    // the header
    private String mHeader;
    /**
     * Returned unchanged by getKey so callers can tell which data extension this adapter renders.
     */
    protected String mKey;

    // align thumbnail to the right
    private boolean mAlignThumbRight;

    // the resource layout
    private int mLayoutResId;

    // show or not the DataObj name
    private final boolean mShowDataObj;

    // json options for the data extension
    protected JSONObject mOptions;

    // in edit mode?
    protected boolean mIsEditMode;

    // for edit TV
    protected TextView mTitleTV;

    /**
     * Radio group from the most recently bound question row, exposed through getRadioGroup. Each
     * answer button in it is tagged with its answer index under tag_answer_index.
     */
    private RadioGroup mRadioGroup;

    /**
     * Object whose details are shown. It is handed to GameApi actions, feedback rows, the
     * show-more description and link formatting. When it is null, replaceInLink skips value
     * substitution.
     */
    private DataObject mDataObject;

    /**
     * Constructor
     *
     * @param context       the context
     * @param c             the cursor
     * @param header        the header
     * @param style         the style
     * @param showDataObj   show DataObj name?
     * @param key           the key
     * @param options       the options
     * @param dataObject    the data object
     */
    public DataExtensionAdapter(FragmentActivity context,
                                Cursor c,
                                String header,
                                DetailsDisplay.IStyle style,
                                boolean showDataObj,
                                String key,
                                JSONObject options,
                                DataObject dataObject) {
        super(context, c, null);
        mHeader = header;
        mStyle = style;
        mShowDataObj = showDataObj;
        // Activity used for the email, dialer, video, login, badge, progress-dialog and web-page
        // calls, while mContext serves package queries and PDF opening.
        mActivity = context;
        mKey = key;
        mOptions = options;
        mDataObject = dataObject;
        // thumb_right must be read before initLayoutResId runs, because the thumb-right layout
        // depends on it. Without options it stays false.
        if(options != null) {
            mAlignThumbRight = options.optBoolean("thumb_right", false);
        }

        // Runs here with mIsEditMode still false; switchToEditMode calls it again.
        initLayoutResId();
    }


    /**
     * Style-specific layouts win first. Otherwise edit mode selects the inverted edit row, and
     * then showDataObj beats mAlignThumbRight. With both flags true, the three-line row is used
     * and the thumbnail is not moved right.
     */
    private void initLayoutResId() {
        if (mStyle.equals(DetailsDisplay.EStyle.DESCRIPTION_SHOW_MORE)) {
            mLayoutResId = mIsEditMode ? R.layout.edit_description : R.layout.description_show_more;
        } else if (mStyle.equals(DetailsDisplay.EStyle.EMBEDDED_WEBSITE)) {
            mLayoutResId = R.layout.embedded_website;
        } else if (mStyle.equals(DetailsDisplay.EStyle.QUESTION)) {
            mLayoutResId = R.layout.details_question;
        } else {
            if (mIsEditMode) {
                mLayoutResId = R.layout.edit_row_2lines_inverted;
            } else {
                if (mShowDataObj) {
                    mLayoutResId = R.layout.row_3lines_inverted;
                } else if (mAlignThumbRight) {
                    mLayoutResId = R.layout.row_2lines_thumb_right;
                } else {
                    mLayoutResId = R.layout.row_2lines;
                }
            }
        }
    }

    /**
     * Every row gets the same layout, since the choice depends only on adapter-wide state and not
     * on the cursor row.
     */
    @Override
    protected int getLayoutResId(Cursor cursor) {
        return mLayoutResId;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected boolean isEditMode() {
        return mIsEditMode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // extract columns
        final String name                   = cursor.getString(1);
        // Column 1 doubles as the row's raw value for the specialised styles: the description
        // text, the document id, the stored feedback rating, the chosen answer, or the embedded
        // site link.
        final String title                  = cursor.getString(2);
        final String subtitle               = cursor.getString(3);
        final String link                   = cursor.getString(4);
        final String image                  = cursor.getString(5);
        final String type                   = cursor.getString(6);
        // Serial of the owning object. Documents use it to find their local copy, and the
        // data-object label is built from it.
        final long serial                   = cursor.getLong(7);

        // for description show more
        if (mStyle.equals(DetailsDisplay.EStyle.DESCRIPTION_SHOW_MORE)) {

            // if empty, remove the bloc
            if(TextUtils.isEmpty(name) && !mIsEditMode) {

                // An empty description outside edit mode is collapsed to zero height instead of
                // being removed, so the row keeps its place in the list. In edit mode the empty
                // field stays visible so it can be filled in.
                View parentView = getViewHolder(view).getView(R.id.content_layout);

                if(parentView != null) {
                    parentView.getLayoutParams().height = 0;
                }

            } else {

                TextView textView = view.findViewById(R.id.descriptionText);

                // for proper navigation
                textView.setContentDescription(name);

                // In edit mode the description view becomes mTitleTV, so getTitleTV hands callers
                // this field as the input to read back.
                if(mIsEditMode) {

                    // save description as title
                    mTitleTV = textView;
                    mTitleTV.setText(name);
                    // Replaces the content description set above so accessibility announces an
                    // editable field rather than the text.
                    mTitleTV.setContentDescription(view.getContext().getString(R.string.editable_text_field_content_description));

                } else {
                    // Read mode shows the text truncated to the configured line count.
                    ViewUtil.populateDescriptionShowMoreView(view,
                            name,
                            CONFIG.descriptionShowMoreMaxLines(),
                            getDataObject());

                    textView.setTextColor(ContextCompat.getColor(context,
                            R.color.details_description_row_title_textColor));

                    Drawable background = Theme.getDrawableSelector(context, R.drawable.details_row_bg);

                    Reflect.setViewBackgroundDrawable(getContentLayout(view), background);
                }
            }

            // Description rows end here, so they skip setViewClickable just like the other
            // specialised styles below.
            return;
        }

        // documents (specific)
        if (mStyle.equals(DetailsDisplay.EStyle.DOCUMENTS)) {

            // populate a row and finish
            populateDocument(view, name, serial);

            return;
        }

        // feedback (specific)
        if (mStyle.equals(DetailsDisplay.EStyle.FEEDBACK)) {

            // populate a row and finish
            populateFeedback(view, name);

            return;
        }

        // question
        if (mStyle.equals(DetailsDisplay.EStyle.QUESTION)) {

            // populate a row and finish
            populateQuestion(view, name);

            return;
        }

        // embedded webView
        if (mStyle.equals(DetailsDisplay.EStyle.EMBEDDED_WEBSITE)) {

            // load webView
            populateEmbeddedWebsite(view, name);

            return;
        }

        // Title fallback chain: cursor title, then the title_txt option, then a semantics label
        // for the style and type, then name. Example: an ACTION_EMAIL row of type "a" with no
        // title and no title_txt gets detailTableActionExchangeEmail("attendee"). Edit mode skips
        // the option and semantics steps.
        String titleBscnd = title;

        // retrieve title from json options
        if(TextUtils.isEmpty(title) && mOptions != null && !mIsEditMode) {
            // optString returns "" for a missing key, so the empty checks below still fall through
            // to the next source.
            titleBscnd = mOptions.optString("title_txt");
        }

        // try to retrieve title from Semantics
        if(TextUtils.isEmpty(titleBscnd) && !mIsEditMode)
            titleBscnd = getTitleFromSemantics(type);

        // fall back
        if (TextUtils.isEmpty(titleBscnd)) {
            // Last resort. If name is empty too, the row is only filled in edit mode.
            titleBscnd = name;
        }

        // populate row only if enable
        if (!TextUtils.isEmpty(titleBscnd) || mIsEditMode) {

            // compute views
            mTitleTV = view.findViewById(R.id.title);

            mTitleTV.setText(titleBscnd);
            mTitleTV.setContentDescription(titleBscnd);
            // Single-line text with a Done action, for when the row's title view is used as an
            // edit field.
            mTitleTV.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mTitleTV.setRawInputType(InputType.TYPE_CLASS_TEXT);

            TextView subtitleTV = view.findViewById(R.id.subtitle);
            String subtitleFinal = subtitle;

            // Subtitle falls back to the subtitle_txt option, in edit mode too. When both are
            // empty the subtitle view is hidden.
            if (TextUtils.isEmpty(subtitleFinal) && mOptions != null) {
                subtitleFinal = mOptions.optString("subtitle_txt");
            }

            if (!TextUtils.isEmpty(subtitleFinal)) {
                ViewUtil.setDescriptionText(subtitleFinal, subtitleTV);
                subtitleTV.setVisibility(View.VISIBLE);
            } else {
                subtitleTV.setVisibility(View.GONE);
            }

            ImageView child = view.findViewById(R.id.thumbnail);

            Drawable placeholderDrawable = null;

            // thumb-android names a theme drawable that overrides the style's default icon. The
            // style icon is used when the option is absent or yields no drawable.
            if(mOptions != null && mOptions.has("thumb-android")) {
                placeholderDrawable = Theme.getDrawable(mOptions.optString("thumb-android"), true);
            }

            if(placeholderDrawable == null) {
                placeholderDrawable = getIconDrawable(context);
            }

            // The thumbnail is shown when there is an icon or an image URL; the image is loaded
            // with the icon as placeholder. With neither, the view is hidden.
            if(placeholderDrawable != null || !TextUtils.isEmpty(image)) {
                child.setVisibility(View.VISIBLE);
                ImageUtil.PopulateImageView.with(child, image)
                        .placeholder(placeholderDrawable)
                        .run();
            } else {
                child.setVisibility(View.GONE);
            }

            setOnClickListener(view, TextUtils.isEmpty(link) ? name : link, titleBscnd);

            // Hint and default value apply only to the editable title field.
            if(mOptions != null && mIsEditMode && mTitleTV != null) {

                if(mOptions.has("placeholder")) {
                    mTitleTV.setHint(mOptions.optString("placeholder"));
                }

                if(mOptions.has("default_value")) {
                    // default_value is inserted on focus only while the field is empty, so text
                    // the user already typed is never overwritten.
                    mTitleTV.setOnFocusChangeListener((v, hasFocus)->{
                        if(hasFocus) {
                            if(TextUtils.isEmpty(mTitleTV.getText())) {
                                mTitleTV.setText(mOptions.optString("default_value"));
                            }
                        }
                    });
                }
            }

            // Only types "et" (Index) and "e" (Event) yield a label. Other types leave subtitle2
            // as the layout bound it.
            if (mShowDataObj) {

                TextView objectNameTV = view.findViewById(R.id.subtitle2);
                DataObject obj = null;

                switch (type) {
                    case "et":
                        obj = new Index(serial);
                        break;
                    case "e":
                        obj = new Event(serial);
                        break;
                }

                if (obj != null) {
                    objectNameTV.setText(obj.name().toUpperCase());
                    objectNameTV.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reached by the generic rows and by the case where no title could be found.
        setViewClickable(view);
    }

    /**
     * Styles are compared by identity against mClickableStyles. A row whose style is not listed
     * has setClickable(false); its click listener stays attached.
     */
    protected void setViewClickable(View view) {
          // make this row non-clickable unless its style has an action
          for (DetailsDisplay.IStyle clickableStyle : mClickableStyles) {
              if (clickableStyle == mStyle) {
                  return;
              }
          }
          view.setClickable(false);
    }

    /**
     * Maps the type code to the data-object word the semantics labels expect; "e" and unknown
     * codes both mean "event". Styles without an action label, such as DEEP_LINK, return null so
     * the name fallback applies.
     */
    @Nullable
    private String getTitleFromSemantics(@NonNull String type) {
        String dataObj = "event";

        switch (type) {
            case "a":
                dataObj = "attendee";
                break;
            case "v":
                dataObj = "venue";
                break;
            case "et":
                dataObj = "event_type";
                break;
            case "e":
            default:
                break;
        }

        if (mStyle.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK)) {
            return SEMANTICS.detailTableActionViewFacebook(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_TWITTER)) {
            return SEMANTICS.detailTableActionViewTwitter(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN)) {
            return SEMANTICS.detailTableActionViewLinkedin(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_EMAIL)) {
            return SEMANTICS.detailTableActionExchangeEmail(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_PHONE)) {
            return SEMANTICS.detailTableActionCall(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_WEB) ||
                mStyle.equals(DetailsDisplay.EStyle.LINK_REPLACE)) {
            return SEMANTICS.detailTableActionVisitWebsite(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.GOOGLE_PLAY)) {
            return SEMANTICS.detailTableActionGooglePlay(dataObj);
        } else if (mStyle.equals(DetailsDisplay.EStyle.VIDEO)) {
            return SEMANTICS.detailTableActionWatchVideo(dataObj);
        }
        return null;
    }

    /**
     * With the needs_login option, a click that starts the login or badge flow stops here. The
     * flow's callback replays performClick when it succeeds.
     */
    private void setOnClickListener(final View view, final String link, final String title) {
        view.setOnClickListener(v -> {
            if(mOptions != null && mOptions.optBoolean("needs_login", false)) {
                // Short-circuits: while logged out, the badge check is deferred to the login
                // callback instead of running now.
                if (checkIfNeedsLogin(link, title) || checkIfNeedsBadgeActivation(link, title)) {
                    return;
                }
            }

            performClick(link, title);
        });
    }

    /**
     * Returns true when a login flow was started. On activation the callback still runs the badge
     * check before replaying the click on the UI thread. Cancel and fail drop the click.
     */
    private boolean checkIfNeedsLogin(final String link, final String title) {
        if(!AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(mActivity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onAttendeeActivated(boolean status) {

                    // check if need badge activation
                    if(!checkIfNeedsBadgeActivation(link, title)) {
                        Util.runOnUiThread(()->{
                            performClick(link, title);
                        });
                    }
                }

                @Override
                public void onCancel() { }

                @Override
                public void onFail() { }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns true when badge activation was started. The click is replayed only for a non-null
     * true status; null or false drops it.
     */
    private boolean checkIfNeedsBadgeActivation(final String link, final String title) {
        if(AttendeeApi.getInstance().needsBadgeActivation()) {
            AttendeeApi.getInstance().activateBadge(mActivity, (status)->{

                if(status != null && status) {
                    Util.runOnUiThread(()->performClick(link, title));
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Dispatches on style. An empty link does nothing for every style, and styles not listed here
     * do nothing either.
     */
    private void performClick(String link, String title) {

        if (TextUtils.isEmpty(link)) {
            // nothing to do!
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_EMAIL)) {

            Util.email(mActivity, link.startsWith("mailto:") ? link : "mailto:" + link);

            GameApi.getInstance().triggerActionWithDataExt(GameActionType.DETAIL_EMAIL,
                    mDataObject,
                    link);

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_PHONE)) {

            Util.dial_intent(mActivity, link, null);

            GameApi.getInstance().triggerActionWithDataExt(GameActionType.DETAIL_PHONE,
                    mDataObject,
                    link);

        } else if (mStyle.equals(DetailsDisplay.EStyle.VIDEO)) {

            EventObj.quickPlayVideo(mActivity, link);
        } else if (mStyle.equals(DetailsDisplay.EStyle.DEEP_LINK) ||
                mStyle.equals(DetailsDisplay.EStyle.DEEP_LINK_FIX) ||
                mStyle.equals(DetailsDisplay.EStyle.OPEN_EXTERNAL_ANDROID)) {

            // try to open
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Lets the view intent be started from mContext, which is used below instead of the
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager manager = mContext.getPackageManager();

            List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);

            // Any activity that resolves the URI counts as installed, including a browser for http
            // links.
            boolean isAppInstalled = infos.size() > 0;

            String packageName = null;

            // retrieve android package name
            if(!isAppInstalled && mOptions != null) {
                // The fallback store package is read only when nothing resolves. It is "" when the
                // option is missing and stays null without options.
                packageName = mOptions.optString("android_package_name");
            }

            // check if app installed
            if (isAppInstalled) {
                mContext.startActivity(i);
            } else {
                Util.openInMarket(mContext, packageName);
            }
        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_WEB)
                || mStyle.equals(DetailsDisplay.EStyle.LINK_REPLACE)
                || mStyle.equals(DetailsDisplay.EStyle.ACTION_TWITTER)
                || mStyle.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK)
                || mStyle.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN)) {

            // fill in the object's values and auth in the link
            if (mStyle.equals(DetailsDisplay.EStyle.LINK_REPLACE)) {
                // LINK_REPLACE links get object values and auth filled in before opening. The
                // other web styles are opened as given.
                link = replaceInLink(link);
            }
            // turn into mobile twitter if necessary
            if (mStyle.equals(DetailsDisplay.EStyle.ACTION_TWITTER)) {
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    link = "https://mobile.twitter.com/" + link;
                }
            }

            Util.OpenWebSite.with(mActivity, link).setTitle(title).open();

            GameApi.getInstance().triggerActionWithDataExt(GameActionType.DETAIL_WEBSITE,
                    mDataObject,
                    link);
        }
    }

    /**
     * Two stages: first the data object's values are substituted into the link, trimmed by the
     * optional "trim" option map. Then the product's URL auth replacer runs, which happens even
     * when mDataObject is null.
     */
    private String replaceInLink(@Nullable String link) {
        if (mDataObject != null) {

            // trim args
            Map<String, String> trimArgs = null;

            if(mOptions != null && mOptions.has("trim")) {
                trimArgs = Util.jsonObjectToMapOfStrings(mOptions.optJSONObject("trim"));
            }

            link = mDataObject.formatObjectValues(mContext, link, trimArgs, false);
        }

        return Product.getInstance().getUrlAuthReplacer().replaceInUrl(mContext, link);
    }

    /**
     * Default thumbnail per action style. Null for any other style, in which case the thumbnail
     * only shows when the row has an image URL.
     */
    private Drawable getIconDrawable(Context context) {
        if (mStyle.equals(DetailsDisplay.EStyle.VIDEO)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_video).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.GOOGLE_PLAY)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_music).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_EMAIL)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_email).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_PHONE)) {
                return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_phone).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_FACEBOOK)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_facebook).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_TWITTER)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_twitter).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_LINKEDIN)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_linkedin).build();

        } else if (mStyle.equals(DetailsDisplay.EStyle.ACTION_WEB)
                || mStyle.equals(DetailsDisplay.EStyle.LINK_REPLACE)
                || mStyle.equals(DetailsDisplay.EStyle.DEEP_LINK)
                || mStyle.equals(DetailsDisplay.EStyle.DEEP_LINK_FIX)) {
            return Theme.DrawableBuilder.with(context).res(R.drawable.ic_social_website).build();
        }

        return null;
    }

    /**
     * An empty documents list reports one row, so a "no document" placeholder can be shown.
     */
    @Override
    public int getCount() {
        if (displayNoDocument()) {
            return 1;
        }
        return super.getCount();
    }


    /**
     * The placeholder row is built fresh each time, ignoring convertView and skipping the base
     * binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (displayNoDocument()) {
            View view = newView(mContext, getCursor(), parent);
            populateNoDocumentAvailable(view);
            return view;
        } else
            return super.getView(position, convertView, parent);
    }

    /**
     * A null cursor does not count as empty, so no placeholder shows before data is loaded.
     * CONFIG.documentShowNoDoc also has to allow it.
     */
    private boolean displayNoDocument() {
        return mStyle.equals(DetailsDisplay.EStyle.DOCUMENTS) &&
                getCursor() != null &&
                super.getCount() == 0 &&
                CONFIG.documentShowNoDoc();
    }

    /**
     * Also used for document ids the document manager does not know. The listener and clickability
     * are cleared so the placeholder does nothing on tap.
     */
    private void populateNoDocumentAvailable(View view) {
        ViewUtil.setTvTextRes((TextView) view.findViewById(R.id.title), R.string.eventdetail_doc_unavailable, mContext);
        view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * The name column carries the document id. The original serial and the current event's
     * original code locate any local copy, and the thumbnail icon shows whether it is already
     * downloaded.
     */
    private void populateDocument(final View view, String docId, long serial) {

        // retrieve doc
        final Doc doc = Product.getInstance().getDocumentManager().getDoc(docId);

        if (doc == null) {
            // doc not defined
            populateNoDocumentAvailable(view);
            return;
        }

        ((TextView) view.findViewById(R.id.title)).setText(doc.getName());

        String size = doc.getSize();

        if (!TextUtils.isEmpty(size)) {
            ((TextView) view.findViewById(R.id.subtitle)).setText(size);
        } else {
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }

        view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
        String serialOriginal = Event.getOriginalSerial_from_serial(serial);
        String eventOriginalCode = null;
        // Without a current event, the code stays null and is passed that way to exists and run.
        EventDTO event = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEvent();
        if (event != null) {
            eventOriginalCode = event.getOriginalCode();
        }

        // show whether the document is already downloaded
        if (Product.getInstance().getDocumentManager().exists(mContext,
                eventOriginalCode,
                serialOriginal,
                doc)) {
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
        } else {
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download);
        }

        // set listener on click
        final String _eventOriginalCode = eventOriginalCode;
        // A tap needs a connection. The row is disabled until the completion callback re-enables
        // it, so one download runs at a time per row.
        view.setOnClickListener(v -> {

            if (!NetworkUtil.internetConnectedOrAlert()) {
                return;
            }

            GameApi.getInstance().triggerActionWithDataExt(GameActionType.DETAIL_DOCUMENT,
                    mDataObject,
                    doc.getUrl());

            // make row not clickable
            v.setClickable(false);

            // show progress
            final ProgressDialog progressBar = new ProgressDialog(mActivity) {
                // Returning false ignores the search key while the progress dialog is up.
                @Override
                public boolean onSearchRequested() {
                    return false;
                }
            };

            progressBar.setTitle(R.string.eventdetail_doc_loading);
            // Not cancelable, so the dialog closes only through the completion callback.
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();

            // open the data
            Product.getInstance().getDocumentManager().run(mActivity, _eventOriginalCode, serialOriginal, doc,
                    (_resourceKey, file, error, fromStorage) -> {

                        // no context left
                        if (mContext == null)
                            return;

                        // The manager's callbacks can arrive off the main thread, so every UI
                        // change is posted to the UI thread.
                        Util.runOnUiThread(()->{

                            // close progress bar
                            progressBar.dismiss();

                            // make row clickable
                            v.setClickable(true);

                            // A file means success: the PDF is opened and the icon switches to
                            // downloaded. Otherwise the document manager reports the error.
                            if (file != null) {
                                Util.openPdf(mContext, file);
                                ((ImageView) v.findViewById(R.id.thumbnail)).setImageResource(R.drawable.ic_download_completed);
                            } else
                                // let the document manager report the error
                                Product.getInstance().getDocumentManager().onResourceLoadError(mActivity, error);
                        });
                    },
                    (bytesDownloaded, bytesTotal) -> {

                        // update progress bar
                        Util.runOnUiThread(()-> {
                            progressBar.setMax(100);
                            // Percentage of bytes received; 512 of 2048 bytes gives 25. The
                            // maximum is reset to 100 on each update.
                            progressBar.setProgress((int) (bytesDownloaded * 100 / bytesTotal));
                        });
                    }
            );
        });
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Return the title view, used as input in edit mode
     */
    public TextView getTitleTV() {
        return mTitleTV;
    }

    public String getHeader() {
        return mHeader;
    }

    /**
     * Flips the mode and recomputes mLayoutResId, which getLayoutResId returns from then on.
     */
    public void switchToEditMode() {
        mIsEditMode = true;
        initLayoutResId();
    }

    /**
     * The stored rating is parsed as an integer and passed with the data object to initDataSet.
     * Views that are not a FeedbackViewGroup are left as they are.
     */
    private void populateFeedback(View view, String rawRating) {
        if (view instanceof FeedbackViewGroup) {
            // A row with no value stored yet names no question set, so it shows no questions.
            if (TextUtils.isEmpty(rawRating)) {
                ((FeedbackViewGroup) view).removeAllViews();
            } else {
                ((FeedbackViewGroup) view).initDataSet(mDataObject, Integer.valueOf(rawRating));
            }
        }
    }

    /**
     * Needs the title_txt and answers options. A missing or mistyped key throws a JSONException,
     * which is logged and leaves the group as far as it was built. With duplicate answers the last
     * match is checked: answers ["Yes","No","Yes"] and answer "Yes" give index 2.
     */
    private void populateQuestion(View view, String answer) {
        mRadioGroup = view.findViewById(R.id.answers_radio_group);

        try {
            TextView title = view.findViewById(R.id.title);
            title.setText(mOptions.getString("title_txt"));

            setTitleTextColor(title, mContext);

            JSONArray answers = mOptions.getJSONArray("answers");
            int checkedIndex = -1;
            if (!TextUtils.isEmpty(answer)) {
                for (int i = 0; i < answers.length(); i++) {
                    if (answers.getString(i).equals(answer)) {
                        checkedIndex = i;
                    }
                }
            }
            // 10 dp margins on the left, top and right, none at the bottom. One params object is
            // shared by all buttons.
            int margin = Util.dpToPixel(10);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, 0);
            // Clears buttons from an earlier bind so a recycled row does not collect duplicate
            // answers.
            mRadioGroup.removeAllViews();
            for (int i = 0; i < answers.length(); i++) {
                String ansTxt = answers.getString(i);
                AzimovRadioButton rb = new AzimovRadioButton(mIsDarkTheme ? new ContextThemeWrapper(mContext, R.style.Theme_AzimovTheme) : mActivity);
                // Each button gets its own id, which the RadioGroup needs to track the checked
                // one.
                ViewUtil.setId(rb);
                rb.setTag(R.id.tag_answer_index, i);
                rb.setText(ansTxt);
                // Answers can only be chosen in edit mode; otherwise they are shown read-only.
                rb.setEnabled(mIsEditMode);
                setTitleTextColor(rb, mContext);

                mRadioGroup.addView(rb, lp);
                rb.setButtonDrawable(R.drawable.btn_radio);
                // Checked only after being added, so the group records it as its checked button.
                if (checkedIndex >= 0) {
                    if (checkedIndex == i) {
                        rb.setChecked(true);
                    }
                }
            }

        } catch (JSONException e) {
            Log.w(TAG, "Error while parsing a question JSON options", e);
        }


    }

    /**
     * Returns the group from the last bound question row, or null if none was bound.
     */
    public RadioGroup getRadioGroup() {
        return mRadioGroup;
    }

    private void populateEmbeddedWebsite(View view, String link) {
        // get webView
        WebView webView = view.findViewById(R.id.webview);

        // The link column goes through the same substitution as LINK_REPLACE clicks before
        // loading.
        link = replaceInLink(link);

        // load URL in webView
        webView.loadUrl(link);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps every navigation inside this WebView; returning true tells the WebView the
                // load was handled here.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        // set custom user agent
        String userAgent = CONFIG.USERAGENT();
        // The default user agent is kept when no custom one is configured.
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        // enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(CONFIG.webviewEnableViewport());

        // if network is not available read from cache
        if (NetworkUtil.isInternetConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        }

        // The container height comes from the "height" option in dp and is converted to pixels. A
        // missing option gives 0, which collapses the block.
        int height = 0;

        // get container height
        height = mOptions.optInt("height");
        // convert height from dp to px
        height = Util.dpToPixel(height);

        // set computed height
        view.findViewById(R.id.content_layout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Object passed at construction, may be null; used here for the show-more description.
     */
    protected DataObject getDataObject() {
        return mDataObject;
    }
}
