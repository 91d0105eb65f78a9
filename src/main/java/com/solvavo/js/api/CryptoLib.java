package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * voltmx.crypto hashing: createHash(algorithm, text) and createHMacHash(algorithm, key, text), both
 * answering the digest as lower-case hex. Algorithms: md5, sha1, sha224, sha256, sha384, sha512.
 */
public final class CryptoLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.crypto";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        try {
            switch (name) {
                case "createHash": {
                    // The count and the type of each argument are checked first:
                    // createHash("sha256", 5) raises 101 before any hashing.
                    String[] in = strings(args, 2, name);
                    MessageDigest digest = MessageDigest.getInstance(javaName(in[0], ""));
                    // Text is hashed as UTF-8 bytes; a sha256 digest is 32 bytes, so 64 hex
                    // characters.
                    return new Object[]{hex(digest.digest(in[1].getBytes(StandardCharsets.UTF_8)))};
                }
                case "createHMacHash": {
                    String[] in = strings(args, 3, name);
                    String algorithm = javaName(in[0], "Hmac");
                    Mac mac = Mac.getInstance(algorithm);
                    // The key is the UTF-8 bytes of the string, under the same algorithm name as
                    // the Mac.
                    mac.init(new SecretKeySpec(in[1].getBytes(StandardCharsets.UTF_8), algorithm));
                    return new Object[]{hex(mac.doFinal(in[2].getBytes(StandardCharsets.UTF_8)))};
                }
                default:
                    throw new LuaError(100, "Error", "voltmx.crypto." + name + " is not supported");
            }
        } catch (GeneralSecurityException e) {
            throw new LuaError(102, "Error", "voltmx.crypto." + name + " failed: " + e.getMessage());
        }
    }

    private static String[] strings(Object[] args, int count, String name) {
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            if (args.length <= i || !(args[i] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + name);
            }
            out[i] = (String) args[i];
        }
        return out;
    }

    /** "sha256" -> "SHA-256" for digests, "HmacSHA256" for MACs. */
    private static String javaName(String algorithm, String macPrefix) {
        // Locale.ROOT keeps the case folding independent of the device language.
        String lower = algorithm.toLowerCase(Locale.ROOT);
        if (lower.equals("md5")) {
            return macPrefix.isEmpty() ? "MD5" : "HmacMD5";
        }
        if (lower.startsWith("sha")) {
            // "sha-256" and "sha256" both give "256"; "sha1" gives "SHA-1" and "HmacSHA1".
            String bits = lower.substring(3).replace("-", "");
            return macPrefix.isEmpty() ? "SHA-" + bits : macPrefix + "SHA" + bits;
        }
        // Names other than md5 or sha* fail here with 101, before any provider lookup.
        throw new LuaError(101, "Error", "Unsupported algorithm " + algorithm + " for voltmx.crypto");
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two digits per byte, high nibble first; the mask drops the sign, so byte -1 (0xFF)
            // gives "ff".
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
