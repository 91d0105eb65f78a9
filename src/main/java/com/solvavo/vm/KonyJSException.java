package com.solvavo.vm;

/**
 * A script error reported by the JS engine, with where it happened.
 */
public class KonyJSException extends Exception {
	public String message;
	public String fileName;
	public String sourceLine;
	public int lineNumber;
	public String stackTrack;

	/**
	 * message is stored both as the exception message and in the public field, and stackTrack
	 * keeps the stack text as passed in.
	 */
	public KonyJSException(String message, String fileName, String sourceLine, int lineNumber, String stackTrack) {
		super(message);
		this.message = message;
		this.fileName = fileName;
		this.sourceLine = sourceLine;
		this.lineNumber = lineNumber;
		this.stackTrack = stackTrack;
	}
}
