package com.solvavo.vm;

/**
 * A script error: an error code, a name ("Error", "Jasmine Exception", ...) and a message.
 */
public class LuaError extends RuntimeException {
	private final int errorCode;
	private final String errorName;
	private final String errorMessage;

	public LuaError(int errorCode, String errorName, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorName = errorName;
		this.errorMessage = errorMessage;
	}

	/**
	 * The message comes first here but the code comes first in the full constructor; the name is
	 * always "Error".
	 */
	public LuaError(String errorMessage, int errorCode) {
		this(errorCode, "Error", errorMessage);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String toString() {
		// For example, code 108 with the name "Error" prints "Error 108: table index is nil".
		return errorName + " " + errorCode + ": " + errorMessage;
	}
}
