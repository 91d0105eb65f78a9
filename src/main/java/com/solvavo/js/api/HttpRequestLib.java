/*
 * Gives scripts an XMLHttpRequest-style object backed by HttpURLConnection. execute dispatches
 * each call by name, with the Request instance as the first argument: open stores the method, URL
 * and async flag and moves readyState to 1, and send then runs the Request either on a new thread
 * or inline on the caller's thread. Request.run performs the exchange into local variables and
 * then applies status, text, headers and body to the table in one step before moving readyState to
 * 4. The connection and aborted fields are volatile because abort may touch them from a thread
 * other than the one running the request.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voltmx.net.HttpRequest class, an XMLHttpRequest: open(method, url[, async]),
 * setRequestHeader(name, value), send([body or FormData]), abort(), getResponseHeader(name),
 * getAllResponseHeaders(). The script reads readyState, status, statusText and response, and may
 * set timeout (ms) and onReadyStateChange (called with the request at each readyState change, on
 * the script thread).
 */
public final class HttpRequestLib extends JSLibrary {

    /**
     * Each name here has a matching case in execute; a name added here without one falls through
     * to the default and raises error 100.
     */
    private static final String[] METHODS = {"open", "setRequestHeader", "send", "abort", "getResponseHeader",
            "getAllResponseHeaders"};

    @Override
    public final String getNameSpace() {
        return "voltmx.net";
    }

    @Override
    public final String[] getMethods() {
        return METHODS;
    }

