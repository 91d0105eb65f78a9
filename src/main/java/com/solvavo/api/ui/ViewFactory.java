/*
 * Maps a view type code to a ContentView implementation: list, grid, compat, or default for any
 * other code.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;

import com.solvavo.android.KonyMain;

public final class ViewFactory {

	/**
	 * Type codes accepted by create. Unrecognised codes, including VIEW_TYPE_SIMPLE, produce a
	 * DefaultContentView.
	 */
	public static int VIEW_TYPE_STANDARD = 1;
	public static int VIEW_TYPE_LIST = 2;
	public static int VIEW_TYPE_SIMPLE = 3;
	public static int VIEW_TYPE_COMPAT = 4;

	public static ContentView create(Context context, int type) {
		ContentView view = null;
		if (type == VIEW_TYPE_LIST) {
			view = new ListContentView(context);
		} else if (type == VIEW_TYPE_STANDARD) {
			view = new GridContentView(context);
		} else if (type == VIEW_TYPE_COMPAT) {
			// Below ECLAIR_MR1 the compat type falls back to a grid view tagged with
			// VIEW_TYPE_COMPAT.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ECLAIR_MR1) {
				view = new CompatContentView(context);
			} else {
				view = new GridContentView(context);
				((GridContentView) view).setViewType(VIEW_TYPE_COMPAT);
			}
		} else {
			view = new DefaultContentView(context);
		}
		return view;
	}
}
