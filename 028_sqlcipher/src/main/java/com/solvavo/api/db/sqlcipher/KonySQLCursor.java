/*
 * Adapts a SQLCipher cursor to the IKonySQLCursor interface, mostly by passing each call straight
 * through. The type checks isString, isFloat, isLong, isBlob and isNull cast to
 * AbstractWindowedCursor, and the constructor records whether the wrapped cursor is one. The
 * numeric getters read the column as text and parse it.
 */
package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLCursor;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;

public class KonySQLCursor implements IKonySQLCursor 
{
	private Cursor cursor = null;
	/**
	 * Set once in the constructor. It is false when the wrapped cursor is not an
	 * AbstractWindowedCursor, and then the is* checks below throw ClassCastException.
	 */
	boolean bIsInstanceOfAbstractWindowedCursor = true;
	public KonySQLCursor(Cursor cursor) {
		this.cursor = cursor;
		if(!(cursor instanceof AbstractWindowedCursor)){
			bIsInstanceOfAbstractWindowedCursor = false;
		}
	}

	public void close() {
		cursor.close();
	}

	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	public int getColumnCount() {
		return cursor.getColumnCount();
	}
	
	public int getCount() {
		return cursor.getCount();
	}

	public String getColumnName(int i) {
		return cursor.getColumnName(i);
	}

	public boolean isString(int i){
		return ((AbstractWindowedCursor)cursor).isString(i);
	}
	
	public String getString(int i) {
		return cursor.getString(i);
	}

	public boolean isFloat(int i){
		return ((AbstractWindowedCursor)cursor).isFloat(i);
	}
	
	/**
	 * Parses the column text as a double and returns the raw text if parsing fails. For example,
	 * "3.5" gives Double 3.5 and "abc" gives "abc". A null column gives null through the caught
	 * NullPointerException.
	 */
	public Object getFloat(int i) {
		String test = cursor.getString(i);
		Object fl = null;
		try {
			fl = Double.parseDouble(test);
		} catch (Exception e) {
			fl = test;
		}
		return fl;
	}

	public boolean isLong(int i){
		return ((AbstractWindowedCursor)cursor).isLong(i);
	}
	/**
	 * Follows the same text-then-parse path as getFloat, so the result is a Double and not a Long:
	 * "42" yields 42.0.
	 */
	public Object getLong(int i) {
		String test = cursor.getString(i);
		Object l = null;
		try {
			l = Double.parseDouble(test);
		}
		catch (Exception e) {
			l = test;
		}
		return l;
	}

	public boolean isBlob(int i){
		return ((AbstractWindowedCursor)cursor).isBlob(i);
	}
	
	public Object getBlob(int i) {
		return cursor.getBlob(i);
	}
	public boolean isNull(int i){
		return ((AbstractWindowedCursor)cursor).isNull(i);
	}

	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	public boolean isInstanceOfAbstractWindowedCursor() {
		return bIsInstanceOfAbstractWindowedCursor;
	}
}
