/*
 * Signs outgoing HTTP requests and checks the digests that come back, using a salted hash. The
 * algorithm, salt, header name, response-check flag and host allow-list come from a script table
 * given to configure. configure checks every entry before it publishes a new shared instance;
 * reset clears that instance, and copy gives each caller its own clone so per-request state is not
 * shared. A create call must run before a verify call on the same object, because it stores the
 * fresh nonce that the response digest is rebuilt from.
 */
package automation;

import android.os.Build;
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
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.solvavo.api.util.CommonUtil;

public final class HttpIntegrityValidator {

    /**
     * Holds the canonical name from the algorithms list, never the caller's spelling, and hashHex
     * passes it straight to MessageDigest.getInstance.
     */
    private String algorithm = null;
    private String salt = null;
    private String headerName = null;
    private boolean validateResponse = false;
    private ArrayList<String> hostNames = new ArrayList<String>(10);

    /**
     * Set by each createRequestSignature or createSignedRequest call and read by
     * buildResponseDigest; it stays null until one of them runs.
     */
    private String nonce = null;

    private static String TAG = "KonyHTTPIntegrityUtil";
    private static String[] algorithms = new String[] {"MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};

    private static HttpIntegrityValidator instance = null;
    private static String emptyBody = "EMPTY_BODY";
    /**
     * Last verification outcome: 1 when the digests match, 2 otherwise, and 0 before any verify
     * call.
     */
    private int result = 0;

    /**
     * Returns null when configure has not succeeded or reset has run. Only the configuration
     * fields are carried over, so the clone starts with nonce null and result 0. The host list is
     * cloned, so adding to one list leaves the other unchanged.
     */
    static HttpIntegrityValidator copy() {
        if (HttpIntegrityValidator.instance == null) {
            return null;
        }
        HttpIntegrityValidator validator = new HttpIntegrityValidator();
        validator.algorithm = new String(instance.algorithm);
        validator.salt = new String(instance.salt);
        validator.headerName = new String(instance.headerName);
        validator.validateResponse = instance.validateResponse;
        validator.hostNames = (ArrayList<String>)HttpIntegrityValidator.instance.hostNames.clone();
        return validator;
    }

    public static void configure(Object[] args) {
        // The only accepted argument is a table in the first position; anything else raises code
        // 101.
        if ((args == null) ||  (args.length <= 0) || !(args[0] instanceof LuaTable)) {
            throw new com.solvavo.vm.LuaError(101, "Error", "Invalid number of Arguments");
        }

        LuaTable input = (LuaTable)args[0];

        // All four required keys are checked for presence before any type check, so a missing key
        // is reported ahead of an invalid one. hostNamesList is optional.
        Object argAlgo = input.getTable("algo") ;
        if (argAlgo == LuaNil.nil) {
            throw new com.solvavo.vm.LuaError(101, "Error", "Missing argument algo");
        }

        Object argSalt = input.getTable("salt");
        if (argSalt == LuaNil.nil) {
            throw new com.solvavo.vm.LuaError(101, "Error", "Missing argument salt");
        }
        Object argHeaderName = input.getTable("headerName");
        if (argHeaderName == LuaNil.nil) {
            throw new com.solvavo.vm.LuaError(101, "Error", "Missing argument headerName");
        }

        Object argValidateResp = input.getTable("validateResp");
        if (argValidateResp == LuaNil.nil) {
            throw new com.solvavo.vm.LuaError(101, "Error", "Missing argument validateResp");
        }

        Object argHostNamesList = input.getTable("hostNamesList");

        // Settings go onto a local object and reach instance only at the end, so a thrown error
        // keeps the previous configuration in force.
        HttpIntegrityValidator validator = new HttpIntegrityValidator();


        if (!(argAlgo instanceof String)) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument algo");
        }

        String algo = argAlgo.toString().trim();

        // SHA224 is refused below API level 21 before the provider is even asked.
        if (algo.equalsIgnoreCase("SHA224") && (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument algo.SHA224 Not supported below API level 21");
        }

        // Matching ignores case, so "sha256" stores "SHA256"; an unknown name leaves algorithm
        // null.
        for (String a : algorithms) {
            if (algo.equalsIgnoreCase(a)) {
                validator.algorithm = a;
                break;
            }
        }

        if (validator.algorithm == null) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument algo");
        }

        // Probes the device's provider once here, so hashHex does not fail on this name later in
        // normal runs.
        try {
            MessageDigest.getInstance(validator.algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument algo. This algorithm is not supported on this device\n" + e);
        }

        if (!(argSalt instanceof String)) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument salt");
        }

        String salt = argSalt.toString().trim();

        // The salt is trimmed and then cut to 1024 characters, so a 1500-character salt keeps its
        // first 1024; an empty salt is accepted.
        if (salt.length() > 1024) {
            salt = salt.substring(0, 1024);
        }

        validator.salt = salt;

        if (!(argHeaderName instanceof String)) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument headerName");
        }
        String headerName = argHeaderName.toString().trim();

