/*
 * Opens SQLCipher-encrypted databases in the app's database directory and exposes queries,
 * compiled statements and transactions through the app's database interface. Before opening, each
 * open loads the native libraries once per process, after reading build flags from
 * application.properties and, if those flags ask for it, loading the FIPS crypto libraries. The
 * instance registers itself as the open hook, so postKey runs after the key is applied. Every
 * method shares one database field: an open sets it and close clears it, so any query needs a
 * successful open first. SQLCipher exceptions from open, compile and exec calls are rethrown
 * wrapped.
 */
package com.solvavo.api.db.sqlcipher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class KonySQLDatabase implements IKonySQLDatabase, SQLiteDatabaseHook {
	
	private SQLiteDatabase database = null;
	
	private static boolean cipherInitialized = false;
	
	/**
	 * Stays at ECLAIR_MR1 when Build.VERSION.SDK is not a number. Other code reads it to choose
	 * between the paths for below and from API level 11.
	 */
	public static int mSDKVersion = Build.VERSION_CODES.ECLAIR_MR1;
	public static String TAG = "KonySQLCipherDatabase";
	public static boolean DEBUG = false;
	public static boolean USE_FIPS_SQLCIPHER = false;
	
	static {
        try {
            mSDKVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }       
    }
	
	public void preKey(SQLiteDatabase database){
		
	}
	
	public void postKey(SQLiteDatabase database){
		database.rawExecSQL("PRAGMA cipher_compatibility = 3;");
		database.rawExecSQL("PRAGMA cipher_default_compatibility = 3;");
		database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
	}

	public IKonySQLDatabase openOrCreateDatabase(String path,String key){
		Context ctx = KonyMain.getAppContext();
		
		try{
			initNativeSQLCipherLibs(ctx);
			String fileLoc = ctx.getDatabasePath(path).getPath();
			database = SQLiteDatabase.openOrCreateDatabase(fileLoc,
					key, null, this);
			return this;  //by default a writeable DB is assumed
		}
		catch(net.sqlcipher.database.SQLiteException sqlExp){
			throw new KonySQLException(sqlExp);
		}
	}

	private static void initNativeSQLCipherLibs(Context ctx){
		// The flag is set only after loadLibs returns, so a failed load is tried again on the next
		// open. readBuildOptions must run first because USE_FIPS_SQLCIPHER stays false until it
		// does.
		if(!cipherInitialized){
			readBuildOptions();
			if(USE_FIPS_SQLCIPHER)
			  useSQLCipherFIPSSharedLibs(ctx); 
			
			SQLiteDatabase.loadLibs(ctx);
			cipherInitialized = true;
		}
	}
		
	/**
	 * Flags are only ever set to true and never reset. A missing or unreadable properties asset is
	 * logged at level 2 and leaves both flags false.
	 */
	private static void readBuildOptions(){
		InputStream propertiesfile = null;
		try {
			propertiesfile = KonyMain.getAppContext().getAssets()
					.open("application.properties");
			Properties appProps = new Properties();
			appProps.load(propertiesfile);
			String debugFlag = appProps.getProperty("BUILD");
			if ((debugFlag != null) && (debugFlag.trim().equals("debug"))) {
				DEBUG = true;
			}
			String useFIPSSQL = appProps.getProperty("UseSQLCipherFIPS");
			if ((useFIPSSQL != null) && (useFIPSSQL.trim().equals("true"))) {
				USE_FIPS_SQLCIPHER = true;
			}
			if(DEBUG) {
				Log.i(TAG, "USE_FIPS_SQLCIPHER = " + USE_FIPS_SQLCIPHER);
			}
		} catch (IOException ie) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(ie));
		}
	}
	
	private static void useSQLCipherFIPSSharedLibs(Context ctx)
	{
		//Log the native architecture and load the FIPS crypto libraries
        try {
            // The ABI is only logged; the same libraries are loaded on every architecture.
            String arch = KonyJavaScriptVM.getAppNativeAbi();
            if(DEBUG) {
                Log.i(TAG, "found " + arch + " Arch");
            }
            
            System.loadLibrary("crypto_3_0_2"); 
            System.loadLibrary("crypto_wrapper"); 
            //enable FIPS mode using the native library and files directories
            String lib = KonyMain.getAppContext().getApplicationInfo().nativeLibraryDir;
            String path = KonyMain.getAppContext().getFilesDir().toString();
            // The result code is only logged. Any exception here is logged without stopping the
            // caller, which goes on to loadLibs.
            int fipsEnabled = KonyJSVM.fipsEnable(path, lib);
            if(DEBUG) {
                Log.i(TAG, "fipsEnabled = " + fipsEnabled);
            }
        } catch (Exception e) {
        	if(DEBUG) {
                Log.i(TAG, "Failed loading SQLCipher FIPS compliant libraries. Exception : " + e.toString());
            }
        	KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
        }
    }
	
	public IKonySQLDatabase openDatabase(String path, String key,
			boolean readOnly) {
		Context ctx = KonyMain.getAppContext();
		//resolve the database file path
		
		String fileLoc = ctx.getDatabasePath(path).getPath();
		try{
			initNativeSQLCipherLibs(ctx);
			// A read-only open uses OPEN_READONLY and any other uses OPEN_READWRITE. Neither flag
			// creates a missing file, unlike openOrCreateDatabase.
			if(readOnly)
				database = SQLiteDatabase.openDatabase(fileLoc, key, null, SQLiteDatabase.OPEN_READONLY, this);
			else
				database = SQLiteDatabase.openDatabase(fileLoc, key, null,
					SQLiteDatabase.OPEN_READWRITE , this);
			return this;
		}
		catch(net.sqlcipher.database.SQLiteException sqlExp){
			throw new KonySQLException(sqlExp);
		}
	}
	
	public void close() {
		if(database != null){
			database.close();
			// Clearing the field makes a second close do nothing.
			database = null;
		}
	}

	
	public IKonySQLStatement compileStatement(String sql) {
		try{
			return new KonySQLStatement(database.compileStatement(sql));
		}
		catch(net.sqlcipher.SQLException sqlExp){
			throw new KonySQLException(sqlExp);
		}
	}

	
	public IKonySQLCursor rawQuery(String qry, String[] paramArray) {
		Cursor cursor = database.rawQuery(qry, paramArray);		
		return new KonySQLCursor(cursor);
	}

	
	public void execSQL(String query) {
		try{
			database.execSQL(query);
		}
		catch(net.sqlcipher.SQLException sqlExp){
			throw new KonySQLException(sqlExp);
		}
	}

	
	public void execSQL(String query, Object[] paramArray) {
		try{
			database.execSQL(query, paramArray);
		}
		catch(net.sqlcipher.SQLException sqlExp){
			throw new KonySQLException(sqlExp);
		}
	}
	
	public int getLastChangeCount(){
		//Only queried via reflection below API level 11
		if(mSDKVersion < Build.VERSION_CODES.HONEYCOMB){
			try {
	    		Class<?> cls = database.getClass();
	    		Method mtdChgCount = cls.getDeclaredMethod("lastChangeCount", (Class<?>[])null);    		
	    		mtdChgCount.setAccessible(true);    		  
	    		Integer updatedCount = (Integer)mtdChgCount.invoke(database, (Object[])null);    		
	    		return updatedCount.intValue();
		    	} catch (Exception e) {	    		
		    		if(DEBUG){
		    			Log.d(TAG, " lastChangeCount api invocation failed " );
		    		}
		    		KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(e));
		    		// Any reflection failure is reported as zero changed rows.
		    		return 0;
		    	}
		}
		return 0;    		
	}

	public int getVersion(){
		return database.getVersion();
	}
	
	public void beginTransaction(){
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful(){
		database.setTransactionSuccessful();
	}
	
	public void endTransaction(){
		database.endTransaction();
	}
}
