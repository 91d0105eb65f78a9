/*
 * Opens and drives a SQLCipher-encrypted database for the IKonySQLDatabase interface, and acts as
 * its own SQLiteDatabaseHook so that preKey runs during each open. Native libraries load once per
 * process before the first open. Both open methods then replace the single database field, which
 * later calls use until close sets it to null. SQLCipher errors from open, compile and exec are
 * rethrown as KonySQLException.
 */
package com.solvavo.api.db.sqlcipher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

import java.lang.reflect.Method;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class KonySQLDatabase implements IKonySQLDatabase, SQLiteDatabaseHook
{
	private SQLiteDatabase database = null;
	private static boolean cipherInitialized = false;
	/**
	 * Platform API level, read once in the static block. It stays at ECLAIR_MR1 if
	 * Build.VERSION.SDK is not a number.
	 */
	public static int mSDKVersion = Build.VERSION_CODES.ECLAIR_MR1;
	
	static {
	       try {
	    	   mSDKVersion = Integer.parseInt(Build.VERSION.SDK);
	       } 
	       catch (NumberFormatException nfe) {
	    	   // keep the default version
	       }
	}

	public void postKey(SQLiteDatabase t1) {
	}

	public void preKey(SQLiteDatabase t1) {
		// Runs before the key is applied and sets the key derivation iteration count to 4000 for
		// this open.
		t1.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000");
	}

	public IKonySQLDatabase openOrCreateDatabase(String dbname, String key) {
		final Context con = KonyMain.getAppContext();
		try {
			// The flag is static, so loadLibs runs only on the first open across all instances.
			if (!cipherInitialized) {
				SQLiteDatabase.loadLibs(con); 
				cipherInitialized = true;
			}
			// The name resolves under the app's database directory, and the file is created if it
			// is absent.
			database = SQLiteDatabase.openOrCreateDatabase(con.getDatabasePath(dbname).getPath(), key, null, this);
			return this;
		}
		catch (SQLiteException sqe) {
			throw new KonySQLException(sqe);
		}
	}

	public IKonySQLDatabase openDatabase(String dbname, String key, boolean blnReadOnly) {
		final Context con = KonyMain.getAppContext();
		String path = con.getDatabasePath(dbname).getPath();
		try {
			if(!cipherInitialized) {
				SQLiteDatabase.loadLibs(con); 
				cipherInitialized = true;
			}
			if (blnReadOnly) {
				database = SQLiteDatabase.openDatabase(path, key, null, SQLiteDatabase.OPEN_READONLY, this);
			} else {
				database = SQLiteDatabase.openDatabase(path, key, null, SQLiteDatabase.OPEN_READWRITE, this);
			}
			return this;
		}
		catch (SQLiteException sqe) {
			throw new KonySQLException(sqe);
		}
	}

	public void close() {
		// Setting the field to null makes a second close do nothing.
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public IKonySQLStatement compileStatement(String statement) {
		try {
			return new KonySQLStatement(database.compileStatement(statement));
		}
		catch (SQLException sqe) {
			throw new KonySQLException(sqe);
		}
	}

	public IKonySQLCursor rawQuery(String statement, String[] selectionArgs){
		Cursor c = database.rawQuery(statement, selectionArgs);
		return new KonySQLCursor(c);
	}
	
	public void execSQL(String query){
		try {
			database.execSQL(query);
		} catch (SQLException sqe) {
			throw new KonySQLException(sqe);
		}
	}
	
	public void execSQL(String query, Object[] args){
		try {
			database.execSQL(query, args);
		} catch (SQLException sqe) {
			throw new KonySQLException(sqe);
		}
	}
	

	public int getLastChangeCount() {
		// The count is read only below HONEYCOMB, through the private lastChangeCount method via
		// reflection. On later levels, and whenever reflection fails, the method returns 0.
		// KonySQLStatement relies on this value only on its pre-HONEYCOMB path.
		if(mSDKVersion < Build.VERSION_CODES.HONEYCOMB ) {
			// the change count is only reachable through a hidden method on older platforms
			try {
				Method m = database.getClass().getDeclaredMethod("lastChangeCount", (Class[])null);
				m.setAccessible(true);
				return ((Integer) m.invoke(database, (Object[])null)).intValue(); 
			} catch (Exception e) {
				Log.d( "KonyWebSQLDatabase.ExecuteSql", " lastChangeCount api invocation failed ");
			    e.printStackTrace();		
			}
		}
		return 0;
	}

	public int getVersion() {
		return database.getVersion();
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}
}
