package com.solvavo.api.db;

/**
 * Rows of a query on an IKonySQLDatabase, read column by column with a type check per value.
 */
public interface IKonySQLCursor {
	void close();

	/**
	 * DbSession reads rows by calling moveToFirst, then moveToNext, until one returns false.
	 */
	boolean moveToFirst();

	boolean moveToNext();

	int getColumnCount();

	int getCount();

	String getColumnName(int columnIndex);

	boolean isString(int columnIndex);

	String getString(int columnIndex);

	boolean isFloat(int columnIndex);

	Object getFloat(int columnIndex);

	boolean isLong(int columnIndex);

	Object getLong(int columnIndex);

	boolean isBlob(int columnIndex);

	Object getBlob(int columnIndex);

	boolean isNull(int columnIndex);

	int getColumnIndex(String name);

	boolean isInstanceOfAbstractWindowedCursor();
}
