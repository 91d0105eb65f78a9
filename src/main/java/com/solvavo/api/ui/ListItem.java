/*
 * Holds a row's displayed text and its accessibility description.
 */
package com.solvavo.api.ui;

public class ListItem {

	public String text;
	public String description;
}
