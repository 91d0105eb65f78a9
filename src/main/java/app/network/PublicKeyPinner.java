package app.network;

import com.solvavo.api.util.CommonUtil;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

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

/**
 * Holds the public key pinning implementation
 */
public final class PublicKeyPinner
{
	private static String TAG = "KonyPublicKeyPinningManager";
	private static boolean pinningEnabled = false;
	private X509TrustManagerExtensions extensions = null;

	/**
	 * Exact host names (lower-cased) map to base64 SHA-256 pins of the SubjectPublicKeyInfo.
	 */
	private static HashMap<String, Set<String>> pinsByHost = new HashMap<>();
	/**
	 * Keys are the wildcard suffix without "*.", so "*.example.com" is stored as "example.com".
	 */
	private static HashMap<String, Set<String>> wildcardPins = new HashMap<>();
	/**
	 * Caches the wildcard lookup for each full host, including empty results; it is cleared
	 * whenever the pins are reloaded.
	 */
	private static HashMap<String, Set<String>> resolvedPinsCache = new HashMap<>();

	/**
	 * True if any certificate in the chain has a pinned key, so a match on a leaf, intermediate or
	 * root is enough.
	 */
	private static boolean containsAnyPin(ArrayList<String> certPins, Set<String> pinSet)
	{
		boolean hasMatch = false;
		for (String p: certPins)
			if (pinSet.contains(p))
				hasMatch = true; // Keep going through list of values.

		return hasMatch;
	}

	private static ArrayList<String> computePinHashes(List<X509Certificate> certs) {
		ArrayList<String> pins = new ArrayList<String>();

		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			byte[] publicKey;
			String publicKeyHash;

			for (X509Certificate cert: certs)
			{
				publicKey = cert.getPublicKey().getEncoded();
				// digest() resets the MessageDigest, so one instance can be reused for each
				// certificate.
				sha256.update(publicKey, 0, publicKey.length);
				publicKeyHash = android.util.Base64.encodeToString(sha256.digest(), Base64.NO_WRAP);
				pins.add(publicKeyHash);
			}
		} catch (NoSuchAlgorithmException e){
			KonyApplication.getKonyLoggerInstance().log(0, TAG, Log.getStackTraceString(e));
		}

