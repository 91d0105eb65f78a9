/*
 * Opens SQLCipher-encrypted databases in the app's database directory and passes transactions,
 * statements, queries and SQL execution to the one SQLiteDatabase it holds. Before each open,
 * initNativeSQLCipherLibs reads application.properties once per process, may copy and load a
 * crypto library for the device ABI, and then loads the SQLCipher native libraries. The instance
 * registers itself as the open hook, so preKey runs during every open. The methods other than the
 * open methods and close use the database field directly, so an open must have succeeded first.
 */
package com.solvavo.api.db.sqlcipher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class KonySQLDatabase implements IKonySQLDatabase, SQLiteDatabaseHook {
	private SQLiteDatabase database = null;
	/**
	 * This is static, so the native loading in initNativeSQLCipherLibs is shared by every instance
	 * in the process.
	 */
	private static boolean cipherInitialized = false;
	/**
	 * API level of the device, read from Build.VERSION.SDK
	 * 
	 */
	
	public static int mSDKVersion = 7;
	public static String TAG = "KonySQLCipherDatabase";
	public static boolean DEBUG = false;
	public static boolean USE_FIPS_SQLCIPHER = false;

	static {
		try {
			// Build.VERSION.SDK is a string; if it does not parse, mSDKVersion keeps 7, which
			// sends getLastChangeCount down its reflection branch.
			mSDKVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
		}
	}

	@Override
	public void preKey(SQLiteDatabase database) {
		// Forces 4000 kdf rounds
		String sql = "PRAGMA cipher_default_kdf_iter = 4000";
		database.rawExecSQL(sql);
	}

	@Override
	public void postKey(SQLiteDatabase database) {
	}

	public IKonySQLDatabase openOrCreateDatabase(String dbName, String password) {
		Context appContext = KonyMain.getAppContext();
		try {
			initNativeSQLCipherLibs(appContext);
			// The path comes from getDatabasePath, and the file is created if it is missing;
			// SQLiteException is rethrown as KonySQLException.
			database = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath(dbName).getPath(), password, null, this);
			return this;
		} catch (SQLiteException exp) {
			throw new KonySQLException(exp);
		}
	}
	
	private static void initNativeSQLCipherLibs(Context context) {
		// The flag is set only after loadLibs returns, so if loading throws, the flag stays false
		// and the next open tries again.
		if(!cipherInitialized) { // Load the native SQLCipher libs only once
			readBuildOptions();
			if(USE_FIPS_SQLCIPHER) {
				copySQLCipherFIPSSharedLibs(context);
			}
			SQLiteDatabase.loadLibs(context);
			cipherInitialized = true;
		}
	}
	
	/**
	 * Read some of build options from application.properties file which can be helpful for 
	 * SQLCipher library loading and for debugging
	 */
	private static void readBuildOptions() {
		Properties properties = null;
		InputStream  instream = null;
		try {
			// Only true values are ever written to DEBUG and USE_FIPS_SQLCIPHER, so a missing file
			// or an IOException leaves both flags as they were; the value "debug " still matches
			// because of trim, but the case must match.
			instream = KonyMain.getAppContext().getAssets().open("application.properties");
			properties = new Properties();
			properties.load(instream);
			
			// Look for BUILD (release or debug) type settings
			String buildtype = properties.getProperty("BUILD");
			if (buildtype != null && buildtype.trim().equals("debug")) {
				DEBUG = true; // is a debug build for application module
			}
			
			// Check if FIPS SQLCipher libs need to be loaded
			String useSQLCipherFIPS = properties.getProperty("UseSQLCipherFIPS");
			if (useSQLCipherFIPS != null && useSQLCipherFIPS.trim().equals("true")) {
				USE_FIPS_SQLCIPHER = true;
			}
			if(DEBUG) {Log.i(TAG, "USE_FIPS_SQLCIPHER = " + USE_FIPS_SQLCIPHER);}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copy SQLCipher FIPS compliant shared libs to application private storage for loading them 
	 * from there since Android does not allow loading shared libs from a directory other than lib directory
	 * @param context
	 */
	private static void copySQLCipherFIPSSharedLibs(Context context) {
		try {
							
			if(DEBUG) {Log.i(TAG,"Loading SQLCipher FIPS compliant libraries ");}

				File cacheDir = context.getCacheDir();
				// The files directory is built as a sibling of the cache directory, and mkdir
				// creates only that last level.
				File roDir = new File(cacheDir.getParent()); // this should be the parent dir of cache dir
				String filesDirPath = roDir.getAbsolutePath()+"/files";
				File files_dir = new File(filesDirPath);
				if(!files_dir.exists()) {
					files_dir.mkdir(); // create files directory if not present
				}
				// Only armeabi-v7a, arm64-v8a and ABIs containing "x86" select an asset; any other
				// ABI copies and loads nothing here, and the SQLCipher libraries are still loaded
				// afterwards.
				String  machineArch = KonyJavaScriptVM.getAppNativeAbi();   
				if(machineArch.equals("armeabi-v7a")) {
			        if(DEBUG) {Log.i(TAG,"found Armv7 Arch");}
			        copyData(context,"libv7crypto.mp3",filesDirPath+"/libcrypto.so.1.0.0"); 
		        }else if(machineArch.equals("arm64-v8a")) {
		        	if(DEBUG) {Log.i(TAG,"found Armv8 Arch");}
		        	copyData(context,"libv8crypto.mp3",filesDirPath+"/libcrypto.so.1.0.0");		        	
		        } else if(machineArch.contains("x86")) {
			        if(DEBUG) {Log.i(TAG,"found x86 Arch");}
			        copyData(context,"libxcrypto.mp3",filesDirPath+"/libcrypto.so.1.0.0");
		        }

		} catch(Exception ex) {
			if(DEBUG) {Log.i(TAG,"Failied loading SQLCipher FIPS compliant libraries. Exception : " + ex.toString() );}
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copy asset library files to application private storage for loading it 
	 * from there since Android does not allow loading shared libs from a directory other than lib directory
	 * @param context
	 * @param assetFileName
	 * @param outputFilePath
	 */
	private static void copyData(Context context, String assetFileName, String outputFilePath) {

		InputStream instream = null;
		OutputStream outstream = null;
		try {
			if(DEBUG) {Log.i(TAG,"Copying "+assetFileName+" to "+outputFilePath);}
			File outFile = new File(outputFilePath);
			// An existing file at the target path is reused as it is, without comparing its
			// contents.
			if (outFile != null && !outFile.exists()) {
				instream = context.getApplicationContext()
						.getAssets().open(assetFileName);
				outstream = new FileOutputStream(outputFilePath);
				byte[] buffer = new byte[1024];
				int length = 0;
				int copyLength = 0;
				// The copy reads 1024-byte chunks until read returns -1; copyLength is only used
				// for the debug log.
				while ((length = instream.read(buffer)) > 0) {
					copyLength =  copyLength + length;
					outstream.write(buffer, 0, length);
				}
				outstream.flush();
				outstream.close();
				instream.close();
				if(DEBUG) {Log.i(TAG, assetFileName+" copied length = " + copyLength);}
			}
			// This runs whether the file was copied now or earlier, so the crypto library is
			// loaded into the process before SQLCipher loads its own libraries.
			System.load(outputFilePath);
			if(DEBUG) {Log.i(TAG, "SQLCipher loading "+assetFileName+" completed!.");}
		} catch (Exception e) {
			if(DEBUG) {Log.i(TAG,"Exception while copying stream data" + e.toString());}
			e.printStackTrace();
		} finally {
			// The try block already closes the streams after a full copy; these closes cover the
			// case where an exception stopped the copy partway.
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (Exception ex) {
				if(DEBUG) {ex.printStackTrace();}
			}
			try {
				if (outstream != null) {
					outstream.close();
				}
			} catch (Exception ex) {
				if(DEBUG) {ex.printStackTrace();}
			}
		}
	}

	public IKonySQLDatabase openDatabase(String dbName, String password, boolean isRead) {
		Context appContext = KonyMain.getAppContext();
		String dbPath = appContext.getDatabasePath(dbName).getPath();
		try {
			initNativeSQLCipherLibs(appContext);
			// isRead chooses OPEN_READONLY, otherwise OPEN_READWRITE; neither flag creates the
			// file, so a missing database fails with KonySQLException, unlike
			// openOrCreateDatabase.
			if(isRead) {
				database = SQLiteDatabase.openDatabase(dbPath, password,  null, SQLiteDatabase.OPEN_READONLY, this);
			} else {
				database = SQLiteDatabase.openDatabase(dbPath, password,  null, SQLiteDatabase.OPEN_READWRITE, this);
			
			}
			return this;
		} catch (SQLiteException exp) {
			throw new KonySQLException(exp);
		}
	}

	public void close() {
		if (database != null) {
			database.close();
			// Setting the field to null makes a second close do nothing.
			database = null;
		}
	}
	/**
	 * This pairs with setTransactionSuccessful and endTransaction; endTransaction commits only if
	 * the transaction was marked successful in between, and otherwise rolls back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}
	
	public IKonySQLStatement compileStatement(String sql) {
		try {
			return new KonySQLStatement(database.compileStatement(sql));
		} catch (net.sqlcipher.SQLException exp) {
			throw new KonySQLException(exp);
		}
	}

	@Override
	public IKonySQLCursor rawQuery(String sql, String[] selectionArgs) {
		// Exceptions from rawQuery reach the caller unwrapped, unlike those from compileStatement
		// and execSQL.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		return new KonySQLCursor(cursor);
	}

	@Override
	public void execSQL(String sql) {
		try {
			database.execSQL(sql);
		} catch (net.sqlcipher.SQLException exp) {
			throw new KonySQLException(exp);
		}
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) {
		try {
			database.execSQL(sql, bindArgs);
		} catch (net.sqlcipher.SQLException sqlExp) {
			throw new KonySQLException(sqlExp);
		}
	}

	@Override
	public int getLastChangeCount() {
		int nRes = 0;
		// Below API 11 the count is read by reflection, so SDK 10 with lastChangeCount returning 3
		// gives 3; from API 11 on, and on any reflection failure, the result is 0.
		if (mSDKVersion < 11) {
			// invoke api through reflection because the lastChangeCount
			// api of the database object is not public
			try {
				Class<?> className = database.getClass();
				Method method = className.getDeclaredMethod("lastChangeCount");
				method.setAccessible(true);
				nRes = (Integer) method.invoke(database, (Object[]) null);
			} catch (Exception exp) {
				if(DEBUG) {Log.d(TAG, " lastChangeCount api invocation failed ");}
				exp.printStackTrace();
				nRes = 0;
			}
		} else {
			nRes = 0;
		}
		return nRes;
	}

	@Override
	public int getVersion() {
		return database.getVersion();
	}

}
