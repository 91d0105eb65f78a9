/*
 * Keeps a per-install device ID in a private SharedPreferences file, stored RSA-encrypted with a
 * key pair held in the Android Keystore. getDeviceId checks which preference keys exist to tell
 * whether the ID is in the legacy form, the PKCS#1-encrypted form or the current OAEP form. It
 * reads the ID with the matching method and rewrites it in OAEP form with a "voltavid" marker of
 * 3. The readers and the updateToLatest overloads are reached only through reflection by name.
 * Keystore aliases are random UUIDs kept in the same preferences file, so the preferences, the
 * KeyStore and the last loaded key entry are static state shared by every instance.
 */
package com.solvavo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

public class VoltmxDeviceIDManager {
	/**
	 * Opened lazily by getKeyChainSharedPreferences or initKeyChainPreferences, then reused for
	 * the life of the process.
	 */
	private static SharedPreferences keyChainPreferences = null;
	/**
	 * Overwritten by every key load, so it holds the entry for whichever algorithm was loaded
	 * last, 2 or 3.
	 */
	private static KeyStore.PrivateKeyEntry privateKeyEntry = null;
	/**
	 * Opened once by getKeyStore; it stays null if loading failed.
	 */
	private static KeyStore keyStore = null;
	private String cachedDeviceId = null;

	// Looked up by name through reflection in getDeviceId()
	private static final String[] methodNames = {"default","retrieveOldDeviceID","getsecondVerionId","updateToLatest"};

	public static SharedPreferences getKeyChainSharedPreferences() {
		if (keyChainPreferences == null) {
			String packageName = (KonyMain.getAppContext().getPackageName() + "KonyKeychain");

			// The file name is the decimal String.hashCode of package name plus "KonyKeychain",
			// which may start with a minus sign; String.hashCode is fixed by the language, so
			// every launch opens the same file.
			String keyName = "" + packageName.hashCode();
			keyChainPreferences = KonyMain.getAppContext().getSharedPreferences(keyName, Context.MODE_PRIVATE);
		}

		return keyChainPreferences;
	}
	private static void initKeyChainPreferences() {
		if (keyChainPreferences == null) {
			String packageName = (KonyMain.getAppContext().getPackageName() + "KonyKeychain");

			String keyName = "" + packageName.hashCode();
			keyChainPreferences = KonyMain.getAppContext().getSharedPreferences(keyName, Context.MODE_PRIVATE);
		}

	}


