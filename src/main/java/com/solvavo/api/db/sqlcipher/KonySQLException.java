/*
 * Carries a SQLCipher SQLException, so toString and getMessage report the wrapped exception's text
 * when there is one and the plain message otherwise. printStackTrace writes the wrapped trace, or
 * this one, to the app logger at level 2 rather than to standard error.
 */
package com.solvavo.api.db.sqlcipher;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLException;

import net.sqlcipher.SQLException;

public class KonySQLException extends IKonySQLException {
	private final String TAG = "KonySQLException";
	
	SQLException sqlExp = null;
	
	public KonySQLException(String param){
		super(param);
	}
	
	public KonySQLException(SQLException excep){
		super();
		sqlExp = excep;
	}
	
	public String toString() {
		if(sqlExp != null ){
			return sqlExp.toString();
		}
		return super.toString();
	}
	
	public String getMessage(){
		if(sqlExp != null ){
			return sqlExp.getMessage();
		}
		return super.getMessage();	
	}
	
	public void printStackTrace() {
       if(sqlExp != null){
    	   KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(sqlExp));
       }else{
    	   KonyApplication.getKonyLoggerInstance().log(2, TAG, Log.getStackTraceString(this));
       }
	}
}
