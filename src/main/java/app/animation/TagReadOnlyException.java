/*
 * Checked exception whose fixed message reports that data cannot be written to a read-only tag.
 */
package app.animation;

public final class TagReadOnlyException extends Exception {
	public TagReadOnlyException() {
		super("Tag is read only, can not write data to tag.");
	}
}