	/**
	 * A null result from the retry reaches callers unchanged, and their getCertificate or
	 * getPrivateKey call then throws.
	 */
	private KeyStore.PrivateKeyEntry loadKeyEntry(int algorithmEnc) {
		try {
			privateKeyEntry = createOrLoadKeyEntry(algorithmEnc);
		} catch (NullPointerException e) { // retried once on failure
			privateKeyEntry = createOrLoadKeyEntry(algorithmEnc);
		}
		return privateKeyEntry;
	}
	/**
	 * Returns the key entry for algorithm 2 (PKCS#1) or 3 (OAEP), generating the key pair on first
	 * use. If an exception is caught before the entry is read, the static privateKeyEntry is
	 * returned with whatever it held before.
	 */
	private KeyStore.PrivateKeyEntry createOrLoadKeyEntry(int algorithmEnc) {
		try {
			String alias = "keystore_privatekey_alias";
			// Only values above 2 get a suffix: 3 gives "keystore_privatekey_alias_3", while 2
			// keeps "keystore_privatekey_alias", so each algorithm has its own key.
			if(algorithmEnc > 2){
				alias = alias.concat("_"+algorithmEnc);
			}
			// The name above is only the preferences key; the real keystore alias is the random
			// UUID stored under it.
			alias = getOrCreateKeyAlias(alias);
			if (!getKeyStore().containsAlias(alias)) {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
				Calendar start = Calendar.getInstance();
				// Validity runs from 26 hours in the past to 30 years ahead; these dates are used
				// only by the pre-M spec below.
				start.add(Calendar.HOUR_OF_DAY, -26);
				Calendar end = Calendar.getInstance();
				end.add(Calendar.YEAR, 30);

                AlgorithmParameterSpec spec = null;
                // From JELLY_BEAN_MR2 up to, but not including, M, one RSA spec is built whatever
                // algorithmEnc is. From M on, the digest and padding must be declared per key, or
                // the Cipher setups in the encrypt and decrypt methods would be refused.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                		android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    spec = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext())
						.setAlias(alias)
						.setSubject(new X500Principal("CN=kony"))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime())
						.build();
				}
                else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					// Case 3 matches the OAEP SHA-256 cipher and case 2 matches the PKCS#1 ECB
					// cipher used by the decrypt methods.
					switch (algorithmEnc) {
						case 3:
							spec = new KeyGenParameterSpec.Builder(
								alias,
								KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
								.setDigests(KeyProperties.DIGEST_SHA256)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
								.build();
							break;
						case 2:
							spec = new KeyGenParameterSpec.Builder(
								alias,
								KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
								.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
								.build();
							break;
						case 1:
							break;
					}
				}
				kpg.initialize(spec);
				kpg.generateKeyPair();
			}
			// The null password is allowed because Android Keystore entries are not read with one.
			privateKeyEntry = (KeyStore.PrivateKeyEntry)getKeyStore().getEntry(alias, null);
		} catch (KeyStoreException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (NoSuchProviderException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (UnrecoverableEntryException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidAlgorithmParameterException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		}

		return privateKeyEntry;
	}

	/**
	 * Load an existing KeyStore from the Android Keystore.
	 */
	private static KeyStore getKeyStore() {
		if (keyStore == null) {
			try {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				// The Android Keystore takes a null load parameter.
				keyStore.load((KeyStore.LoadStoreParameter)null);
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
			} catch (NoSuchAlgorithmException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
			} catch (CertificateException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
			} catch (KeyStoreException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
			}
		}
		return keyStore;
	}

	/**
	 * Returns the keystore alias kept under keyAlias, creating a random UUID the first time. The
	 * stored value is passed through KonyJSVM.parseData with mode 1 and Base64-encoded. On first
	 * use the plain UUID is returned directly, so a later read with mode 0 must give back the same
	 * text, or a new key pair would be generated under a different alias.
	 */
	private static String getOrCreateKeyAlias(String keyAlias)
	{
		String privateKeyValue = null;
		if(getKeyChainSharedPreferences().getString(keyAlias,null) == null){
			SharedPreferences.Editor editor = getKeyChainSharedPreferences().edit();
			try {
				privateKeyValue = UUID.randomUUID().toString();
				editor.putString(keyAlias, Base64.encodeToString(KonyJSVM.parseData(
					privateKeyValue.getBytes("UTF-8"), 1, 2), Base64.DEFAULT));
				editor.commit();
				return privateKeyValue;
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
			}
		}

		byte[] encryptedValue = null;
		// This is also reached when the UTF-8 write above fails; the key is then still absent and
		// the Base64 decode gets null.
		encryptedValue = Base64.decode(getKeyChainSharedPreferences().getString(keyAlias, null), Base64.DEFAULT);
		byte[] plainValue = KonyJSVM.parseData(encryptedValue, 0, 2);
		try {
			privateKeyValue = new String(plainValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		}

		return privateKeyValue;
	}

	/**
	 * Encrypts with the public key of the algorithm 3 entry and returns Base64 text, or null after
	 * a logged checked exception.
	 */
	private String encryptWithRsaOaep(String plainText) {
		String encryptedValue = null;
		try {
			Cipher rsa_oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			rsa_oaep.init(Cipher.ENCRYPT_MODE, loadKeyEntry(3).getCertificate().getPublicKey(),
				new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, rsa_oaep);
			cipherOutputStream.write(plainText.getBytes("UTF-8"));
			// Closing runs the cipher's final step; without it the output buffer would stay empty.
			cipherOutputStream.close();
			encryptedValue = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (NoSuchPaddingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidAlgorithmParameterException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		}
		return encryptedValue;
	}

	/**
	 * A null cipherText returns null without touching the keystore, so a missing preference yields
	 * a null ID.
	 */
	private String decryptWithRsaOaep(String cipherText) {
		String decryptedValue = null;
		try {
			if(cipherText!= null) {
				Cipher rsa_oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
				rsa_oaep.init(Cipher.DECRYPT_MODE, getPrivateKey2(3),
					new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
				CipherInputStream cinput_oaep = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), rsa_oaep);
				BufferedInputStream bsinput_oaep = new BufferedInputStream(cinput_oaep);
				ByteArrayOutputStream outputStream_oaep= new ByteArrayOutputStream();
				// Reads one byte at a time until -1. The whole plaintext is collected before it is
				// turned into a UTF-8 string.
				for(int i = bsinput_oaep.read(); i != -1; i = bsinput_oaep.read())
				{
					outputStream_oaep.write((byte) i);
				}
				decryptedValue = new String(outputStream_oaep.toString("UTF-8"));
			}
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (NoSuchPaddingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidAlgorithmParameterException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		}
		return decryptedValue;
	}

	private String decryptWithRsaPkcs1(String cipherText) {
		String decryptedValue = null;
		try {
			if(cipherText!= null) {
				Cipher rsa_pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// Uses the algorithm 2 key under the unsuffixed alias, the one created for the
				// PKCS#1 form.
				rsa_pkcs1.init(Cipher.DECRYPT_MODE, getPrivateKey2(2));

				CipherInputStream cinput_pkcs1 = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), rsa_pkcs1);
				BufferedInputStream bsinput_pkcs1 = new BufferedInputStream(cinput_pkcs1);
				ByteArrayOutputStream outputStream_pkcs1= new ByteArrayOutputStream();
				for(int i = bsinput_pkcs1.read(); i != -1; i = bsinput_pkcs1.read())
				{
					outputStream_pkcs1.write((byte) i);
				}
				decryptedValue = new String(outputStream_pkcs1.toString("UTF-8"));
			}
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (NoSuchPaddingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (InvalidKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
		}

		return decryptedValue;
	}

	private PrivateKey getPrivateKey2(int algorithmEnc) {
		return loadKeyEntry(algorithmEnc).getPrivateKey();
	}

	/**
	 * Chooses a read path from the stored keys and always returns the ID in OAEP form. A legacy
	 * key gives operation 1. A secure ID with no "voltavid" gives 2. A secure ID with "voltavid"
	 * gives the stored marker. Neither key gives 3. If every path yields null, a new ID is
	 * generated, which replaces the stored one.
	 */
	public String getDeviceId() {

		String base64UniqueId = null;
		initKeyChainPreferences();
		if (keyChainPreferences == null) {
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "unable to initialize sharedPreferences");
			return null;
		}
		int operation = 0;
		if(keyChainPreferences.contains("voltmxOSLibDeviceId")) {
			operation = 1;
		}else if(keyChainPreferences.contains("voltmxOSLibSecureDeviceId")){
			if (keyChainPreferences.contains("voltavid")) {
				// updateToLatest always stores 3 here, so this normally selects the plain OAEP
				// read.
				operation = keyChainPreferences.getInt("voltavid", 3);
			}else{
				operation = 2;
			}
		}else{
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "Volt Id creation for firstTime");
			operation = 3;
		}


		// This case can also be reached from the first-time branch when "voltavid" exists without
		// a secure ID. The ID then stays null and the fallback below creates a new one.
		if(operation == 3 && keyChainPreferences.contains("voltavid")){
			String base64SavedDeviceId = keyChainPreferences.getString("voltmxOSLibSecureDeviceId", null);
			if(base64SavedDeviceId!= null) {
				base64UniqueId = (String) invokeMethodByName(methodNames[3],new Class[]{String.class},new Object[]{base64SavedDeviceId});
			}
		}else if(operation == 3 && !keyChainPreferences.contains("voltavid")){
			// First run: generate, encrypt and store a fresh ID.
			base64UniqueId = (String) invokeMethodByName(methodNames[3],new Class[]{},null);
		}else if(operation < 3) {
			base64UniqueId = (String) invokeMethodByName(methodNames[operation],new Class[]{},null);
			base64UniqueId = (String) invokeMethodByName(methodNames[3],new Class[]{String.class, int.class},new Object[]{base64UniqueId, operation});
		}

		if (base64UniqueId == null) {
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "unable to retrieve deviceId");
			// A failure in this call also returns null, because an ID that could not be encrypted
			// is not kept.
			base64UniqueId = (String) invokeMethodByName(methodNames[3],new Class[]{},null);
		}

		return base64UniqueId;
	}

