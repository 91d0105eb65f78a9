package com.solvavo.api.util;

import android.util.Base64;

/**
 * Base64 text to bytes, for certificates, images and values that scripts pass as text.
 */
public final class Base64Codec {
	private Base64Codec() {
	}

	/** Decodes standard Base64 (line breaks and padding allowed); malformed input throws IllegalArgumentException. */
	public static byte[] decode(String encoded) {
		return Base64.decode(encoded, Base64.DEFAULT);
	}
}
