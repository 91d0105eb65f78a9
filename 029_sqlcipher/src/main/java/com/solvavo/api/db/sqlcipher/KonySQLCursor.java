package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLCursor;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;

/**
 * Wraps a SQLCipher cursor behind IKonySQLCursor; the type checks below cast to
 * AbstractWindowedCursor, so callers should test isInstanceOfAbstractWindowedCursor first or risk
 * a ClassCastException.
 */
public class KonySQLCursor implements IKonySQLCursor {
	private Cursor cursor;
	boolean bIsInstanceOfAbstractWindowedCursor = true;

	public KonySQLCursor(Cursor m_cursor) {
		this.cursor = m_cursor;
		if (!(m_cursor instanceof AbstractWindowedCursor))
			bIsInstanceOfAbstractWindowedCursor = false;
	}

	public void close() {
		cursor.close();
	}

	/**
	 * Rewinds to row 0, also on a cursor already advanced.
	 */
	public boolean moveToFirst() {
		// This api needs to make mCurrentRowPos = 0
		return cursor.moveToFirst();
	}

	public boolean moveToNext() {
		// This api needs to increment mCurrentRowPos by 1
		return cursor.moveToNext();
	}

	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	public int getCount() {
		return cursor.getCount();
	}

	public String getColumnName(int column) {
		return cursor.getColumnName(column);
	}
	
	public boolean isString(int columnIndex) {
		return ((AbstractWindowedCursor) cursor).isString(columnIndex);
	}

	public String getString(int column) {
		return cursor.getString(column);
	}
	
	public boolean isFloat(int columnIndex) {
		return ((AbstractWindowedCursor) cursor).isFloat(columnIndex);
	}

	/**
	 * Returns a Double when the column reads as a double; otherwise falls back to the column text,
	 * converted to Double if it parses, or the raw string, possibly null, if not.
	 */
	public Object getFloat(int column) {
		Object retObject = null;
		try {
			double value = cursor.getDouble(column);
			retObject = new Double(value);
		} catch (Exception e) {
			// string to float numberic conversion should be tried.
			// if the string is not a number we could return it back
			// see if this string could be made a number
			String originalValue = cursor.getString(column);
			retObject = originalValue;
			try {
				double value = Double.parseDouble(originalValue);
				retObject = new Double(value);
			} catch (Exception innerExp) {
			}
		}
		return retObject;
	}
	
	public boolean isLong(int columnIndex) {
		return ((AbstractWindowedCursor) cursor).isLong(columnIndex);
	}

	/**
	 * Always goes through the text form and parses it as a double, so "42" yields Double 42.0 and
	 * a non-numeric value comes back as its string.
	 */
	public Object getLong(int column) {
		Object retObject = null;
		String originalValue = cursor.getString(column);
		retObject = originalValue;
		try {
			double value = Double.parseDouble(originalValue);
			retObject = new Double(value);
		} catch (Exception innerExp) {
		}
		return retObject;
	}
	
	public boolean isBlob(int columnIndex) {
		return ((AbstractWindowedCursor) cursor).isBlob(columnIndex);
	}

	public Object getBlob(int column) {
		return cursor.getBlob(column);
	}
	
	public boolean isNull(int columnIndex) {
		return ((AbstractWindowedCursor) cursor).isNull(columnIndex);
	}

	public int getColumnIndex(String colName) {
		return cursor.getColumnIndex(colName);

	}
	
	public boolean isInstanceOfAbstractWindowedCursor(){
	    return bIsInstanceOfAbstractWindowedCursor;
	}
}
