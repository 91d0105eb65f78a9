package com.solvavo.api.db;

/**
 * A database handle of the db API; the SQLCipher implementation opens encrypted files with a key.
 */
public interface IKonySQLDatabase {
	IKonySQLDatabase openOrCreateDatabase(String path, String key);

	IKonySQLDatabase openDatabase(String path, String key, boolean readOnly);

	void close();

	IKonySQLStatement compileStatement(String sql);

	IKonySQLCursor rawQuery(String qry, String[] paramArray);

	void execSQL(String query);

	void execSQL(String query, Object[] paramArray);

	int getLastChangeCount();

	int getVersion();

	/**
	 * DbSession calls begin, then setTransactionSuccessful only when nothing failed, then end in a
	 * finally block.
	 */
	void beginTransaction();

	void setTransactionSuccessful();

	void endTransaction();
}