        // A header name longer than 64 characters is cut rather than refused; only a name that is
        // empty after trimming is refused.
        if (headerName.length() > 64) {
            headerName = headerName.substring(0, 64);
        } else if (headerName.equals("")) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument headerName");
        }

        validator.headerName = headerName;

        if (!(argValidateResp instanceof Boolean)) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument validateResp");
        }

        validator.validateResponse = (Boolean)argValidateResp;

        // Only the table's array part is read. One bad entry aborts the whole call. Leaving the
        // list out keeps hostNames empty, which isHostAllowed treats as allowing every host.
        if (argHostNamesList instanceof LuaTable) {
            Vector elements = ((LuaTable)argHostNamesList).list;
            for (Object e : elements) {
                if (!(e instanceof String)) {
                    throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument hostNamesList. Invalid value " + e);
                }
                String hostName = e.toString().trim();
                if (hostName.equals("")) {
                    throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument hostNamesList.Empty string ");
                }
                if (isValidHostname(hostName)) {
                    validator.hostNames.add(hostName);
                } else {
                    throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument hostNamesList. hostName = " +  hostName);
                }
            }
        } else if (argHostNamesList != LuaNil.nil) {
            throw new com.solvavo.vm.LuaError(100, "Error", "Invalid argument hostNamesList");
        }

        instance = validator;
    }

    public static void reset() {
        instance = null;
    }

    private static Pattern hostNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");
    /**
     * A leading "*." is stripped, and then at least two dot-separated labels of letters, digits
     * and hyphens are required. "*.example.com" becomes ["example","com"] and passes; "localhost"
     * has one label and fails; "a..b" has an empty label, which fails the pattern.
     */
    static boolean isValidHostname(String hostname) {
        if (hostname.startsWith("*.")) {
            hostname = hostname.substring(2);
        }
        String[] comps = hostname.split("\\.");
        Matcher mat;

        if (comps.length <= 1) {
            return false;
        }

        for (String c : comps) {
            mat = hostNamePattern.matcher(c);
            if (!mat.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the digest as uppercase hex, two characters per byte, so SHA256 gives 64 characters.
     * It returns null only when the algorithm is unavailable, after logging.
     */
    final String hashHex(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(input);
            byte[] hashed = digest.digest();
            char[] hexChars = new char[hashed.length * 2];
            for (int j = 0; j < hashed.length; j++) {
                // Masking turns the signed byte into 0..255: byte 0xA3 gives v=163, 163>>>4=10
                // gives 'A', and 163&15=3 gives '3'.
                int v = hashed[j] & 0xFF;
                hexChars[j * 2] = hexDigits[v >>> 4];
                hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
            }
            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    private String hashString(String input) {
        String hashed = null;
        try {
            // Hashing the UTF-8 bytes makes the digest independent of the device's default
            // charset.
            byte[] sum = input.getBytes("UTF-8");
            hashed = hashHex(sum);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(unsupportedEncodingException));
        }
        return hashed;
    }

    /**
     * A null host is refused, and an empty allow-list admits every non-null host. "*.example.com"
     * matches "example.com" and "api.example.com" but not "badexample.com", because the suffix
     * check includes the dot. Plain entries need an exact match that ignores case.
     */
    final boolean isHostAllowed(String hostName) {
        if (hostName == null) {
            return false;
        }

        if ((hostNames == null) || (hostNames.size() == 0))  {
            return true;
        }

        for (String domain : hostNames) {
            if (domain.startsWith("*.")) {
                domain = domain.substring(2).toLowerCase();
                if (hostName.equalsIgnoreCase(domain) || hostName.toLowerCase().endsWith("." + domain)) {
                    return true;
                }
            } else if  (domain.equalsIgnoreCase(hostName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads to end of stream in 1024-byte chunks and closes both streams in the finally block,
     * even when a read throws; a null stream gives null.
     */
    static byte[] readAll(InputStream is) throws IOException {
        if (is != null) {
            ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
            try {
                byte[] data = new byte[1024];
                int n;

                while ((n = is.read(data)) != -1) {
                    bAOS.write(data, 0, n);
                }
                bAOS.flush();
                return bAOS.toByteArray();
            } finally {
                CommonUtil.closeQuietly(bAOS);
                CommonUtil.closeQuietly(is);
            }
        }
        return null;
    }

    /**
     * Logs the IOException and returns null, so null means either no stream or a failed read.
     */
    static byte[] readAllQuietly(InputStream is) {
        try {
            return readAll(is);
        } catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }
        return  null;
    }

    private static Pattern alphaNumPattern = Pattern.compile("[A-Z0-9]");

    /**
     * Length is 8 plus nextInt(9), so 8 to 16 characters. Only the uppercase letters and digits of
     * an uppercased random UUID are copied, skipping hyphens; a UUID has 32 such characters, so
     * the buffer always fills.
     */
    private static String generateNonce(){
        SecureRandom srand = new SecureRandom();

        int extra = srand.nextInt(9);

        char[] buf = new char[8 + extra];

        String s = UUID.randomUUID().toString().toUpperCase();
        //generated uuid example : 48E4C6A9-38FD-4B27-8ECD-D496EA9AE8E5
        for (int i = 0, li = 0, l = s.length(); i < 8 + extra && li < l ;li++) {
            char c = s.charAt(li);

            Matcher mat = alphaNumPattern.matcher(c + "");

            if (mat.matches()) {
                buf[i++] = c;
            }
        }
        return new String(buf);
    }

    /**
     * The nonce fills both the nonce and url places of the digest. The stored nonce is
     * overwritten, so any later verify call on this object uses the new one.
     */
    final String createRequestSignature() {
        nonce = generateNonce();
        return buildRequestDigest(nonce, nonce);
    }

    final String createSignedRequest(String url) {
        nonce = generateNonce();
        return buildRequestDigest(nonce, url);
    }

    /**
     * The "Request:" prefix keeps request digests apart from response digests built from the same
     * salt and nonce.
     */
    private String buildRequestDigest(String requestNonce, String url) {
        return hashString("Request:" + salt + ":" + requestNonce + ":" + url);
    }

    /**
     * Combines the nonce stored by the last create call with the given value; the parameter does
     * not replace that field.
     */
    private String buildResponseDigest(String requestNonce) {
        return hashString("Response:" + salt + ":" + nonce + ":" + requestNonce);
    }

    /**
     * The received digest is compared, ignoring case, with a hash of "Response:salt:nonce:H". H is
     * the hex hash of the body, or the fixed marker when the body is null or empty. A null digest
     * gives 2 without any hashing.
     */
    final int verifyResponseBody(String clientRequestDigest, byte[] response) {
        if (clientRequestDigest == null) {
            result = 2;
            return result;
        }

        String body = HttpIntegrityValidator.emptyBody;

        if (response != null && response.length != 0) {
            body = hashHex(response);
        }

        String myDigest = buildResponseDigest(body);
        if (myDigest.equalsIgnoreCase(clientRequestDigest)) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Runs the same check without a body, passing the stored nonce in both places of the response
     * digest.
     */
    final int verifyResponse(String clientRequestDigest) {
        if (clientRequestDigest == null) {
            result = 2;
            return result;
        }

        String myDigest = buildResponseDigest(nonce);
        if (myDigest.equalsIgnoreCase(clientRequestDigest)) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    final String getHeaderName() {
        return this.headerName;
    }

    final String getNonce() {
        return this.nonce;
    }

    final boolean isValidateResponse() {
        return this.validateResponse;
    }

    final int getResult() {
        return result;
    }

    /**
     * Exposes the marker so other code can build the same value for an empty body.
     */
    static String getEmptyBody() {
        return HttpIntegrityValidator.emptyBody;
    }

    /**
     * The digits are uppercase, and both verify methods compare with equalsIgnoreCase, so
     * lowercase hex from the other side also matches.
     */
    private static char[] hexDigits = "0123456789ABCDEF".toCharArray();

}
