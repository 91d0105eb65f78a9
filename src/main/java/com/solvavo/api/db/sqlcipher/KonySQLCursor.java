/*
 * Wraps a SQLCipher cursor behind the app's cursor interface and passes navigation, counts and
 * getters straight through. The type checks cast to AbstractWindowedCursor, so callers should
 * check isInstanceOfAbstractWindowedCursor, which the constructor sets once, before using any is*
 * method.
 */
package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLCursor;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;

public class KonySQLCursor implements IKonySQLCursor {
	private Cursor cursor = null;
	/**
	 * Starts as true and only the constructor clears it, so it reflects the cursor passed in at
	 * creation.
	 */
	boolean bIsInstanceOfAbstractWindowedCursor = true;
	
	public KonySQLCursor(Cursor cur){
		cursor = cur;
		if(!(cursor instanceof net.sqlcipher.AbstractWindowedCursor)){
			bIsInstanceOfAbstractWindowedCursor = false;
		}
	}
	
	public void close(){
		cursor.close();
	}
	
	public boolean moveToFirst(){
		return cursor.moveToFirst();
	}
	
	public boolean moveToNext(){
		return cursor.moveToNext();
	}	
	
	public int getColumnCount(){		
		return cursor.getColumnCount();
	}
	
	public int getCount(){
		return cursor.getCount();
	}

	
	public String getColumnName(int columnIndex){
		return cursor.getColumnName(columnIndex);
	}
	
	public boolean isString(int columnIndex){
		return ((AbstractWindowedCursor)cursor).isString(columnIndex);
	}
	
	public String getString(int columnIndex){
		return cursor.getString(columnIndex);
	}
	
	
	public boolean isFloat(int columnIndex){
		return ((AbstractWindowedCursor)cursor).isFloat(columnIndex);
	}
	
	/**
	 * Tries a native double read first. If that throws, it reads the text and parses it, and if
	 * parsing also fails it returns the text itself, so "2.5" gives Double 2.5 and "n/a" gives
	 * "n/a".
	 */
	public Object getFloat(int columnIndex){
		Object ret = null;
		try {
			double val = cursor.getDouble(columnIndex);
			ret = new Double(val);
		} catch (Exception e) {
			String columnVal = cursor.getString(columnIndex);
			try {
				ret = Double.parseDouble(columnVal);
			} catch (Exception e2) {
				ret = columnVal;
			}
		}		
		return ret;
	}
	
	public boolean isLong(int columnIndex){
		return ((AbstractWindowedCursor)cursor).isLong(columnIndex);
	}
	
	/**
	 * Always reads through getString and then parses, so an integer column holding 42 comes back
	 * as Double 42.0. A null column makes parseDouble throw, so the result is null.
	 */
	public Object getLong(int columnIndex){
		Object ret = null;
		String columnVal = cursor.getString(columnIndex);
		try {			
			ret = Double.parseDouble(columnVal);
		} catch (Exception e2) {
			ret = columnVal;
		}
		return ret;
	}
		
	public boolean isBlob(int columnIndex){
		return ((AbstractWindowedCursor)cursor).isBlob(columnIndex);
	}
	
	public Object getBlob(int columnIndex){
		return cursor.getBlob(columnIndex);
	}
	
	public boolean isNull(int columnIndex){
		return ((AbstractWindowedCursor)cursor).isNull(columnIndex);
	}
	
	public int getColumnIndex(String name){
		return cursor.getColumnIndex(name);
	}
	
	public boolean isInstanceOfAbstractWindowedCursor(){
		return bIsInstanceOfAbstractWindowedCursor;
	}
}
