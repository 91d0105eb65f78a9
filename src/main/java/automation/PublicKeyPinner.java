/*
 * Pins server public keys for HTTPS connections. loadPinningConfig reads the app's properties.
 * Only when NetworkTrustConfig is "Allow Pinned" does it turn pinning on and load the host-to-pin
 * sets from a JSON asset into static maps, keeping exact hosts and "*." wildcard suffixes apart.
 * verifyPins hashes each certificate's public key in the chain (SHA-256, Base64). It throws
 * SSLPeerUnverifiedException unless one hash is in the exact host's set or, failing that, in the
 * wildcard set for the host's parent domain; that wildcard lookup is cached per host. The maps and
 * the flag are static and shared by all instances.
 */
package automation;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.AppResources;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import com.solvavo.api.util.CommonUtil;

public final class PublicKeyPinner {

    private static String TAG = "KonyPublicKeyPinningManager";
    /**
     * Set only by loadPinningConfig. While it is false, verifyPins returns without checking
     * anything.
     */
    private static boolean pinningEnabled = false;

    /**
     * Built by the constructor on API 17 and later. verifyPins uses it to validate the chain
     * against the platform CAs.
     */
    private X509TrustManagerExtensions trustExtensions = null;

    /**
     * Maps each lower-cased exact hostname to its set of Base64 SHA-256 pins.
     */
    private static HashMap<String, Set<String>> pinsByHost = new HashMap<String, Set<String>>();
    /**
     * Keyed by the wildcard without its "*." prefix, so "*.Example.com" is stored under
     * "example.com".
     */
    private static HashMap<String, Set<String>> pinsByWildcard = new HashMap<String, Set<String>>();
    /**
     * Caches wildcard lookups per host, including empty sets for hosts with no wildcard entry.
     * loadPins clears it along with the other maps.
     */
    private static HashMap<String, Set<String>> pinCache  = new HashMap<String, Set<String>>();

    /**
     * True if any computed pin is in pinsRef. An empty computed list gives false.
     */
    private static boolean matchesAnyPin(ArrayList<String> computedPin, Set<String> pinsRef) {
        boolean found = false;
        for (String cPin : computedPin) {
            if (pinsRef.contains(cPin)) {
                found = true;
            }
        }
        return found;
    }

