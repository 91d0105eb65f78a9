package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the "allow all" trust mode an app can configure for its HTTPS services: every
 * server certificate chain is accepted. Only used when that mode is set.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
	/**
	 * A single shared instance; the class holds no state.
	 */
	private static final KonyAllowAllTrustManager instance = new KonyAllowAllTrustManager();

	private KonyAllowAllTrustManager() {
	}

	public static KonyAllowAllTrustManager getInstance() {
		return instance;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// A new empty array on every call, so callers cannot change a shared one.
		return new X509Certificate[0];
	}
}
