/*
 * Shows one navigation entry's content inside a WebView, or hands it to another app or a video
 * player. The entry is read from the fragment arguments, and reload() turns it into a LinkData.
 * renderSuccess then passes that to loadLinkData, which picks the source in this order: external
 * app, bundled asset, remote URL, inline HTML, or a cached HTML page served by the asset loader.
 * The two inner clients route link clicks, retry pages that finish without ever becoming visible,
 * and answer the page's file-chooser, camera, microphone and location requests. Those requests
 * share the pending callback fields, the permission helpers and the disposable container with the
 * fragment's permission and activity-result handlers.
 */
package com.selbero.azimov.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.webview.WebViewSemantics;
import com.pritelor.webview.domain.model.LinkData;
import com.pritelor.webview.view.theme.WebViewTheme;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.contract.SinglePhotoPicker;
import com.selbero.azimov.fragments.analytics.ContentPageScreenView;
import com.selbero.azimov.fragments.analytics.EmbeddedWebScreenView;
import com.selbero.azimov.fragments.analytics.ExternalWebScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.AzimovWebView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

/**
 * Fragment generally used to show a webview
 *
 * @see Util.OpenWebSite
 */
public class WebView_Fragment extends AzimovDialog_F {

    /**
     * Base that WebViewAssetLoader serves by default; with INTERNAL_STORAGE_CONTENT_PAGE_PATH it
     * forms the URL of cached HTML pages, and isPageOrigin treats its host as the app's own
     * content.
     */
    public static final String INTERNAL_STORAGE_BASE_PATH = "https://appassets.androidplatform.net/";
    public static final String INTERNAL_STORAGE_CONTENT_PAGE_PATH = "content/";

