/*
 * Keeps small secret strings for the script layer in a private SharedPreferences file, each
 * encrypted with an RSA key pair held in the Android keystore. storeEncrypted encrypts with the
 * public key and saves Base64 text under the caller's identifier, getEncrypted reads it back and
 * decrypts it with the private key, and removeEncrypted deletes it. The key pair is made on first
 * use under a random alias, which is itself transformed, Base64 encoded and kept in the same
 * preferences file. The keystore, key entry, both keys and the preferences handle are cached in
 * static fields, so once loaded they are reused for the life of the process.
 */
package com.solvavo.js.api;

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
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class KonyKeyChainManager {

	/**
	 * Static caches filled lazily by getKeyStore, getKeyEntry, decrypt, encrypt and getPrefs;
	 * nothing resets them, so a key pair loaded once is used until the process ends.
	 */
	private static KeyStore keyStore = null;
	private static KeyStore.PrivateKeyEntry privateKeyEntry = null;
	private static PrivateKey privateKey = null;
	private static PublicKey publicKey = null;
	private static SharedPreferences preferences = null;
	
	static int storeEncrypted(String identifier, String securedata) {
		// Length is counted in UTF-8 bytes, not characters, because the whole string is encrypted
		// as one RSA block: 100 characters of a three-byte script make 300 bytes and are rejected
		// before any key is touched.
		if (securedata.getBytes(Charset.forName("UTF-8")).length > 245) {
			return -25311;
		}
		// A null from encrypt means a key or cipher failure that was already logged; it is
		// reported with the same -36 as a failed commit.
		securedata = encrypt(securedata);
		if (securedata != null) {
			SharedPreferences.Editor editor = getPrefs().edit();
			editor.putString(identifier, securedata);
			// commit writes synchronously, and its boolean result decides between 0 and -36.
			return editor.commit() ? 0 : -36;
		}
		return -36;
	}
	
	static LuaTable getEncrypted(String identifier) {
		// A missing identifier gives null, which decrypt passes back as null, so the caller gets
		// an empty table; a failed decryption returns the same empty table.
		String encrypted = getPrefs().getString(identifier, null);
		LuaTable encryptedTable = new LuaTable();
		String decrypted = decrypt(encrypted);
		if (decrypted != null) {
			encryptedTable.setTable("identifier", identifier);
			encryptedTable.setTable("securedata", decrypted);
		}
		return encryptedTable;
	}
	
	static int removeEncrypted(String identifier) {
		// Only an existing identifier is removed; an absent one returns -25300 without opening an
		// editor.
		if (getPrefs().getString(identifier, null) != null) {
			SharedPreferences.Editor editor = getPrefs().edit();
			editor.remove(identifier);
			return editor.commit() ? 0 : -36;
		}
		return -25300;
	}

	private static SharedPreferences getPrefs() {
		if (preferences == null) {
			// The file name is the decimal hashCode of the package name plus a fixed suffix, so it
			// stays the same across runs of the same package; MODE_PRIVATE limits it to this app.
			preferences = KonyMain.getAppContext().getSharedPreferences(
					String.valueOf((KonyMain.getAppContext().getPackageName() + "KonyKeychain").hashCode()), Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private static String decrypt(String input) {
		String retStr = null;
		try {
			if (input != null) {
				// RSA init for decrypt
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// The private key is fetched once and cached; if the keystore entry cannot be
				// obtained the method returns null without logging anything itself.
				if (privateKey == null) {
					KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry();
					if (privateKeyEntry == null) {
						return null;
					}
					privateKey = privateKeyEntry.getPrivateKey();
				}
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				// Decrypt the string and set the result to retStr string variable
				CipherInputStream cipherInputStream = new CipherInputStream(
						new ByteArrayInputStream(Base64.decode(input, Base64.DEFAULT)), cipher);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(cipherInputStream);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Bytes are read one at a time until -1; the CipherInputStream runs the final RSA
				// step at end of stream, so the plain text is only complete once the loop ends.
				int byteRead = bufferedInputStream.read();
				while (byteRead != -1) {
					byteArrayOutputStream.write((byte) byteRead);
					byteRead = bufferedInputStream.read();
				}
				// The bytes are decoded as UTF-8, matching how encrypt turned the input into
				// bytes.
				retStr = byteArrayOutputStream.toString("UTF-8");
			}
		} catch (NoSuchAlgorithmException e) {
			// Each failure is logged at level 2 and leaves retStr null, which is the signal
			// callers test for.
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (NoSuchPaddingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (InvalidKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		}
		return retStr;
	}

	private static String encrypt(String input) {
		String retStr = null;
		try {
			// RSA init for encypt
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			if (publicKey == null) {
				KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry();
				if (privateKeyEntry == null) {
					return null;
				}
				// The public key comes from the entry's certificate, so only the one keystore
				// entry is needed for both directions.
				publicKey = privateKeyEntry.getCertificate().getPublicKey();
			}
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Encrypt the string and set the result to retStr string variable
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
			cipherOutputStream.write(input.getBytes("UTF-8"));
			// close finishes the cipher and writes the single RSA block into outputStream; reading
			// toByteArray before it would give no ciphertext.
			cipherOutputStream.close();
			// Base64.DEFAULT may insert line breaks; decrypt decodes with the same flag, which
			// accepts them.
			retStr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (NoSuchPaddingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (InvalidKeyException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		}
		return retStr;
	}

	private static KeyStore getKeyStore() {
		if (keyStore == null) {
			try {
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				// The AndroidKeyStore provider is loaded with a null parameter, since it takes no
				// input stream or password.
				keyStore.load(null);
			} catch (IOException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (NoSuchAlgorithmException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (CertificateException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (KeyStoreException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			}
		}
		return keyStore;
	}

	@SuppressWarnings("deprecation")
	private static KeyStore.PrivateKeyEntry getKeyEntry() {
		if (privateKeyEntry == null) {
			try {
				// The alias is random per install and kept in preferences, so later runs look up
				// the same key pair.
				String alias = getOrCreateAlias("keystore_privatekey_alias");
				if (!getKeyStore().containsAlias(alias)) {
					// Create new key if needed
					KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
					Calendar today = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
					// The key pair is valid from now for 30 years.
					end.add(Calendar.YEAR, 30);
					AlgorithmParameterSpec spec = null;
					// API 18 to 22 use KeyPairGeneratorSpec, which needs a certificate subject,
					// serial number and dates; API 23 and up use KeyGenParameterSpec; below 18
					// spec stays null.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext()).setAlias(alias)
								.setSubject(new X500Principal("CN=kony")).setSerialNumber(BigInteger.ONE)
								.setStartDate(today.getTime()).setEndDate(end.getTime());
						spec = builder.build();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Only decryption is requested as a key purpose, with PKCS#1 padding and
						// ECB to match the cipher string; encryption uses the certificate's public
						// key instead.
						KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).setBlockModes(KeyProperties.BLOCK_MODE_ECB)
							.setKeyValidityStart(today.getTime()).setKeyValidityEnd(end.getTime());
						spec = builder.build();
					}
					keyPairGenerator.initialize(spec);
					// The generated pair is stored in the keystore under alias, so the returned
					// pair is not kept and the entry is read back below.
					keyPairGenerator.generateKeyPair();
				}
				// The entry is read with no protection parameter; if this fails the field stays
				// null and the next call tries again.
				privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(alias, null);

			} catch (KeyStoreException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (NoSuchAlgorithmException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (NoSuchProviderException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (UnrecoverableEntryException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			} catch (InvalidAlgorithmParameterException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			}
		}
		return privateKeyEntry;
	}

	private static String getOrCreateAlias(String aliasId) {
		String alias;
		// First call: no stored alias, so a new UUID is made, passed through KonyJSVM.parseData
		// with arguments 1 and 2, Base64 encoded and committed, and the plain UUID is returned
		// directly.
		if (getPrefs().getString(aliasId, null) == null) {
			SharedPreferences.Editor editor = getPrefs().edit();
			try {
				alias = UUID.randomUUID().toString();
				byte[] aliasData = KonyJSVM.parseData(alias.getBytes("UTF-8"), 1, 2);
				editor.putString(aliasId, Base64.encodeToString(aliasData, Base64.DEFAULT));
				editor.commit();
				return alias;
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
			}
		}
		String encodedAlias = getPrefs().getString(aliasId, null);
		// Later calls Base64 decode the stored value, pass it through parseData with arguments 0
		// and 2, and read the result as UTF-8 text to use as the keystore alias.
		byte[] aliasData = KonyJSVM.parseData(Base64.decode(encodedAlias, Base64.DEFAULT), 0, 2);
		alias = null;
		try {
			alias = new String(aliasData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
		}
		return alias;
	}

}
