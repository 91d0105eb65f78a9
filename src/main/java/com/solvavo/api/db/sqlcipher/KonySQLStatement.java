/*
 * Wraps a compiled SQLCipher statement and turns SQL errors into the app's exception type.
 */
package com.solvavo.api.db.sqlcipher;

import android.os.Build;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

import net.sqlcipher.database.SQLiteStatement;

public class KonySQLStatement implements IKonySQLStatement {
	SQLiteStatement stmt = null;
	
	public KonySQLStatement(SQLiteStatement stmt) {
		this.stmt = stmt;				
	}
	
	public long executeInsert(){
		try{
			return stmt.executeInsert();
		}
		catch(net.sqlcipher.SQLException sqlExp){
			throw new KonySQLException(sqlExp);
		}	
	}
	
	/**
	 * On API 11 and above this binds the arguments to the compiled statement and runs it. Below
	 * that, it runs the query text through the database and reads the count from
	 * getLastChangeCount, so query and argsArray must match the compiled statement.
	 */
	public int executeUpdateDelete(IKonySQLDatabase sqldb,String query,Object[] argsArray){
		int updatedCount = 0;	
		try{			
			if(KonySQLDatabase.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB){
				if (argsArray != null){
					int numArgs = argsArray.length;
					for (int i = 0; i < numArgs; i++)
					{					
						// Bind indexes start at 1, so {"a", 5} binds "a" to 1 and 5 to 2.
						bindObjectToProgram((i+1), argsArray[i]);						
					}
				}
				updatedCount =  stmt.executeUpdateDelete();
			}else{
				if (argsArray != null){				 
					sqldb.execSQL(query, argsArray);
				} else{				
					sqldb.execSQL(query);
				}
				updatedCount = sqldb.getLastChangeCount();
			}
		}
		catch(net.sqlcipher.SQLException sqlExp){
				throw new KonySQLException(sqlExp);
		}
		return updatedCount;
	}
		
				
	public void bindObjectToProgram(int index,Object obj){		
		net.sqlcipher.DatabaseUtils.bindObjectToProgram(stmt, index, obj);
	}	
}