    public final static String TAG = "WebView_F";
    public final static String EXTRA_URL = "com.selbero.azimov.fragments.WebView_F.EXTRA_URL";
    public static final String EXTRA_AUTH_TOKEN = "com.selbero.azimov.fragments.WebView_F.EXTRA_AUTH_TOKEN";
    /**
     * Prefix that wraps a PDF URL in the Drive viewer; shouldOverrideUrlLoading looks for its
     * "viewerng/viewer?" part so an already wrapped URL is not wrapped twice.
     */
    private final String GOOGLE_DRIVE_URL = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the camera capture started by openCameraIntent and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 13242;
    /**
     * True while this fragment has forced the activity into landscape; onStop puts the orientation
     * back and clears it, and onResume or loadLinkData set it again, so the request is applied
     * once per visible period.
     */
    private boolean mLandscapeRequested;
    private String LANDSCAPE_REQUESTED_KEY = "LANDSCAPE_REQUESTED_KEY";
    /**
     * Vertical scroll offset stored in onStop and restored in onPageFinished, so a page reloaded
     * after the screen comes back opens where the user left it.
     */
    private int mScrollPosition = 0;
    private DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private DangerousPermissionHelper microphonePermission = new DangerousPermissionHelper(Manifest.permission.RECORD_AUDIO);
    /**
     * Combined helper used when the page asks for both camera and microphone and neither is
     * granted, so the user sees one prompt.
     */
    private DangerousPermissionHelper cameraMicrophonePermission = new DangerousPermissionHelper(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    /**
     * Maps requests for the "/content/" path on the loader's default host onto files in the HTML
     * pages cache folder; the cached-page branch of loadLinkData builds URLs that land here, and
     * shouldInterceptRequest routes every request through it.
     */
    final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
            .addPathHandler("/content/", new WebViewAssetLoader.InternalStoragePathHandler(Controller.getContext(), HtmlPage.getHtmlPagesCacheFolder()))
            .build();
    private final DangerousPermissionHelper locationPermissions = new DangerousPermissionHelper(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    /**
     * Holds the runtime-permission subscriptions started by the chrome client; cleared in
     * onDestroyView so results arriving after the view is gone are not delivered.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * the url
     */
    protected String mUrl;
    /**
     * The webview
     */
    protected AzimovWebView mWebView;
    private ProgressBar mProgressBar;
    private VideoView mVideoView;
    private ProgressBar mLoadingProgressBar;
    private ImageView mStateIcon;
    private AzimovTextView mStateTitleView;
    private AzimovTextView mStateSubTitleView;
    private AzimovButton mRetryButton;

    private String URL_KEY = "URL_KEY";
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. The picked URI goes to whichever pending file-chooser
     * callback exists, preferring the current array form, and that callback is then cleared so it
     * is answered only once.
     */
    private final ActivityResultLauncher<String> singlePhotoPickerLauncher = registerForActivityResult(new SinglePhotoPicker(), uri -> {
        ThreadManager.serial().run(() -> {
            if (this.mFilePathCallback != null) {
                this.mFilePathCallback.onReceiveValue(new Uri[]{uri});
                this.mFilePathCallback = null;
            } else if (this.mFilePathCallbackOld != null) {
                this.mFilePathCallbackOld.onReceiveValue(uri);
                this.mFilePathCallbackOld = null;
            }
        });
    });

    /**
     * Pending answer for the page's current file chooser; set by onShowFileChooser and consumed by
     * exactly one of the picker result, camera result, permission denial or dialog cancel paths.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mFilePathCallbackOld;
    /**
     * "file:" path of the temporary camera image, used as the chosen file when the camera returns
     * OK without a data URI.
     */
    private String mCameraPhotoPath;
    /**
     * Content URI handed to the camera app for the temp file; its grant is revoked when the camera
     * result arrives.
     */
    private Uri mCapturedImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the "View in Browser" item can appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView = view.findViewById(R.id.videoview);
        mWebView = view.findViewById(R.id.webview);
        mProgressBar = view.findViewById(R.id.webview_progress);
        mLoadingProgressBar = view.findViewById(R.id.loader_progress);
        mStateIcon = view.findViewById(R.id.state_icon);
        mStateTitleView = view.findViewById(R.id.state_title);
        mStateSubTitleView = view.findViewById(R.id.state_subtitle);
        mRetryButton = view.findViewById(R.id.retry_button);
        // All state views start hidden; the render methods decide afterwards which of the loading,
        // error or success layouts is visible.
        mLoadingProgressBar.setVisibility(View.GONE);
        mStateIcon.setVisibility(View.GONE);
        mStateTitleView.setVisibility(View.GONE);
        mStateSubTitleView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        mRetryButton.setOnClickListener(v -> reload());
        // this is the background colour seen when the page is loading
        view.setBackgroundColor(getResources().getColor(R.color.webview_loading_background));
        mWebView.setBackgroundColor(getResources().getColor(R.color.webview_loading_background));
        // Restores the orientation flag and the last URL saved in onSaveInstanceState; the
        // WebView's own history is restored separately in initDataset.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(LANDSCAPE_REQUESTED_KEY)) {
                mLandscapeRequested = savedInstanceState.getBoolean(LANDSCAPE_REQUESTED_KEY);
            }
            if (savedInstanceState.containsKey(URL_KEY)) {
                mUrl = savedInstanceState.getString(URL_KEY);
            }
        }
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        // Looks the views up again from getView(), so this method relies on the view already being
        // created.
        mWebView = getView().findViewById(R.id.webview);
        mProgressBar = getView().findViewById(R.id.webview_progress);
        String userAgentString = CONFIG.USERAGENT();
        // An empty configured user agent keeps the WebView's default one.
        if (!TextUtils.isEmpty(userAgentString)) {
            mWebView.getSettings().setUserAgentString(userAgentString);
        }
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(CONFIG.webviewEnableViewport());
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        // With forced offline caching and no connection, LOAD_CACHE_ELSE_NETWORK shows cached
        // copies even when they are stale; with a connection the normal cache rules apply.
        if (CONFIG.webviewForceOfflineCaching()) {
            if (NetworkUtil.isInternetConnected()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
        // Gives the WebView focus on touch down or up so form fields in the page can receive
        // keyboard input; returning false leaves the touch for the WebView to handle normally.
        mWebView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
            }
            return false;
        });
        // Downloads are only logged; no file is fetched or opened.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Log.d(TAG, "url: " + url + "\nmimetype: " + mimetype);
        });
        final Nav nav = getNavFromArgs();
        // When the entry requires login and nobody is logged in, the login flow starts and nothing
        // is loaded here; the load happens later when onAttendeeLogin calls reload().
        if (nav != null && nav.isForceLogin() && !AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(getActivity(), null);
            return;
        }
        // restoreState returns null when no saved WebView state was restored, so a fresh load
        // happens only on first creation; after a rotation the restored history is shown as is.
        if (mWebView.restoreState(savedInstanceState) == null) {
            initialLoad();
        }
    }

    /**
     * Whenever we get a login make sure we refresh based on the nav stored at this point
     *
     * @param login
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
        // Rebuilds the load from the current navigation arguments, so a page that needs login is
        // now loaded with the new session.
        reload();
    }

    /**
     * Renders the loading view
     *
     * @param linkLoading
     */
    protected void renderLoading(@NonNull WebViewSemantics linkLoading) {
        // Shows only the spinner and the loading message from the given semantics; the WebView,
        // its progress bar and the video are hidden.
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mStateIcon.setVisibility(View.GONE);
        mStateTitleView.setVisibility(View.GONE);
        mStateSubTitleView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.GONE);
        mStateSubTitleView.setText(linkLoading.getLoadingMessage());
    }

    /**
     * Renders the error view
     *
     * @param linkFailed
     * @param theme
     */
    protected void renderError(@NonNull WebViewSemantics linkFailed, @NonNull WebViewTheme theme) {
        // Shows the themed error image, texts and a retry button, whose click listener set in
        // onViewCreated calls reload().
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.GONE);
        mStateIcon.setVisibility(View.VISIBLE);
        mStateTitleView.setVisibility(View.VISIBLE);
        mStateSubTitleView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mStateIcon.setImageDrawable(theme.getErrorImage());
        mStateTitleView.setText(linkFailed.getErrorTitle());
        mStateSubTitleView.setText(linkFailed.getErrorSubtitle());
        mRetryButton.setText(linkFailed.getErrorRetryButtonTitle());
    }

    /**
     * Renders the success view
     *
     * @param linkData
     */
    protected void renderSuccess(@NonNull LinkData linkData) {
        // Makes the WebView the only visible state before loadLinkData chooses what to put in it.
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.GONE);
        mStateIcon.setVisibility(View.GONE);
        mStateTitleView.setVisibility(View.GONE);
        mStateSubTitleView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
        // load the data
        loadLinkData(linkData);
    }

    /**
     * Initial data load
     */
    protected void initialLoad() {
        // Kept separate from reload so subclasses can change how the first load differs from later
        // ones.
        reload();
    }

    /**
     * Reload the webview
     */
    protected void reload() {
        // Without navigation arguments there is nothing to load and the view stays as it is.
        final Nav nav = getNavFromArgs();
        if (nav == null) {
            return;
        }
        // show the success page
        renderSuccess(new LinkData(
                null, nav.getTargetUrl(), Collections.emptyMap(), false
        ));
    }

    /**
     * Loads the link data
     *
     * @param linkData
     */
    protected void loadLinkData(@NonNull LinkData linkData) {
        // The method needs both the navigation entry and an attached activity; without either it
        // returns having loaded nothing.
        final Nav nav = getNavFromArgs();
        if (nav == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // get the target url
        String targetUrl = linkData.getUrl();
        Map<String, String> headers = linkData.getHeaders();
        // For external entries the URL gets its auth placeholders replaced and is offered as an
        // ACTION_VIEW intent. If no activity handles it, the fallback URL is tried instead, and
        // the handler list is queried again for the final data. On success this screen finishes,
        // so the user returns past it. When nothing handles either URL, a failure popup is shown
        // and the method carries on with the in-app load below.
        if (nav.getOpenExternally()) {
            Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().track(
                    new TopExternalTrackEvent(nav),
                    it -> it
            );
            Context context = Controller.getContext();
            UrlAuthReplacer urlAuthReplacer = Product.getInstance().getUrlAuthReplacer();
            String url = urlAuthReplacer.replaceInUrl(context, targetUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(url));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(goToMarket, 0);
            String fallbackUrl = nav.getFallbackUrl();
            if (list.size() == 0 && Util.hasValue(fallbackUrl)) {
                goToMarket.setData(Uri.parse(urlAuthReplacer.replaceInUrl(context, fallbackUrl)));
            }
            list = manager.queryIntentActivities(goToMarket, 0);
            if (list.size() > 0) {
                startActivity(goToMarket);
                // Finishing is posted to the UI thread so it happens after startActivity has been
                // issued.
                Util.runOnUiThread(() -> {
                    FragmentActivity fragmentActivity = WebView_Fragment.this.getActivity();
                    if (fragmentActivity != null) {
                        fragmentActivity.finish();
                    }
                });
                return;
            } else {
                AlertUtil.getPopupAlert().text(R.string.failed_to_load).show();
            }
        }
        // Hides the action bar and the activity's top padding view; onPause makes the padding
        // visible again.
        if (nav.getHideActionBar()) {
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                View padding = activity.findViewById(R.id.view_padding);
                if (padding != null) {
                    padding.setVisibility(View.GONE);
                }
            }
        }
        // The flag keeps the orientation from being requested again while it is already in force.
        if (nav.getForceLandscape() && !mLandscapeRequested) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mLandscapeRequested = true;
        }
        // The entry's URL is the default source; the bundled asset check below may replace it with
        // a local file.
        mUrl = targetUrl;
        // handle offline bundled html
        String queryBundleFilename = nav.getQueryBundleFilename();
        if (!TextUtils.isEmpty(queryBundleFilename)) {
            try {
                String[] files = getResources().getAssets().list("html");
                if (files != null) {
                    List<String> list = Arrays.asList(files);
                    if (list.contains(queryBundleFilename + ".html")) {
                        mUrl = "file:///android_asset/html/" + queryBundleFilename + ".html";
                    }
                }
            } catch (IOException ioe) {
                Log.d(TAG, ioe.getMessage());
            }
        }
        // in case we have no urls
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = INFO.infoWebsiteUrl();
        }
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = INFO.webvcWebsiteUrl();
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = Product.getInstance().getUrlAuthReplacer().replaceInUrl(getApplicationContext(), mUrl);
            // if it is a PDF and needs to open in google drive, wrap it in the drive viewer url
            if (mUrl.contains(".pdf") && CONFIG.webviewOpenPdfInGoogledrive()) {
                mUrl = GOOGLE_DRIVE_URL + Uri.encode(mUrl);
            }
            if (isVideo(mUrl)) {
                loadVideo(Uri.parse(mUrl));
            } else {
                // Tells the custom WebView whether back presses should go through the page
                // history, per the entry's setting.
                mWebView.backEnabled = nav.getCanGoBack();
                prepareNewUrl(mUrl, headers);
            }
        } else if (!TextUtils.isEmpty(nav.getHtml())) {
            String html = nav.getHtml();
            // Inline HTML gets the asset folder as base URL so relative references resolve to
            // bundled files; when Safe Browsing is available the load waits for its start and
            // happens only if it reports success.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
                WebViewCompat.startSafeBrowsing(getApplicationContext(), success -> {
                    if (success) mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                });
            } else
                mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }  else if (nav.getHtmlPageSerial() > -1) {
            // Cached content page: the HTML is written to the page's cache file on the disk thread
            // if it is missing, then loaded through the asset loader URL, which for serial 42 ends
            // in content/42.html.
            long serial = nav.getHtmlPageSerial();
            HtmlPage page = new HtmlPage(serial);
            final File file = page.getFile();
            final String url = INTERNAL_STORAGE_BASE_PATH + INTERNAL_STORAGE_CONTENT_PAGE_PATH + serial + ".html";
            if (!file.exists()) {
                ThreadManager.disk().run(() -> {
                    String html = page.getHtmlContent();
                    // A page with no HTML content leaves the WebView empty.
                    if (html == null) {
                        return;
                    }
                    // handle the assets a bit differently
                    html = html.replaceAll("\"\\/\\/\\/", "\"" + getString(R.string.app_url_scheme)+":///");
                    try (BufferedSink buffedSink = Okio.buffer(Okio.sink(file))) {
                        buffedSink.writeUtf8(html);
                        // The load is posted to the UI thread only after the file write succeeded,
                        // because WebView calls must run there and the asset loader needs the file
                        // to exist.
                        Util.runOnUiThread(() -> {
                            safelyLoadUrl(url, Collections.emptyMap());
                        });
                    } catch (IOException ioe) {
                        Log.d(TAG, ioe.getMessage());
                    }
                });
            } else
            {
                // load the url
                safelyLoadUrl(url, Collections.emptyMap());
            }
        }
    }

    /**
     * Loads through Safe Browsing when the WebView supports it, and then only once its start
     * reports success; otherwise loads directly with the given headers.
     */
    private void safelyLoadUrl(String url, Map<String, String> headers) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(getApplicationContext(), success -> {
                if (success) mWebView.loadUrl(url, headers);
            });
        } else
            mWebView.loadUrl(url, headers);
    }

    /**
     * Undoes the padding hiding done for entries that hide the action bar, then pauses the WebView
     * before the base pause runs.
     */
    @Override
    public void onPause() {
        final Activity context = getActivity();
        if (context != null) {
            View v = context.findViewById(R.id.view_padding);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(LANDSCAPE_REQUESTED_KEY, mLandscapeRequested);
        outState.putString(URL_KEY, mUrl);
        // Writes the WebView history into the same bundle that initDataset passes to restoreState.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        final Nav nav = getNavFromArgs();
        final Activity activity = getActivity();
        // Re-applies forced landscape after onStop cleared it, so returning to this screen rotates
        // it again.
        if (nav != null && activity != null && nav.getForceLandscape() && !mLandscapeRequested) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mLandscapeRequested = true;
        }
        trackScreenView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending permission subscriptions but leaves the container usable if
        // the view is created again.
        compositeDisposable.clear();
    }

    /**
     * Chooses the analytics screen type: external entries first, then cached content pages (serial
     * above -1), and embedded web for everything else.
     */
    protected void trackScreenView() {
        final Nav nav = getNav();
        if (nav != null) {
            ScreenViewUtil.trackScreenView(nav.getOpenExternally()
                    ? new ExternalWebScreenView(nav)
                    : nav.getHtmlPageSerial() > -1
                            ? new ContentPageScreenView(nav, new HtmlPage(nav.getHtmlPageSerial()))
                            : new EmbeddedWebScreenView(nav));
        }
    }

    /**
     * Prepares the URL for loading
     *
     * @param targetUrl
     * @param headers
     */
    public void prepareNewUrl(String targetUrl, Map<String, String> headers) {
        // Adds the HTTP scheme through Util.startUrlWithHttp before loading, so URLs typed without
        // a scheme can still be loaded.
        final String httpUrl = Util.startUrlWithHttp(targetUrl);
        safelyLoadUrl(httpUrl, headers);
    }

    /**
     * The message/rfc822 type limits the chooser to email apps; CC is left null when the mailto
     * link has none.
     */
    protected Intent newEmailIntent(String address, String subject, String body, String cc) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Matches by the end of the URL for HLS playlists and MP4 files, or by the RTSP scheme prefix.
     */
    protected boolean isVideo(String url) {
        return (url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4"));
    }

    /**
     * Loads the video into the video player
     *
     * @param uri The uri of the video
     */
    @SuppressWarnings("deprecation")
    protected void loadVideo(Uri uri) {
        // Swaps the WebView for the VideoView with media controls, and shows a blocking progress
        // dialog until the player is prepared or fails.
        Util.hideActionBar(getActivity());
        mWebView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.initialise_video), true);

        // On error the WebView and action bar come back and the dialog is dismissed; returning
        // false reports the error as not handled by this listener.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            mWebView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            dialog.dismiss();
            Util.showActionBar(getActivity());
            return false;
        });

        mVideoView.setOnPreparedListener(mp -> {
            dialog.dismiss();
            mp.start();
        });
    }

    @Override
    public void onStop() {
        // Stops video playback and brings the action bar back; the intro activity is skipped here
        // because it refreshes its own bar below.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            if (!(requireActivity() instanceof LoaderIntroActivity)) {
                Util.showActionBar(getActivity());
            }
        }

        if (mWebView != null) {
            mScrollPosition = mWebView.getScrollY();
        }

        // Returns orientation control to the sensor and clears the flag, so onResume knows to
        // request landscape again.
        if (mLandscapeRequested) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mLandscapeRequested = false;
        }
        // Intro activities rebuild their action bar themselves; any other host is cast to
        // AppCompatActivity and its bar shown.
        if (requireActivity() instanceof LoaderIntroActivity) {
            LoaderIntroActivity loaderIntroActivity = (LoaderIntroActivity) requireActivity();
            loaderIntroActivity.refreshActionBar();
        } else {
            ActionBar actionbar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.show();
            }
        }
        super.onStop();
    }

    /**
     * Starts the camera writing into a temp file under the webview cache name, keeping its URI and
     * "file:" path for onActivityResult; if the intent or file could not be made, its error
     * message is shown instead.
     */
    private void openCameraIntent() {
        ImageUtil.OpenCameraResult cameraIntent = ImageUtil.openCameraIntent(requireContext(), getString(R.string.cache_webview));
        if (cameraIntent.intent != null && cameraIntent.tempFile != null) {
            mCapturedImageUri = Util.getUriForAppFile(Controller.getContext(), cameraIntent.tempFile);
            mCameraPhotoPath = "file:" + cameraIntent.tempFile.getAbsolutePath();
            startActivityForResult(cameraIntent.intent, REQUEST_CODE_IMAGE);
            return;
        } else {
            AlertUtil.getPopupAlert().text(cameraIntent.errorMessage).show();
        }
    }

    /**
     * Lets the user pick the camera, the gallery or cancel for the page's file input. Every path
     * has to end by answering the pending callback, and choosing cancel calls dialog.cancel(),
     * which runs the cancel listener that answers with null.
     */
    private void createWebViewFileChooser() {
        final String[] addPhotoOption = new String[]{getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.post_photo);

        // Set the name and onclick action for each dialog item
        builder.setItems(addPhotoOption, (dialog, whichButton) -> {
            switch (whichButton) {
                case 0: {
                    // Without camera permission it is requested first; onRequestPermissionsResult
                    // continues with the camera or answers the page with null.
                    if (this.cameraPermission.isPermissionEnabledByUser()) {
                        openCameraIntent();
                    } else {
                        this.cameraPermission.requestPermission(R.string.error_message_camera_take_photo, this, DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA);
                    }
                    return;
                }
                case 1: {
                    singlePhotoPickerLauncher.launch("image/*");
                    return;
                }
                default:
                    dialog.cancel();
            }
        });
        // Answering null tells the page that no file was chosen and clears the pending callbacks.
        builder.setOnCancelListener(dialog -> {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            if (mFilePathCallbackOld != null) {
                mFilePathCallbackOld.onReceiveValue(null);
                mFilePathCallbackOld = null;
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case DangerousPermissionHelper.PERMISSION_REQUEST_CAMERA:
                // A denied camera permission ends the file chooser with no file, as a cancel
                // would.
                if (cameraPermission.isPermissionRequestGranted(grantResults)) {
                    openCameraIntent();
                } else {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                    if (mFilePathCallbackOld != null) {
                        mFilePathCallbackOld.onReceiveValue(null);
                        mFilePathCallbackOld = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The camera intent's data URI is preferred; many camera apps return none when writing to
        // the supplied file, so the stored temp path is used then. Any result other than OK
        // answers null. The URI grant given to the camera app is revoked first.
        if (requestCode == REQUEST_CODE_IMAGE) {
            if (data != null) {
                Util.revokeUriPermission(data, mCapturedImageUri);
            }
            if (mFilePathCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        results = new Uri[]{Uri.parse(data.getDataString())};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else if (mFilePathCallbackOld != null) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        result = Uri.parse(data.getDataString());
                    } else if (mCameraPhotoPath != null) {
                        result = Uri.parse(mCameraPhotoPath);
                    }
                }
                mFilePathCallbackOld.onReceiveValue(result);
                mFilePathCallbackOld = null;
            }
        }
    }

    /**
     * Only asks for a new layout pass; the page is not reloaded.
     */
    public void refresh() {
        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item is added only when the option is configured and a URL is known, and it
        // opens that URL, with a scheme added, in an external viewer.
        if (CONFIG.openInBrowserMenuOption()) {
            if (!TextUtils.isEmpty(mUrl)) {
                Drawable browserDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_menu_chrome);
                Theme.tintDrawableWithColor(getApplicationContext(), browserDrawable, R.color.actionbar_icon);
                menu.add("View in Browser")
                        .setIcon(browserDrawable)
                        .setOnMenuItemClickListener(item -> {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(Util.startUrlWithHttp(mUrl))
                            ));
                            return true;
                        })
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Whether the origin is the app's own content (a file or {@link #INTERNAL_STORAGE_BASE_PATH}) or the site
     * (scheme, host and port) of the page this screen opened
     */
    private boolean isPageOrigin(Uri origin) {
        // With no URL loaded, the comparison page is the asset loader base itself. String.valueOf
        // turns a missing scheme or host into "null" instead of throwing, and the ports must match
        // exactly; a page and origin on the same host with no explicit port both report -1 and so
        // match.
        Uri page = Uri.parse(TextUtils.isEmpty(mUrl) ? INTERNAL_STORAGE_BASE_PATH : Util.startUrlWithHttp(mUrl));
        return "file".equals(origin.getScheme()) || Uri.parse(INTERNAL_STORAGE_BASE_PATH).getHost().equals(origin.getHost())
                || (String.valueOf(page.getScheme()).equalsIgnoreCase(origin.getScheme())
                && String.valueOf(page.getHost()).equalsIgnoreCase(origin.getHost()) && page.getPort() == origin.getPort());
    }

    /**
     * Shows loading progress and answers the page's requests for files, capture devices and
     * location.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        /**
         * Last progress value shown; a change coming from 0 shows the bar, and reaching 100 hides
         * it.
         */
        private int previousProgress;

        protected CustomWebChromeClient() {
        }

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // mIsFragmentPaused is inherited; while it is set the bar stays hidden and
            // previousProgress is left unchanged.
            if (!mIsFragmentPaused) {
                if (progress != previousProgress) {
                    if (previousProgress == 0) mProgressBar.setVisibility(View.VISIBLE);
                    if (progress < 100) {
                        mProgressBar.setProgress(progress);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    previousProgress = progress;
                }
            } else {
                // Hide the progress bar while the fragment is paused.
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Any previous chooser request still pending is answered with null before the new one
            // is stored, so each callback from the WebView is answered once.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mFilePathCallback = filePathCallback;
            createWebViewFileChooser();
            // Returning true tells the WebView that the request was taken and the callback will be
            // answered.
            return true;
        }

        /**
         * Grants the requested capture resources, asking for the matching runtime permissions when needed,
         * to the site of the page this screen opened or the app's own content; other sites are denied
         * @param permissionRequest
         */
        @Override
        public void onPermissionRequest(PermissionRequest permissionRequest) {
            // Requests from other origins are denied before any runtime permission is checked or
            // requested.
            if (!isPageOrigin(permissionRequest.getOrigin())) {
                permissionRequest.deny();
                return;
            }
            final List<String> grantedPermissions = new ArrayList<>();
            final List<String> deniedPermissions = new ArrayList<>();

            // Only audio and video capture are sorted; other resource kinds are neither granted
            // nor asked for.
            for (String permission : permissionRequest.getResources()) {

                switch (permission) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        if (microphonePermission.isPermissionEnabledByUser()) {
                            grantedPermissions.add(permission);
                        } else {
                            deniedPermissions.add(permission);
                        }
                        break;
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        if (cameraPermission.isPermissionEnabledByUser()) {
                            grantedPermissions.add(permission);
                        } else {
                            deniedPermissions.add(permission);
                        }
                        break;
                }

            }

            // Example: the page asks for audio and video, the camera is granted and the microphone
            // is not, so granted=[video] and denied=[audio]. The microphone branch prompts, and on
            // acceptance adds the granted list to the denied one and grants [audio, video]. If
            // nothing was denied, only the granted list is passed on.
            if (deniedPermissions.isEmpty()) {
                permissionRequest.grant(grantedPermissions.toArray(new String[0]));
            } else {
                if (deniedPermissions.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) &&
                        deniedPermissions.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    // When both are missing, one combined prompt is shown and only the accepted
                    // permissions are turned back into resources; none accepted means the whole
                    // request is denied.
                    compositeDisposable.add(cameraMicrophonePermission.requestPermissions(requireActivity(), getString(R.string.error_message_camera_and_microphone_required_webview))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((acceptedPermissions) -> {
                                if (acceptedPermissions.length > 0) {
                                    List<String> currentlyUnprivilegedPermissions = new ArrayList<>();
                                    for (String acceptedPermission : acceptedPermissions) {
                                        if (acceptedPermission.equals(Manifest.permission.RECORD_AUDIO)) {
                                            currentlyUnprivilegedPermissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                                        } else if (acceptedPermission.equals(Manifest.permission.CAMERA)) {
                                            currentlyUnprivilegedPermissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                                        }
                                    }
                                    permissionRequest.grant(currentlyUnprivilegedPermissions.toArray(new String[0]));
                                } else {
                                    permissionRequest.deny();
                                }
                            }));
                } else if (deniedPermissions.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    // A refused prompt denies the whole request, including any resource that was
                    // already granted.
                    compositeDisposable.add(microphonePermission.requestPermission(requireActivity(), getString(R.string.error_message_microphone_required_webview))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((hasPermission) -> {
                                if (hasPermission) {
                                    deniedPermissions.addAll(grantedPermissions);
                                    permissionRequest.grant(deniedPermissions.toArray(new String[0]));
                                } else {
                                    permissionRequest.deny();
                                }
                            }));
                } else if (deniedPermissions.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    compositeDisposable.add(cameraPermission.requestPermission(requireActivity(), getString(R.string.error_message_camera_required_webview))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((hasPermission) -> {
                                if (hasPermission) {
                                    deniedPermissions.addAll(grantedPermissions);
                                    permissionRequest.grant(deniedPermissions.toArray(new String[0]));
                                } else {
                                    permissionRequest.deny();
                                }
                            }));
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!isPageOrigin(Uri.parse(origin))) {
                callback.invoke(origin, false, false);
                return;
            }
            // Any result other than DENIED, so coarse-only access as well, grants the origin and
            // keeps that answer; after a prompt the user's choice is passed on and also kept.
            if (locationPermissions.isAtLeastLocationPermissionEnabledByUser(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION) != DangerousPermissionHelper.PermissionResult.DENIED) {
                callback.invoke(origin, true, true);
            } else {
                compositeDisposable.add(locationPermissions.requestPermission(requireActivity(), getString(R.string.error_message_location_required_webview))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((hasPermission) -> {
                            callback.invoke(origin, hasPermission, true);
                        }));
            }
        }
    }

    /**
     * Routes navigations to apps or viewers, serves cached pages through the asset loader, and
     * retries loads that finish without ever showing content.
     */
    @SuppressWarnings("deprecation")
    protected class CustomWebViewClient extends WebViewClient {

        /**
         * Reset when a page starts and set when its content first becomes visible, so
         * onPageFinished can tell a blank finish from a real one.
         */
        boolean pageCommited = false;
        /**
         * Never reset, so at most maxReloads, that is three, automatic retries happen for the
         * lifetime of this client.
         */
        int reloadCount = 0;
        int maxReloads = 3;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageCommited = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Puts back the scroll offset saved in onStop once the page has loaded.
            if (mScrollPosition != 0) {
                view.scrollTo(0, mScrollPosition);
            }
            // check if we need to reload
            if (!pageCommited && view.getProgress() == 100) {
                if (reloadCount < maxReloads) {
                    reloadCount++;
                    reload();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            String url = req.getUrl().toString();
            // Mail links open an email app with the parsed fields and the view is reloaded;
            // without an activity they fall through to the checks below.
            if (MailTo.isMailTo(url)) {
                Activity activity = getActivity();
                if (activity != null) {
                    MailTo mailTo = MailTo.parse(url);
                    activity.startActivity(newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
                    view.reload();
                    return true;
                }
            }
            Uri uri = Uri.parse(url);
            final Activity activity = getActivity();
            // With no usable activity, returning false lets the WebView load the URL itself.
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            // Checks run in order: video in a new landscape screen without action bar, the app's
            // own scheme through the in-app opener, phone dialing, store links opened externally,
            // then any installed app that claims this host.
            if (isVideo(url)) {
                Util.OpenWebSite.with(getActivity(), url).setNoActionBar().setForceLandscape(true).open();
                return true;
            } else if (getString(R.string.app_url_scheme).equalsIgnoreCase(uri.getScheme())) {
                Util.OpenWebSite.with(getActivity(), url).open();
                return true;
            } else if (url.startsWith("tel:")) {
                Util.dialUri(getActivity(), getString(R.string.phone), uri);
                return true;
            } else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                Util.OpenWebSite.with(getActivity(), url).setOpenExternal().open();
                return true;
            } else {
                // check the resolved intent filter so it opens in the correct app
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                // An app matches only if its resolved filter names this URI's authority, which
                // excludes generic browsers; this screen finishes and that app opens the link.
                if (resolveInfo != null && resolveInfo.filter != null && resolveInfo.filter.hasDataAuthority(uri)) {
                    activity.finish();
                    activity.startActivity(intent);
                    return true;
                } else {
                    // PDFs not already in the Drive viewer go either to the app's PDF handler or,
                    // when the Drive option is on, through the Drive viewer prefix; every other
                    // link loads in this view with a scheme added.
                    if (url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?")) {
                        if (!CONFIG.webviewOpenPdfInGoogledrive()) {
                            Util.loadPdfUrl(url, getActivity());
                            return true;
                        } else {
                            url = GOOGLE_DRIVE_URL + Uri.encode(url);
                        }
                    }
                    view.loadUrl(Util.startUrlWithHttp(url));
                    return true;
                }
            }
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // shim for html page local save
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // Marks that real content became visible, which stops onPageFinished from retrying
            // this load.
            pageCommited = true;
        }
    }
}
