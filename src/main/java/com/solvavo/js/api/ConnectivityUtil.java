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
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			if (info != null && info.getType() == type && info.isConnected()) return true;
		}
		return false;
	}
}
