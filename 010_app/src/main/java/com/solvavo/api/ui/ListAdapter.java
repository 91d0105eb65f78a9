package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * Adapter that shows list items as text rows. Unless the host is in mode 1984,
 * the items are surrounded by two blank rows on each side.
 */
public final class ListAdapter extends BaseAdapter {

	private WidgetHost								host;

	/** All of the items in the list */
	ArrayList										items;

	/** The mInflater used to inflate views of current type */
	private LayoutInflater							mInflater;

	/** The layout res id of the view. */
	private int										layoutResId;

	/**
	 * Class constructor
	 * 
	 * @param host
	 *            - The widget host
	 * @param context
	 *            - The context
	 * @param resource
	 *            - The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param items
	 *            - The items list which are to be represented by the View
	 * 
	 */
	public ListAdapter(WidgetHost host, final Context context, final int resource, final ArrayList items) {
		super();
		this.host = host;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = resource;
		this.items = items;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		// A null item list counts as zero rows, with no padding rows added.
		if (items == null) {
			return 0;
		}
		int size = items.size();
		// In mode 1984 with fewer than five items, host.repeat(1985) runs on every count query,
		// not just once.
		if (host.displayMode == 1984 && size < 5) {
			host.repeat(1985);
		}
		if (host.displayMode == 1984) {
			return size;
		}
		// Adds two blank rows before and two after the items. For example, 3 items give a count of
		// 7, with the items at positions 2 to 4.
		return size + 4;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int index, final View view,
			final ViewGroup parent) {
		View retView = view;
		boolean createView = false;
		// Only a new view is inflated and given layout params; a recycled view keeps the ones it
		// already has.
		if (retView == null) {
			createView = true;
			retView = mInflater.inflate(this.layoutResId, parent, false);
			retView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		TextView view1 = (TextView) retView;
		if (host.displayMode == 1984) {
			
			ListItem item = (ListItem)getItem(index);
			view1.setText(item.title);
			view1.setFocusable(true);
			view1.setContentDescription(((ListItem)item).description);
		} else {
			// Positions 0 and 1, and every position from 2 + size on, are padding rows. They get
			// empty text and no focus. Item rows map back to the list by subtracting 2.
			if (index < 2 || index >= 2 + items.size()) {
				// setImportantForAccessibility exists only from Jelly Bean on, so older releases
				// skip it.
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					retView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				view1.setText("");
				view1.setFocusable(false);
			} else {
				ListItem item = (ListItem)getItem(index -2);
				view1.setText(item.title);
				view1.setFocusable(true);
				view1.setContentDescription(((ListItem)item).description);
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					view1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}
		}
		// The shadow is set only when a view is first inflated, so recycled views keep it.
		if (createView) {
			host.setShadow((TextView) retView, host.textShadow);
		}
		return retView;
	}

	/**
	 * The index is into the item list itself, without the padding offset. The cast fails if an
	 * element is not a ListItem.
	 */
	public final ListItem getEntry(final int index) {
		return (ListItem) items.get(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(final int index) {
		return getEntry(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(final int index) {
		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * To get the number of items in the list
	 * 
	 * @return size
	 */
	public final int getSize() {
		// Counts the items only, without the padding rows.
		return items.size();
	}
}