	/**
	 * Creates a random UUID as the ID. It and marker 3 are stored only if encryption succeeds;
	 * otherwise null is returned and nothing is written.
	 */
	private String updateToLatest() {
		 KonyApplication.getKonyLoggerInstance().log(0, "VoltmxDeviceIDManager", "deviceId update to latest version");
		String base64UniqueId = UUID.randomUUID().toString();
		String encryptedId = encryptWithRsaOaep(base64UniqueId);
		if(encryptedId != null) {
			SharedPreferences.Editor keychainPreferencesEditor = getKeyChainSharedPreferences().edit();
			keychainPreferencesEditor.putString("voltmxOSLibSecureDeviceId", encryptedId);
			keychainPreferencesEditor.putInt("voltavid",3);
			keychainPreferencesEditor.commit();
		}else{
			base64UniqueId = null;
		}
		return base64UniqueId;
	}

	/**
	 * Despite the parameter name, the argument is the stored OAEP ciphertext; it is only
	 * decrypted, with no write.
	 */
	private String updateToLatest(String currentAlgorithm) {
		 KonyApplication.getKonyLoggerInstance().log(0, "VoltmxDeviceIDManager", "deviceId update to latest version");
		String base64UniqueId = decryptWithRsaOaep(currentAlgorithm);
		return base64UniqueId;
	}

