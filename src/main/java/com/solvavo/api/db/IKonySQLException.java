package com.solvavo.api.db;

/**
 * Raised by the db API implementations when a statement or an open fails.
 */
public class IKonySQLException extends RuntimeException {
	public IKonySQLException() {
		super();
	}

	/**
	 * DbSession raises this for writes inside read transactions.
	 */
	public IKonySQLException(String message) {
		super(message);
	}
}
