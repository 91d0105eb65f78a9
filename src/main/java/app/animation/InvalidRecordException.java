/*
 * Checked exception whose fixed message reports input records with an unsupported data type.
 */
package app.animation;

public final class InvalidRecordException extends Exception {
	public InvalidRecordException() {
		super("One or more input records invalid, data type not supported");
	}
}
