/*
 * Hosts web content inside a LinearLayout container that the widget layer sizes through setters
 * and adds to its layout. A page loads either as a GET, with query string and headers, or as a
 * POST whose body is built from the same query table. PageClient and ChromeClient receive engine
 * callbacks and turn them into listener calls: page success or failure goes to PageListener with a
 * LuaTable error, URL events go to UrlHandler, and history changes go to a WidgetState.
 * Safe-browsing hits, HTTP auth challenges and file-chooser results are held in fields until the
 * matching proceed or result call answers them. attach triggers the first load, and release marks
 * the view destroyed and schedules destroy.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solvavo.android.BundleManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.NetworkUtil;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.FileUtil;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import app.layout.MeasurableView;
import app.animation.RuntimePermissions;
import ny0k.I18nManager;

public class KonyWeb extends WebView implements MeasurableView, NamedWidget {
    /**
     * Load-mode values compared by loadPage; setLoadMode turns any value other than MODE_POST into
     * MODE_NORMAL.
     */
    public static int MODE_NORMAL = 1;
    public static int MODE_POST = 2;
    /**
     * container is the view parents should add (see getContainer); containerParams sizes it inside
     * its parent, and webParams sizes this view inside the container. The sizing setters only edit
     * these params, so they must run before attach applies them.
     */
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams webParams;
    /**
     * Zero offsets that applyMargin and applyPadding add index by index to the caller's arrays;
     * nothing here changes them, so incoming values pass through unchanged.
     */
    private int[] margin = {0, 0, 0, 0};
    private int[] padding = {0, 0, 0, 0};
    private Context context;
    private int loadMode;
    /**
     * queryParams feeds both load paths: it becomes the query string of an absolute GET URL, or
     * the form body of a POST. headers is only sent on the GET path.
     */
    private Hashtable<String, String> queryParams;
    private Hashtable<String, String> headers;
    private String url;
    private boolean layoutAdded;
    /**
     * A non-zero id passed to the constructor registers the androidhybrid JavaScript interface,
     * unless the app type is 1.
     */
    private int hybridId;
    private boolean telephonyEnabled;
    /**
     * Set by release and checked by the delayed runnable in loadHtml, so HTML queued just before
     * release is not loaded into a destroyed view.
     */
    private boolean destroyed;
    /**
     * Turned on only by initTouchSlop; together with fixedHeight it decides whether
     * onInterceptTouchEvent runs its own gesture logic.
     */
    private boolean touchInterceptEnabled;
    private float lastTouchY;
    /**
     * lastTouchX and lastTouchY hold the previous pointer position and are shared by onTouchEvent
     * and onInterceptTouchEvent, so each move event's delta is measured from whichever handler saw
     * the last event.
     */
    private int touchSlop;
    private float lastTouchX;
    /**
     * Guards loadOnce only; attach keeps its own flag (layoutAdded).
     */
    private boolean loaded;
    WidgetState navigationListener;
    /**
     * Pending evaluateJs callbacks, keyed by the decimal string of callbackCounter; an entry is
     * removed once its result has been delivered.
     */
    Hashtable<String, BrowserWidget.ResultCallback> map;
    private int callbackCounter;
    private boolean loadIndicator;
    private boolean fullscreenEnabled;
    /**
     * State for the fullscreen custom view: the black frame added to the decor view, and the
     * engine callback that must be told when that frame is hidden. Both are non-null only while a
     * custom view is showing.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View videoProgressView;
    private String customViewScreen;
    /**
     * A boxed Boolean, read by loadHtml and loadUrlInternal to decide whether to clear the current
     * content before loading.
     */
    private Boolean clearOnLoad;
    private int defaultLayerType;
    private File cacheDir;
    /**
     * Content URI of the photo file that the camera intent writes into. It is set in
     * onShowFileChooser and handed to the web page by the file chooser result when the returned
     * intent carries no other data.
     */
    private Uri cameraUri;
    private boolean visible;
    private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");
    /**
     * Safe-browsing responses waiting for the app's decision, grouped by the exact request URL
     * string. All access is synchronized on this table.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses;
    private SafeBrowsingListener safeBrowsingListener;
    /**
     * Action codes that proceedSafeBrowsing compares against: 0 shows the interstitial, 1 proceeds
     * and 2 goes back to safety.
     */
    private int SAFE_SHOW_INTERSTITIAL;
    private int SAFE_PROCEED;
    private int SAFE_BACK_TO_SAFETY;
    /**
     * Sets which drag directions onTouchEvent may hand back to the parent: 0 none, 1 both, 2
     * vertical only, 3 horizontal only. The default is 1.
     */
    private int interceptMode;
    private PageListener pageListener;
    private UrlHandler urlHandler;
    /**
     * -1 until setFixedHeight is called; any non-negative value enables the custom intercept logic
     * in onInterceptTouchEvent.
     */
    private int fixedHeight;
    private ProgressListener progressListener;
    /**
     * Makes onPageFinished request a layout only once. release resets it.
     */
    boolean layoutRequested;
    /**
     * Per-URL dedupe markers, with "NO_URL" as the empty value. lastErrorUrl blocks a success
     * report for a URL that just failed. lastFinishedUrl blocks a second success for the same URL.
     * lastAuthUrl blocks onUrlFinished for a URL that hit an SSL error.
     */
    private String lastErrorUrl;
    private String lastAuthUrl;
    private String lastFinishedUrl;
    /**
     * Auth challenge saved by onReceivedHttpAuthRequest and answered later by proceedHttpAuth.
     */
    private HttpAuthHandler httpAuthHandler;
    private HttpAuthListener httpAuthListener;
    /**
     * fileCallback receives the picked URIs on Lollipop and later; the result handler answers
     * singleFileCallback on older releases.
     */
    private ValueCallback<Uri[]> fileCallback;
    private ValueCallback<Uri> singleFileCallback;
    private FileChooserResult fileChooserResult;

    /**
     * Order matters here: engine settings first, then the hybrid bridge and chrome client, then
     * the storage settings, and finally the page client and cookie sync manager.
     */
    KonyWeb(KonyMain activity, int id) {
        super(activity);
        this.loadMode = MODE_NORMAL;
        this.hybridId = 0;
        this.loaded = false;
        this.navigationListener = null;
        this.map = new Hashtable<>();
        this.loadIndicator = true;
        this.fullscreenEnabled = false;
        this.customViewScreen = "CustomViewScreen";
        this.clearOnLoad = true;
        this.cacheDir = null;
        this.cameraUri = null;
        this.visible = true;
        this.safeBrowsingResponses = new Hashtable<>();
        this.SAFE_SHOW_INTERSTITIAL = 0;
        this.SAFE_PROCEED = 1;
        this.SAFE_BACK_TO_SAFETY = 2;
        this.interceptMode = 1;
        this.layoutAdded = false;
        this.fixedHeight = -1;
        this.layoutRequested = false;
        this.lastErrorUrl = "NO_URL";
        this.lastAuthUrl = "NO_URL";
        this.lastFinishedUrl = "NO_URL";
        this.context = activity;
        this.hybridId = id;
        // Both container sizes default to WRAP_CONTENT, and the web view fills the container's
        // width. enableFullSize, setWeight, setFixedHeight and setContainerWidth later override
        // these values.
        this.container = new LinearLayout(activity);
        this.containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setAllowFileAccess(true);
        // Initial cache mode; setCacheEnabled switches between this value and -1.
        this.getSettings().setCacheMode(2);
        // The bridge is added before any page loads, so the first page can already call
        // androidhybrid.
        if (KonyMain.getAppType() != 1 && id != 0) {
            this.addJavascriptInterface(new KonyHybridJSInterface(id), "androidhybrid");
        }

        this.setWebChromeClient(new KonyWeb.ChromeClient());
        WebSettings settings = this.getSettings();

        // The storage setters are invoked reflectively; a failure is only logged.
        try {
            // Each storage setting has its own try block, so a failure enabling DOM storage does
            // not skip the database setup below.
            Method method = settings.getClass().getMethod("setDomStorageEnabled", Boolean.TYPE);
            method.invoke(settings, true);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyWeb", Log.getStackTraceString(e));
        }

        settings = this.getSettings();

        try {
            // getDir creates the "database" directory under the app's data area if needed. The
            // path is set before the database setting is enabled.
            String databasePath = this.context.getApplicationContext().getDir("database", 0).getPath();
            Method method = settings.getClass().getMethod("setDatabasePath", String.class);
            method.invoke(settings, databasePath);
            method = settings.getClass().getMethod("setDatabaseEnabled", Boolean.TYPE);
            method.invoke(settings, true);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyWeb", Log.getStackTraceString(e));
        }

        this.setWebViewClient(new KonyWeb.PageClient());
        // The sync manager must be created before other cookie-sync code asks for its instance.
        CookieSyncManager.createInstance(this.context);
        // Turns off the built-in zoom controls enabled above and also disables zoom support, so a
        // new view starts with zoom off until setZoomEnabled(true) is called.
        this.setZoomEnabled(false);
        // Saved so setHardwareAccelerated(false) can restore the layer type the view had at
        // construction.
        this.defaultLayerType = this.getLayerType();
        this.telephonyEnabled = true;
        this.destroyed = false;
        this.touchInterceptEnabled = false;
    }

    /**
     * Does nothing below Jelly Bean. true switches to a hardware layer, and false restores the
     * saved default layer type. Passing a null Boolean throws when it is unboxed.
     */
    final void setHardwareAccelerated(Boolean enabled) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        if (enabled.booleanValue()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(this.defaultLayerType, null);
        }

    }

    /**
     * Applies to this view only, and only on Lollipop and later; older releases are left
     * unchanged.
     */
    final void setThirdPartyCookiesEnabled(Boolean enabled) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this, enabled.booleanValue());
    }

    /**
     * Only 0, 1 and 2 reach the settings, passed through unchanged; any other value is logged and
     * the current mode stays. Calls below Lollipop are ignored.
     */
    public final void setMixedContentMode2(int mode) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else {
            switch(mode) {
                case 0:
                    this.getSettings().setMixedContentMode(0);
                    break;
                case 1:
                    this.getSettings().setMixedContentMode(1);
                    break;
                case 2:
                    this.getSettings().setMixedContentMode(2);
                    break;
                default:
                    KonyApplication.getKonyLoggerInstance()
                            .log(2, "KonyWeb", "Invalid constant assigned to mixedContentMode property");
            }

        }
    }

    /**
     * Must run before evaluateJs, because the script it injects calls
     * window.evalJsInterfaceCallback. An interface added with addJavascriptInterface becomes
     * visible to pages only after the next page load.
     */
    final void registerEvalCallback() {
        this.addJavascriptInterface(new KonyWeb.EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
    }

    final void setZoomEnabled(boolean enabled) {
        this.getSettings().setBuiltInZoomControls(enabled);
        this.getSettings().setSupportZoom(enabled);
    }

    final void setTelephonyEnabled(boolean enabled) {
        this.telephonyEnabled = enabled;
    }

    final void setLoadIndicator(boolean enabled) {
        this.loadIndicator = enabled;
    }

    final void setFullscreenEnabled(boolean enabled) {
        this.fullscreenEnabled = enabled;
    }

    /**
     * Without a UrlHandler this always returns false.
     */
    boolean handleRequest(String requestUrl) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "handleRequest " + requestUrl);
        return this.urlHandler != null ? this.urlHandler.shouldHandleUrl(requestUrl) : false;
    }

    /**
     * Changes the caller's array in place, then applies the totals to the container rather than to
     * the web view. Example: [4, 8, 4, 8] plus the zero margins stays [4, 8, 4, 8].
     */
    final void applyMargin(int[] margins) {
        for(int i = 0; i < 4; ++i) {
            margins[i] += this.margin[i];
        }

        LayoutUtils.applyMargins(margins, this.container, this.containerParams);
    }

    /**
     * Padding goes on the web view itself, with indexes 0 to 3 used as left, top, right and
     * bottom.
     */
    final void applyPadding(int[] paddings) {
        for(int i = 0; i < 4; ++i) {
            paddings[i] += this.padding[i];
        }

        this.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    /**
     * Only stores and registers the URL; nothing loads until attach, loadPage or loadOnce.
     */
    final void setUrl(String newUrl) {
        this.url = newUrl;
        NetworkUtil.registerUrl(newUrl);
    }

    /**
     * Any value other than MODE_POST, including unknown values, selects MODE_NORMAL.
     */
    final void setLoadMode(int mode) {
        if (mode == MODE_POST) {
            this.loadMode = MODE_POST;
        } else {
            this.loadMode = MODE_NORMAL;
        }

    }

    /**
     * Raw table: the POST path calls toString on keys and values, while the GET path casts keys to
     * String, so a non-String key throws ClassCastException there.
     */
    final void setQueryParams(Hashtable params) {
        this.queryParams = params;
    }

    final void setHeaders(Hashtable requestHeaders) {
        this.headers = requestHeaders;
    }

    /**
     * Makes the container and the web view fill their parents, and turns on custom touch
     * interception through initTouchSlop.
     */
    final void enableFullSize() {
        this.containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.webParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.initTouchSlop();
    }

    final void setClearOnLoad(Boolean clear) {
        this.clearOnLoad = clear;
    }

    /**
     * A null html hides the view (INVISIBLE keeps its layout space) and loads nothing. Otherwise
     * the content loads about 10 ms later on the UI thread, while visibility changes right away,
     * before the HTML is rendered.
     */
    final void loadHtml(final String html) {
        if (html == null) {
            this.setVisibility(View.INVISIBLE);
        } else {
            if (this.clearOnLoad.booleanValue()) {
                this.clearView();
            }

            // The delayed runnable checks destroyed, because release may run during the delay. A
            // null base URL gives the page no real origin.
            this.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!KonyWeb.this.destroyed) {
                        KonyWeb.this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }

                }
            }, 10L);
            // If setContainerVisibility hid the widget, it stays hidden even when new content
            // loads.
            if (this.visible) {
                this.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Maps the boolean onto intercept modes: true gives 1 (both axes) and false gives 0 (none).
     */
    public final void setTouchInterceptEnabled(boolean enabled) {
        if (enabled) {
            this.setInterceptMode(1);
        } else {
            this.setInterceptMode(0);
        }

    }

    /**
     * Values outside 0 to 3 are ignored and the current mode stays; the empty default after the
     * cases changes nothing.
     */
    public final void setInterceptMode(int mode) {
        switch(mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.interceptMode = mode;
            default:
        }
    }

    /**
     * A visibility of 8 clears visible, and loadHtml and loadUrlInternal check that flag before
     * forcing VISIBLE. Both the web view and its container get the same value.
     */
    final void setContainerVisibility(int visibility) {
        if (visibility == 8) {
            this.visible = false;
        } else {
            this.visible = true;
        }

        this.setVisibility(visibility);
        this.container.setVisibility(visibility);
    }

    /**
     * A width of 0 plus a weight lets a horizontal LinearLayout parent share its spare width among
     * weighted children.
     */
    final void setWeight(float weight) {
        this.containerParams.width = 0;
        this.containerParams.weight = weight;
    }

    final void setWideViewPort(boolean enabled) {
        this.getSettings().setUseWideViewPort(enabled);
    }

    /**
     * Ignored below ECLAIR_MR1.
     */
    final void setOverviewMode(boolean enabled) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }

        WebSettings settings = this.getSettings();
        settings.setLoadWithOverviewMode(enabled);
    }

    /**
     * 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE; any other level leaves the setting unchanged.
     * Ignored below ECLAIR_MR1.
     */
    final void setDefaultZoomLevel(int level) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }

        WebSettings settings = this.getSettings();
        switch(level) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

    }

    /**
     * Runs only once: it applies the container params, puts this view inside the container and
     * starts the first load. Later reloads must call loadPage directly.
     */
    final void attach() {
        if (!this.layoutAdded) {
            this.container.setLayoutParams(this.containerParams);
            this.container.addView(this, this.webParams);
            this.loadPage();
            this.layoutAdded = true;
        }

    }

    /**
     * Example with mode 1: the finger moves from y=300 to y=340 with little horizontal travel, so
     * deltaY=40. canScrollVerticallyBy(40) is false at scrollY 0, so the parent may take the drag
     * back (for example, to scroll the outer list).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null) {
            // Deltas are signed and measured from the previous event, which lets the scroll checks
            // tell which direction the finger is moving.
            int deltaY = (int)(event.getY() - this.lastTouchY);
            int deltaX = (int)(event.getX() - this.lastTouchX);
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
            // Hand the gesture back to the parent once the page cannot scroll further in that direction.
            if ((this.interceptMode == 1 || this.interceptMode == 2) && Math.abs(deltaY) > Math.abs(deltaX) && !this.canScrollVerticallyBy(deltaY)) {
                this.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

            // Same hand-back rule for horizontal drags, in modes 1 and 3.
            if ((this.interceptMode == 1 || this.interceptMode == 3) && Math.abs(deltaX) > Math.abs(deltaY) && !this.canScrollHorizontallyBy(deltaX)) {
                this.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }

        // Every event that reaches the engine also requests focus, so the page can get key input
        // after a touch.
        boolean handled = super.onTouchEvent(event);
        this.requestFocus();
        return handled;
    }

    /**
     * Builds an unencoded form body such as "a=1&b=2"; Hashtable enumeration order is not defined,
     * so it could equally be "b=2&a=1". Unlike the GET path, no headers are sent and clearOnLoad
     * and visibility are not applied.
     */
    private void postUrlWithParams() {
        StringBuilder body = new StringBuilder();
        // With no parameters the body is empty, and the POST is still sent.
        if (this.queryParams != null && this.queryParams.size() > 0) {
            Enumeration keys = this.queryParams.keys();

            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                String value = this.queryParams.get(key).toString();
                body.append(key.toString() + "=" + value);
                if (keys.hasMoreElements()) {
                    body.append("&");
                }
            }
        }

        // The body is encoded as UTF-8 bytes.
        byte[] postData = body.toString().getBytes(StandardCharsets.UTF_8);
        // postUrl is looked up and called by reflection. If the SDK is too old or the call throws,
        // the code falls through and loads the same URL as a GET, with the parameters as a query
        // string.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.DONUT) {
            try {
                Method method = this.getClass().getMethod("postUrl", String.class, byte[].class);
                method.invoke(this, this.url, postData);
                return;
            } catch (Exception e) {
            }
        }

        // Reached only when the POST could not be made.
        this.loadUrlInternal();
    }

    /**
     * Loads the first time only; later calls do nothing, no matter what attach or loadPage did
     * before.
     */
    final void loadOnce() {
        if (!this.loaded) {
            this.loadPage();
            this.loaded = true;
        }

    }

    /**
     * Dispatches on loadMode, which setLoadMode sets.
     */
    final void loadPage() {
        if (this.loadMode == MODE_POST) {
            this.postUrlWithParams();
        } else {
            this.loadUrlInternal();
        }

    }

    /**
     * Turns url into the string actually loaded. A relative path gets a local-files prefix. An
     * absolute URL with scheme and host gets queryParams added as an unencoded query string. A
     * null url loads nothing.
     */
    private void loadUrlInternal() {
        if (this.clearOnLoad) {
            this.clearView();
        }

        // When url is null, visibility is left unchanged as well.
        if (this.url != null) {
            boolean hasScheme = false;
            StringBuffer buffer = new StringBuffer();
            URI uri = null;

            try {
                uri = new URI(this.url);
            } catch (URISyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "URISyntaxException: " + e.getMessage());
                hasScheme = URL_SCHEME_PATTERN.matcher(this.url).matches();
            }

            if ((uri == null || uri.getScheme() == null || uri.getHost() == null) && !hasScheme) {
                // Relative paths are resolved against the bundled local files.
                if (KonyMain.getAppType() == 3) {
                    buffer.append("file:///" + BundleManager.getInstance().getBundlePath() + "/localfiles/");
                } else if (!this.url.startsWith("file:///")) {
                    buffer.append("file:///android_asset/web/localfiles/");
                }

                buffer.append(this.url);
            } else {
                buffer.append(this.url);
                // Query parameters are only added to absolute URLs; relative file paths never get
                // them.
                if (this.queryParams != null && this.queryParams.size() > 0) {
                    buffer.append('?');
                    Set keySet = this.queryParams.keySet();
                    Iterator iterator = keySet.iterator();

                    while(iterator.hasNext()) {
                        String key = (String)iterator.next();
                        buffer.append(key + "=");
                        buffer.append(this.queryParams.get(key));
                        if (iterator.hasNext()) {
                            buffer.append('&');
                        }
                    }
                }
            }

            // Headers are sent only when the table is non-empty; this is the only place they are
            // used.
            if (this.headers != null && this.headers.size() > 0) {
                this.loadUrl(buffer.toString(), this.headers);
            } else {
                this.loadUrl(buffer.toString());
            }

            // The view is shown right after the load starts, unless the container was hidden.
            if (this.visible) {
                this.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Callers add this wrapper, not the web view, to their layouts; margins, weight and fixed
     * height apply to it.
     */
    final View getContainer() {
        return this.container;
    }

    final void setPageListener(KonyWeb.PageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Turns on custom interception and caches the device's scaled touch slop, the distance a move
     * must exceed before it counts as a drag.
     */
    final void initTouchSlop() {
        this.touchInterceptEnabled = true;
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Runs its own logic only with a fixed height or full-size layout. On case 0 it records the
     * start point and tells the parent not to intercept. On case 2 it keeps the gesture while this
     * view can still scroll; otherwise it lets the parent take it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without either setting, behaviour is left entirely to WebView.
        if (this.fixedHeight < 0 && !this.touchInterceptEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            float y = event.getY();
            float x = event.getX();
            switch(event.getAction()) {
                // Holding off the parent from the first event means an enclosing scroller cannot
                // take the gesture before this view decides.
                case 0:
                    this.lastTouchY = y;
                    this.lastTouchX = x;
                    ViewGroup parent = (ViewGroup)this.getParent();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case 1:
                case 3:
                default:
                    break;
                // Here the deltas are absolute values, so the scroll checks always get a
                // non-negative delta and reduce to "scroll offset is not zero".
                case 2:
                    int deltaY = (int)Math.abs(y - this.lastTouchY);
                    int deltaX = (int)Math.abs(x - this.lastTouchX);
                    this.lastTouchY = y;
                    this.lastTouchX = x;
                    // A horizontal drag wins only when it is larger than the vertical one and
                    // beyond the slop. Example: slop 24, deltaX 30, deltaY 5, scrollX 120 gives
                    // true.
                    if (deltaX > deltaY && deltaX > this.touchSlop && this.canScrollHorizontallyBy(deltaX)) {
                        return true;
                    }

                    // Example: slop 24, deltaY 30 and scrollY 0 gives false, so the code below
                    // releases the parent.
                    if (deltaY > this.touchSlop && this.canScrollVerticallyBy(deltaY)) {
                        return true;
                    }

                    // Neither axis can use the drag, so the parent may intercept from here on.
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
            }

            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * delta follows the finger: a negative value means the finger moves up and the page would
     * scroll down. That fails at the bottom, for example height 800, range 2000 and scrollY 1200
     * (1200 + 800 = 2000). A positive delta needs scrollY above 0, and a zero delta always passes.
     * The bottom test is an exact equality.
     */
    private boolean canScrollVerticallyBy(int delta) {
        if (delta < 0 && this.getScrollY() + this.getMeasuredHeight() == this.computeVerticalScrollRange()) {
            return false;
        } else {
            return delta <= 0 || this.getScrollY() != 0;
        }
    }

    /**
     * Horizontal version of the same rule, using scrollX, measured width and horizontal scroll
     * range.
     */
    private boolean canScrollHorizontallyBy(int delta) {
        if (delta < 0 && this.getScrollX() + this.getMeasuredWidth() == this.computeHorizontalScrollRange()) {
            return false;
        } else {
            return delta <= 0 || this.getScrollX() != 0;
        }
    }

    final void setProgressListener(KonyWeb.ProgressListener listener) {
        this.progressListener = listener;
    }

    public final void setHttpAuthListener(KonyWeb.HttpAuthListener listener) {
        this.httpAuthListener = listener;
    }

    /**
     * args[1] selects the action: Integer 1 proceeds, and any other Integer cancels. To proceed,
     * args[2] must be a table whose username and password are both Strings, otherwise the
     * challenge is cancelled. Without an Integer at args[1], or a table at args[2], the challenge
     * is left unanswered; args[0] is not read.
     */
    public final void proceedHttpAuth(Object[] args) {
        if (args.length > 1) {
            if (args[1] instanceof Integer) {
                int action = ((Integer)args[1]).intValue();
                // Cancelling does not need credentials and is skipped when no challenge is stored.
                if (action != 1) {
                    if (this.httpAuthHandler != null) {
                        this.httpAuthHandler.cancel();
                    }
                    return;
                }

                if (this.httpAuthHandler == null) {
                    return;
                }

                // The credentials are read only after the handler is confirmed to exist.
                if (args.length > 2 && args[2] instanceof LuaTable) {
                    LuaTable credentials = (LuaTable)args[2];
                    Object username = credentials.getTable("username");
                    Object password = credentials.getTable("password");
                    if (!(username instanceof String) || !(password instanceof String)) {
                        this.httpAuthHandler.cancel();
                        return;
                    }

                    this.httpAuthHandler.proceed(username.toString(), password.toString());
                    return;
                }
            }

        }
    }

    /**
     * Tears down in order: drops queued safe-browsing responses without answering them, removes
     * the listener, marks the view destroyed so deferred loads are skipped, schedules destroy,
     * clears listeners and the global back-key handler, and deletes the captured-photo directory.
     */
    final void release() {
        this.safeBrowsingResponses.clear();
        this.setSafeBrowsingListener(null);
        this.destroyed = true;
        // Handler on the calling thread's looper, so release must be called on a thread that has
        // one, normally the UI thread.
        Handler handler = new Handler(Looper.myLooper());
        Runnable destroyTask = new Runnable() {
            @Override
            public final void run() {
                KonyWeb.this.destroy();
            }
        };
        // Posting with zero delay runs destroy after the current call returns, which matters when
        // release is called from inside this view's own callbacks.
        handler.postDelayed(destroyTask, 0L);
        this.layoutRequested = false;
        this.progressListener = null;
        // Clears the activity's back-key handler no matter which widget set it, including the
        // fullscreen hide handler.
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().setBackKeyHandler((Function)null);
        }

        // cacheDir exists only if a camera capture was offered; deleting it removes photos taken
        // through the chooser.
        if (this.cacheDir != null) {
            CommonUtil.deleteRecursively(this.cacheDir);
        }

    }

    /**
     * The handler decides navigation in handleRequest and shouldOverrideUrlLoading and is told
     * when pages start and finish.
     */
    final void setUrlHandler(KonyWeb.UrlHandler handler) {
        this.urlHandler = handler;
    }

    /**
     * Built once, on the first file-chooser request, and reused after that. On Lollipop and later
     * it answers fileCallback; earlier it answers singleFileCallback. A resultCode other than -1
     * sends null, meaning the user cancelled.
     */
    public final void createFileChooserResult() {
        this.fileChooserResult = new FileChooserResult() {
            @Override
            public final void onActivityResult(Intent data, int resultCode) {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // Sending null is required so the page can open the chooser again; the
                    // callback and the camera URI are then cleared.
                    if (resultCode != -1) {
                        KonyWeb.this.fileCallback.onReceiveValue((Uri[])null);
                        KonyWeb.this.fileCallback = null;
                        KonyWeb.this.cameraUri = null;
                        return;
                    }

                    // Data, when present, is checked in order: multi-select ClipData first, then a
                    // single data string, then the camera output URI.
                    if (data != null) {
                        // Example: three images picked with multiple selection give ClipData with
                        // 3 items, so a Uri[3] is sent in pick order.
                        if (data.getClipData() != null) {
                            int itemCount = data.getClipData().getItemCount();
                            Uri[] uris = new Uri[itemCount];

                            for(int i = 0; i < itemCount; ++i) {
                                uris[i] = data.getClipData().getItemAt(i).getUri();
                            }

                            KonyWeb.this.fileCallback.onReceiveValue(uris);
                            return;
                        }

                        // A single pick arrives as the intent's data string and is parsed back
                        // into a Uri.
                        if (data.getDataString() != null) {
                            String dataString = data.getDataString();
                            Uri[] uris = new Uri[]{Uri.parse(dataString)};
                            KonyWeb.this.fileCallback.onReceiveValue(uris);
                            return;
                        }

                        // A camera capture writes to the URI given as output, so its result intent
                        // may carry no data; the saved cameraUri is sent instead.
                        if (KonyWeb.this.cameraUri != null) {
                            Uri[] uris = new Uri[]{KonyWeb.this.cameraUri};
                            KonyWeb.this.fileCallback.onReceiveValue(uris);
                            KonyWeb.this.cameraUri = null;
                            return;
                        }
                    } else if (KonyWeb.this.cameraUri != null) {
                        Uri[] uris = new Uri[]{KonyWeb.this.cameraUri};
                        KonyWeb.this.fileCallback.onReceiveValue(uris);
                        KonyWeb.this.cameraUri = null;
                        return;
                    }
                } else if (resultCode == -1) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        KonyWeb.this.singleFileCallback.onReceiveValue(uri);
                        return;
                    }

                    if (KonyWeb.this.cameraUri != null) {
                        KonyWeb.this.singleFileCallback.onReceiveValue(KonyWeb.this.cameraUri);
                        KonyWeb.this.cameraUri = null;
                        return;
                    }
                } else {
                    KonyWeb.this.singleFileCallback.onReceiveValue((Uri)null);
                    KonyWeb.this.singleFileCallback = null;
                    KonyWeb.this.cameraUri = null;
                }
            }
        };
    }

    /**
     * Only acts while fullscreen is enabled and a custom view is showing. It resets the frame
     * height to the current display height in pixels.
     */
    public final void resizeFullscreen() {
        if (this.fullscreenEnabled && this.customViewContainer != null) {
            ViewGroup.LayoutParams layoutParams = this.customViewContainer.getLayoutParams();
            layoutParams.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            this.customViewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores the height for the intercept logic, applies it to the container, and posts a layout
     * request to the UI queue instead of calling it inline.
     */
    final void setFixedHeight(int height) {
        this.fixedHeight = height;
        this.containerParams.height = height;
        // Posting lets the request run after the current layout pass.
        this.post(new Runnable() {
            @Override
            public final void run() {
                KonyWeb.this.requestLayout();
            }
        });
    }

    final void setContainerWidth(int width) {
        this.containerParams.width = width;
    }

    /**
     * Ignored when there is no activity context. true selects cache mode -1, and false restores
     * the constructor's value.
     */
    final void setCacheEnabled(boolean enabled) {
        if (KonyMain.getActContext() != null) {
            if (enabled) {
                this.getSettings().setCacheMode(-1);
                return;
            }

            this.getSettings().setCacheMode(2);
        }
    }

    /**
     * The current back and forward state is pushed at once, so a new listener does not wait for
     * the next page finish.
     */
    public final void setNavigationListener(WidgetState listener) {
        this.navigationListener = listener;
        if (this.navigationListener != null) {
            this.navigationListener.updateState(BrowserWidget.CAN_GO_FORWARD, this.canGoForward());
            this.navigationListener.updateState(BrowserWidget.CAN_GO_BACK, this.canGoBack());
        }

    }

    /**
     * Default sizes come from the flex unit defaults under the "BrowserWidth" and "BrowserHeight"
     * keys.
     */
    public final long getDefaultWidth() {
        return app.animation.FlexNativeView.FlexUnits.getDefaultSize("BrowserWidth");
    }

    public final long getDefaultHeight() {
        return app.animation.FlexNativeView.FlexUnits.getDefaultSize("BrowserHeight");
    }

    /**
     * Passes straight to WebView; evaluateJs uses the JavaScript-URL route instead.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    // The result comes back through EvalJsInterfaceCallback.setReturnValue under the generated id.
    final void evaluateJs(String script, BrowserWidget.ResultCallback callback) {
        // Ids start at 1 and only increase, so a slow result cannot collide with a newer request
        // on the same view.
        ++this.callbackCounter;
        this.map.put(String.valueOf(this.callbackCounter), callback);
        // Backslashes are escaped first so the escapes added later are not doubled. Example: a="x"
        // becomes a=\"x\", and a newline becomes \n, keeping the script valid inside the
        // double-quoted eval argument.
        String escaped = script.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
        // eval returns the value of the script's last expression, which the page passes to
        // setReturnValue together with the id. This needs JavaScript enabled and
        // registerEvalCallback called earlier.
        this.loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(this.callbackCounter)
                + ", eval(\"" + escaped + "\"))");
    }

    /**
     * Each option is applied only when its key is present (not LuaNil) and converts; a value that
     * fails conversion leaves the setting unchanged.
     */
    final void applyOptions(LuaTable options) {
        Object value = options.getTable(BrowserWidget.JAVASCRIPT_ENABLED);
        Object converted;
        if (value != LuaNil.nil) {
            converted = CommonUtil.parseBooleanOrNull(value);
            if (converted != null) {
                this.getSettings().setJavaScriptEnabled(((Boolean)converted).booleanValue());
            }
        }

        value = options.getTable(BrowserWidget.USER_AGENT);
        if (value != LuaNil.nil) {
            // The converted value is used through toString as the user agent.
            converted = CommonUtil.convertValue(value, 2);
            if (converted != null) {
                this.getSettings().setUserAgentString(converted.toString());
            }
        }

        value = options.getTable(BrowserWidget.ALLOW_FILE_ACCESS);
        if (value != LuaNil.nil) {
            converted = CommonUtil.parseBooleanOrNull(value);
            if (converted != null) {
                this.getSettings().setAllowFileAccess(((Boolean)converted).booleanValue());
            }
        }

        value = options.getTable(BrowserWidget.MINIMUM_FONT_SIZE);
        if (value != LuaNil.nil) {
            // The converted Double is truncated, so 12.7 becomes 12.
            converted = CommonUtil.convertValue(value, 1);
            if (converted != null) {
                this.getSettings().setMinimumFontSize(((Double)converted).intValue());
            }
        }

    }

    final void setTouchFocusable(Boolean focusable) {
        this.setFocusableInTouchMode(focusable.booleanValue());
    }

    /**
     * A null or empty value restores the engine's default user agent for this context.
     */
    final void setUserAgent(String userAgent) {
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = WebSettings.getDefaultUserAgent(this.context);
        }

        this.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Ignored below Android O.
     */
    public final void setSafeBrowsingEnabled2(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getSettings().setSafeBrowsingEnabled(enabled);
        }

    }

    /**
     * Returns null below O_MR1 or when the platform gives no policy URL.
     */
    public static String getPrivacyPolicyUrl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            Uri policyUrl = WebView.getSafeBrowsingPrivacyPolicyUrl();
            if (policyUrl != null) {
                return policyUrl.toString();
            }
        }

        return null;
    }

    /**
     * Answers every response queued under this exact URL string with the same action and report
     * flag, then drops the entry. No entry means nothing happens. The lock is the table, which
     * onSafeBrowsingHit also takes while queuing.
     */
    public final void proceedSafeBrowsing(String requestUrl, int action, boolean report) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            synchronized(this.safeBrowsingResponses) {
                ArrayList<SafeBrowsingResponse> responses = this.safeBrowsingResponses.get(requestUrl);
                if (responses != null && responses.size() > 0) {
                    Iterator<SafeBrowsingResponse> iterator = responses.iterator();

                    while(iterator.hasNext()) {
                        SafeBrowsingResponse response = iterator.next();
                        // Each queued response gets the same decision, so duplicate hits for one
                        // URL resolve together.
                        if (action == this.SAFE_SHOW_INTERSTITIAL) {
                            response.showInterstitial(report);
                        } else if (action == this.SAFE_PROCEED) {
                            response.proceed(report);
                        } else if (action == this.SAFE_BACK_TO_SAFETY) {
                            response.backToSafety(report);
                        }
                    }

                    // Removal happens after every response is answered, so a later hit on the same
                    // URL starts a new list.
                    this.safeBrowsingResponses.remove(requestUrl);
                }

            }
        }
    }

    /**
     * Synchronized on this view, the same monitor onSafeBrowsingHit holds, so the listener cannot
     * change partway through a hit.
     */
    public final synchronized void setSafeBrowsingListener(SafeBrowsingListener listener) {
        this.safeBrowsingListener = listener;
    }

    /**
     * Adapts the app's callback to the platform allowlist call. Below O_MR1 nothing is set and the
     * callback is never invoked.
     */
    public static void setSafeBrowsingWhitelist2(Vector whitelist, final BooleanCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ValueCallback<Boolean> resultCallback = new ValueCallback<Boolean>() {
                @Override
                public final void onReceiveValue(Boolean result) {
                    callback.onBooleanResult(result);
                }
            };
            setSafeBrowsingWhitelist(whitelist, resultCallback);
        }

    }

    /**
     * Starts safe browsing with the application context. Below O_MR1 the callback is never
     * invoked.
     */
    public static void initSafeBrowsing(final SafeBrowsingCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ValueCallback<Boolean> resultCallback = new ValueCallback<Boolean>() {
                @Override
                public final void onReceiveValue(Boolean result) {
                    callback.onSafeBrowsingResult(result);
                }
            };
            startSafeBrowsing(KonyMain.getAppContext(), resultCallback);
        }

    }

    public final String getWidgetName() {
        return "KonyWeb";
    }

    /**
     * Implemented by createFileChooserResult and passed to KonyMain.launchActivityForResult, which
     * returns the activity result here.
     */
    public interface FileChooserResult {
        void onActivityResult(Intent data, int resultCode);
    }

    /**
     * onReceivedHttpAuthRequest calls it with 1; the listener is expected to reply later through
     * proceedHttpAuth.
     */
    interface HttpAuthListener {
        void onAuthResult(int action);
    }

    /**
     * shouldHandleUrl returns whether this view overrides loading a URL; onUrlStarted and
     * onUrlFinished mirror page start and finish, except that a finish for a URL that hit an SSL
     * error is not sent.
     */
    interface UrlHandler {
        boolean shouldHandleUrl(String url);

        void onUrlStarted(String url);

        void onUrlFinished(String url);
    }

    /**
     * Receives the platform's allowlist result.
     */
    interface BooleanCallback {
        void onBooleanResult(Boolean result);
    }

    /**
     * Told about each hit; the app must answer through proceedSafeBrowsing, or the page stays
     * paused.
     */
    interface SafeBrowsingListener {
        void onSafeBrowsingHit2(String url, int threatType);
    }

    interface SafeBrowsingCallback {
        void onSafeBrowsingResult(boolean success);
    }

    /**
     * Receives the engine's load progress as reported by onProgressChanged.
     */
    interface ProgressListener {
        void onProgressChanged2(int progress);
    }

    /**
     * success true comes with a null table. Failures pass a table with errorCode, errorMessage,
     * errorDetails and httpStatusCode.
     */
    interface PageListener {
        void onPageResult(boolean success, LuaTable error);
    }

    /**
     * Handles progress, storage quota, fullscreen video, the geolocation prompt and file
     * selection. Dialog and custom-view state lives here or in the outer view's fields.
     */
    final class ChromeClient extends WebChromeClient {
        private final String titleText = "Location";
        private final String descriptionSuffix = " wants to know your location";
        private final String rememberText = " Remember Preference";
        private final String showText = "Show Location";
        private final String declineText = "Decline";
        /**
         * Installed as the activity's back-key handler while a custom view is showing, so back
         * closes fullscreen; it returns true.
         */
        private Function hideHandler;
        private AlertDialog dialog = null;

        ChromeClient() {
            this.hideHandler = new Function() {
                public final Object[] execute(Object[] args) {
                    ChromeClient.this.onHideCustomView();
                    return new Object[] { true };
                }
            };
        }

        /**
         * The listener is told before the default handling runs.
         */
        @Override
        public final void onProgressChanged(WebView view, int progress) {
            if (KonyWeb.this.progressListener != null) {
                KonyWeb.this.progressListener.onProgressChanged2(progress);
            }

            super.onProgressChanged(view, progress);
        }

        /**
         * Raises the quota to the estimated size, so database growth is not refused.
         */
        @Override
        public final void onExceededDatabaseQuota(String origin, String identifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(origin, identifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedDatabaseSize);
        }

        /**
         * Created once and reused for every video load.
         */
        @Override
        public final View getVideoLoadingProgressView() {
            if (KonyWeb.this.videoProgressView == null) {
                KonyWeb.this.videoProgressView = new ProgressBar(KonyWeb.this.context, null, 16842874);
                ((ProgressBar)KonyWeb.this.videoProgressView).setIndeterminate(true);
                KonyWeb.this.videoProgressView.setVisibility(View.VISIBLE);
            }

            return KonyWeb.this.videoProgressView;
        }

        /**
         * With fullscreen off, the default behaviour applies. Otherwise the video view goes into a
         * black frame as tall as the display, added to the decor view above all content. A null
         * view or missing activity leaves the request unanswered.
         */
        @Override
        public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Checked on each call, so changing fullscreenEnabled affects the next video.
            if (!KonyWeb.this.fullscreenEnabled) {
                super.onShowCustomView(view, callback);
            } else if (view != null && KonyMain.getActContext() != null) {
                // Any previous custom view is closed first, so only one engine callback is held at
                // a time.
                if (KonyWeb.this.customViewCallback != null) {
                    KonyWeb.this.customViewCallback.onCustomViewHidden();
                }

                // Back now runs hideHandler instead of normal activity back handling.
                KonyMain.getActContext().setBackKeyHandler(this.hideHandler);
                KonyWeb.this.customViewContainer = new FrameLayout(KonyWeb.this.context);
                KonyWeb.this.customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The frame is clickable so touches are absorbed instead of reaching views below
                // it.
                KonyWeb.this.customViewContainer.setBackgroundColor(Color.BLACK);
                KonyWeb.this.customViewContainer.setClickable(true);
                KonyWeb.this.customViewContainer.addView(view);
                KonyWeb.this.customViewCallback = callback;
                // Height is taken in pixels from the app context's display metrics;
                // resizeFullscreen applies the same rule again later.
                int heightPixels = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPixels);
                FrameLayout decorView = (FrameLayout)KonyMain.getActContext().getWindow().getDecorView();
                decorView.addView(KonyWeb.this.customViewContainer, params);
            }

        }

        /**
         * The back handler is cleared even if nothing is showing. The frame is removed from the
         * decor view before the engine is notified, then both references are cleared.
         */
        @Override
        public final void onHideCustomView() {
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().setBackKeyHandler((Function)null);
            }

            // customViewCallback is non-null only after a fullscreen show, so a default show
            // reaches only super here.
            if (KonyWeb.this.customViewCallback != null) {
                FrameLayout decorView = (FrameLayout)KonyMain.getActContext().getWindow().getDecorView();
                decorView.removeView(KonyWeb.this.customViewContainer);
                KonyWeb.this.customViewCallback.onCustomViewHidden();
                KonyWeb.this.customViewCallback = null;
                KonyWeb.this.customViewContainer = null;
            }

            super.onHideCustomView();
        }

        /**
         * Cancelling the dialog also runs the prompt's cancel listener, which denies the origin
         * without saving the choice.
         */
        @Override
        public final void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (this.dialog != null) {
                this.dialog.cancel();
                this.dialog = null;
            }

        }

        /**
         * Builds a custom dialog with a localized title, message, remember checkbox and buttons.
         * One GeolocationPrompt is the listener for buttons, checkbox and cancel. Without an
         * activity the request is left unanswered.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActContext() == null) {
                return;
            }

            // A new prompt per request keeps each origin's callback and remember flag separate.
            KonyWeb.ChromeClient.GeolocationPrompt prompt = new GeolocationPrompt(origin, callback);
            int themeId = 0;
            // A named style from the app's package is used only when both the target SDK and the
            // device are at least LOLLIPOP_MR1; a failed lookup returns 0 and the default builder
            // is used.
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                themeId = KonyWeb.this.context.getResources()
                        .getIdentifier("DeviceDefaultDialogAlert", "style", KonyWeb.this.context.getPackageName());
            }

            AlertDialog.Builder builder;
            if (themeId != 0) {
                builder = new AlertDialog.Builder(KonyWeb.this.context, themeId);
            } else {
                builder = new AlertDialog.Builder(KonyWeb.this.context);
            }

            TextView titleView = new TextView(KonyWeb.this.context);
            int titlePadding = Skin.dpToPx(10);
            titleView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setGravity(Gravity.CENTER);
            // The context-taking overload is used before Android M, and the int-only overload from
            // M on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                titleView.setTextAppearance(KonyWeb.this.context, 16973890);
            } else {
                titleView.setTextAppearance(16973890);
            }

            // Each label follows the same rule: a non-empty localized string is trimmed and used,
            // otherwise the built-in English text.
            String title = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.title"});
            if (title != null && title.length() > 0) {
                titleView.setText(title.trim());
            } else {
                titleView.setText("Location");
            }

            builder.setCustomTitle(titleView);
            // content stays null without an activity, though that case returns earlier.
            LinearLayout content = null;
            if (KonyMain.getActContext() != null) {
                content = new LinearLayout(KonyMain.getActContext());
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setLayoutParams(contentParams);
                TextView messageView = new TextView(KonyWeb.this.context);
                int messagePadding = Skin.dpToPx(10);
                messageView.setPadding(messagePadding, messagePadding, messagePadding, messagePadding);
                String description = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.description"});
                if (description != null && description.length() > 0) {
                    messageView.setText(origin + " " + description.trim());
                } else {
                    messageView.setText(origin + " wants to know your location");
                }

                CheckBox rememberBox = new CheckBox(KonyWeb.this.context);
                String remember = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.remember"});
                if (remember != null && remember.length() > 0) {
                    rememberBox.setText(remember.trim());
                } else {
                    rememberBox.setText(" Remember Preference");
                }

                // The checkbox updates rememberChoice, which the button handlers pass to the
                // engine.
                rememberBox.setOnCheckedChangeListener(prompt);
                content.addView(messageView);
                content.addView(rememberBox);
            }

            builder.setView(content);
            String accept = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.accept"});
            if (accept != null && accept.length() > 0) {
                builder.setPositiveButton(accept.trim(), prompt);
            } else {
                builder.setPositiveButton("Show Location", prompt);
            }

            String decline = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.decline"});
            if (decline != null && decline.length() > 0) {
                builder.setNegativeButton(decline.trim(), prompt);
            } else {
                builder.setNegativeButton("Decline", prompt);
            }

            // Back or an outside tap cancels, which denies without remembering.
            builder.setOnCancelListener(prompt);
            this.dialog = builder.create();
            // The touch filter is applied before show, so it covers the dialog from its first
            // frame.
            CommonUtil.applyTouchFilter(this.dialog);
            this.dialog.show();
        }

        /**
         * Opens a GET_CONTENT chooser filtered by the page's accept types. When images with
         * capture are requested, the camera is offered too, with the photo written to a
         * FileProvider URI. The callback is kept in fileCallback for the result handler.
         */
        @Override
        public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
            KonyWeb.this.fileCallback = callback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            String[] acceptTypes = params.getAcceptTypes();
            String types = "";

            for(int i = 0; i < acceptTypes.length; ++i) {
                if (acceptTypes[i] != null && acceptTypes[i].length() != 0) {
                    types = types + acceptTypes[i];
                    if (acceptTypes.length > 0 && i < acceptTypes.length - 1) {
                        types = types + ";";
                    }
                }
            }

            // If every type was null or empty, anything may be picked.
            if (types.length() == 0) {
                types = "*/*";
            }

            intent.setType(types);
            // Multiple selection makes the result come back as ClipData, which the result handler
            // expands.
            if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }

            // The chooser is final so the permission callback below can add the camera intent to
            // it later.
            final Intent chooser = Intent.createChooser(intent, "Choose File");
            // The same result handler is reused for every chooser this view opens.
            if (KonyWeb.this.fileChooserResult == null) {
                KonyWeb.this.createFileChooserResult();
            }

            // The camera is offered when the types mention "image" and the page asks for capture
            // or the types mention "camera".
            if (types.contains("image") && (params.isCaptureEnabled() || types.contains("camera"))) {
                File filesDir = KonyMain.getAppContext().getFilesDir();
                long currentTime = System.currentTimeMillis();
                if (KonyWeb.this.cacheDir == null) {
                    String storagePath = FileUtil.getUserStoragePath();
                    String dirName;
                    // The directory name is the timestamp alone when the user storage path is "/",
                    // otherwise that path plus the timestamp, all under filesDir. It is created
                    // once per view and deleted by release.
                    if (storagePath.equals("/")) {
                        dirName = Long.toString(currentTime);
                    } else {
                        dirName = storagePath + File.separator + currentTime;
                    }

                    // mkdirs also creates missing parent directories.
                    KonyWeb.this.cacheDir = new File(filesDir + File.separator + dirName);
                    KonyWeb.this.cacheDir.mkdirs();
                }

                // Each capture gets a new file, named IMG_ plus the current milliseconds with
                // .jpg.
                File imageFile = new File(KonyWeb.this.cacheDir + File.separator + "IMG_" + currentTime + ".jpg");
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "file path ::  " + imageFile.toString());
                // The authority is the package name, so the manifest's FileProvider must use the
                // same authority and share this directory; otherwise getUriForFile throws
                // IllegalArgumentException.
                KonyWeb.this.cameraUri = FileProvider.getUriForFile(KonyMain.getAppContext(), KonyMain.getAppContext().getPackageName(), imageFile);
                final Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                captureIntent.putExtra("output", KonyWeb.this.cameraUri);
                // With the permission already in place, the camera intent joins the chooser at
                // once. Both branches always launch the chooser; only the camera option depends on
                // the permission result.
                if (RuntimePermissions.checkPermission(4) == 50002) {
                    chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
                    KonyMain.launchActivityForResult(chooser, KonyWeb.this.fileChooserResult);
                } else {
                    // The camera option is only offered once the permission has been granted.
                    RuntimePermissions.PermissionCallback permissionCallback = new RuntimePermissions.PermissionCallback() {
                        public final void onPermissionsResult(int result) {
                            if (result == 50002) {
                                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
                            }

                            KonyMain.launchActivityForResult(chooser, KonyWeb.this.fileChooserResult);
                        }
                    };
                    // The chooser opens from the permission callback, after the request completes.
                    RuntimePermissions.requestPermissions(4, permissionCallback);
                }
            } else {
                KonyMain.launchActivityForResult(chooser, KonyWeb.this.fileChooserResult);
            }

            // Returning true takes over the callback, which must later receive a value (or null)
            // for the page to open another chooser.
            return true;
        }

        /**
         * Connects dialog events to the engine callback, passing the remember flag on button
         * clicks only.
         */
        private final class GeolocationPrompt implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
            private String origin;
            private GeolocationPermissions.Callback permissionCallback;
            private boolean rememberChoice = false;

            public GeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.permissionCallback = callback;
            }

            /**
             * which -1 grants and any other button denies; both pass the current checkbox state as
             * retain.
             */
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (which == -1) {
                    this.permissionCallback.invoke(this.origin, true, this.rememberChoice);
                } else {
                    this.permissionCallback.invoke(this.origin, false, this.rememberChoice);
                }

            }

            /**
             * Cancelling denies and never retains, whatever the checkbox shows.
             */
            public final void onCancel(DialogInterface dialogInterface) {
                this.permissionCallback.invoke(this.origin, false, false);
            }

            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                this.rememberChoice = isChecked;
            }
        }
    }

    /**
     * Bridge object whose setReturnValue is called by the script that evaluateJs injects. It looks
     * up the waiting callback by id in map.
     */
    class EvalJsInterfaceCallback {
        private KonyWeb webView;

        EvalJsInterfaceCallback() {
            this.webView = KonyWeb.this;
        }

        /**
         * Methods exposed to JavaScript run on a WebView background thread, not the UI thread, so
         * the callback runs there too; map is a Hashtable, so each lookup and removal is
         * synchronized.
         */
        @JavascriptInterface
        public void setReturnValue(String id, String value) {
            if (value != null && value.equalsIgnoreCase("undefined")) {
                value = null;
            }

            BrowserWidget.ResultCallback callback = this.webView.map.get(id);
            callback.onResult(value);
            this.webView.map.remove(id);
        }
    }

    /**
     * owner is this view, and every dedupe marker and listener below is read from it.
     */
    final class PageClient extends WebViewClient {
        private KonyWeb owner = KonyWeb.this;

        PageClient() {
        }

        @Override
        public final void onLoadResource(WebView view, String resourceUrl) {
            super.onLoadResource(view, resourceUrl);
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "onLoadResource " + resourceUrl);
        }

        /**
         * Dismisses the loading screen, then reports success only if this URL has not just failed
         * or already succeeded. Example: an error on A sets lastErrorUrl=A, so finishing A sends
         * no success. A second finish for B after a success for B is also skipped. Then layout is
         * requested once and navigation state refreshed.
         */
        @Override
        public final void onPageFinished(WebView view, String pageUrl) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "onPageFinished " + pageUrl);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().dismissLoadingScreen();
            }

            // Success resets the error marker and records this URL, blocking a repeat success
            // until onPageStarted clears it.
            if (this.owner.pageListener != null && !this.owner.lastErrorUrl.equals(pageUrl) && !this.owner.lastFinishedUrl.equals(pageUrl)) {
                this.owner.pageListener.onPageResult(true, (LuaTable)null);
                this.owner.lastErrorUrl = "NO_URL";
                this.owner.lastFinishedUrl = pageUrl;
            }

            super.onPageFinished(view, pageUrl);
            // Layout is requested only after the first finished page, or the first after release
            // reset the flag.
            if (!this.owner.layoutRequested) {
                this.owner.requestLayout();
                this.owner.layoutRequested = true;
            }

            if (this.owner.navigationListener != null) {
                this.owner.navigationListener.updateState(BrowserWidget.CAN_GO_FORWARD, this.owner.canGoForward());
                this.owner.navigationListener.updateState(BrowserWidget.CAN_GO_BACK, this.owner.canGoBack());
            }

            // A URL that failed SSL stays in lastAuthUrl, so the handler hears no finish for it;
            // the marker is then reset.
            if (this.owner.urlHandler != null && !this.owner.lastAuthUrl.equals(pageUrl)) {
                this.owner.urlHandler.onUrlFinished(pageUrl);
                this.owner.lastAuthUrl = "NO_URL";
            }

        }

        /**
         * Clears the error and finished markers so the new load can report again, and shows the
         * loading screen when loadIndicator is on.
         */
        @Override
        public final void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            this.owner.lastErrorUrl = "NO_URL";
            this.owner.lastFinishedUrl = "NO_URL";
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "onPageStarted " + pageUrl);
            if (this.owner.loadIndicator && KonyMain.getActContext() != null) {
                KonyMain.getActContext().showLoadingScreen();
            }

            super.onPageStarted(view, pageUrl, favicon);
            if (this.owner.urlHandler != null) {
                this.owner.urlHandler.onUrlStarted(pageUrl);
            }

        }

        /**
         * Older error callback: records the failing URL, so the following finish is not reported
         * as success, and passes the mapped table to the listener.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.owner.lastErrorUrl = failingUrl;
            LuaTable errorTable = buildErrorTable(errorCode);
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb",
                    "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);
            if (this.owner.pageListener != null) {
                this.owner.pageListener.onPageResult(false, errorTable);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Runs for subresources as well as the main document. lastErrorUrl then holds the
         * subresource URL, so onPageFinished for the page URL can still report success.
         */
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            this.owner.lastErrorUrl = failingUrl;
            LuaTable errorTable = buildErrorTable(errorCode);
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb",
                    "Failed to load URL " + failingUrl + "\n\tErrorCode : " + errorCode);
            if (this.owner.pageListener != null) {
                KonyWeb.PageListener listener = this.owner.pageListener;
                error.getDescription().toString();
                listener.onPageResult(false, errorTable);
            }

            // The default handling runs only for subframe and subresource errors.
            if (!request.isForMainFrame()) {
                super.onReceivedError(view, request, error);
            }
        }

        /**
         * Records the URL in both the auth and error markers, reports the mapped SSL table, and
         * always cancels, so the page never loads past a failed certificate check.
         */
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LuaTable errorTable = buildErrorTable(error.getPrimaryError());
            String failingUrl = error.getUrl();
            this.owner.lastAuthUrl = failingUrl;
            this.owner.lastErrorUrl = failingUrl;
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb",
                    "Failed to load URL " + failingUrl + "\n\tErrorObject : " + errorTable);
            if (this.owner.pageListener != null) {
                this.owner.pageListener.onPageResult(false, errorTable);
            }

            handler.cancel();
        }

        /**
         * Dismisses the loading screen. With a listener, the response is queued under its URL and
         * the listener is told; without one, the default safe-browsing response applies.
         */
        @Override
        public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse response) {
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().dismissLoadingScreen();
            }

            // Holds the view's monitor so setSafeBrowsingListener cannot swap the listener during
            // the check and call.
            synchronized(this.owner) {
                if (this.owner.safeBrowsingListener != null) {
                    String requestUrl = request.getUrl().toString();
                    // Responses are kept until the app decides how to continue in proceedSafeBrowsing.
                    synchronized(this.owner.safeBrowsingResponses) {
                        // Repeat hits for the same URL share one list, so one proceedSafeBrowsing
                        // call answers all of them.
                        ArrayList<SafeBrowsingResponse> responses = this.owner.safeBrowsingResponses.get(requestUrl);
                        if (responses == null) {
                            responses = new ArrayList<>();
                            responses.add(response);
                            this.owner.safeBrowsingResponses.put(requestUrl, responses);
                        } else {
                            responses.add(response);
                        }
                    }

                    this.owner.safeBrowsingListener.onSafeBrowsingHit2(requestUrl, threatType);
                } else {
                    super.onSafeBrowsingHit(view, request, threatType, response);
                }

            }
        }

        /**
         * Maps an HTTP error status to a table with errorCode, errorMessage, errorDetails and the
         * raw status. Example: 404 gives 1016, "Resource related Errors", "Not Found", 404.
         * Unlisted statuses get 1000. This runs for any resource, not just the main page.
         */
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            int statusCode = response.getStatusCode();
            LuaTable table = new LuaTable();
            // Every branch sets all four keys, so listeners always find the same fields.
            switch(statusCode) {
                case 400:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Bad Request");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 401:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "Unauthorized");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 402:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "Payment Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 403:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "Forbidden");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 404:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Not Found");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 405:
                    table.setTable("errorCode", 1005);
                    table.setTable("errorMessage", "Invalid method provided");
                    table.setTable("errorDetails", "Method Not Allowed");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 406:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Not Acceptable");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 407:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "Proxy Authentication");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 408:
                    table.setTable("errorCode", 1010);
                    table.setTable("errorMessage", "Request timed out");
                    table.setTable("errorDetails", "Request Timed Out");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 409:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Conflict");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 410:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Gone");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 411:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Length Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 412:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Precondition Failed");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 413:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invalid input url");
                    table.setTable("errorDetails", "Payload Too Large");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 414:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invalid input url");
                    table.setTable("errorDetails", "Uri Too Long");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 415:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Unsupported Media Type");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 416:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Payment Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 417:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Expectation Failed");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 421:
                    table.setTable("errorCode", 1012);
                    table.setTable("errorMessage", "Redirection related Errors");
                    table.setTable("errorDetails", "Misdirected Request");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 422:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invlaid input url");
                    table.setTable("errorDetails", "Unprocessable Entity");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 423:
                    table.setTable("errorCode", 1016);
                    table.setTable("errorMessage", "Resource related Errors");
                    table.setTable("errorDetails", "Locked");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 424:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Failed Dependency");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 426:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "Upgrade Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 428:
                    table.setTable("errorCode", 1008);
                    table.setTable("errorMessage", "Request failed");
                    table.setTable("errorDetails", "Precondition Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 429:
                    table.setTable("errorCode", 1013);
                    table.setTable("errorMessage", "Too many rrequests during this load");
                    table.setTable("errorDetails", "Too Many Requests");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 431:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invalid input url");
                    table.setTable("errorDetails", "Request Header Fields Too Large");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 500:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "Internal Server Error");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 501:
                    table.setTable("errorCode", 1005);
                    table.setTable("errorMessage", "Invalid method provided");
                    table.setTable("errorDetails", "Not Implemented");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 502:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "Bad Gateway");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 503:
                    table.setTable("errorCode", 1001);
                    table.setTable("errorMessage", "Cannot connect to host");
                    table.setTable("errorDetails", "Service Unavailable");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 504:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "Gateway Time-out");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 505:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "HTTP Version Not Supported");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 506:
                    table.setTable("errorCode", 1012);
                    table.setTable("errorMessage", "Redirection related Errors");
                    table.setTable("errorDetails", "Variant Also Negotiates");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 507:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "Insufficient Storage");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 508:
                    table.setTable("errorCode", 1012);
                    table.setTable("errorMessage", "Redirection related Errors");
                    table.setTable("errorDetails", "Loop Detected");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 510:
                    table.setTable("errorCode", 1017);
                    table.setTable("errorMessage", "Server Side Errors");
                    table.setTable("errorDetails", "Not Extended");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                case 511:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "Network Authentication Required");
                    table.setTable("httpStatusCode", statusCode);
                    break;
                // Unlisted statuses, such as 418 or 509, keep the real status in httpStatusCode.
                default:
                    table.setTable("errorCode", 1000);
                    table.setTable("errorMessage", "Unknown error while connecting");
                    table.setTable("errorDetails", "ERROR_UNKNOWN");
                    table.setTable("httpStatusCode", statusCode);
            }

            // If the main document returns an HTTP error, its URL becomes lastErrorUrl, so the
            // later onPageFinished for that URL sends no success.
            this.owner.lastErrorUrl = request.getUrl().toString();
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb",
                    "XXX Failed to load URL " + this.owner.lastErrorUrl + "\n\tErrorObject : " + table);
            // The listener may get several failures for one page, one for each failing resource.
            if (this.owner.pageListener != null) {
                this.owner.pageListener.onPageResult(false, table);
            }

        }

        /**
         * Negative codes map to ERROR_* detail strings and 0 to 6 to SSL_* ones, so engine and
         * certificate errors share this table. httpStatusCode is always -1 here. Unknown codes add
         * the number, for example -16 gives "ERROR_UNKNOWN -16".
         */
        private LuaTable buildErrorTable(int errorCode) {
            LuaTable table = new LuaTable();
            // SSL callers pass their primary error code here, which the 0 to 6 cases cover.
            switch(errorCode) {
                case -15:
                    table.setTable("errorCode", 1013);
                    table.setTable("errorMessage", "Too many requests during this load");
                    table.setTable("errorDetails", "ERROR_TOO_MANY_REQUESTS");
                    break;
                case -14:
                    table.setTable("errorCode", 1006);
                    table.setTable("errorMessage", "File Errors");
                    table.setTable("errorDetails", "ERROR_FILE_NOT_FOUND");
                    break;
                case -13:
                    table.setTable("errorCode", 1006);
                    table.setTable("errorMessage", "File Errors");
                    table.setTable("errorDetails", "ERROR_FILE");
                    break;
                case -12:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invalid input url");
                    table.setTable("errorDetails", "ERROR_BAD_URL");
                    break;
                case -11:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "ERROR_FAILED_SSL_HANDSHAKE");
                    break;
                case -10:
                    table.setTable("errorCode", 1004);
                    table.setTable("errorMessage", "Invalid input url");
                    table.setTable("errorDetails", "ERROR_UNSUPPORTED_SCHEME");
                    break;
                case -9:
                    table.setTable("errorCode", 1012);
                    table.setTable("errorMessage", "Redirection related Errors");
                    table.setTable("errorDetails", "ERROR_REDIRECT_LOOP");
                    break;
                case -8:
                    table.setTable("errorCode", 1010);
                    table.setTable("errorMessage", "Request timed out");
                    table.setTable("errorDetails", "ERROR_TIMEOUT");
                    break;
                case -7:
                    table.setTable("errorCode", 1002);
                    table.setTable("errorMessage", "Input Stream Related Errors");
                    table.setTable("errorDetails", "ERROR_IO");
                    break;
                case -6:
                    table.setTable("errorCode", 1001);
                    table.setTable("errorMessage", "Cannot connect to host");
                    table.setTable("errorDetails", "ERROR_CONNECT");
                    break;
                case -5:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "ERROR_PROXY_AUTHENTICATION");
                    break;
                case -4:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "ERROR_AUTHENTICATION");
                    break;
                case -3:
                    table.setTable("errorCode", 1003);
                    table.setTable("errorMessage", "Permission Related");
                    table.setTable("errorDetails", "ERROR_UNSUPPORTED_AUTH_SCHEME");
                    break;
                case -2:
                    table.setTable("errorCode", 1001);
                    table.setTable("errorMessage", "Cannot connect to host");
                    table.setTable("errorDetails", "ERROR_HOST_LOOKUP");
                    break;
                case -1:
                    table.setTable("errorCode", 1000);
                    table.setTable("errorMessage", "Unknown error while connecting");
                    table.setTable("errorDetails", "ERROR_UNKNOWN");
                    break;
                case 0:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_NOTYETVALID");
                    break;
                case 1:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_EXPIRED");
                    break;
                case 2:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_IDMISMATCH");
                    break;
                case 3:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_UNTRUSTED");
                    break;
                case 4:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_DATE_INVALID");
                    break;
                case 5:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_INVALID");
                    break;
                case 6:
                    table.setTable("errorCode", 1018);
                    table.setTable("errorMessage", "SSL related error");
                    table.setTable("errorDetails", "SSL_MAX_ERROR");
                    break;
                default:
                    table.setTable("errorCode", 1000);
                    table.setTable("errorMessage", "Unknown error while connecting");
                    table.setTable("errorDetails", "ERROR_UNKNOWN " + errorCode);
            }

            // -1 marks the table as not coming from an HTTP response.
            table.setTable("httpStatusCode", -1);
            return table;
        }

        /**
         * Hands the URL to another app through ACTION_VIEW. It returns false only when no activity
         * can handle it, so the caller lets the engine try to load it.
         */
        private boolean openExternal(String targetUrl) {
            try {
                Intent intent;
                (intent = new Intent("android.intent.action.VIEW")).setData(Uri.parse(targetUrl));
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(intent);
                }

                // Without an activity context nothing is started, but true is still returned and
                // the navigation is cancelled.
                return true;
            } catch (ActivityNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", new StringBuilder().append(e.getMessage()).toString());
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "Activity not found to handle " + targetUrl);
                return false;
            }
        }

        /**
         * Checks run in a fixed order: about:blank, map and market URLs, video paths, tel:,
         * mailto:, then the UrlHandler or scheme defaults. Returning true stops the engine from
         * loading the URL, and false lets it continue.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "shouldOverrideUrlLoading " + targetUrl);
            String path = null;

            try {
                // A URL that does not parse leaves path null, which turns off only the video
                // check.
                path = (new URI(targetUrl)).getPath();
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", "URL Path " + path);
            } catch (URISyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyWeb", new StringBuilder().append(e).toString());
            }

            // about:blank never replaces the current page.
            if (targetUrl.equals("about:blank")) {
                return true;
            } else if (!targetUrl.startsWith("geo:0,0?q=") && !targetUrl.startsWith("market")) {
                // Matches by suffix without a dot, so both ".../clip.mp4" and ".../clipmp4" open
                // externally.
                if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
                    return openExternal(targetUrl);
                } else if (targetUrl.startsWith("tel:")) {
                    // With telephony off, false lets the engine handle tel: itself.
                    return this.owner.telephonyEnabled ? openExternal(targetUrl) : false;
                } else if (targetUrl.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(targetUrl);
                    Intent intent;
                    (intent = new Intent("android.intent.action.SEND")).setType("text/plain");
                    String value = mailTo.getTo();
                    if (value != null) {
                        intent.putExtra("android.intent.extra.EMAIL", new String[]{value});
                    }

                    value = mailTo.getSubject();
                    if (value != null) {
                        intent.putExtra("android.intent.extra.SUBJECT", value);
                    }

                    value = mailTo.getCc();
                    if (value != null) {
                        intent.putExtra("android.intent.extra.CC", new String[]{value});
                    }

                    value = mailTo.getBody();
                    if (value != null) {
                        intent.putExtra("android.intent.extra.TEXT", value);
                    }

                    // bcc has no getter, so it is read from the parsed header map.
                    Map mailHeaders = mailTo.getHeaders();
                    value = (String)mailHeaders.get("bcc");
                    if (value != null) {
                        intent.putExtra("android.intent.extra.BCC", new String[]{value});
                    }

                    if (KonyMain.getActContext() != null) {
                        KonyMain.getActContext().startActivity(intent);
                    }

                    // mailto links are always consumed, even when no activity was available to
                    // send.
                    return true;
                } else if (!targetUrl.contains("KonyCall") && !targetUrl.contains("khparams")) {
                    return this.owner.urlHandler != null ? this.owner.urlHandler.shouldHandleUrl(targetUrl) : (!targetUrl.startsWith("http") && !targetUrl.startsWith("javascript") && !targetUrl.startsWith("inline") && !targetUrl.startsWith("file:///") ? openExternal(targetUrl) : super.shouldOverrideUrlLoading(view, targetUrl));
                } else {
                    // URLs containing KonyCall or khparams are never sent to external apps; only
                    // the handler or the default may act on them.
                    return this.owner.urlHandler != null ? this.owner.urlHandler.shouldHandleUrl(targetUrl) : super.shouldOverrideUrlLoading(view, targetUrl);
                }
            } else {
                // Reached for map and market URLs.
                return openExternal(targetUrl);
            }
        }

        /**
         * Back and forward state is refreshed on every history update, including those that reach
         * no onPageFinished.
         */
        @Override
        public final void doUpdateVisitedHistory(WebView view, String historyUrl, boolean isReload) {
            super.doUpdateVisitedHistory(view, historyUrl, isReload);
            if (this.owner.navigationListener != null) {
                this.owner.navigationListener.updateState(BrowserWidget.CAN_GO_FORWARD, this.owner.canGoForward());
                this.owner.navigationListener.updateState(BrowserWidget.CAN_GO_BACK, this.owner.canGoBack());
            }

        }

        /**
         * Saves the handler for proceedHttpAuth. With a listener, the app is told and the
         * challenge stays open; without one, the default handling applies.
         */
        @Override
        public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // A newer challenge replaces any saved one, so proceedHttpAuth always answers the most
            // recent.
            this.owner.httpAuthHandler = handler;
            if (this.owner.httpAuthListener != null) {
                this.owner.httpAuthListener.onAuthResult(1);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        }
    }
}
