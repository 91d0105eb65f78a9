/*
 * Models a Browser widget whose settings live in its Lua table until getWidget builds a KonyWeb
 * view and applies them. After that, setTable also hands each change to onPropertyChanged, and
 * applyProperty maps property keys onto the view. The view reports back through the listener
 * interfaces this class implements, and each report runs the script function stored under the
 * matching event key. Scripts in the page run on the main thread through one of four Runnable
 * tasks, chosen by API level and by whether the caller waits on a semaphore or gets a callback; a
 * ScriptResultHolder carries each run's state. cleanup releases the view, after which the
 * view-backed methods do nothing.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Browser widget model (type "Browser"): its page (htmlString, or requestURLConfig {URL,
 * requestMethod, requestData, headers}), its web settings and its page events, kept in its table;
 * the view is a KonyWeb built on the first getWidget. Scripts run in the page through
 * evaluateJavaScript (waits for the value) and evaluateJavaScriptAsync (a callback gets it). Also
 * the app-wide Safe Browsing settings of all web views.
 */
public class BrowserWidget extends LuaWidget implements KonyWeb.PageListener, KonyWeb.UrlHandler, KonyWeb.SafeBrowsingListener {
    /**
     * Property keys that getWidget applies at build time and applyProperty handles when they
     * change.
     */
    public static final String detectTelephoneKey = "detectTelephone";
    public static final String enableCacheKey = "enableCache";
    public static final String enableZoomKey = "enableZoom";
    public static final String htmlContentKey = "htmlContent";
    public static final String screenLevelWidgetKey = "screenLevelWidget";
    /** Navigation state the view reports (updateState), read by canGoBack/canGoForward. */
    public static final String CAN_GO_BACK = "canGoBack";
    public static final String CAN_GO_FORWARD = "canGoForward";
    /**
     * Marked transient, so Java serialization skips them; updateState keeps them current.
     */
    private transient boolean canGoBack;
    private transient boolean canGoForward;
    /** Web settings, read from the widget's table by KonyWeb.applyOptions. */
    public static final String JAVASCRIPT_ENABLED = "javaScriptEnabled";
    public static final String USER_AGENT = "userAgent";
    public static final String ALLOW_FILE_ACCESS = "allowFileAccess";
    public static final String MINIMUM_FONT_SIZE = "minimumFontSize";

    private static final String HTML_STRING = "htmlString";
    private static final String REQUEST_URL_CONFIG = "requestURLConfig";
    /** How long evaluateJavaScript waits for the page's answer. */
    private static final long SCRIPT_TIMEOUT_MS = 10000L;
    /**
     * The keys the constructor passes to copyKeys along with layoutConfig and pspConfig. The event
     * keys are listed too, so handlers can come in those tables as well as in the basic config.
     */
    private static final String[] KEYS = {ATTR_WIDGET_ISVISIBLE, ATTR_WIDGET_MARGIN, ATTR_WIDGET_MARGIN_IN_PIXEL,
            ATTR_WIDGET_PADDING, ATTR_WIDGET_PADDING_IN_PIXEL, ATTR_WIDGET_CONTAINER_WEIGHT, HTML_STRING,
            REQUEST_URL_CONFIG, detectTelephoneKey, enableCacheKey, enableZoomKey, screenLevelWidgetKey,
            JAVASCRIPT_ENABLED, USER_AGENT, ALLOW_FILE_ACCESS, MINIMUM_FONT_SIZE,
            "onPageStarted", "onPageFinished", "onSuccess", "onFailure", "handleRequest", "onSafeBrowsingHit"};

    /**
     * Null before the first getWidget and after cleanup. Almost every method checks it and does
     * nothing while it is null.
     */
    transient KonyWeb webView;

    /** A callback for the result of a script run in the page. */
    public interface ResultCallback {
        void onResult(String result);
    }