    @Override
    public final Object createInstance(Object[] args, long jsObject) {
        // Each script construction gets a fresh Request at readyState 0; args and jsObject are
        // ignored.
        return new Request();
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // args[0] is always the instance the script called on; any other value raises error 101
        // before dispatch.
        if (args.length < 1 || !(args[0] instanceof Request)) {
            throw new LuaError(101, "Error", "voltmx.net.HttpRequest." + name + " needs a request");
        }
        Request request = (Request) args[0];
        switch (name) {
            case "open":
                if (args.length < 3 || !(args[1] instanceof String) || !(args[2] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.net.HttpRequest.open");
                }
                // Locale.ROOT keeps the upper-casing independent of the device locale, so "get"
                // always becomes "GET".
                request.method = ((String) args[1]).toUpperCase(java.util.Locale.ROOT);
                request.url = (String) args[2];
                // Only an explicit Boolean false makes the request synchronous; for example a
                // fourth argument of 0 still leaves async true.
                request.async = !(args.length > 3 && Boolean.FALSE.equals(args[3]));
                // Reopening drops headers set for an earlier open, and the change to state 1 also
                // fires onReadyStateChange.
                request.headers.clear();
                request.changeState(1);
                return null;
            case "setRequestHeader":
                if (request.readyState() != 1 || args.length < 3) {
                    throw new LuaError(102, "Error", "setRequestHeader needs an opened request, a name and a value");
                }
                // A repeated name replaces the earlier value while keeping its original position
                // in the LinkedHashMap.
                request.headers.put(String.valueOf(args[1]), String.valueOf(args[2]));
                return null;
            case "send":
                // A finished request sits at state 4, so sending again needs another open first.
                if (request.readyState() != 1) {
                    throw new LuaError(102, "Error", "voltmx.net.HttpRequest.send before open");
                }
                // A body that is neither a String nor FormData sends no request body, because
                // payload() returns null for it.
                request.body = args.length > 1 ? args[1] : null;
                if (request.async) {
                    new Thread(request, "voltmx.net.HttpRequest").start();
                } else {
                    request.run();
                }
                return null;
            case "abort":
                // The flag only changes the statusText that run reports once the connection fails;
                // disconnect is what interrupts a connection already open.
                request.aborted = true;
                HttpURLConnection connection = request.connection;
                if (connection != null) {
                    connection.disconnect();
                }
                return null;
            case "getResponseHeader": {
                // Keys are stored lower-cased by run, so lookup ignores case; several values come
                // back joined, for example "a, b", and an unknown name gives null.
                List<String> values = request.responseHeaders.get(String.valueOf(args.length > 1 ? args[1] : "").toLowerCase(java.util.Locale.ROOT));
                return new Object[]{values == null ? null : android.text.TextUtils.join(", ", values)};
            }
            case "getAllResponseHeaders": {
                StringBuilder all = new StringBuilder();
                for (Map.Entry<String, List<String>> header : request.responseHeaders.entrySet()) {
                    // Before any response the map is empty and the result is "".
                    all.append(header.getKey()).append(": ").append(android.text.TextUtils.join(", ", header.getValue())).append("\r\n");
                }
                return new Object[]{all.toString()};
            }
            default:
                throw new LuaError(100, "Error", "voltmx.net.HttpRequest." + name + " is not supported");
        }
    }

    /** One request; its table keys are the script-visible properties. */
    static final class Request extends LuaTable implements Runnable {
        String method;
        String url;
        boolean async;
        Object body;
        volatile boolean aborted;
        volatile HttpURLConnection connection;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final Map<String, List<String>> responseHeaders = new LinkedHashMap<String, List<String>>();

        Request() {
            // Numbers are stored as Double, and readyState() depends on that when it casts.
            setTable("readyState", 0.0);
            setTable("status", 0.0);
            setTable("statusText", "");
        }

        int readyState() {
            return ((Double) getTable("readyState")).intValue();
        }

        void changeState(int state) {
            setTable("readyState", (double) state);
            // The callback is read anew at every change, so the script can set it between states;
            // a failure in it is logged and does not undo the state change.
            Object callback = getTable("onReadyStateChange");
            if (callback instanceof Function) {
                try {
                    ((Function) callback).execute(new Object[]{this});
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "JSHttpRequest", "onReadyStateChange failed: " + e);
                }
            }
        }

        @Override
        public void run() {
            // These defaults stand when the exchange fails: status 0 and a nil response.
            int status = 0;
            String statusText = "";
            String response = null;
            // Headers are gathered locally so the script-visible map only changes inside done,
            // together with status and response.
            Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                // The connection is published before the request goes out so that abort on another
                // thread can disconnect it.
                connection = http;
                Object timeout = getTable("timeout");
                // The same millisecond value limits the connect and the read separately; 5000
                // allows up to 5 s for each.
                if (timeout instanceof Number) {
                    http.setConnectTimeout(((Number) timeout).intValue());
                    http.setReadTimeout(((Number) timeout).intValue());
                }
                http.setRequestMethod(method);
                // payload() runs before headers are copied because it may add a Content-Type for
                // FormData.
                byte[] payload = payload();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    http.setRequestProperty(header.getKey(), header.getValue());
                }
                if (payload != null) {
                    http.setDoOutput(true);
                    OutputStream out = http.getOutputStream();
                    out.write(payload);
                    out.close();
                }
                status = http.getResponseCode();
                statusText = http.getResponseMessage() == null ? "" : http.getResponseMessage();
                for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
                    // HttpURLConnection reports the status line under a null key, which is
                    // skipped; names differing only in case collapse into one lower-cased key, the
                    // later one winning.
                    if (header.getKey() != null) {
                        received.put(header.getKey().toLowerCase(java.util.Locale.ROOT), header.getValue());
                    }
                }
                // For status 400 and above the body comes from the error stream, for example a 404
                // page; when that stream is null the response is "".
                InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
                response = in == null ? "" : read(in);
                http.disconnect();
            } catch (IOException | RuntimeException e) {
                status = 0;
                // Any failure, including a malformed URL, reports status 0, with "aborted" after
                // abort and otherwise the exception message, which may be "null".
                statusText = aborted ? "aborted" : String.valueOf(e.getMessage());
                KonyApplication.getKonyLoggerInstance().log(2, "JSHttpRequest", method + " " + url + " failed: " + e);
            }
            final double finalStatus = status;
            final String finalText = statusText;
            final String finalResponse = response;
            Runnable done = new Runnable() {
                public void run() {
                    responseHeaders.clear();
                    responseHeaders.putAll(received);
                    setTable("status", finalStatus);
                    setTable("statusText", finalText);
                    setTable("response", finalResponse == null ? LuaNil.nil : finalResponse);
                    changeState(4);
                }
            };
            if (async) {
                // Async results are applied on the main thread; a synchronous send applies them
                // before execute returns.
                KonyMain.runOnMainThread(done);
            } else {
                done.run();
            }
        }

        private byte[] payload() {
            if (body instanceof FormDataLib.FormData) {
                // A Content-Type already set by the script under that exact name is kept.
                headers.putIfAbsent("Content-Type", "application/x-www-form-urlencoded");
                return ((FormDataLib.FormData) body).encode().getBytes(StandardCharsets.UTF_8);
            }
            if (body instanceof String) {
                // Strings are sent as UTF-8 bytes.
                return ((String) body).getBytes(StandardCharsets.UTF_8);
            }
            return null;
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return bytes.toString("UTF-8");
        }
    }
}