    private static ArrayList<String> computePins(List<X509Certificate> chain) {
        ArrayList<String> pins = new ArrayList<String>();
        try {
            // digest() resets the MessageDigest, so each certificate's key is hashed on its own
            // with this single instance.
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : chain) {
                // getEncoded returns the DER SubjectPublicKeyInfo, so the pin covers the key and
                // its algorithm rather than the whole certificate.
                byte[] publicKey = cert.getPublicKey().getEncoded();
                sha256.update(publicKey, 0, publicKey.length);
                pins.add(Base64.encodeToString(sha256.digest(), Base64.NO_WRAP));
            }

        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, the list stays empty, so no pin can match and verifyPins
            // throws.
            KonyApplication.getKonyLoggerInstance().log(0, TAG, Log.getStackTraceString(e));
        }
        return pins;
    }

    private static void loadPins() {
        String fileName = "certs/public_keys.json"; //$NON-NLS-1$
        // A universal app on a tablet reads its own copy of the file under tab/.
        if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
            fileName = "tab/" + fileName; //$NON-NLS-1$
        }
        try {
            InputStream in = KonyMain.getAppContext().getAssets().open(fileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            int bytesRead = in.read(buffer);
            in.close();
            if (bytesRead != -1) {
                // The maps are cleared only after the read, so an asset that cannot be opened
                // leaves the earlier pins in place.
                pinsByHost.clear();
                pinsByWildcard.clear();
                pinCache.clear();
                String json = new String(buffer, "UTF-8"); //$NON-NLS-1$
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // Keys that fail hostname validation are skipped together with their pins.
                    if (!HttpIntegrityValidator.isValidHostname(key)) {
                        continue;
                    }
                    Set<String> pins = new HashSet<String>();

                    Object pinsVal = jsonObject.get(key);
                    // A value may be an array of strings or a single string. Non-string items in
                    // an array are logged and dropped, and any other value type skips the key.
                    if (pinsVal instanceof  JSONArray) {
                        JSONArray keyArr = jsonObject.getJSONArray(key);
                        int length = keyArr.length();
                        for (int i = 0; i < length; i++) {
                            Object obj = keyArr.get(i);
                            if (obj instanceof String) {
                                pins.add(obj.toString());
                            } else {
                                KonyApplication.getKonyLoggerInstance().log(0, TAG, "Provided Pin value = " +  obj.toString() + " should be of type string for domain :: " + key);
                            }
                        }
                    } else if (pinsVal instanceof  String) {
                        pins.add(pinsVal.toString());
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Provided Pin/Pins set = " +  pinsVal.toString() + " should be of type array or string for domain :: " + key);
                        continue;
                    }

                    if (key.startsWith("*.")) {
                        // Taking the substring after the first dot removes the "*." prefix, so
                        // "*.api.example.com" is stored under "api.example.com".
                        pinsByWildcard.put(key.substring(key.indexOf(".") + 1).toLowerCase(Locale.ENGLISH), pins); //$NON-NLS-1$
                    }
                    else {
                        // Keys that become equal after lower-casing overwrite each other, and the
                        // last one read wins.
                        pinsByHost.put(key.toLowerCase(Locale.ENGLISH), pins);
                    }
                }
            }
            else {
                KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while reading " + fileName + ". File is empty");
            }
        } catch (Exception e) {
            // Read and parse errors are only logged. pinningEnabled has already been set, so
            // pinning stays on with whatever the maps hold.
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while reading " + fileName + " , " + e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initTrustManager() {
        try {
            TrustManagerFactory trustFact = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the platform's default
            // trusted CAs.
            trustFact.init((KeyStore) null);
            X509TrustManager trustMan = null;
            for (TrustManager currTrustManager : trustFact.getTrustManagers()) {
                if (currTrustManager instanceof X509TrustManager) {
                    trustMan = (X509TrustManager) currTrustManager;
                    break;
                }
            }
            // Wraps the first X509TrustManager the factory returns, to get the hostname-aware
            // checkServerTrusted that returns the validated chain.
            this.trustExtensions = new X509TrustManagerExtensions(trustMan);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
        }
    }

    public static void loadPinningConfig () throws IOException {
        Properties prop = new Properties();
        InputStream pr = null;
        try {
            // App type 3 tries AppResources first. Any other type, or a null stream from there,
            // falls back to the packaged properties asset.
            if (KonyMain.getAppType() == 3) {
                pr =  AppResources.openPropertiesStream();
            }
            if (pr == null) {
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    pr = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                }
                else {
                    pr = KonyApplication.getAppContext().getAssets().open("application.properties");
                }
            }
            prop.load(pr);

            String key = prop.getProperty("NetworkTrustConfig");
            if (key != null) {
                key = key.trim();
                // The comparison is exact and case-sensitive after trimming. Any other value
                // leaves pinning off and loads no pins.
                if (key.equals("Allow Pinned")) {
                    pinningEnabled = true;
                    loadPins();
                }
            }
        }
        finally {
            // Runs even when load throws, and the IOException still propagates to the caller.
            CommonUtil.closeQuietly(pr);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void verifyPins(HttpsURLConnection conn) throws Exception {
        if (pinningEnabled) {
            String hostname = conn.getURL().getHost();
            Certificate[] serverCerts = conn.getServerCertificates();
            // Copies the certificates into an X509Certificate array. A certificate of another type
            // makes Arrays.copyOf throw ArrayStoreException.
            ArrayList<X509Certificate> chain = new ArrayList(Arrays.asList(Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class)));
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Throws CertificateException when the chain does not validate for this host, so
                // an untrusted server fails before any pin is compared. The returned chain, which
                // is the one used for verification, replaces the server's chain, so the pins are
                // hashed from it.
                List<X509Certificate> trusted = trustExtensions.checkServerTrusted(chain.toArray(new X509Certificate[chain.size()]), "RSA", hostname); //$NON-NLS-1$
                chain = new ArrayList(trusted);
            }

            String lowerCaseHost = hostname.toLowerCase(Locale.ENGLISH);
            ArrayList<String> computedPins = computePins(chain);

            boolean match = false;

            Set<String> pins = pinsByHost.get(lowerCaseHost);
            if (pins != null) {
                match = matchesAnyPin(computedPins, pins);
            }
            // Wildcards are tried only when the exact set did not match and the host has at least
            // two labels.
            String[] hostComp = lowerCaseHost.split("\\.");
            int labelCount = hostComp.length;
            if (!match && labelCount >= 2) {
                // Holding the lock makes the cache lookup, the wildcard scan and the insert one
                // step for concurrent callers.
                synchronized (pinCache) {
                    Set<String> pReference = pinCache.get(lowerCaseHost);
                    if (pReference == null) {
                        pReference = new HashSet<String>();
                        Set<String> allWildcards = pinsByWildcard.keySet();
                        String search = null;
                        // A two-label host is looked up whole, so "example.com" takes the pins of
                        // "*.example.com". A longer host drops only its first label, so
                        // "a.b.example.com" looks up "b.example.com".
                        if (labelCount == 2) {
                            search = lowerCaseHost;
                        } else {
                            search = lowerCaseHost.substring(lowerCaseHost.indexOf(".") + 1);
                        }
                        for (String wc : allWildcards) {
                            if (search.equals(wc)) {
                                Set<String> wPin = pinsByWildcard.get(wc);
                                pReference.addAll(wPin);
                                break;
                            }
                        }
                        // The result is cached even when it is an empty set, so later calls for
                        // this host skip the scan until the pins are reloaded.
                        pinCache.put(lowerCaseHost, pReference);
                        match = matchesAnyPin(computedPins, pReference);
                    } else {
                        match = matchesAnyPin(computedPins, pReference);
                    }
                }
            }
            if (!match) {
                // Also thrown for a host that has no configured pins at all, so with pinning on
                // every host that is verified must be covered.
                throw new SSLPeerUnverifiedException("Pin verification failed\n");
            }
        }
        return;
    }

    static boolean isPinningEnabled() {
        return pinningEnabled;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    PublicKeyPinner() {
        // Below API 17 trustExtensions stays null. verifyPins then skips the platform check and
        // hashes the certificates as the server sent them.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initTrustManager();
        }
    }
}