	/**
	 * Re-encrypts an ID read in an older form and stores it with marker 3. The legacy key is
	 * removed only for algorithm 1, and only in the same commit that saves the new value. A null
	 * ID makes getBytes throw inside encryptWithRsaOaep; the exception surfaces through
	 * invokeMethodByName, where it is logged and null is returned.
	 */
	private String updateToLatest(String currentAlgorithm, int algorithm) {
		 KonyApplication.getKonyLoggerInstance().log(0, "VoltmxDeviceIDManager", "currentAlgorithm ::" + currentAlgorithm);
		String base64UniqueId = currentAlgorithm;
			String encryptedId = encryptWithRsaOaep(base64UniqueId);
			if(encryptedId != null) {
				SharedPreferences.Editor keychainPreferencesEditor = getKeyChainSharedPreferences().edit();
				keychainPreferencesEditor.putString("voltmxOSLibSecureDeviceId", encryptedId);
				keychainPreferencesEditor.putInt("voltavid",3);
				if(algorithm == 1) {
					keychainPreferencesEditor.remove("voltmxOSLibDeviceId");
				}
				keychainPreferencesEditor.commit();
			}else{
				base64UniqueId = null;
			}
		return base64UniqueId;
	}

	private String getsecondVerionId() {
		// Relies on getDeviceId having already set keyChainPreferences.
		String base64UniqueId = decryptWithRsaPkcs1(keyChainPreferences.getString("voltmxOSLibSecureDeviceId", null));
		return base64UniqueId;
	}

	/**
	 * Looks up a method declared on this class by name and exact parameter types, so a wrong type
	 * list fails as NoSuchMethodException. Exceptions thrown by the target arrive wrapped as
	 * InvocationTargetException. In every failure case the error is logged and null is returned.
	 */
	private Object invokeMethodByName(String methodName, Class[] classes, Object[] args){
		Object invokedObject = null;
 		try {
			 Method method = getClass().getDeclaredMethod(methodName,classes);
			 method.setAccessible(true);
 			 // A null args array is accepted for methods with no parameters.
 			 invokedObject = method.invoke(this,args);
		} catch (NoSuchMethodException e) {
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "NosuchMethodException::"+e.getMessage());
		} catch (IllegalAccessException e) {
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "IllegalAccessException::"+e.getMessage());
		} catch (InvocationTargetException e) {
			 KonyApplication.getKonyLoggerInstance().log(2, "VoltmxDeviceIDManager", "InvocationTargetException::"+e.getMessage());
		}
		return invokedObject;
	}

	/**
	 * Decodes the legacy value with parseData mode 0. The key stays until updateToLatest(String, int)
	 * has stored the ID in the new format, so a failed move leaves it to be read again.
	 */
	private String retrieveOldDeviceID() {
		String base64UniqueId = null;
		initKeyChainPreferences();
		// When the key is absent, null is returned, and the ID is later regenerated through
		// getDeviceId's fallback.
		if (keyChainPreferences.getString("voltmxOSLibDeviceId",null) != null) {
			String base64SavedDeviceId = keyChainPreferences
				.getString("voltmxOSLibDeviceId", null);
			byte[] decryptedVal = KonyJSVM.parseData(Base64.decode(base64SavedDeviceId, Base64.DEFAULT),
				0, 2);
			base64UniqueId = new String(decryptedVal, StandardCharsets.UTF_8);
			 KonyApplication.getKonyLoggerInstance().log(1, "VoltmxDeviceIDManager", "Device ID " + base64UniqueId);
		}
		return base64UniqueId;

	}
}