    /** One script run: the widget, the page's answer, the signal a waiting caller waits on, and the async callback. */
    static final class ScriptResultHolder {
        final BrowserWidget host;
        String result;
        /**
         * Starts with no permits, so a waiting tryAcquire succeeds only after a task's release.
         */
        final Semaphore resultSignal = new Semaphore(0);
        /**
         * Not final, because EvalJsToCallbackTask clears it after the first result.
         */
        Function callback;

        ScriptResultHolder(BrowserWidget host, Function callback) {
            this.host = host;
            this.callback = callback;
        }
    }

    public BrowserWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, WidgetDefaults.getBrowserDefaults());
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        // init runs before copyKeys, so the layout and psp keys are copied only after the basic
        // config is set up.
        init(basicConfig, layoutConfig, pspConfig);
        copyKeys(layoutConfig, KEYS);
        copyKeys(pspConfig, KEYS);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view exists, widgetState is not KONY_WIDGET_RESTORE, so a change is only
        // stored and getWidget reads it later. Once the view exists, the change is also passed to
        // onPropertyChanged.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        // The view is built once; later calls return the same view.
        if (widgetView != null) {
            return widgetView;
        }
        webView = new KonyWeb(KonyMain.getActContext(), 0);
        webView.setPageListener(this);
        webView.setUrlHandler(this);
        webView.setSafeBrowsingListener(this);
        // Listeners are set before any option or page is applied, so events from the first load
        // reach this widget.
        webView.registerEvalCallback();
        webView.setNavigationListener(this);
        // Set before the options and properties are applied, so setTable calls made from here on
        // also reach onPropertyChanged at once.
        widgetState = KONY_WIDGET_RESTORE;
        webView.applyOptions(this);
        // Only keys present in the table are applied; a nil setting keeps the view's own default.
        for (String key : new String[]{detectTelephoneKey, enableCacheKey, enableZoomKey, screenLevelWidgetKey, ATTR_WIDGET_PADDING}) {
            Object value = super.getTable(key);
            if (value != LuaNil.nil) {
                applyProperty(key, value);
            }
        }
        // The request is set up before the view is attached or loaded, so the first load uses it.
        Object request = super.getTable(REQUEST_URL_CONFIG);
        if (request instanceof LuaTable) {
            setRequest((LuaTable) request);
        }
        // Under a flex parent, the web view itself is the widget's view and loads once. Otherwise
        // the margins go on the view, the view is attached, and its container becomes the widget's
        // view.
        if (isParentTypeFlex()) {
            widgetView = webView;
            applyFlexLayout();
            webView.loadOnce();
        } else {
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                webView.applyMargin(convertMarginsToPixels(margin, parentWidget));
            }
            webView.attach();
            widgetView = webView.getContainer();
        }
        // An htmlString is loaded after the request setup, onto the view built above.
        Object html = super.getTable(HTML_STRING);
        if (html instanceof String) {
            webView.loadHtml((String) html);
        }
        // Applied even when the key is nil, since applyProperty treats anything but false as
        // visible.
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        setWidgetEvents();
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(webView);
        }
        return widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Ignored until the view exists; getWidget applies the stored values then.
        if (webView == null || !(key instanceof String)) {
            return;
        }
        // Interned so that the == tests below match the interned constant strings. For example, a
        // key built at run time as "enable" + "Zoom" still matches enableZoomKey.
        String k = ((String) key).intern();
        // Only Boolean.TRUE counts as on; nil, numbers or strings turn the setting off.
        boolean on = Boolean.TRUE.equals(value);
        if (k == HTML_STRING) {
            webView.loadHtml(value instanceof String ? (String) value : null);
        } else if (k == REQUEST_URL_CONFIG) {
            // A new request config is set and loaded straight away; a value that is not a table is
            // ignored.
            if (value instanceof LuaTable) {
                setRequest((LuaTable) value);
                webView.loadPage();
            }
        } else if (k == detectTelephoneKey) {
            webView.setTelephonyEnabled(on);
        } else if (k == enableCacheKey) {
            webView.setCacheEnabled(on);
        } else if (k == enableZoomKey) {
            webView.setZoomEnabled(on);
        } else if (k == screenLevelWidgetKey) {
            // This key only turns full size on; false leaves the view as it is.
            if (on) {
                webView.enableFullSize();
            }
        } else if (k == JAVASCRIPT_ENABLED || k == USER_AGENT || k == ALLOW_FILE_ACCESS || k == MINIMUM_FONT_SIZE) {
            // These four settings are read together from the table, so a change to any one of them
            // re-applies all four.
            webView.applyOptions(this);
        } else if (k == ATTR_WIDGET_PADDING) {
            if (value != LuaNil.nil) {
                webView.applyPadding(convertPaddingToPixels(value, parentWidget));
            }
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            // Visible unless the value is exactly false, so nil shows the view.
            webView.setContainerVisibility(toVisibility(!Boolean.FALSE.equals(value)));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** requestURLConfig: URL, requestMethod (2 = POST), requestData (query or form fields), headers. */
    private void setRequest(LuaTable config) {
        Object url = config.getTable("URL");
        webView.setUrl(url instanceof String ? (String) url : null);
        Object method = config.getTable("requestMethod");
        // A missing or non-numeric method falls back to MODE_NORMAL; a number such as 2.0 becomes
        // 2.
        webView.setLoadMode(method instanceof Number ? ((Number) method).intValue() : KonyWeb.MODE_NORMAL);
        Object data = config.getTable("requestData");
        // A value that is not a table clears the query fields and headers with null.
        webView.setQueryParams(data instanceof LuaTable ? toStrings((LuaTable) data) : null);
        Object headers = config.getTable("headers");
        webView.setHeaders(headers instanceof LuaTable ? toStrings((LuaTable) headers) : null);
    }

    private static Hashtable<String, String> toStrings(LuaTable table) {
        Hashtable<String, String> strings = new Hashtable<String, String>();
        // Keys and values are turned into text with String.valueOf, so a Double value 1.0 is sent
        // as "1.0".
        for (Object entry : table.map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            strings.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return strings;
    }

    // ---------------------------------------------------------------- events from the view

    private Function callback(String key) {
        // Anything stored under the key that is not a Function counts as no handler.
        Object value = super.getTable(key);
        return value instanceof Function ? (Function) value : null;
    }

    private LuaTable urlTable(String url) {
        LuaTable table = new LuaTable();
        // Page events pass the URL to scripts under originalURL.
        table.setTable("originalURL", url);
        return table;
    }

    public void onPageResult(boolean success, LuaTable error) {
        Function fn = callback(success ? "onSuccess" : "onFailure");
        if (fn != null) {
            // onSuccess gets only the widget. onFailure also gets the error table, or nil when the
            // view gave none.
            fn.executeAsync(success ? new Object[]{this} : new Object[]{this, error != null ? error : LuaNil.nil});
        }
    }

    /** handleRequest(widget, {originalURL}) decides synchronously whether the app takes the URL (true) instead of the view. */
    public boolean shouldHandleUrl(String url) {
        Function fn = callback("handleRequest");
        if (fn == null) {
            return false;
        }
        try {
            // Runs the handler synchronously on the calling thread, because the view needs the
            // answer before it goes on. Only a first result of true claims the URL.
            Object[] result = fn.execute(new Object[]{this, urlTable(url)});
            return result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
        } catch (Exception e) {
            // A failing handler is logged, and the view keeps the URL.
            KonyApplication.getKonyLoggerInstance().log(2, "BrowserWidget", "handleRequest failed: " + e);
            return false;
        }
    }

    public void onUrlStarted(String url) {
        Function fn = callback("onPageStarted");
        if (fn != null) {
            fn.executeAsync(new Object[]{this, urlTable(url)});
        }
    }

    public void onUrlFinished(String url) {
        Function fn = callback("onPageFinished");
        if (fn != null) {
            fn.executeAsync(new Object[]{this, urlTable(url)});
        }
    }

    /** The app answers through setSafeBrowsingResponse; with no onSafeBrowsingHit the warning page shows. */
    public void onSafeBrowsingHit2(String url, int threatType) {
        Function fn = callback("onSafeBrowsingHit");
        if (fn != null) {
            // The threat type reaches the script as a number.
            fn.executeAsync(new Object[]{this, url, (double) threatType});
        } else if (webView != null) {
            // With no handler, action 0 shows the warning page, with reporting on.
            webView.proceedSafeBrowsing(url, 0, true);
        }
    }

    // ---------------------------------------------------------------- the library's methods

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    public boolean canGoForward() {
        return canGoForward;
    }

    /** The navigation state stays out of the widget's table, where it would hide the script's canGoBack()/canGoForward(). */
    @Override
    public void updateState(String stateProperty, Object state) {
        if (CAN_GO_BACK.equals(stateProperty)) {
            canGoBack = Boolean.TRUE.equals(state);
        } else if (CAN_GO_FORWARD.equals(stateProperty)) {
            canGoForward = Boolean.TRUE.equals(state);
        } else {
            super.updateState(stateProperty, state);
        }
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
            // Clearing history changes what the view can do, so the cached flags are refreshed
            // from it.
            updateState(CAN_GO_BACK, webView.canGoBack());
            updateState(CAN_GO_FORWARD, webView.canGoForward());
        }
    }

    /**
     * Shows data (a String, or RawBytes) in the view; config: mimeType (text/html), encoding
     * (UTF-8), baseURL. Binary data that is not text goes in as base64.
     */
    public void loadData(Object data, LuaTable config) {
        if (webView == null) {
            return;
        }
        // Each option falls back to a default when it is absent or not a string: text/html, UTF-8,
        // and no base URL.
        String mimeType = config != null && config.getTable("mimeType") instanceof String ? (String) config.getTable("mimeType") : "text/html";
        String encoding = config != null && config.getTable("encoding") instanceof String ? (String) config.getTable("encoding") : "UTF-8";
        String baseUrl = config != null && config.getTable("baseURL") instanceof String ? (String) config.getTable("baseURL") : null;
        String content;
        if (data instanceof RawBytes) {
            byte[] bytes = ((RawBytes) data).getByteArray();
            // Text-like types, such as text/plain or application/json, decode the bytes with the
            // given encoding. Anything else, such as image/png, is sent as base64, with the
            // encoding set to "base64".
            if (mimeType.startsWith("text/") || mimeType.endsWith("xml") || mimeType.endsWith("json")) {
                content = new String(bytes, Charset.forName(encoding));
            } else {
                content = Base64.encodeToString(bytes, Base64.NO_WRAP);
                encoding = "base64";
            }
        } else {
            // String.valueOf turns null into "null".
            content = String.valueOf(data);
        }
        // The load itself is posted to the main thread; this method returns before it happens.
        KonyMain.runOnMainThread(new WebLoadDataTask(webView, baseUrl, content, mimeType, encoding));
    }

    /**
     * Runs the script in the page and returns its value (JSON text, as the page gives it). On the
     * UI thread it cannot wait for the page, so there the value is only what is known at once (null).
     */
    public String evaluateJavaScript(String script) {
        ScriptResultHolder holder = new ScriptResultHolder(this, null);
        // With no view the answer is null.
        if (webView == null) {
            return null;
        }
        // On the main thread, the value arrives later through StoreResultCallback. By then this
        // method has already returned holder.result, which is still null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, new StoreResultCallback(holder));
            return holder.result;
        }
        // KitKat and newer use WebView's own evaluateJavascript; older levels use KonyWeb's
        // evaluateJs. Both tasks release the signal exactly once, even when the view is gone by
        // the time they run.
        KonyMain.runOnMainThread(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new EvaluateAndSignalTask(holder, script) : new EvalJsAndSignalTask(holder, script));
        try {
            // Waits at most 10 seconds. On timeout, holder.result is returned as it stands, which
            // is null if the page has not answered.
            holder.resultSignal.tryAcquire(SCRIPT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up can see it.
            Thread.currentThread().interrupt();
        }
        return holder.result;
    }

    /** Runs the script in the page; the callback gets (value, error) on the script thread. */
    public void evaluateJavaScriptAsync(String script, Object callback) {
        // Without a view or a Function callback, the call does nothing and the callback never
        // runs.
        if (webView == null || !(callback instanceof Function)) {
            return;
        }
        ScriptResultHolder holder = new ScriptResultHolder(this, (Function) callback);
        // The task is posted to the main thread and not awaited; the callback runs later through
        // handleScriptResult.
        KonyMain.runOnMainThread(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new EvaluateToCallbackTask(holder, script) : new EvalJsToCallbackTask(holder, script));
    }

    /** Hands a script's value (and error, if any) to the script's callback; dropped once the host's view is gone. */
    static void handleScriptResult(BrowserWidget host, String result, Object error, Function callback) {
        // The tasks shown always pass a null error. A result that arrives after cleanup is
        // dropped, because webView is null by then.
        if (callback != null && host.webView != null) {
            callback.executeAsync(new Object[]{result, error});
        }
    }

    /** How to go on after a Safe Browsing hit on url: 0 show the warning, 1 proceed, 2 back to safety; report to Google or not. */
    public void setSafeBrowsingResponse(final String url, final int action, final boolean report) {
        if (webView == null) {
            return;
        }
        // The response goes to the view on the main thread, and webView is read when the task
        // runs.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                webView.proceedSafeBrowsing(url, action, report);
            }
        });
    }

    // ---------------------------------------------------------------- LuaWidget

    @Override
    public void cleanup() {
        if (webView != null) {
            // The view is released and the reference dropped before the base cleanup, so later
            // calls and late script results see no view.
            webView.release();
            webView = null;
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "Browser";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(HTML_STRING, "string");
        properties.put(REQUEST_URL_CONFIG, "table");
        return properties;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored in the table first; once the view exists, that also runs onPropertyChanged.
        setTable(ATTR_WIDGET_ENABLE, enabled);
        if (webView != null) {
            webView.setEnabled(enabled);
        }
    }

    @Override
    public void setFocus() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public void setWeight() {
        weightEnabled = true;
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (webView != null && weight instanceof Number) {
            // The container weight is a percentage, so 50 becomes 0.5.
            webView.setWeight(((Number) weight).floatValue() / 100f);
        }
    }

    @Override
    public int getWidth() {
        // Returns 0 before the view exists.
        return webView != null ? webView.getWidth() : 0;
    }

    @Override
    public void setWidth(int width) {
        if (webView != null) {
            webView.setContainerWidth(width);
        }
    }

    @Override
    public void setHeight(int height) {
        if (webView != null) {
            webView.setFixedHeight(height);
        }
    }

    @Override
    public void handleOrientationChange(int orientation) {
        if (webView != null) {
            webView.resizeFullscreen();
        }
    }

    @Override
    public String toString() {
        return "LuaBrowser: " + super.getTable(ATTR_WIDGET_ID);
    }

    // ---------------------------------------------------------------- app-wide Safe Browsing (KonyWeb's, for script callbacks)

    /** Hosts that Safe Browsing does not check, for every web view of the app; the callback gets whether the list was taken. */
    public static void setSafeBrowsingWhitelist(final Vector domains, final Function callback) {
        // KonyWeb is called on the main thread, and the script callback receives the Boolean it
        // reports, run asynchronously.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                KonyWeb.setSafeBrowsingWhitelist2(domains, new KonyWeb.BooleanCallback() {
                    public void onBooleanResult(Boolean ok) {
                        if (callback != null) {
                            callback.executeAsync(new Object[]{ok});
                        }
                    }
                });
            }
        });
    }

    /** Starts Safe Browsing; the callback gets whether it could be started (below Android 8.1 it is never called). */
    public static void setOnSafeBrowsingInitializedCallback(final Function callback) {
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                // Same pattern: KonyWeb is called on the main thread, and the result is forwarded
                // as a boolean to the script callback if there is one.
                KonyWeb.initSafeBrowsing(new KonyWeb.SafeBrowsingCallback() {
                    public void onSafeBrowsingResult(boolean ok) {
                        if (callback != null) {
                            callback.executeAsync(new Object[]{ok});
                        }
                    }
                });
            }
        });
    }

    /**
     * Used when the caller is itself on the main thread. It only stores the value and never
     * releases the signal, since nothing waits on it.
     */
    static final class StoreResultCallback implements android.webkit.ValueCallback<java.lang.String> {
        private com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

        StoreResultCallback(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder) {
            this.holder = holder;
        }

        public final void onReceiveValue(final java.lang.String s) {
            holder.result = s;
        }
    }

    static final class EvaluateAndSignalTask implements java.lang.Runnable {
        final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

        private java.lang.String script;

        EvaluateAndSignalTask(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder, java.lang.String script) {
            this.holder = holder;
            this.script = script;
        }

        /**
         * If the view was released before this task ran, the signal is released anyway, so the
         * waiting caller returns at once with null.
         */
        public final void run() {
            if (holder.host.webView != null) {
                holder.host.webView.evaluateJavascript(script, new android.webkit.ValueCallback<java.lang.String>() {
                    public final void onReceiveValue(final java.lang.String s) {
                        holder.result = s;
                        holder.resultSignal.release();
                    }
                });
                return;
            }
            holder.resultSignal.release();
        }
    }

    static final class EvalJsAndSignalTask implements java.lang.Runnable {
        final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request;

        private java.lang.String script;

        EvalJsAndSignalTask(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request, java.lang.String script) {
            this.request = request;
            this.script = script;
        }

        /**
         * Same as EvaluateAndSignalTask, but through KonyWeb's evaluateJs, for levels below
         * KitKat.
         */
        public final void run() {
            if (request.host.webView != null) {
                request.host.webView.evaluateJs(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                    @Override
                    public final void onResult(final java.lang.String result) {
                        request.result = result;
                        request.resultSignal.release();
                    }
                });
                return;
            }
            request.resultSignal.release();
        }
    }

    static final class EvaluateToCallbackTask implements java.lang.Runnable {
        final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

        private java.lang.String script;

        EvaluateToCallbackTask(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder, java.lang.String script) {
            this.holder = holder;
            this.script = script;
        }

        /**
         * If the view is gone by the time this runs, nothing happens and the script's callback is
         * never called.
         */
        public final void run() {
            if (holder.host.webView != null) {
                holder.host.webView.evaluateJavascript(script, new android.webkit.ValueCallback<java.lang.String>() {
                    public final void onReceiveValue(final java.lang.String s) {
                        BrowserWidget.handleScriptResult(holder.host, s, null, holder.callback);
                    }
                });
            }
        }
    }

    static final class EvalJsToCallbackTask implements java.lang.Runnable {
        final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request;

        private java.lang.String script;

        EvalJsToCallbackTask(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request, java.lang.String script) {
            this.request = request;
            this.script = script;
        }

        public final void run() {
            if (request.host.webView != null) {
                request.host.webView.evaluateJs(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                    @Override
                    public final void onResult(final java.lang.String s) {
                        if (request.callback != null) {
                            BrowserWidget.handleScriptResult(request.host, s, null, request.callback);
                        }
                        // Cleared after the first result, so any further onResult for this run
                        // reaches no script.
                        request.callback = null;
                    }
                });
            }
        }
    }
}
