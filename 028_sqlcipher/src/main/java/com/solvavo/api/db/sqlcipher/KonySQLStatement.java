/*
 * Wraps a compiled SQLCipher statement and runs inserts, or updates and deletes with their row
 * count, choosing by API level how that count is obtained.
 */
package com.solvavo.api.db.sqlcipher;

import android.os.Build;

import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

public class KonySQLStatement implements IKonySQLStatement 
{
	SQLiteStatement stmt = null;
	
	public KonySQLStatement(SQLiteStatement statement) {
		stmt = statement;
	}

	public long executeInsert() {
		try {
			return stmt.executeInsert();
		} catch (SQLException sqe) {
			throw new KonySQLException(sqe);
		}
	}

	public int executeUpdateDelete(IKonySQLDatabase db, String query, Object[] bindARgs) {
		int retVal = 0;
		try {
			// From HONEYCOMB on, args bind to the compiled statement at 1-based indexes, so ["a",
			// 5] bind to 1 and 2, and query is unused. Below HONEYCOMB, the raw query runs through
			// db and the count comes from getLastChangeCount.
			if(KonySQLDatabase.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB ) {
				if( bindARgs != null) {
					int iter=0, len = bindARgs.length;
					while(iter<len) {
						bindObjectToProgram(iter+1, bindARgs[iter]);
						++iter;
					}
				}
				retVal = (int) stmt.executeUpdateDelete(); 
			} else {
					if(bindARgs != null) {
						db.execSQL(query, bindARgs);
					} else {
						db.execSQL(query);
					}
					retVal = db.getLastChangeCount();
			}
		} catch (SQLException sqe) {
			throw new KonySQLException(sqe);
		}
			
		return retVal;
	}

	public void bindObjectToProgram(int index, Object value) {
			DatabaseUtils.bindObjectToProgram(stmt, index, value);
	}
}
