package com.solvavo.js.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/**
 * Network state queries against the platform ConnectivityManager.
 */
public final class ConnectivityUtil {

	private ConnectivityUtil() {
	}

	/**
	 * True when a network of the given ConnectivityManager.TYPE_* is connected. False without an
	 * app context or connectivity service.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkType(int type) {
		Context context = KonyMain.getAppContext();
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
		// Every network is checked, not only the active one, so a connected network of the type
		// counts even when another is the default.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			if (info != null && info.getType() == type && info.isConnected()) return true;
		}
		return false;
	}

	/**
	 * True when a network of the kind asked is connected: 1 mobile data, 2 Wi-Fi, 3 (or any other
	 * value) any network.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(int kind) {
		if (kind == 1) return isNetworkType(ConnectivityManager.TYPE_MOBILE);
		if (kind == 2) return isNetworkType(ConnectivityManager.TYPE_WIFI);
		// Any kind other than 1 or 2, including 0 and 3, only asks whether the active network is
		// connected.
		Context context = KonyMain.getAppContext();
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the answer is null and so false.
		NetworkInfo active = manager != null ? manager.getActiveNetworkInfo() : null;
		return active != null && active.isConnected();
	}
}
