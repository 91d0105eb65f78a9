/*
 * Supplies TLS sockets built from a fresh TLS context on every call, using static state shared by
 * all instances: a trust mode read from the application properties asset, a lazily cached trust
 * manager array and optional client key managers loaded from a PKCS#12 blob. loadTrustConfig
 * should run before the first socket or cipher-suite request, because createSslContext keeps the
 * first non-null trust managers it builds and does not rebuild them when the mode changes later.
 * In bundled mode the trust managers come from a key store filled with the certificates in the
 * certs asset folder. On platforms older than API 11, a nested X509TrustManager wraps that store
 * and retries a rejected chain after reordering it. Every new socket passes through
 * configureSocket, and applyHostnameVerifier relaxes hostname checks on a given
 * HttpsURLConnection.
 */
package app.network;

import android.os.Build;
import com.solvavo.api.io.RawBytes;

import com.solvavo.api.util.CommonUtil;

import android.util.Log;

import com.solvavo.android.AppResources;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.api.util.Base64Codec;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class NetworkTrustSocketFactory extends SSLSocketFactory
{
    /**
     * Log tag for every entry written by this class and its nested trust manager.
     */
    private static String TAG = "KonySSLSktFactURLConn";
    /**
     * Trust mode codes; trustMode holds one of them, is written only by loadTrustConfig and is
     * read by createSslContext, createTrustManagers and applyHostnameVerifier.
     */
    private final static int trustNone = 0;
    private final static int trustBundled = 1;
    private final static int trustAll = 2;
    private final static int trustPinned = 3;
    /**
     * Stays trustNone until loadTrustConfig reads a recognised value.
     */
    private static int trustMode = trustNone;
    /**
     * Cache filled by createSslContext on the first call outside pinned mode; while
     * createTrustManagers returns null it stays null and is rebuilt on the next call.
     */
    private static TrustManager[] trustManagers = null;
    /**
     * Changed only by setVerifyHostnames; read by applyHostnameVerifier.
     */
    private static boolean verifyHostnames = true;
    /**
     * Verifier that accepts every hostname and session; installed by applyHostnameVerifier.
     */
    private static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        public final boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    };

    /**
     * Client key managers set by loadClientCertificate and cleared by clearClientCertificate;
     * createSslContext passes them to SSLContext.init as they are, and null lets the platform
     * choose its default.
     */
    private static KeyManager[] keyManagers = null;

    /**
     * Loads the trust configuration from application.properties.
     *
     * @throws IOException
     */
    public static void loadTrustConfig() throws IOException
    {
        Properties properties = new Properties();
        InputStream inStream = null;
        try
        {
            // App type 3 first asks the app resources for a properties stream; other types, or a
            // null result, fall back to the bundled asset.
            if (KonyMain.getAppType() == 3)
            {
                inStream = AppResources.openPropertiesStream();
            }
            if (inStream == null)
            {
                // Universal apps running on a tablet read the copy under tab/ instead of the root
                // asset.
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice){
					inStream = KonyApplication.getAppContext().getAssets().open("tab/application.properties"); 
				} else {
					inStream = KonyApplication.getAppContext().getAssets().open("application.properties");
				}
            }

            // If opening the asset or loading fails, the IOException propagates and trustMode
            // keeps its previous value.
            properties.load(inStream);

            String mode = null;

            // A missing key leaves the mode unchanged; the value is trimmed and then matched
            // case-sensitively, so " Allow Bundled " selects trustBundled while "all" or any other
            // text hits the default branch and changes nothing.
            if ((mode = properties.getProperty("NetworkTrustConfig")) != null)
            {
                mode = mode.trim();
                switch (mode)
                {
                case "None":
                    trustMode = trustNone;
                    break;
                case "Allow Bundled":
                    trustMode = trustBundled;
                    break;
                case "All":
                    trustMode = trustAll;
                    break;
                case "Allow Pinned":
                    trustMode = trustPinned;
                    break;
                default:
                    break;
                }
            }
        }
        finally {
			// Runs on every path, including when load throws, so the asset stream is released.
			CommonUtil.closeQuietly(inStream);
		}
    }

    /**
     * Builds a new TLS context for each socket or cipher-suite request; any failure is rethrown as
     * an IOException that carries only the original message.
     */
    private static SSLContext createSslContext() throws IOException
    {
        try
        {
            SSLContext ctx = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = null;
            KeyManager[] keyManagers = NetworkTrustSocketFactory.keyManagers;
            // Pinned mode passes null trust managers, so the platform default trust managers
            // apply, and the cache is neither read nor filled.
            if (trustMode == trustPinned)
            {
                trustManagers = null;
            }
            else
            {
                // Built once; a later switch between none, bundled and all keeps reusing the array
                // built for the earlier mode.
                if (NetworkTrustSocketFactory.trustManagers == null)
                {
                    NetworkTrustSocketFactory.trustManagers = createTrustManagers();
                }
                trustManagers = NetworkTrustSocketFactory.trustManagers;
            }

            // keyManagers is read on each call, so a client certificate loaded or cleared later
            // affects the next socket; the null SecureRandom selects the default source.
            ctx.init(keyManagers, trustManagers, null);
            return ctx;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Creates the proper TrustManagers based on the trustMode.
     *
     * @return
     */
    private static TrustManager[] createTrustManagers()
    {
        // other modes return null, so the platform's default trust managers are used.
        if (trustMode == trustBundled)
        {
            // API 11 and later use the platform's default TrustManagerFactory over the bundled
            // certificate store.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB)
            {
                // trust the bundled server certificates.
                final String tmfAlgorithm = javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = null;
                try {
                    tmf = javax.net.ssl.TrustManagerFactory.getInstance(tmfAlgorithm);
					// loadCertificateStore can return a partly filled store or null;
					// TrustManagerFactory.init with a null store uses the factory's default
					// source.
					tmf.init(loadCertificateStore());
                    return tmf.getTrustManagers();
                } catch (NoSuchAlgorithmException e) {
					KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
				} catch (KeyStoreException e) {
					KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
                }
                // Reached only after a logged failure; createSslContext then leaves the cache
                // empty, SSLContext.init gets null trust managers, and the next call tries again.
                return null;
			}
			else
            {
                // Older platforms: a trust manager over the bundled certificates that can reorder the chain.
            	KeyStoreTrustManager trustManager = null;
            	try {
					// On a failure, trustManager stays null and that null is what the one-element
					// array below carries.
					trustManager = new KeyStoreTrustManager(loadCertificateStore());
            	} catch (NoSuchAlgorithmException e) {
            		KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
				} catch (KeyStoreException e) {
					KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
            	}
                TrustManager[] tmArray = new TrustManager[] { trustManager };
                return tmArray;
            }
        }
        else if (trustMode == trustAll)
        {
            // Wraps the shared instance from getInstance in a one-element array that is cached
            // like the bundled case.
            TrustManager trustManager = KonyAllowAllTrustManager.getInstance();
            TrustManager[] tmArray = new TrustManager[] { trustManager };
            return tmArray;
        }
        // None and pinned modes end here, so SSLContext.init receives null and uses the default
        // trust managers.
        return null;
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over the already connected socket s; with autoClose set, closing the TLS
        // socket also closes s.
        return configureSocket(createSslContext().getSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket() throws IOException
    {
        // Returns an unconnected socket; the caller connects it later.
        return configureSocket(createSslContext().getSocketFactory().createSocket());
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException
    {
        // Like every overload here, the platform factory opens the connection and configureSocket
        // only adjusts and logs the result.
        return configureSocket(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return configureSocket(createSslContext().getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException
    {
        return configureSocket(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return configureSocket(createSslContext().getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    public static void setVerifyHostnames(Object[] hostnameVerification)
    {
        // Only a Boolean first element is used; a null or empty array or another type keeps the
        // flag, e.g. {Boolean.FALSE} turns checks off while {"false"} changes nothing.
        if (hostnameVerification != null && hostnameVerification.length > 0 && hostnameVerification[0] instanceof Boolean){
			verifyHostnames = (Boolean) hostnameVerification[0];
		}
    }

    public static void applyHostnameVerifier(HttpsURLConnection conn)
    {
        // Only changes the connection passed in; in all other cases the connection keeps whatever
        // verifier it already has.
        if (trustMode == trustAll || !verifyHostnames){
			conn.setHostnameVerifier(allowAllHostnames);
		}
    }

    private static Socket configureSocket(Socket socket)
    {
        // Null and non-TLS sockets are returned untouched.
        if (socket != null && socket instanceof SSLSocket)
        {
            SSLSocket ssl = (SSLSocket) socket;

            String[] protocols;
            String[] cipherSuites;

            // Below API 21, every supported protocol is enabled, not just the defaults. The suites
            // are set back to their current enabled set, which leaves them as they were. On later
            // versions, nothing is changed and the values are read only for logging.
            if(KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
                protocols = ssl.getSupportedProtocols();
                cipherSuites = ssl.getEnabledCipherSuites();

                if (protocols != null){
                    ssl.setEnabledProtocols(protocols);
                }				
                if(cipherSuites != null){
                    ssl.setEnabledCipherSuites(cipherSuites);
                }	
            }else{
                protocols = ssl.getEnabledProtocols();
                cipherSuites = ssl.getEnabledCipherSuites();
            }
            // Logs what the socket ends up with, one entry per protocol and per suite.
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Supported Protocols: ");
            
            for(String protocol:protocols){
                KonyApplication.getKonyLoggerInstance().log(0, TAG, protocol+"");
            }
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Supported CipherSuites:");
            
            for(String cipherSuite: cipherSuites){
                KonyApplication.getKonyLoggerInstance().log(0, TAG, cipherSuite+"");
            }
        }
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites()
    {
    	// Stays empty when the context cannot be built, so callers get a zero-length array rather
    	// than an exception.
    	String[] cipherSuites = new String[0];
        try
        {
            // Building the context here also fills the trust manager cache as a side effect.
            SSLContext sslContext = createSslContext();
            SSLSocketFactory ssl = sslContext.getSocketFactory();
            cipherSuites = ssl.getDefaultCipherSuites();
        }
        catch (IOException e)
        {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }

        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Default CipherSuites:");
        
        for(String cipherSuite: cipherSuites){
        	KonyApplication.getKonyLoggerInstance().log(0, TAG, cipherSuite+"");
        }

        return cipherSuites;
    }  

    @Override
    public final String[] getSupportedCipherSuites()
    {
    	// Same pattern as getDefaultCipherSuites: an empty array after a logged failure, otherwise
    	// the full supported list of the context's factory.
    	String[] cipherSuites = new String[0];
        try
        {
            SSLContext sslContext = createSslContext();
            SSLSocketFactory ssl = sslContext.getSocketFactory();

            cipherSuites = ssl.getSupportedCipherSuites();
        }
        catch (IOException e)
        {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }
        
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Default Supported CipherSuites: ");
        
        for(String cipherSuite: cipherSuites){
        	KonyApplication.getKonyLoggerInstance().log(0, TAG, cipherSuite+"");
        }
        
        return cipherSuites;
    }

    /**
     * Used in API < 11.
     */
    static final class KeyStoreTrustManager implements X509TrustManager
    {
        /**
         * Delegates from a factory initialised with the bundled store; keyStore is kept for the
         * alias lookup in the fallback path.
         */
        private final TrustManager[] trustManagers;
        private final KeyStore keyStore; 

        /**
         * Initialize the Trust Manager with the KeyStore.
         *
         * @param keyStore
         * @throws NoSuchAlgorithmException
         * @throws KeyStoreException
         */
        public KeyStoreTrustManager(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            // Uses the fixed "X509" algorithm instead of the platform default that the API 11+
            // path asks for.
            final String tmfAlgorithm = "X509";
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        }

        /**
         * Validates the chain; if that fails, retries with the chain reordered from leaf to root,
         * or accepts an already ordered chain that contains a certificate from the KeyStore once
         * each certificate before it is signed by the next one.
         */
        public final void checkServerTrusted(final X509Certificate[] chain,
                final String authType) throws CertificateException {

        	// Every delegate must accept the chain; the first rejection moves to the reordering
        	// fallback.
        	try {
        		for (TrustManager tm : trustManagers) {
        			((X509TrustManager) tm).checkServerTrusted(chain, authType);
        		}
        	}catch(CertificateException e){
        		//Reorder the chain
        		try
        		{
        			X509Certificate[] tminOrdered = null;
        			tminOrdered = new X509Certificate[chain.length];
        			List<X509Certificate> inputCertList = Arrays.asList(chain);

                    //Root CA Certificate
                    X509Certificate rootCertificate = null;

                    // The reordered array is filled from its last slot backwards, leaving the root
                    // at the end and the leaf at index 0.
                    int tminOrderedIndex = chain.length - 1;
                    X509Certificate candidate = null;
                    // The root is the first certificate, in chain order, whose issuer does not
                    // appear in the chain or whose matching signer is itself. For [B, A, R] where
                    // R signs B and B signs A, B and A both find another signer and R finds
                    // itself, so R is the root.
                    for (X509Certificate cert : inputCertList) {
                        candidate = cert;
                        X509Certificate signer = null;
                        for (X509Certificate ca : inputCertList) {
                            if (ca.getSubjectDN().equals(candidate.getIssuerDN())) {
                                signer = ca;
                                break;
                            }
                        }
                        if(signer == null || signer.equals(candidate)){
                            rootCertificate = candidate;
                            break;
                        }
                    }

                    tminOrdered[tminOrderedIndex] = rootCertificate; 
                    final X509Certificate ROOT_CERT = rootCertificate;            

                    X509Certificate prev = ROOT_CERT;
                    while (true) {
                        X509Certificate next = null; 
                        for (X509Certificate ca : inputCertList) {
                            final Principal issuer = ca.getIssuerDN();
                            final Principal subject = prev.getSubjectDN();

                            // Finds the certificate issued by the previous one. In the example, R
                            // leads to B, which goes into slot 1, and B leads to A, which goes
                            // into slot 0, giving [A, B, R].
                            if (issuer.equals(subject) && !ca.equals(prev)) { 
                                next = ca;
                                break;
                            }    
                        }
                        
                        prev = next;
                        // Stops when nothing in the chain was issued by the previous certificate,
                        // or when slot 0 has been filled.
                        if (next == null || tminOrderedIndex <= 0){
							break;
						}

                        tminOrdered[--tminOrderedIndex] = next;
                    }
                    
                    // If the reordered array differs from the input, the whole check, fallback
                    // included, runs again on it; [B, A, R] becomes [A, B, R] and is rechecked.
                    if(!Arrays.equals(chain, tminOrdered)){
                    	checkServerTrusted(tminOrdered, authType);
                    } else {
                    	//chain was in correct order and tminOrdered was equal to chain, it cannot be validated
                    	for(int i = 0 ; i < chain.length ; ++i){
                    		if(null != keyStore.getCertificateAlias(tminOrdered[i])){
                    			for(int j = 0 ; j < i ; ++j){
                    				// verify throws on a signature mismatch, which the catch below
                    				// turns back into the original rejection.
                    				tminOrdered[j].verify(tminOrdered[j + 1].getPublicKey());
                    			}
                    			return;
                    		}
                    	}
                    	// No certificate in the chain is bundled, so the first rejection stands.
                    	throw e;
                    }
                } catch(Exception e2){
                	// Any failure in the fallback, including a failed recursive check or a failed
                	// signature, is logged, and the original CertificateException is rethrown so
                	// the caller sees the first rejection.
                	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e2));
                	throw e;
                }
	        }
        }

        public X509Certificate[] getAcceptedIssuers() 
        {
        	// Advertises no issuers, even though the bundled store holds certificates.
        	return new X509Certificate[0];
        }
        /**
         * Empty body: no client-chain check is made here.
         */
        public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException 
        {
        }
    }

	/**
	 * Loads the Certificates contained within "certs/" and adds them
     * to a new Java KeyStore.
     *
     * Files ending in .json are skipped.
     *
     * @return The loaded KeyStore.
     */
    private static KeyStore loadCertificateStore()
    {
        // Remains null only if KeyStore.getInstance fails; other failures return the store as
        // filled so far.
        KeyStore keyStore = null;
        try
        {
            final String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty store, which is required before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String[] certNames = null;
			String assetPath = "";
			if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
				assetPath = "tab/";
			}
			
			// Lists the certs folder, under tab/ for universal apps on a tablet.
			certNames = KonyMain.getAppContext().getAssets().list(assetPath + "certs");

            for (int i = 0; i < certNames.length; ++i)
            {
                // The prefix is added only when opening, so the name is relative to it.
                String name = "certs/" + certNames[i];
                // skip .json entries
                if (name.endsWith(".json")){
					continue;
				}

				InputStream caInput = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(assetPath + name));
                Certificate cert;
                try
                {
                    // Reads one certificate per file; the finally block closes the stream even
                    // when parsing fails, and that exception then ends the whole loop.
                    cert = cf.generateCertificate(caInput);
                }
                finally
                {
                    caInput.close();
                }
                // The alias uses the listing index, so skipped .json files leave gaps, e.g.
                // [a.pem, b.json, c.pem] gives ca0 and ca2.
                keyStore.setCertificateEntry("ca" + i,cert);
            }
        }
        catch (CertificateException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (IOException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (NoSuchAlgorithmException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (KeyStoreException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG,  e.getMessage() + "");
        }
        return keyStore;
    }

    /**
     * Clears the loaded client certificate.
     *
     */
    public static synchronized void clearClientCertificate()
    {
        // Affects only contexts built afterwards; sockets already created keep the key managers
        // they were built with.
        keyManagers = null;
    }

    /**
     * Loads the client certificate into KeyManagerFactory. The client certificate is used to access
     * client authentication enabled services.
     *
     * @param kaArgs
     * @return boolean
     */
    public static synchronized boolean loadClientCertificate(Object kaArgs)
    {
        boolean isCertUpdated = false;
        InputStream itStream = null;
        try
        {
            // Expects a table with a "cert" entry and a "pass" entry.
            LuaTable args = (LuaTable) kaArgs;

            Object oCertParam = args.map.get("cert");
            Object oPassParam = args.map.get("pass");
            String strPassword = null;
            // A password that is not a String throws a LuaError, which none of the catch blocks
            // below handles, so it reaches the caller.
            if (oPassParam instanceof String)
            {
                strPassword = String.valueOf(oPassParam);
            }
            else
            {
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "Invalid argument type pass for kony.net.loadClientCertificate()");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");

            }

            // The certificate may be raw bytes or a Base64 string; any other type throws a
            // LuaError the same way as a bad password.
            if (oCertParam instanceof RawBytes)
            {
                itStream = ((RawBytes) oCertParam).openStream();
            }
            else if (oCertParam instanceof String)
            {
                byte[] decode = Base64Codec.decode((String) oCertParam);
                itStream = new ByteArrayInputStream(decode);
            }
            else
            {
				KonyApplication.getKonyLoggerInstance().log(0, TAG, "Invalid argument type cert for kony.net.loadClientCertificate()");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }

            if (itStream != null)
            {
                // The same password opens the PKCS#12 store and recovers its private key.
                KeyStore ks = KeyStore.getInstance("pkcs12");
                ks.load(itStream, strPassword.toCharArray());
                String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(defaultAlgorithm);
                kmf.init(ks, strPassword.toCharArray());
                // Replaced only after the whole load succeeds; any caught failure returns false
                // and keeps the previous client certificate.
                keyManagers = kmf.getKeyManagers();
                isCertUpdated = true;
            }
        }
        catch (IOException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (KeyStoreException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (NoSuchAlgorithmException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (CertificateException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        catch (UnrecoverableKeyException e)
        {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
        }
        finally{
        	// Releases the certificate stream on every path, including when the LuaError is
        	// thrown.
        	CommonUtil.closeQuietly(itStream);
        }
        return isCertUpdated;
    }


    /**
     * Returns a new socket factory that uses the configured trust mode.
     * @return a new SslSocketFactory.
     */
    public static SSLSocketFactory getSocketFactory()
    {
        SSLSocketFactory socketFactory = null;
        // Every instance shares the static trust and key state, so a new factory per call behaves
        // exactly like an existing one.
        socketFactory = new NetworkTrustSocketFactory();
        return socketFactory;
    }
}
