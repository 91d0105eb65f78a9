/*
 * Applies a four-value inset array as view padding when mirrored is set, otherwise as margins on
 * the layout params.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

 public final class WidgetSpacingUtils {
	 public static boolean mirrored = false;

	 public static void applyInsets(int[] bounds, View view, ViewGroup.MarginLayoutParams params) {
		 if (mirrored) {
			 if (view != null) {
				 view.setPadding(bounds[0], bounds[1], bounds[2], bounds[3]);
			 }
		 } else {
			 if (params != null) {
				 params.setMargins(bounds[0],bounds[1],bounds[2],bounds[3]);
			 }
		 }
	 }

	 /**
	  * Example: total 100 with insets {4,10,4,6} gives 84 when not mirrored.
	  */
	 public static int subtractInsets(int total, int[] insets) {
		 if (!mirrored && insets != null) {
			 return total - (insets[1] + insets[3]);
		 }
		 return total;
	 }

 }
