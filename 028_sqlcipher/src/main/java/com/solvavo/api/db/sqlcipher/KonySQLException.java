/*
 * Wraps a SQLCipher SQLException so its text and stack trace show through IKonySQLException; the
 * three overrides delegate to it when present.
 */
package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLException;

import net.sqlcipher.SQLException;

public class KonySQLException extends IKonySQLException 
{
	SQLException sqlExp = null;
	
	public KonySQLException(String message) {
		super(message);
	}
	
	/**
	 * Passes no message to super, so only the wrapped exception carries text.
	 */
	public KonySQLException(SQLException exp){
		sqlExp = exp;
	}

	@Override
	public String toString() {
		if(sqlExp!=null){
			return sqlExp.toString();
		}
		return super.toString();
	}

	@Override
	public String getMessage() {
		if(sqlExp!=null){
			return sqlExp.getMessage();
		}
		return super.getMessage();
	}

	@Override
	public void printStackTrace() {
		if(sqlExp!=null){
			sqlExp.printStackTrace();
		}
		else{super.printStackTrace();}
	}
}
