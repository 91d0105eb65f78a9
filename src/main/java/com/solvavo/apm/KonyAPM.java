/*
 * Holds a process-wide active flag and a list of APM providers that is created on the first
 * registration.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM
{
	private static boolean active = false;
	static ArrayList<IKonyAPMProvider> providers = null;
	
	public static boolean isActive() {
		return active;
	}
	
	static void setActive(boolean isActive) {
		active = isActive;
	}

	/**
	 * Null is ignored and duplicates are kept; unregisterListener removes one matching entry per
	 * call.
	 */
	public static void registerListener(IKonyAPMProvider api) {
		if (api == null) return;
		if (providers == null)
			providers = new ArrayList<IKonyAPMProvider>();
		providers.add(api);
	}
	
	public static void unregisterListener(IKonyAPMProvider api) {
		if (api == null) return;
		if (providers != null) {
			providers.remove(api);
		}
	}

	public static int getProviderCount() {
		return (providers != null) ? providers.size() : 0;
	}
}
