package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.Vector;

/** The script property names of the Browser widget, and the app-wide Safe Browsing settings of its web views. */
public final class BrowserWidget {
    public static final String detectTelephoneKey = "detectTelephone";
    public static final String enableCacheKey = "enableCache";
    public static final String enableZoomKey = "enableZoom";
    public static final String htmlContentKey = "htmlContent";
    public static final String screenLevelWidgetKey = "screenLevelWidget";

    private BrowserWidget() {
    }

    /**
     * Hosts that Safe Browsing does not check, for every web view of the app; the callback gets
     * whether the list was taken. Nothing happens below Android 8.1 (Safe Browsing API 27).
     */
    public static void setSafeBrowsingWhitelist(final Vector domains, final Function callback) {
        if (Build.VERSION.SDK_INT < 27) {
            return;
        }
        final ArrayList<String> hosts = new ArrayList<String>();
        for (Object domain : domains) {
            hosts.add(String.valueOf(domain));
        }
        final ValueCallback<Boolean> done = new ValueCallback<Boolean>() {
            public void onReceiveValue(Boolean ok) {
                if (callback != null) {
                    callback.executeAsync(new Object[]{ok});
                }
            }
        };
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                WebView.setSafeBrowsingWhitelist(hosts, done);
            }
        });
    }

    /** The page of Safe Browsing's privacy policy, or null (below Android 8.1, or none). */
    public static String getSafeBrowsingPrivacyPolicyUrl() {
        if (Build.VERSION.SDK_INT < 27) {
            return null;
        }
        Uri url = WebView.getSafeBrowsingPrivacyPolicyUrl();
        return url != null ? url.toString() : null;
    }

    /** Starts Safe Browsing; the callback gets whether it could be started (below Android 8.1 it is never called). */
    public static void setOnSafeBrowsingInitializedCallback(final Function callback) {
        if (Build.VERSION.SDK_INT < 27) {
            return;
        }
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                WebView.startSafeBrowsing(KonyMain.getAppContext(), new ValueCallback<Boolean>() {
                    public void onReceiveValue(Boolean ok) {
                        if (callback != null) {
                            callback.executeAsync(new Object[]{ok});
                        }
                    }
                });
            }
        });
    }
}
