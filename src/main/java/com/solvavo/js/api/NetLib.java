package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.NetworkResultTask;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import app.network.AbortableTask;
import app.network.HttpIntegrityUtil;
import app.network.NetworkTrustSocketFactory;
import app.network.PublicKeyPinner;
import app.network.ServiceInvoker;

/**
 * voltmx.net: invokeServiceAsync(url, params, callback) posts params (its keys other than
 * httpheaders and httpconfig) to url through ServiceInvoker, with the headers of
 * params.httpheaders and the options of params.httpconfig (method "get"/"post", timeout in s), and
 * returns the request, which cancel(request) aborts. The callback runs on the script thread with
 * (status) at 100 started, 200 connected, 300 cancelled, then (400, result) on success — result
 * {opstatus: 0, response: body text, responsecode, headers, url, cookies} — or (500, result) on
 * failure — result {opstatus: error code, errmsg, responsecode, ...}. isNetworkAvailable(kind):
 * 1 mobile, 2 Wi-Fi, 3 any. setIntegrityCheck(config) / removeIntegrityCheck() turn the request and
 * response hashing of HttpIntegrityUtil on and off (the result then has integrityStatus: 1 matched,
 * 2 failed); loadClientCertificate({cert, pass}) / removeClientCertificate() set the TLS client
 * certificate; setHostnameVerification(flag) turns the TLS host name check on or off. The trust
 * mode and the public key pins of application.properties are loaded when the library is made.
 */
public final class NetLib extends JSLibrary {
    /** ServiceInvoker's request-style switch; both styles are ServiceInvokerConnection requests. */
    public static boolean serviceInterfaceMode = true;

    /**
     * These are the names the engine may route to execute.
     */
    private static final String[] METHODS = {"invokeServiceAsync", "cancel", "isNetworkAvailable", "setIntegrityCheck",
            "removeIntegrityCheck", "loadClientCertificate", "removeClientCertificate", "setHostnameVerification"};

    public NetLib(Context context) {
        // Trust mode and pins are loaded each time a NetLib is made. On IOException the library is
        // still created, with default trust and no pins.
        try {
            NetworkTrustSocketFactory.loadTrustConfig();
            PublicKeyPinner.loadConfig();
        } catch (IOException e) {
            // no application.properties: default trust, no pins
            KonyApplication.getKonyLoggerInstance().log(0, "NetLib", "network trust config not loaded: " + e);
        }
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.net";
    }

    @Override
    public final String[] getMethods() {
        return METHODS;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object[] execute(String name, Object[] args) {
        switch (name) {
            case "invokeServiceAsync": {
                // The url must be a String and the callback a Function. A params argument that is
                // not a table becomes an empty table.
                if (args.length < 3 || !(args[0] instanceof String) || !(args[2] instanceof Function)) {
                    throw new LuaError(100, "Error", "Invalid arguments for voltmx.net.invokeServiceAsync");
                }
                LuaTable params = args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable();
                Object headers = params.getTable("httpheaders");
                Object config = params.getTable("httpconfig");
                // When params has no httpheaders table, null is passed and no headers are added.
                Iterator<Map.Entry<Object, Object>> headerEntries = headers instanceof LuaTable
                        ? ((LuaTable) headers).map.entrySet().iterator() : null;
                // The Hashtable constructor copies httpconfig's entries, so later script edits to
                // that table do not reach this request.
                Hashtable<Object, Object> options = config instanceof LuaTable
                        ? new Hashtable<Object, Object>(((LuaTable) config).map) : new Hashtable<Object, Object>();
                // Stage callbacks are delivered through the main handler. The ResultTask hands
                // them on to the script function.
                AbortableTask request = ServiceInvoker.getInstance().invokeAsync((String) args[0],
                        params.map.entrySet().iterator(), headerEntries, options, KonyMain.getHandler(),
                        new ResultTask((Function) args[2]));
                // The returned task is the handle that cancel expects.
                return new Object[]{request};
            }
            case "cancel":
                // The result is true for any request handle, even one that has already finished.
                // It is false only when no request is given.
                if (args.length > 0 && args[0] instanceof AbortableTask) {
                    ((AbortableTask) args[0]).abort();
                    return new Object[]{Boolean.TRUE};
                }
                return new Object[]{Boolean.FALSE};
            case "isNetworkAvailable": {
                // A kind that is missing or not a number means 3, any network.
                int kind = args.length > 0 && args[0] instanceof Number ? ((Number) args[0]).intValue() : 3;
                return new Object[]{Boolean.valueOf(ConnectivityUtil.isNetworkAvailable(kind))};
            }
            case "setIntegrityCheck":
                HttpIntegrityUtil.configure(args);
                return null;
            case "removeIntegrityCheck":
                HttpIntegrityUtil.reset();
                return null;
            case "loadClientCertificate":
                if (args.length < 1 || !(args[0] instanceof LuaTable)) {
                    throw new LuaError(100, "Error", "Invalid type of arguments for voltmx.net.loadClientCertificate");
                }
                return new Object[]{Boolean.valueOf(NetworkTrustSocketFactory.loadClientCertificate(args[0]))};
            case "removeClientCertificate":
                NetworkTrustSocketFactory.clearClientCertificate();
                return null;
            case "setHostnameVerification":
                NetworkTrustSocketFactory.setVerifyHostnames(args);
                return null;
            default:
                throw new LuaError(100, "Error", "voltmx.net." + name + " is not supported");
        }
    }

    /** Hands each stage of one request to the script callback (what=1 to the script handler). */
    private static final class ResultTask extends NetworkResultTask {
        private final Function callback;

        ResultTask(Function callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgress(int statusCode) {
            // Script numbers are doubles, so the stage code is passed as a Double.
            callback.executeAsync(new Object[]{Double.valueOf(statusCode)});
        }

        @Override
        protected void onSuccess(String message, HashMap<String, Object> headers) {
            // The header entries seed the result table. opstatus and response are set afterwards,
            // so they win over headers of the same name.
            LuaTable result = toTable(headers);
            result.setTable("opstatus", Double.valueOf(0));
            result.setTable("response", message);
            // 400 is the success stage, and the body arrives in result.response.
            callback.executeAsync(new Object[]{Double.valueOf(400), result});
        }

        @Override
        protected void onError(int errorCode, String message, HashMap<String, Object> headers) {
            LuaTable result = toTable(headers);
            // The error code becomes opstatus, and the stage is 500.
            result.setTable("opstatus", Double.valueOf(errorCode));
            result.setTable("errmsg", message);
            callback.executeAsync(new Object[]{Double.valueOf(500), result});
        }

        @Override
        public NetworkResultTask copy() {
            // A copy reports to the same script function as the original.
            return new ResultTask(callback);
        }

        /**
         * Nested maps become nested tables. Entries with a null key or value are skipped.
         */
        private static LuaTable toTable(Map<?, ?> map) {
            LuaTable table = new LuaTable();
            if (map != null) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    if (entry.getKey() != null && value != null) {
                        table.setTable(entry.getKey(), value instanceof Map ? toTable((Map<?, ?>) value) : value);
                    }
                }
            }
            return table;
        }
    }
}
