package com.solvavo.api.ui;

/**
 * A list entry with its display text and accessibility description.
 */
public class ListItem {

	/** The title. */
	public String	title;
	/**
	 * Set as the row's content description for accessibility services.
	 */
	public String	description;
}