		return pins;
	}

	private static void loadPinsFromAssets()
	{
		String fileName = "certs/public_keys.json";

		if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
			fileName = "tab/" + fileName;

		try
		{
			InputStream is = KonyMain.getAppContext().getAssets().open(fileName);
			// available() is taken as the whole asset size, and a single read call fills the
			// buffer.
			int size = is.available();
			byte[] buffer = new byte[size];
			int read = is.read(buffer);

			is.close();

			// If the file is empty, log it and stop.
			if (read == -1)
			{
				KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while reading " + fileName + ". File is empty");
				return;
			}

			// Otherwise, process.

			pinsByHost.clear();
			wildcardPins.clear();
			resolvedPinsCache.clear();

			// We've read the file into a String - let's parse it to JSON.
			JSONObject content = new JSONObject(new String(buffer, "UTF-8"));

			Iterator<String> keys = content.keys();

			while (keys.hasNext())
			{
				String hostName = keys.next();

				// Entries whose host fails the same check used by HttpIntegrityUtil are skipped
				// without any log.
				if (!HttpIntegrityUtil.isValidHostName(hostName))
					continue;

				JSONArray pinsJson = content.getJSONArray(hostName);

				// Completes pair as HostName:Set<String>
				Set<String> hostSet = new HashSet<>();

				int length = pinsJson.length();

				for (int i = 0; i < length; i++)
				{
					hostSet.add(pinsJson.getString(i));
				}

				if (hostName.startsWith("*."))
				{
					int loc = hostName.indexOf(".");
					wildcardPins.put(hostName.substring(loc+1).toLowerCase(Locale.ENGLISH), hostSet);
				}
				else
				{
					pinsByHost.put(hostName.toLowerCase(Locale.ENGLISH), hostSet);
				}
			}
		}
		catch (Exception e)
		{	// Log any error hit while reading or parsing the file.
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while reading " + fileName + e.getMessage());
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initTrustManagerExtensions()
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager trustManager = null;

			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					trustManager = (X509TrustManager) tm;
					break;
				}
			}

			extensions = new X509TrustManagerExtensions(trustManager);
		}
		catch (Exception e)
		{
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
		}
	}

	/**
	 * Loads config from properties file
	 */
	public static void loadConfig() throws IOException
	{
		InputStream fis = null;
		Properties props = new Properties();

		try
		{
			if (KonyMain.getAppType() == 3)
				fis = com.solvavo.android.AppResources.openPropertiesStream();

			// Otherwise fall back to the properties file bundled in the assets.
			if (fis == null)
			{
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
					fis = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
				else
					fis = KonyApplication.getAppContext().getAssets().open("application.properties");
			}

			props.load(fis);

			// Pinning turns on only when the value is exactly "Allow Pinned" after trimming; it is
			// never turned back off here.
			String control = props.getProperty("NetworkTrustConfig");
			if(control != null)
			{
				control = control.trim();
				if(control.equals("Allow Pinned"))
				{
					pinningEnabled = true;
					// If the file is missing or unparseable, pinning stays enabled with whatever
					// maps loading left, so every host can fail verification.
					loadPinsFromAssets();
				}
			}
		}
		finally
		{
			CommonUtil.closeQuietly(fis);
		}
	}

	/**
	 * Helper function to perform verification on the possible connection
	 *
	 * @param conn Connection to inspect
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public final void verify(HttpsURLConnection conn) throws Exception
	{
		if (pinningEnabled)
		{
			String hostName = conn.getURL().getHost();

			Certificate[] serverCerts = conn.getServerCertificates();
			// Throws ArrayStoreException if any peer certificate is not an X509Certificate.
			X509Certificate[] certs = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
			List<X509Certificate> certList = Arrays.asList(certs);

			// Depending on the SDK version, get the list of cert chains from the acceptable TrustAnchor CAs to the server.
			// This doesn't work on < Jelly Bean.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				certList = extensions.checkServerTrusted(certs, "RSA", hostName);

			boolean hostError = true;
            boolean alreadyMatched = false;
            String intHost = hostName.toLowerCase(Locale.ENGLISH);

			// List of hashes of the retrieved certificates.
			ArrayList<String> certPins = computePinHashes(certList);
			Set<String>pins;

			if((pins = pinsByHost.get(intHost)) != null)
			{
				// If the host list exists, then make sure that one of the values matches.
				alreadyMatched = containsAnyPin(certPins, pins);
			}

			// Only one level is stripped: a.b.example.com looks up b.example.com, not example.com.
			// A two-label host looks itself up, so a "*.example.com" entry also covers
			// example.com.
			String[] subHosts = intHost.split("\\.");
			// If we don't have a match already, and we have a level of hostName addressable by an asterisk.
			if (!alreadyMatched && subHosts.length >= 2)
			{
				// The asterisk.host key is located.  For example, if asked for www.example.com then the key
				// that will be located is example.com (stored from *.example.com).
				synchronized (resolvedPinsCache)
				{
					pins = resolvedPinsCache.get(intHost);

					if(pins == null)
					{
						pins = new HashSet<>();

						Set<String> trustedKeys = wildcardPins.keySet();
						String searchKey;

						if (subHosts.length == 2) // We only have two addressable levels.  The root key is example.com.
							searchKey = intHost;
						else // We have more than 2 addressable levels.  Strip off the first level of the hostname.
							searchKey = intHost.substring(intHost.indexOf(".") + 1);

						// If we find this key, we write the value to our cache.
						for (String s : trustedKeys)
						{
							if (searchKey.equals(s))
							{
								pins.addAll(wildcardPins.get(s));
								break;
							}
						}

						// Write to our cache whatever we have.  If asterisk.host is not defined, then this set will
						// be empty and cached as empty.
						resolvedPinsCache.put(intHost, pins);
						alreadyMatched = containsAnyPin(certPins, pins);
					}
					else // We have a cache entry.
					{
						alreadyMatched = containsAnyPin(certPins, pins);
					}
				}
			}

			if (alreadyMatched)
			{
				hostError = false;
			}

			// An exception upward at the lua layer.
			if (hostError)
				throw new SSLPeerUnverifiedException("Pin verification failed\n");
		}
	}

	/**
	 * Is pinning enabled at all
	 * @return True if enabled
	 */
	public static boolean isPinningEnabled()
	{
		return pinningEnabled;
	}

	/**
	 * C'tor
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public PublicKeyPinner()
	{
		// We're going to need to get the trust manager extension on newer devices.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			initTrustManagerExtensions();
	}
}
