/*
 * Keeps one process-wide integrity configuration (digest algorithm, salt, header name,
 * response-validation flag, allowed hosts) and computes upper-case hex digests that bind a salt, a
 * random nonce and an HTTP body. configure validates a Lua table and replaces the static instance
 * only after every check passes. copy then gives each caller its own object, so nonce and result
 * are per object. On each object a request builder (buildRequestHash or buildNonceRequestHash)
 * must run before a validator, because it stores the nonce that the expected response digest is
 * built from; without it the text "null" stands in for the nonce.
 */
package app.network;

import android.os.Build;
import com.solvavo.api.util.CommonUtil;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

public final class HttpIntegrityUtil {
    private static String TAG = "KonyHTTPIntegrityUtil";
    private String algorithm;
    private String salt;
    private String headerName;
    private boolean validateResp;
    private ArrayList<String> hostNames;
    private String nonce;
    /**
     * Accepted algorithm names; input is matched case-insensitively and the spelling from this
     * array is what gets stored and passed to MessageDigest.
     */
    private static String[] algorithms = new String[]{"MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};
    /**
     * Null until configure succeeds and again after reset; copy returns null while it is null.
     */
    private static HttpIntegrityUtil instance = null;
    private static String emptyBody;
    /**
     * Zero until a validator runs, then 1 when the digests match and 2 on mismatch or when no
     * header value was received.
     */
    private int result;
    private static Pattern hostNamePattern;
    private static char[] hexDigits;
    private static Pattern upperAlnumPattern;

    /**
     * Carries over algorithm, salt, header name, the validation flag and a clone of the host list,
     * so a later configure or reset does not change an existing copy; nonce and result start from
     * the constructor values.
     */
    public static HttpIntegrityUtil copy() {
        if (instance == null) {
            return null;
        } else {
            HttpIntegrityUtil httpIntegrityUtil = new HttpIntegrityUtil();
            httpIntegrityUtil.algorithm = new String(instance.algorithm);
            httpIntegrityUtil.salt = new String(instance.salt);
            httpIntegrityUtil.headerName = new String(instance.headerName);
            httpIntegrityUtil.validateResp = instance.validateResp;
            httpIntegrityUtil.hostNames = (ArrayList) instance.hostNames.clone();
            return httpIntegrityUtil;
        }
    }

    /**
     * Checks run in a fixed order and the first failure throws: a missing algo, salt, headerName
     * or validateResp key gives code 101, a wrong type or bad value gives code 100, and
     * hostNamesList is optional. Because instance is assigned only at the end, a failed call
     * leaves the previous configuration in force.
     */
    public static void configure(Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
            LuaTable config = (LuaTable) args[0];
            Object algo = config.getTable("algo");
            if (algo == LuaNil.nil) {
                throw new LuaError(101, "Error", "Missing argument algo");
            } else {
                Object saltArg = config.getTable("salt");
                if (saltArg == LuaNil.nil) {
                    throw new LuaError(101, "Error", "Missing argument salt");
                } else {
                    Object headerArg = config.getTable("headerName");
                    if (headerArg == LuaNil.nil) {
                        throw new LuaError(101, "Error", "Missing argument headerName");
                    } else {
                        Object validateArg = config.getTable("validateResp");
                        if (validateArg == LuaNil.nil) {
                            throw new LuaError(101, "Error", "Missing argument validateResp");
                        } else {
                            Object hostList = config.getTable("hostNamesList");
                            HttpIntegrityUtil util = new HttpIntegrityUtil();
                            if (algo instanceof String) {
                                String algoName = algo.toString().trim();
                                String[] supported;
                                // SHA224 is refused below API level 21 before the name lookup
                                // runs.
                                if (algoName.equalsIgnoreCase("SHA224") && KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
                                    throw new LuaError(100, "Error", "Invalid argument algo.SHA224 Not supported below API level 21");
                                }

                                // Linear case-insensitive search; for example "sha256" stores
                                // "SHA256", and a name not in the array leaves algorithm null and
                                // is rejected below.
                                int count = (supported = algorithms).length;

                                for (int i = 0; i < count; ++i) {
                                    String candidate = supported[i];
                                    if (algoName.equalsIgnoreCase(candidate)) {
                                        util.algorithm = candidate;
                                        break;
                                    }
                                }

                                if (util.algorithm == null) {
                                    throw new LuaError(100, "Error", "Invalid argument algo");
                                }

                                // Probes the provider now, so an algorithm the device lacks fails
                                // here instead of making hash return null on every request.
                                try {
                                    MessageDigest.getInstance(util.algorithm);
                                } catch (NoSuchAlgorithmException e) {
                                    throw new LuaError(100, "Error", "Invalid argument algo. This algorithm is not supported on this device\n" + e);
                                }

                                if (saltArg instanceof String) {
                                    String saltValue = saltArg.toString().trim();
                                    // The salt is trimmed and cut to 1024 characters; an empty
                                    // salt is accepted.
                                    if (saltValue.length() > 1024) {
                                        saltValue = saltValue.substring(0, 1024);
                                    }

                                    util.salt = saltValue;
                                    if (headerArg instanceof String) {
                                        String headerValue = headerArg.toString().trim();
                                        // Trimmed and cut to 64 characters; a value that is empty
                                        // after trimming is rejected, and a value longer than 64
                                        // can never be empty, so the else-if order is harmless.
                                        if (headerValue.length() > 64) {
                                            headerValue = headerValue.substring(0, 64);
                                        } else if (headerValue.equals("")) {
                                            throw new LuaError(100, "Error", "Invalid argument headerName");
                                        }

                                        util.headerName = headerValue;
                                        if (validateArg instanceof Boolean) {
                                            util.validateResp = (Boolean) validateArg;
                                            if (hostList instanceof LuaTable) {
                                                // Reads the table's list part; each entry must be a
                                                // non-empty string that passes isValidHostName, and
                                                // the first bad entry throws, discarding the partly
                                                // filled object.
                                                Iterator it = ((LuaTable) hostList).list.iterator();

                                                while (it.hasNext()) {
                                                    Object entry = it.next();
                                                    String hostName;
                                                    if (entry instanceof String) {
                                                        hostName = entry.toString().trim();
                                                        if (hostName.equals("")) {
                                                            throw new LuaError(100, "Error", "Invalid argument hostNamesList.Empty string ");
                                                        }

                                                        if (!isValidHostName(hostName)) {
                                                            throw new LuaError(100, "Error", "Invalid argument hostNamesList. hostName = " + hostName);
                                                        }

                                                        util.hostNames.add(hostName);
                                                    } else {
                                                        throw new LuaError(100, "Error", "Invalid argument hostNamesList. Invalid value " + entry);
                                                    }
                                                }
                                            } else if (hostList != LuaNil.nil) {
                                                throw new LuaError(100, "Error", "Invalid argument hostNamesList");
                                            }

                                            instance = util;
                                        } else {
                                            throw new LuaError(100, "Error", "Invalid argument validateResp");
                                        }
                                    } else {
                                        throw new LuaError(100, "Error", "Invalid argument headerName");
                                    }
                                } else {
                                    throw new LuaError(100, "Error", "Invalid argument salt");
                                }
                            } else {
                                throw new LuaError(100, "Error", "Invalid argument algo");
                            }
                        }
                    }
                }
            }
        } else {
            throw new LuaError(101, "Error", "Invalid number of Arguments");
        }
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Strips one leading "*." and then needs at least two dot-separated labels, each made only of
     * letters, digits and hyphens: "*.example.com" passes as "example" and "com", "localhost"
     * fails with one label, and "a..b" fails on its empty label.
     */
    static boolean isValidHostName(String hostName) {
        if (hostName.startsWith("*.")) {
            hostName = hostName.substring(2);
        }

        String[] parts;
        if ((parts = hostName.split("\\.")).length <= 1) {
            return false;
        } else {
            int count = parts.length;

            for (int i = 0; i < count; ++i) {
                String part = parts[i];
                if (!hostNamePattern.matcher(part).matches()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Digests the bytes with the configured algorithm and writes two hex characters per byte, so a
     * SHA256 result is 64 characters; returns null only when the algorithm is unavailable.
     */
    public final String hash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(this.algorithm);
            digest.update(data);
            data = digest.digest();
            char[] hex = new char[data.length * 2];

            for (int i = 0; i < data.length; ++i) {
                // Masking undoes sign extension, so byte -81 becomes 175, whose high nibble 10
                // gives 'A' and low nibble 15 gives 'F'.
                int value = data[i] & 255;
                hex[i * 2] = hexDigits[value >>> 4];
                hex[i * 2 + 1] = hexDigits[value & 15];
            }

            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of the text; the result is null if hash returns null or UTF-8 is
     * unsupported.
     */
    private String hashString(String text) {
        String hashed = null;

        try {
            hashed = this.hash(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }

        return hashed;
    }

    /**
     * An empty or missing host list matches every host. A "*." entry matches by suffix on a dot
     * boundary, so "*.example.com" accepts "a.example.com" and "example.com" itself.
     */
    public final boolean matchesHostName(String host) {
        // A null host never matches, even when the list is empty.
        if (host == null) {
            return false;
        } else if (this.hostNames != null && this.hostNames.size() != 0) {
            for (String allowed : this.hostNames) {
                if (allowed.startsWith("*.")) {
                    String suffix = allowed.substring(2).toLowerCase();
                    host = host.toLowerCase();
                    // Requiring the "." before the suffix stops "badexample.com" from matching
                    // "*.example.com".
                    if (host.equals(suffix) || host.endsWith("." + suffix)) {
                        return true;
                    }
                    continue;
                }

                // Entries without a wildcard must equal the whole host, ignoring case.
                if (allowed.equalsIgnoreCase(host)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null for a null stream; otherwise copies in 1024-byte chunks until end of stream.
     * Both streams are closed in the finally block, so the caller's stream is consumed and closed
     * even when an IOException propagates.
     */
    public static byte[] readAll(InputStream input) throws IOException {
        byte[] bytes = null;
        if (input != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[1024];

                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                bytes = output.toByteArray();
            } finally {
                CommonUtil.closeQuietly(output);
                CommonUtil.closeQuietly(input);
            }
        }

        return bytes;
    }

    /**
     * A null result means either no stream was given or reading failed; failures are logged, not
     * thrown.
     */
    public static byte[] readAllQuietly(InputStream input) {
        byte[] bytes = null;

        try {
            bytes = readAll(input);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }

        return bytes;
    }

    // Builds a nonce of 8 to 16 upper-case alphanumeric characters taken from a random UUID
    private static String generateNonce() {
        SecureRandom random = new SecureRandom();
        int extra;
        // nextInt(9) yields 0 to 8, so the array length is 8 to 16.
        char[] chars = new char[8 + (extra = random.nextInt(9))];
        String source = UUID.randomUUID().toString().toUpperCase();
        int length = source.length();
        int count = 0;

        // The upper-cased UUID string has 32 hex digits among 36 characters, so skipping the four
        // hyphens still leaves enough to fill even 16 slots; the loop stops once the array is
        // full.
        for (int i = 0; count < 8 + extra && i < length; ++i) {
            char c;
            if (upperAlnumPattern.matcher((c = source.charAt(i)) + "").matches()) {
                chars[count++] = c;
            }
        }

        return new String(chars);
    }

    /**
     * For requests without a body the nonce also fills the body field, giving the text
     * "Request:<salt>:<nonce>:<nonce>" before hashing.
     */
    public final String buildNonceRequestHash() {
        this.nonce = generateNonce();
        return this.buildRequestDigest(this.nonce, this.nonce);
    }

    /**
     * Each call replaces the stored nonce, so validators always check against the most recent
     * request built on this object.
     */
    public final String buildRequestHash(String body) {
        this.nonce = generateNonce();
        String digest = this.buildRequestDigest(this.nonce, body);
        return digest;
    }

    /**
     * With salt "s", nonce "AB12CD34" and body "x" the hashed text is "Request:s:AB12CD34:x".
     */
    private String buildRequestDigest(String nonceValue, String body) {
        StringBuilder builder = new StringBuilder();
        return this.hashString(builder.append("Request:").append(this.salt).append(":").append(nonceValue).append(":").append(body).toString());
    }

    /**
     * Uses the stored nonce and a "Response:" prefix, which keeps the response text different from
     * the request text for the same salt, nonce and body.
     */
    private String buildResponseDigest(String body) {
        StringBuilder builder = new StringBuilder();
        return this.hashString(builder.append("Response:").append(this.salt).append(":").append(this.nonce).append(":").append(body).toString());
    }

    /**
     * A non-empty body is first reduced to its own hex digest, otherwise the "EMPTY_BODY" marker
     * is used; that value then fills the body field of the response digest, which is compared with
     * the received header ignoring case.
     */
    public final int validateResponse(String received, byte[] body) {
        if (received == null) {
            this.result = 2;
            return this.result;
        } else {
            String bodyHash = emptyBody;
            if (body != null && body.length != 0) {
                bodyHash = this.hash(body);
            }

            bodyHash = this.buildResponseDigest(bodyHash);
            this.result = bodyHash.equalsIgnoreCase(received) ? 1 : 2;
            return this.result;
        }
    }

    /**
     * Pairs with buildNonceRequestHash: the nonce itself fills the body field, so the response
     * body bytes play no part.
     */
    public final int validateStoredResponse(String received) {
        if (received == null) {
            this.result = 2;
            return this.result;
        } else {
            String expected = this.buildResponseDigest(this.nonce);
            this.result = expected.equalsIgnoreCase(received) ? 1 : 2;
            return this.result;
        }
    }

    public final String getHeaderName() {
        return this.headerName;
    }

    public final String getNonce() {
        return this.nonce;
    }

    public final boolean isValidateResp() {
        return this.validateResp;
    }

    /**
     * Outcome of the most recent validator call on this object, or 0 if none has run.
     */
    public final int getResult() {
        return this.result;
    }

    public static String getEmptyBody() {
        return emptyBody;
    }

    static {
        emptyBody = "EMPTY_BODY";
        // One hostname label: one or more letters, digits or hyphens.
        hostNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");
        hexDigits = "0123456789ABCDEF".toCharArray();
        // Matches one character; generateNonce uses it to skip the hyphens of the UUID string.
        upperAlnumPattern = Pattern.compile("[A-Z0-9]");
    }

    public HttpIntegrityUtil() {
        this.algorithm = null;
        this.salt = null;
        this.headerName = null;
        this.validateResp = false;
        // Starts as an empty list, not null, so configure can append entries and matchesHostName
        // treats an unconfigured list as matching every host.
        this.hostNames = new ArrayList(10);
        this.nonce = null;
        this.result = 0;
    }
}
