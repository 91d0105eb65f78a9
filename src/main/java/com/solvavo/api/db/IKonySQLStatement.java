package com.solvavo.api.db;

/**
 * A compiled statement of an IKonySQLDatabase.
 */
public interface IKonySQLStatement {
	/**
	 * DbSession treats -1 as no row inserted.
	 */
	long executeInsert();

	int executeUpdateDelete(IKonySQLDatabase sqldb, String query, Object[] argsArray);

	/**
	 * Indexes start at 1. DbSession binds parameter i at i + 1.
	 */
	void bindObjectToProgram(int index, Object obj);
}
