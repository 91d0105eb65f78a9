/*
 * Runs scripts that make Browser widgets through AppScript, then puts a widget into the activity
 * and checks its shadowed WebView: what data and JavaScript it was given, the page events the
 * script hears, and how a certificate error is answered. run binds a 'keep' library whose calls
 * pass the widget and a callback back to the test through made and go, so Java can drive them
 * after the script has finished. Each test attaches the widget with setContentView and idles the
 * looper before reading the shadow.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.solvavo.android.DeviceWebView;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WebWidgetLibrary;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.time.Duration;
import java.util.Date;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A script's voltmx.ui.Browser shows its htmlString in its KonyWeb; the Browser library loads data into it and checks its arguments. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowserWidgetTest {
    /**
     * The argument of the last keep call other than go; the tests cast it to BrowserWidget.
     */
    private Object made;
    /**
     * A script function kept so the test can call it later from Java.
     */
    private Object go;

    /** Runs the script with the widget classes and "keep": keep.go(f) keeps f in go, keep.it(w) keeps w in made. */
    private AppScript run(String script) throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Widget", new WidgetLib());
        libraries.put("keep", new JSLibrary() {
            public String getNameSpace() {
                return "keep";
            }

            public Object[] execute(String name, Object[] args) {
                // Any name other than go, such as it, stores its argument in made.
                if (name.equals("go")) {
                    go = args[0];
                } else {
                    made = args[0];
                }
                return null;
            }
        });
        AppScript app = new AppScript();
        // app.status and app.message report the run; the tests expect status 0 and use the message
        // as failure text.
        app.run(libraries, script);
        return app;
    }

    @Test
    public void aScriptBrowserShowsItsHtmlAndTheLibraryLoadsData() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        AppScript app = run("var b = new voltmx.ui.Browser({id: 'web', htmlString: '<p>hi</p>'}); keep.it(b);");
        assertEquals(app.message, 0, app.status);
        BrowserWidget browser = (BrowserWidget) made;
        assertEquals("Browser", browser.getType());

        activity.setContentView(browser.getWidget());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The htmlString reaches the WebView through loadDataWithBaseURL.
        assertEquals("<p>hi</p>", shadowOf(browser.webView).getLastLoadDataWithBaseURL().data);

        WebWidgetLibrary library = new WebWidgetLibrary();
        // The library's loadData goes through the WebView's plain loadData with mime type
        // text/html, unlike the htmlString above.
        library.execute("loadData", new Object[]{browser, "<b>more</b>"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<b>more</b>", shadowOf(browser.webView).getLastLoadData().data);
        assertEquals("text/html", shadowOf(browser.webView).getLastLoadData().mimeType);

        try {
            // A number as the data argument is refused with a LuaError naming the invalid type.
            library.execute("loadData", new Object[]{browser, 42.0});
            fail("a number is no page");
        } catch (LuaError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid type"));
        }
        try {
            // Three arguments are too few for setSafeBrowsingResponse, and the error names the
            // method.
            library.execute("setSafeBrowsingResponse", new Object[]{browser, "http://x", 1.0});
            fail("the flag is missing");
        } catch (LuaError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("setSafeBrowsingResponse"));
        }
    }

    @Test
    public void aScriptRunsJavaScriptInItsBrowserAndGetsTheValue() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        AppScript app = run("var b = new voltmx.ui.Browser({id: 'web'}); keep.it(b);"
                + "keep.go(function () { b.evaluateJavaScriptAsync('1+2', function (v, e) { probe.got(v); }); });");
        assertEquals(app.message, 0, app.status);
        BrowserWidget browser = (BrowserWidget) made;
        activity.setContentView(browser.getWidget());
        ((Function) go).execute(new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1+2", shadowOf(browser.webView).getLastEvaluatedJavascript());
        // Answering the shadow's stored callback with '3' stands for the page's result; after idle
        // the script's callback records it as got:3.
        shadowOf(browser.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[got:3]", app.seen.toString());
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void aBrowserOnAFormTakesItsFrameAndTheDevicesPageEventsReachTheScript() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        // on(e) returns a handler that records the event name, the widget id and the page's
        // originalURL.
        app.run(libraries, "function on(e) { return function (w, p) { probe.page(e + ' ' + w.id + ' ' + p.originalURL); }; }"
                + "var form = new voltmx.ui.Form({id: 'frmWeb'});"
                + "form.add(new voltmx.ui.Browser({id: 'brw', htmlString: '<p>x</p>', width: '100%', height: '150px',"
                + "  onPageStarted: on('started'), onPageFinished: on('finished')}),"
                + "  new voltmx.ui.Browser({id: 'brwFile', requestURLConfig: {URL: 'start.html'}, width: '100%', height: '100px',"
                + "  onPageFinished: on('finished')}));"
                + "form.show();");
        // One second lets both browsers load and report; the expected list shows brwFile finishing
        // before brw starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.message, 0, app.status);
        View web = ((LuaWidget) LuaForm.getCurrentForm().getTable("brw")).widgetView;
        // Width 100% fills the parent's width, and height 150px gives exactly 150 pixels.
        assertEquals(((View) web.getParent()).getWidth(), web.getWidth());
        assertEquals(150, web.getHeight());
        // A URL without a scheme is a page of the app's local files.
        assertEquals("[page:finished brwFile file:///android_asset/web/localfiles/start.html, page:started brw about:blank,"
                + " page:finished brw about:blank]", app.seen.toString());
    }

    @Test
    public void aPageWithABadCertificateIsCancelledNotLeftPending() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        run("var b = new voltmx.ui.Browser({id: 'web'}); keep.it(b);");
        BrowserWidget browser = (BrowserWidget) made;
        activity.setContentView(browser.getWidget());
        final boolean[] cancelled = new boolean[1];
        // Only cancel is overridden; the test passes when the widget's WebViewClient cancels the
        // request with the untrusted certificate.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        SslCertificate certificate = new SslCertificate("CN=bad.example", "CN=bad.example", new Date(), new Date());
        // The WebViewClient the widget installed is called directly with an SSL_UNTRUSTED error
        // for the page.
        shadowOf(browser.webView).getWebViewClient().onReceivedSslError(browser.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://bad.example/"));
        assertTrue(cancelled[0]);
    }
}
