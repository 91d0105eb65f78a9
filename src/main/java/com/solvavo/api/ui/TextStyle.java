/*
 * Bundles a text color, size, style and typeface. The fields are package-private and are assigned
 * only in the constructor.
 */
package com.solvavo.api.ui;

import android.graphics.Typeface;

public final class TextStyle {

	int color;
	float textSize;
	int style;
	Typeface typeface;

	public TextStyle(int color, float textSize, int style, Typeface typeface) {
		this.color = color;
		this.textSize = textSize;
		this.style = style;
		this.typeface = typeface;
	}

}
