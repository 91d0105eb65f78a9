/*
 * Sends one HTTP GET or POST through HttpURLConnection and turns the reply into a body plus a map
 * of response details, or into a ServiceException carrying a numeric error code. Callers set
 * options, method, headers and parameters, then call connect(), which builds the query string or
 * the form or multipart body, configures cookies, timeouts, TLS and an optional integrity header,
 * sends the request, and records the response code and stream. processResponse then reads that
 * stream, follows redirects by building a fresh instance per hop, and validates the integrity
 * checksum. Failures before or during sending are stored in errorCode and errorMessage rather than
 * thrown, and processResponse converts them into the exception. A static block reads network
 * settings and installs a process-wide HTTP response cache once, when the class loads.
 */
package com.solvavo.api.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.util.Base64Codec;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.NetworkConfig;
import com.solvavo.js.api.ConnectivityUtil;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import app.animation.MultipartBuilder;
import app.animation.ServiceRequestLogger;
import app.network.HttpIntegrityUtil;
import app.network.NetworkTrustSocketFactory;
import app.network.PublicKeyPinner;
import automation.NetworkStateListener;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Instances are single-use: connect() and processResponse() read and overwrite per-request fields,
 * and a redirect gets a new instance rather than reusing this one.
 */
public final class ServiceInvokerConnection
implements NetworkStateListener, NetworkConnection {
    /**
     * Stays null until connect() opens it; most getters check for null and fall back to the stored
     * errorCode.
     */
    private HttpURLConnection connection = null;
    /**
     * Captured at the end of a send by getInputStream, so for status 400 or above it holds the
     * error stream, and it is null if sending failed.
     */
    private InputStream inputStream;
    private String urlString;
    /**
     * 1 means GET and 0, the default, means POST; connect() and configureConnection() both branch
     * on it.
     */
    private int method = 0;
    private boolean followRedirects = false;
    private boolean followPermanentRedirects = false;
    private URL url;
    /**
     * -1 means no failure has been recorded; processResponse reads a body only while it is still
     * -1.
     */
    private int errorCode = -1;
    /**
     * Ordered list, so duplicate names are all sent, in insertion order, both in the query string
     * and in the form body.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * A Hashtable, so putting a null name or value throws NullPointerException, and a repeated
     * name keeps only the last value.
     */
    private Hashtable<String, String> headers = new Hashtable<String, String>();
    private String errorMessage;
    private boolean cacheEnabled = false;
    private static String userAgent;
    private static boolean connectionPoolEnabled;
    private boolean multipart;
    /**
     * setOptions can replace this with null, which is why every reader checks for null before
     * looking up a key.
     */
    private Hashtable<Object, Object> options = new Hashtable<Object, Object>();
    private int responseType;
    /**
     * getCookieHeader returns only cookies whose domain equals this value, and returns null while
     * it is null.
     */
    private String cookieDomain = null;
    /**
     * Recomputed on every configureConnection call from the caller's headers, then used to clear
     * stored cookies for the URI.
     */
    private boolean cookieHeaderSet;
    /**
     * Captured only while request listeners exist, and passed to them when the request is logged.
     */
    private String serviceId = null;
    /**
     * Shared by all instances; null when installation failed, which turns off the conditional-GET
     * lookup in connect().
     */
    private static HttpResponseCache responseCache;
    /**
     * Filled only for cached GETs; getErrorStream serves its body when the server answers 304.
     */
    private CacheResponse cachedResponse = null;
    private static boolean expectContinue;
    /**
     * -1 until a send reaches the response; processResponse uses it to decide whether to redirect.
     */
    private int responseCode = -1;
    private static String localHostIpEncoded;
    /**
     * Starts empty and is filled by decoding localHostIpEncoded in the static block; connect()
     * skips the connectivity check for a host equal to it.
     */
    private static String localHostIp;
    /**
     * Megabytes, converted to bytes when the cache is installed; for example 10 gives 10 * 1024 *
     * 1024 = 10485760 bytes.
     */
    private static long cacheSizeMb;
    private static boolean keepAlive;
    /**
     * Set only after connection.disconnect() has actually run, which may happen later on the
     * handler thread.
     */
    private boolean disconnected = false;
    /**
     * Built in configureConnection from the final URL (including any GET query) and used as the
     * key for the cookie clear and the cache lookup.
     */
    private URI requestUri = null;
    /**
     * A per-request copy, left null when the host does not match or the caller set
     * disableIntegrityCheck to true; a null value skips every checksum step.
     */
    private HttpIntegrityUtil integrityChecker = null;

    /**
     * Registers with the current activity so that onDisconnected aborts the request when the
     * network drops; with no activity nothing is registered, and close() unregisters.
     */
    public ServiceInvokerConnection(String urlString) {
        this.urlString = urlString;
        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "URL is -- " + urlString);
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null) {
            konyMain.registerListener(this);
        }
    }

    // The flag's value is ignored; this constructor always enables caching.
    public ServiceInvokerConnection(String urlString, boolean useCache) {
        this(urlString);
        // Turns off the no-cache header, allows the shared response cache to be used, and lets
        // connect() proceed without a network.
        this.cacheEnabled = true;
    }

    @Override
    public final void setOptions(Hashtable<Object, Object> options) {
        this.options = options;
        // getMethodName lower-cases the option, so "GET" and "Get" both match here.
        if (this.getMethodName().equals("get")) {
            this.method = 1;
        }
    }

    /**
     * Returns "" when options are null, the key is absent, it holds the script nil, or the value
     * is not a String, so callers can compare without null checks.
     */
    private String getMethodName() {
        Object value;
        String methodName = "";
        if (this.options != null && (value = this.options.get("method")) != null && value != LuaNil.nil && value instanceof String) {
            methodName = ((String)value).toLowerCase(Locale.ENGLISH);
        }
        return methodName;
    }

    /**
     * Applies all request properties to the freshly opened connection; it must run after
     * openConnection and before connect, because HttpURLConnection rejects property changes once
     * connected. Returns false after storing an error code, and connect() then stops.
     */
    private boolean configureConnection() {
        String string;
        // Without the cache flag, both the server-side hint and the local response cache are
        // turned off for this request.
        if (!this.cacheEnabled) {
            this.connection.setRequestProperty("Cache-Control", "no-cache");
            this.connection.setUseCaches(false);
        }
        this.cookieHeaderSet = false;
        int readTimeout = -1;
        try {
            // A URL string that java.net.URI rejects fails here with 1005, even though new URL
            // accepted it in connect().
            this.requestUri = new URI(this.url.toString());
            string = null;
            // A method code other than 0 or 1 sets no method here, so the log shows null.
            if (this.method == 1) {
                string = "GET";
                this.connection.setRequestMethod("GET");
            } else if (this.method == 0) {
                string = "POST";
                this.connection.setRequestMethod("POST");
            }
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "http request method is " + string);
        }
        catch (URISyntaxException uRISyntaxException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", uRISyntaxException.getMessage() + "");
            this.errorCode = 1005;
            this.errorMessage = "Invalid input url";
            return false;
        }
        catch (ProtocolException protocolException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", protocolException.getMessage() + "");
            this.errorCode = 1012;
            this.errorMessage = "Request Failed";
            return false;
        }
        Enumeration<String> enumeration;
        // The caller's headers are applied before the fixed ones below, so a caller-set Connection
        // or User-Agent is replaced by them.
        if (this.headers.size() > 0) {
            enumeration = this.headers.keys();
            while (enumeration.hasMoreElements()) {
                string = enumeration.nextElement();
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Header Set is -- Name = " + string + " Value = " + this.headers.get(string));
                this.connection.setRequestProperty(string, this.headers.get(string));
                // The match is case-sensitive, so a header named "cookie" does not set the flag.
                if (!string.equals("Cookie")) continue;
                this.cookieHeaderSet = true;
            }
        }
        if (this.cookieHeaderSet) {
            // When the caller supplies its own Cookie header, the stored cookies for this URI are
            // cleared.
            CookieManager.clearCookies(this.requestUri);
        }
        string = this.getMethodName();
        // This tests the "method" option, not the method field, so a default POST with no "method"
        // option gets no Expect header, while method "put" does.
        if (ServiceInvokerConnection.expectContinue && (string.equals("post") || string.equals("put"))) {
            this.connection.setRequestProperty("Expect", "100-continue");
        }
        // The prefix test is case-sensitive, and the cast relies on openConnection returning an
        // HttpsURLConnection for https URLs.
        if (this.url.toString().startsWith("https://")) {
            NetworkTrustSocketFactory.applyHostnameVerifier((HttpsURLConnection)this.connection);
            ((HttpsURLConnection)this.connection).setSSLSocketFactory(NetworkTrustSocketFactory.getSocketFactory());
        }
        // Timeouts are layered: 180000 ms by default, then the configured values in seconds when
        // not -1, then the per-request "timeout" option in seconds, which overrides both. For
        // example, a configured 30 becomes 30000 ms.
        this.connection.setConnectTimeout(180000);
        this.connection.setReadTimeout(180000);
        final int connectTimeout = NetworkConfig.getConnectTimeout();
        if (connectTimeout != -1) {
            this.connection.setConnectTimeout(connectTimeout * 1000);
        }
        if ((readTimeout = NetworkConfig.getReadTimeout()) != -1) {
            this.connection.setReadTimeout(readTimeout * 1000);
        }
        Object option;
        if (this.options != null && (option = this.options.get("timeout")) != null) {
            try {
                // The int cast applies before the multiplication, so an option of "2.5" becomes 2
                // and then 2000 ms for both timeouts.
                final int timeoutMillis = (int)Double.parseDouble(option.toString()) * 1000;
                this.connection.setConnectTimeout(timeoutMillis);
                this.connection.setReadTimeout(timeoutMillis);
            }
            catch (NumberFormatException numberFormatException) {
                // an unparsable timeout keeps the timeouts set above
            }
        }
        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "request / connect timeout : " + this.connection.getConnectTimeout() + " :: URL :: " + this.connection.getURL().toString());
        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "resource / read timeout : " + this.connection.getReadTimeout() + " :: URL :: " + this.connection.getURL().toString());
        // With this false, a 3xx reaches processResponse, which follows 302 itself and 301 or 307
        // when that flag is set.
        this.connection.setInstanceFollowRedirects(this.followRedirects);
        if (keepAlive) {
            this.connection.setRequestProperty("Connection", "Keep-Alive");
        } else {
            this.connection.setRequestProperty("Connection", "close");
        }
        this.connection.setRequestProperty("User-Agent", userAgent);
        // getInputStream unwraps a response whose Content-Encoding is gzip.
        if (NetworkConfig.isGzipEnabled()) {
            this.connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        }
        // A fresh copy per request, because the nonce and result it carries belong to one
        // exchange; it is dropped for non-matching hosts.
        this.integrityChecker = HttpIntegrityUtil.copy();
        if (this.integrityChecker != null && !this.integrityChecker.matchesHostName(this.url.getHost())) {
            this.integrityChecker = null;
        }
        // The option is parsed leniently, and only a value that parses to true disables the
        // checks.
        if (this.integrityChecker != null && this.options != null && (option = CommonUtil.parseBooleanOrNull(this.options.get("disableIntegrityCheck"))) != null && ((Boolean)option).booleanValue()) {
            this.integrityChecker = null;
        }
        return true;
    }

    @Override
    public final void setMethod(int method) {
        // Stores the request method code: 1 sends a GET with
        // the parameters in the query string, 0 (the default) sends a POST, and any other value
        // takes the body-writing branch in connect() but sets no method in configureConnection().
        this.method = method;
    }

    @Override
    public final void setHeader(String name, String value) {
        // Stored until configureConnection copies it onto the connection, so headers must be set
        // before connect(); a second call with the same name replaces the value.
        this.headers.put(name, value);
    }

    @Override
    public final void setProperty(Object rawKey, Object rawValue) {
        // A null key or value throws NullPointerException at toString below.
        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "key is ---" + rawKey + "value is ---" + rawValue);
        String key = rawKey.toString();
        // A key starting with "filename=" marks the whole request as multipart, and its value is
        // treated as a content Uri to resolve into a file path.
        if (key.startsWith("filename=")) {
            this.multipart = true;
            Uri uri = Uri.parse(rawValue.toString());
            String path = uri.getPath();
            String[] projection = new String[]{"_data"};
            Context context = KonyMain.getAppContext();
            // The file path comes from the provider's _data column; with no context or cursor, the
            // Uri's own path is used.
            Cursor cursor = context != null ? context.getContentResolver().query(uri, projection, null, null, null) : null;
            String dataPath;
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    // An empty cursor yields null, which also falls back to the Uri path on the
                    // next step.
                    dataPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                } finally {
                    cursor.close();
                }
            } else {
                dataPath = null;
            }
            // The key keeps its "filename=" prefix, which the multipart builder receives
            // unchanged.
            this.params.add(new BasicNameValuePair(key, dataPath != null ? dataPath : path));
            return;
        }
        // The serviceID parameter is captured here but is still sent below as an ordinary
        // parameter.
        if (ServiceRequestLogger.hasListeners() && key.equalsIgnoreCase("serviceID")) {
            this.serviceId = rawValue.toString();
        }
        // A StringBuffer is copied into a String; other types fall back to toString, so a number
        // becomes its decimal text.
        String value = rawValue instanceof String ? (String)rawValue : (rawValue instanceof StringBuffer ? new String((StringBuffer) rawValue) : rawValue.toString());
        this.params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Only 200 and 304 count as success, so processResponse treats 201 or 204 as failures and
     * throws.
     */
    private boolean isSuccess() {
        if (this.connection == null) {
            return false;
        }
        int code = this.getResponseCode();
        if (code == 200 || code == 304) {
            return true;
        }
        return false;
    }

    /**
     * When a failure message is stored, it is returned. Otherwise the rest of the response stream
     * is read as text in the platform charset. processResponse calls getErrorCode first, as Java
     * evaluates arguments left to right, so for a 404 the message is already "Request Failed".
     */
    private String getErrorMessage() {
        if (!this.isSuccess() && this.errorMessage != null) {
            return this.errorMessage;
        }
        // getInputStream asks the connection for a stream again, choosing the error stream for
        // codes 400 and above.
        byte[] bytes = HttpIntegrityUtil.readAllQuietly(this.getInputStream());
        String message = null;
        if (bytes != null) {
            message = new String(bytes);
        }
        return message;
    }

    /**
     * Returned as a Double for the script side; it is the raw HTTP code only when a stream was
     * captured, otherwise the mapped error code from getErrorCode.
     */
    private Double getResponseCodeValue() {
        int code;
        if (this.connection != null && this.inputStream != null && (code = this.getResponseCode()) != -1) {
            return new Double(code);
        }
        return new Double(this.getErrorCode());
    }

    @Override
    public final int getResponseCode() {
        // -1 signals no connection or a failure while reading the status, and callers treat -1 as
        // "no HTTP status available".
        int code = -1;
        if (this.connection != null) {
            try {
                code = this.connection.getResponseCode();
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Failed reading response code " + exception.getMessage());
                return -1;
            }
        }
        return code;
    }

    /**
     * Maps an HTTP status to a script error code and sets errorMessage as a side effect; with no
     * status it returns the stored errorCode.
     */
    private int getErrorCode() {
        int code = -1;
        if (this.connection != null) {
            code = this.getResponseCode();
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "HTTP ResponseCode = " + code);
            if (code == -1) {
                return this.errorCode;
            }
            // For example 302 gives 1001, 408 gives 1014, 405 gives 1007, 500 gives 1000, 404
            // gives 1012 and 503 gives 1001.
            if (code >= 300 && code < 400) {
                this.errorMessage = "Service unavailable. Please try later";
                return 1001;
            }
            if (code >= 400 && code <= 500) {
                if (code == 408) {
                    this.errorMessage = "Request Timed out";
                    return 1014;
                }
                if (code == 405) {
                    this.errorMessage = "Invalid method provided";
                    return 1007;
                }
                if (code == 500) {
                    this.errorMessage = "Unknown Error while connecting";
                    return 1000;
                }
                this.errorMessage = "Request Failed";
                return 1012;
            }
            if (code > 500) {
                this.errorMessage = "Service unavailable. Please try later";
                return 1001;
            }
            // Codes below 300 come back unchanged, so a 201 becomes error code 201 with no message
            // set here.
            return code;
        }
        return this.errorCode;
    }

    @Override
    public final InputStream getInputStream() {
        if (this.connection != null) {
            int code = this.getResponseCode();
            try {
                String encoding;
                InputStream inputStream = code >= 400 || code < 0 ? this.connection.getErrorStream() : this.connection.getInputStream();
                // Only gzip is unwrapped; any other encoding is returned as the raw stream.
                return (encoding = this.connection.getHeaderField("Content-Encoding")) != null && encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(inputStream) : inputStream;
            }
            catch (Exception exception) {
                // Failures are logged and reported as a null stream, not thrown.
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", exception.getMessage() + "");
            }
        }
        return null;
    }

    @Override
    public final InputStream getErrorStream() {
        this.responseCode = this.getResponseCode();
        if (this.responseCode == 304 && this.cachedResponse != null) {
            try {
                InputStream body = this.cachedResponse.getBody();
                InputStream stream = body;
                Map<String, List<String>> cachedHeaders = this.cachedResponse.getHeaders();
                List<String> list = cachedHeaders.get("Content-Encoding");
                // Only the first Content-Encoding value is checked.
                String encoding = list != null ? list.get(0) : null;
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    stream = new GZIPInputStream(body);
                }
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Read data from cache.");
                return stream;
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Failed to read data from cache.");
                KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString(exception));
            }
        }
        // Otherwise the stream captured by connect() is preferred, and a new one is requested only
        // when none was captured.
        return this.inputStream != null ? this.inputStream : this.getInputStream();
    }

    @Override
    public final void setResponseType(int type) {
        // A value of 1 makes processResponse
        // return the raw byte array, and any other value returns a String decoded with the
        // platform charset.
        this.responseType = type;
    }

    @Override
    public final void close() {
        this.disconnect();
        KonyMain konyMain = KonyMain.getActContext();
        if (konyMain != null) {
            konyMain.unregisterListener(this);
        }
    }

    public final void disconnect() {
        // With no activity, or when already on the activity's handler thread, the connection is
        // closed at once; otherwise the work is posted, so isDisconnected can still be false when
        // this returns.
        if (KonyMain.getActContext() == null || Thread.currentThread() == KonyMain.getActContext().getHandlerThread()) {
            if (this.connection != null) {
                this.connection.disconnect();
                this.disconnected = true;
                CommonUtil.closeQuietly(this.inputStream);
            }
        } else {
            // The posted task rechecks the connection for null when it runs, since the request may
            // not have opened one yet.
            KonyMain.getHandler().post(new Runnable(){

                @Override
                public final void run() {
                    if (ServiceInvokerConnection.this.connection != null) {
                        ServiceInvokerConnection.this.connection.disconnect();
                        ServiceInvokerConnection.this.disconnected = true;
                        CommonUtil.closeQuietly(ServiceInvokerConnection.this.inputStream);
                    }
                }
            });
        }
    }

    @Override
    public final void setFollowRedirects(boolean follow) {
        // configureConnection passes the value to setInstanceFollowRedirects.
        this.followRedirects = follow;
    }

    @Override
    public final void setFollowPermanentRedirects(boolean follow) {
        // Sets whether processResponse also follows 301 and 307 responses.
        // It always follows 302 responses, whatever this flag holds.
        this.followPermanentRedirects = follow;
    }

    @Override
    public final void connect() {
        if (this.urlString == null) {
            // 1005 is the code used for any unusable URL, here and in the parse failure below.
            this.errorCode = 1005;
            this.errorMessage = "Invalid input url";
            return;
        }
        // Cleared first so that an early return leaves no URL from an earlier attempt.
        this.url = null;
        String fullUrl = this.urlString;
        // For GET requests the parameters are appended URL-encoded as UTF-8, as the POST body
        // encodes them, and each one gets a trailing '&'. For example, a=1 and b=2 give "url?a=1&b=2&".
        if (this.method == 1) {
            StringBuffer stringBuffer = new StringBuffer(fullUrl);
            // The '?' is added only when there are parameters, so an empty list leaves the URL
            // unchanged.
            if (this.params.size() > 0) {
                stringBuffer.append('?');
            }
            try {
                for (int i = 0; i < this.params.size(); ++i) {
                    NameValuePair nameValuePair = this.params.get(i);
                    stringBuffer.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8") + "=" + URLEncoder.encode(nameValuePair.getValue(), "UTF-8") + "&");
                }
            }
            catch (UnsupportedEncodingException unsupportedEncodingException) {
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", unsupportedEncodingException.getMessage() + "");
                this.errorCode = 1012;
                this.errorMessage = "Request Failed";
                return;
            }
            fullUrl = stringBuffer.toString();
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "fullUrl = " + fullUrl);
        }
        try {
            // For GET this parses the URL with the query appended, so a parse failure can come
            // from the parameters as well as the base URL.
            this.url = new URL(fullUrl);
        }
        catch (MalformedURLException malformedURLException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", malformedURLException.getMessage() + "");
            this.errorCode = 1005;
            this.errorMessage = "Invalid input url";
            return;
        }
        boolean localHost = false;
        String host = this.url.getHost();
        if (host != null && host.equals(localHostIp)) {
            localHost = true;
        }
        // The connectivity check is skipped for the local host and when caching is enabled, so an
        // offline cached request continues. Otherwise it fails with 1011.
        if (!(localHost || ConnectivityUtil.isNetworkAvailable(3) || this.cacheEnabled)) {
            this.errorCode = 1011;
            this.errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Device has no WIFI or mobile connectivity");
            return;
        }
        // Each request uses the cookie store chosen for its URL, and setDefault replaces the
        // process-wide CookieHandler, so the most recent connect() decides which store every
        // HttpURLConnection in the process uses.
        CookieStore cookieStore = CookieManager.getStoreForUrl(this.url.toString());
        CookieHandler.setDefault(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        try {
            // Opening creates the connection object without contacting the server; the network is
            // reached at connect() below.
            this.connection = (HttpURLConnection)this.url.openConnection();
        }
        catch (Exception exception) {
            KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString((Throwable)exception));
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Serviceinvoker HttpURLConnection.openConnection failed");
            // This leaves connection null and errorCode at -1, so processResponse throws with code
            // -1.
            return;
        }
        if (this.connection == null) {
            return;
        }
        // With caching enabled and no network, this returns after opening but before configuring
        // or sending, so nothing is requested.
        if (this.cacheEnabled && !ConnectivityUtil.isNetworkAvailable(3)) {
            return;
        }
        if (!this.configureConnection()) {
            return;
        }
        if (this.connection == null) {
            return;
        }
        // Exactly one of these is filled: httpEntity for multipart POSTs and body for form POSTs;
        // GET fills neither.
        HttpEntity httpEntity = null;
        byte[] body = null;
        switch (this.method) {
            // Every method code other than 1 takes this branch and is sent with a request body.
            default: {
                if (this.multipart) {
                    MultipartBuilder multipartBuilder = new MultipartBuilder();
                    multipartBuilder.setParameters(this.params);
                    httpEntity = multipartBuilder.buildEntity();
                    // The content type is taken from the built entity, so it matches what writeTo
                    // later sends.
                    this.connection.addRequestProperty("Content-Type", httpEntity.getContentType());
                    if (this.integrityChecker != null) {
                        // The multipart integrity header hashes only the nonce, not the body,
                        // unlike the form branch below.
                        String checksum = this.integrityChecker.buildNonceRequestHash();
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "bMultiPart =  true");
                        this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getNonce() + ";" + checksum);
                    }
                } else {
                    String formData = null;
                    try {
                        // Builds application/x-www-form-urlencoded text; for example
                        // [("a","1"),("b"," x")] gives "a=1&b=+x", since URLEncoder turns a space
                        // into '+'.
                        if (this.params.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            boolean first = true;
                            for (NameValuePair nameValuePair : this.params) {
                                if (first) {
                                    first = false;
                                } else {
                                    stringBuilder.append("&");
                                }
                                String name = nameValuePair.getName();
                                String value = nameValuePair.getValue();
                                if (name != null) {
                                    stringBuilder.append(URLEncoder.encode(name, "UTF-8"));
                                    stringBuilder.append("=");
                                    if (value != null) {
                                        stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
                                    }
                                }
                            }
                            formData = stringBuilder.toString();
                        }
                    }
                    catch (UnsupportedEncodingException unsupportedEncodingException) {
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", unsupportedEncodingException.getMessage() + "");
                        KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString((Throwable)unsupportedEncodingException));
                        this.errorCode = 1012;
                        this.errorMessage = "Request Failed";
                        return;
                    }
                    // With no parameters formData stays null, and the length check below treats a
                    // null body as length 0.
                    body = CommonUtil.stringToBytes(formData);
                    // The header value is "nonce;checksum", where the checksum is built from the
                    // body hash, or from the fixed empty-body value when the body is empty.
                    if (this.integrityChecker != null) {
                        String checksum = HttpIntegrityUtil.getEmptyBody();
                        int contentLength = body != null ? body.length : 0;
                        if (contentLength != 0) {
                            checksum = this.integrityChecker.hash(body);
                        }
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Post contentLength = " + contentLength);
                        checksum = this.integrityChecker.buildRequestHash(checksum);
                        this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getNonce() + ";" + checksum);
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "req checksum = " + checksum);
                    }
                }
                // Logged before sending, with the final URL, which for a POST has no query string.
                if (ServiceRequestLogger.hasListeners()) {
                    ServiceRequestLogger.logTableEvent(fullUrl, null, this.serviceId);
                }
                break;
            }
            case 1: {
                Matcher matcher = Pattern.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?").matcher(fullUrl);
                if (matcher.matches()) {
                    String user = matcher.group(2);
                    String password = matcher.group(3);
                    String credentials = Base64.encodeToString((user + ":" + password).getBytes(), 2);
                    this.connection.setRequestProperty("Authorization", "Basic " + credentials);
                }
                if (ServiceRequestLogger.hasListeners()) {
                    ServiceRequestLogger.logTableEvent(fullUrl, null, this.serviceId);
                }
                if (this.integrityChecker != null) {
                    // A GET has no body, so its checksum always starts from the empty-body value.
                    String checksum = this.integrityChecker.buildRequestHash(HttpIntegrityUtil.getEmptyBody());
                    this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getNonce() + ";" + checksum);
                }
                try {
                    HttpResponseCache installed;
                    // Looks up a stored response for the same URI and sends its ETag and
                    // Last-Modified as validators, so the server can answer 304 and getErrorStream
                    // can serve the cached body.
                    if (this.cacheEnabled && responseCache != null && (installed = HttpResponseCache.getInstalled()) != null) {
                        this.cachedResponse = installed.get(this.requestUri, "GET", new HashMap<String, List<String>>());
                        if (this.cachedResponse != null) {
                            Map<String, List<String>> cachedHeaders = this.cachedResponse.getHeaders();
                            List<String> list = cachedHeaders.get("ETag");
                            // Only the first ETag value is used.
                            String etag = list != null ? list.get(0) : null;
                            if (etag != null) {
                                this.connection.addRequestProperty("If-None-Match", etag);
                            }
                            if (cachedHeaders.containsKey("Last-Modified")) {
                                List<String> list2 = cachedHeaders.get("Last-Modified");
                                if (list2 != null && !list2.isEmpty()) {
                                    String lastModified = list2.get(0);
                                    if (lastModified != null) {
                                        this.connection.addRequestProperty("If-Modified-Since", lastModified);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                catch (Exception exception) {
                    // A cache read failure is only logged; the request goes out without
                    // validators.
                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", String.format("Cannot read from cache.", this.urlString));
                    break;
                }
            }
        }
        OutputStream outputStream = null;
        try {
            // For a POST, connect() runs before the body is written so that applyTlsSettings can
            // check the server first; a pinning failure throws before any body bytes are sent.
            if (this.method == 1) {
                this.connection.connect();
                this.applyTlsSettings();
            } else {
                // setDoOutput must be set before connect() and before getOutputStream; without it,
                // getOutputStream throws.
                this.connection.setDoOutput(true);
                this.connection.connect();
                this.applyTlsSettings();
                outputStream = this.connection.getOutputStream();
                if (this.multipart) {
                    if (httpEntity != null) {
                        httpEntity.writeTo(outputStream);
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "MultipartEntitiy is null !! ");
                    }
                } else if (body != null) {
                    outputStream.write(body);
                }
                // The stream is flushed and closed before reading the status, because the request
                // is finished only once the body is complete.
                outputStream.flush();
                CommonUtil.closeQuietly(outputStream);
            }
            // HTTP error statuses do not throw here; they are recorded and later mapped in
            // processResponse, and only transport failures reach the catches below.
            this.responseCode = this.connection.getResponseCode();
            this.inputStream = this.getInputStream();
            return;
        }
        catch (SocketTimeoutException socketTimeoutException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "SocketTimeoutException = " + socketTimeoutException.getMessage());
            KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString((Throwable)socketTimeoutException));
            this.errorCode = 1015;
            this.errorMessage = "Cannot find host";
            return;
        }
        catch (UnknownHostException unknownHostException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", unknownHostException.getMessage() + "");
            this.errorCode = 1016;
            this.errorMessage = "Cannot connect to host";
            return;
        }
        catch (IOException iOException) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", iOException.getMessage() + "");
            KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString((Throwable)iOException));
            this.errorCode = 1000;
            this.errorMessage = "Unknown Error while connecting";
            return;
        }
        catch (Exception exception) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", exception.getMessage() + "");
            KonyApplication.getKonyLoggerInstance().log(2, "ServiceInvokerURLConn", Log.getStackTraceString((Throwable)exception));
            this.errorCode = 1000;
            this.errorMessage = "Unknown Error while connecting";
            return;
        }
        finally {
            // Covers the exception paths where the body stream was opened but not yet closed.
            CommonUtil.closeQuietly(outputStream);
        }
    }

    @SuppressWarnings("unchecked")
    public static Object[] processResponse(ServiceInvokerConnection serviceInvokerConnection) throws ServiceException {
        Object body = null;
        HashMap<String, Object> responseInfo = null;
        // A body is read only when a connection exists and no failure was recorded during
        // connect().
        if (serviceInvokerConnection.connection != null && serviceInvokerConnection.errorCode == -1) {
            byte[] bytes;
            try {
                // The whole stream is read into memory, including an error body on failure
                // statuses.
                bytes = HttpIntegrityUtil.readAll(serviceInvokerConnection.inputStream);
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", exception.getMessage() + "");
                // A read failure is reported as 1011 with a "Network error" message, regardless of
                // the HTTP status.
                serviceInvokerConnection.errorCode = 1011;
                serviceInvokerConnection.errorMessage = "Network error";
                ServiceException serviceException = new ServiceException(serviceInvokerConnection.errorCode, serviceInvokerConnection.errorMessage);
                serviceException.setHeaders(serviceInvokerConnection.buildResponseMap());
                throw serviceException;
            }
            finally {
                // Closing here means the stream is already consumed and closed when the later
                // branches run.
                CommonUtil.closeQuietly(serviceInvokerConnection.inputStream);
            }
            if (bytes != null) {
                if (serviceInvokerConnection.responseType == 1) {
                    body = bytes;
                } else {
                    body = new String(bytes);
                }
            }
            if (!serviceInvokerConnection.isSuccess()) {
                // 302 is followed always; 301 and 307 only when followPermanentRedirects is set.
                // The check uses the responseCode stored by connect().
                if (serviceInvokerConnection.connection != null && (serviceInvokerConnection.responseCode == 302 || serviceInvokerConnection.followPermanentRedirects && (serviceInvokerConnection.responseCode == 301 || serviceInvokerConnection.responseCode == 307))) {
                    String location = serviceInvokerConnection.connection.getHeaderField("Location");
                    // The lower-case lookup covers connections that match header names exactly.
                    String lowerCaseLocation = serviceInvokerConnection.connection.getHeaderField("location");
                    location = location != null ? location : lowerCaseLocation;
                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Redirection Location = " + location);
                    try {
                        // This parse only tests whether the Location is absolute; a
                        // MalformedURLException means a relative location.
                        new URL(location);
                    }
                    catch (MalformedURLException malformedURLException) {
                        // a relative location is resolved against the original URL
                        String path = serviceInvokerConnection.url.getPath();
                        location = path.equals("") ? serviceInvokerConnection.urlString + location : serviceInvokerConnection.urlString.substring(0, serviceInvokerConnection.urlString.indexOf(path)) + location;
                    }
                    // The new request copies only followRedirects, responseType,
                    // followPermanentRedirects and the method code; headers, parameters, options
                    // and the cache flag are not carried over.
                    ServiceInvokerConnection redirected = new ServiceInvokerConnection(location);
                    redirected.followRedirects = serviceInvokerConnection.followRedirects;
                    redirected.responseType = serviceInvokerConnection.responseType;
                    redirected.followPermanentRedirects = serviceInvokerConnection.followPermanentRedirects;
                    redirected.method = serviceInvokerConnection.method;
                    CommonUtil.closeQuietly(serviceInvokerConnection.inputStream);
                    redirected.connect();
                    // Each hop recurses, and the last hop's body and response map replace this
                    // one's.
                    Object[] result = ServiceInvokerConnection.processResponse(redirected);
                    body = result[0];
                    responseInfo = (HashMap<String, Object>)result[1];
                } else {
                    if (serviceInvokerConnection.integrityChecker != null && serviceInvokerConnection.integrityChecker.isValidateResp()) {
                        String kind = ResponseTypeResolver.resolve(serviceInvokerConnection.connection);
                        // On a failure status, checksum validation runs only outside 300 to 309,
                        // the range of unfollowed redirects.
                        if (serviceInvokerConnection.responseCode < 300 || serviceInvokerConnection.responseCode > 309) {
                            String checksum = serviceInvokerConnection.getHeaderValue(serviceInvokerConnection.integrityChecker.getHeaderName());
                            // For raw data only the header checksum is passed, to
                            // validateStoredResponse; otherwise the checksum is checked against
                            // the bytes read above.
                            if (kind == "rawdata") {
                                KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
                                serviceInvokerConnection.integrityChecker.validateStoredResponse(checksum);
                            } else {
                                if (bytes != null) {
                                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response contentLength = " + bytes.length);
                                } else {
                                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response is Empty ");
                                }
                                if (checksum != null) {
                                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = " + checksum.length());
                                } else {
                                    KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
                                }
                                serviceInvokerConnection.integrityChecker.validateResponse(checksum, bytes);
                            }
                        }
                    }
                    CommonUtil.closeQuietly(serviceInvokerConnection.inputStream);
                    // getErrorCode runs before getErrorMessage, so the message reflects the HTTP
                    // status mapping.
                    ServiceException serviceException = new ServiceException(serviceInvokerConnection.getErrorCode(), serviceInvokerConnection.getErrorMessage());
                    serviceException.setHeaders(serviceInvokerConnection.buildResponseMap());
                    throw serviceException;
                }
            } else {
                if (body != null) {
                    // On success the response map is built only when a body was read.
                    responseInfo = serviceInvokerConnection.buildResponseMap();
                }
                Map<String, List<String>> headerFields;
                if (body != null && (headerFields = serviceInvokerConnection.connection.getHeaderFields()) != null) {
                    int headerCount = headerFields.size();
                    for (int i = 0; i < headerCount; ++i) {
                        if (serviceInvokerConnection.connection.getHeaderField(i) == null || serviceInvokerConnection.connection.getHeaderField(serviceInvokerConnection.connection.getHeaderField(i)) == null) continue;
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Response Header - Name  = " + serviceInvokerConnection.connection.getHeaderField(i) + " Value = " + serviceInvokerConnection.connection.getHeaderField(serviceInvokerConnection.connection.getHeaderField(i)));
                    }
                }
                // Validation runs before the map is rebuilt, so the map's integrityStatus reflects
                // this response's result.
                if (serviceInvokerConnection.integrityChecker != null && serviceInvokerConnection.integrityChecker.isValidateResp()) {
                    String kind = ResponseTypeResolver.resolve(serviceInvokerConnection.connection);
                    if (kind == "rawdata") {
                        KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "HTTP_RESPONSE_TYPE_RAWDATA case");
                        String checksum = serviceInvokerConnection.getHeaderValue(serviceInvokerConnection.integrityChecker.getHeaderName());
                        serviceInvokerConnection.integrityChecker.validateStoredResponse(checksum);
                    } else {
                        String checksum = serviceInvokerConnection.getHeaderValue(serviceInvokerConnection.integrityChecker.getHeaderName());
                        if (bytes != null) {
                            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response contentLength = " + bytes.length);
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response is Empty ");
                        }
                        if (checksum != null) {
                            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = " + checksum.length());
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
                        }
                        serviceInvokerConnection.integrityChecker.validateResponse(checksum, bytes);
                    }
                    responseInfo = serviceInvokerConnection.buildResponseMap();
                }
            }
            return new Object[]{body, responseInfo};
        }
        // Reached when no connection was opened or connect() recorded a failure; the stored code
        // and message become the exception.
        ServiceException serviceException = new ServiceException(serviceInvokerConnection.getErrorCode(), serviceInvokerConnection.getErrorMessage());
        serviceException.setHeaders(serviceInvokerConnection.buildResponseMap());
        throw serviceException;
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
        this.disconnect();
    }

    /**
     * Keys are cookies, responsecode, url, headers (only with a connection) and integrityStatus
     * (only with an integrity checker); url is the original string, without any GET query.
     */
    private HashMap<String, Object> buildResponseMap() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("cookies", this.getCookieHeader());
        hashMap.put("responsecode", this.getResponseCodeValue());
        hashMap.put("url", this.urlString);
        if (this.connection != null) {
            hashMap.put("headers", this.getResponseHeaders());
        }
        if (this.integrityChecker != null) {
            hashMap.put("integrityStatus", this.integrityChecker.getResult());
        }
        return hashMap;
    }

    private HashMap<Object, Object> getResponseHeaders() {
        HashMap<Object, Object> headers = null;
        Map<String, List<String>> map;
        // Returns null when there is no connection or no header map, not an empty map.
        if (this.connection != null && (map = this.connection.getHeaderFields()) != null) {
            headers = new HashMap<Object, Object>();
            for (String name : map.keySet()) {
                // A null key (the status line) is skipped. Each distinct key is visited once, and
                // a repeated key keeps only its last value.
                String value = this.connection.getHeaderField(name);
                if (name == null) continue;
                headers.put(name, value);
            }
        }
        return headers;
    }

    private String getHeaderValue(String name) {
        // Assumes a connection; it is called only from processResponse after that has been
        // checked.
        return this.connection.getHeaderField(name);
    }

    private String getCookieHeader() {
        // Joins the name=value pairs of stored cookies whose domain matches cookieDomain, ignoring
        // case, with "; "; it returns null when none match.
        if (this.connection != null && CookieManager.getStoreForUrl(this.urlString).getCookies() != null && this.cookieDomain != null) {
            StringBuffer stringBuffer = new StringBuffer();
            List<HttpCookie> list = CookieManager.getStoreForUrl(this.urlString).getCookies();
            if (!list.isEmpty()) {
                int count = list.size();
                for (int i = 0; i < count; ++i) {
                    HttpCookie httpCookie = list.get(i);
                    String domain = httpCookie.getDomain();
                    if (domain == null || !domain.equalsIgnoreCase(this.cookieDomain)) continue;
                    stringBuffer.append(httpCookie.getName() + "=" + httpCookie.getValue());
                    // The separator is skipped only after the last cookie in the whole list,
                    // whether or not that cookie matched.
                    if (i == count - 1) continue;
                    stringBuffer.append("; ");
                }
                if (stringBuffer.length() > 0) {
                    return new String(stringBuffer);
                }
            }
        }
        return null;
    }

    /**
     * Reflects only disconnects that have already run, not ones still posted to the handler
     * thread.
     */
    public final boolean isDisconnected() {
        return this.disconnected;
    }

    public final void applyTlsSettings() throws Exception {
        // Pinning is checked only for HTTPS connections and only when it is enabled globally;
        // anything verify throws propagates to connect(), which records 1000.
        if (this.connection instanceof HttpsURLConnection && PublicKeyPinner.isPinningEnabled()) {
            PublicKeyPinner tlsHandshaker = new PublicKeyPinner();
            tlsHandshaker.verify((HttpsURLConnection)this.connection);
        }
    }

    static {
        // The User-Agent is built once from the first element of the OS information and shared by
        // all requests.
        userAgent = "URLConnection/android/" + new OSLib().getOsInfo()[0].toString();
        connectionPoolEnabled = true;
        responseCache = null;
        expectContinue = true;
        localHostIpEncoded = "MTI3LjAuMC4x";
        localHostIp = "";
        cacheSizeMb = 10;
        keepAlive = NetworkConfig.isKeepAliveEnabled();
        // With pooling enabled, http.maxConnections sets how many idle keep-alive connections
        // HttpURLConnection keeps per host.
        connectionPoolEnabled = NetworkConfig.isConnectionPoolEnabled();
        if (connectionPoolEnabled) {
            System.setProperty("http.maxConnections", NetworkConfig.getMaxConnections() + "");
        }
        expectContinue = NetworkConfig.isExpectContinueEnabled();
        try {
            // A decode failure is only logged and leaves localHostIp empty.
            localHostIp = new String(Base64Codec.decode(localHostIpEncoded));
        }
        catch (Exception exception) {
            KonyApplication.getKonyLoggerInstance().log(0, "ServiceInvokerURLConn", "unable to decode local host ip");
        }
        // The configured size overrides the default of 10 MB set above.
        cacheSizeMb = NetworkConfig.getCacheSizeMb();
        // The block dereferences the application context, so the class must first load after that
        // context exists.
        File file = new File(KonyMain.getAppContext().getCacheDir(), "http");
        // From ICE_CREAM_SANDWICH on the cache is installed directly; older levels use reflection.
        // Either failure is only logged and leaves responseCache null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // The size is given in bytes; for example 10 MB gives 10485760.
                responseCache = HttpResponseCache.install(file, cacheSizeMb * 1024 * 1024);
                KonyApplication.getKonyLoggerInstance().log(4, "ServiceInvokerURLConn", "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(4, "ServiceInvokerURLConn", "HTTP response cache installation failed:" + exception);
            }
        } else {
            try {
                Method method = Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, Long.TYPE);
                responseCache = (HttpResponseCache)method.invoke(null, file, cacheSizeMb * 1024 * 1024);
                KonyApplication.getKonyLoggerInstance().log(4, "ServiceInvokerURLConn", "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
            }
            catch (Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(4, "ServiceInvokerURLConn", "HTTP response cache installation failed:" + exception);
            }
        }
    }

}
