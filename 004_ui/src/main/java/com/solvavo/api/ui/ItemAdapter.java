/*
 * Supplies TextView rows for ScrollListView from a list of ListItem objects. In mode 1984 each
 * position is one item. When fewer than five items exist, getCount switches the owner to mode
 * 1985. In that mode the adapter reports four extra positions, and getView shows two blank,
 * unfocusable rows before and after the items. From API 16 it hides those blank rows from
 * accessibility. Style is applied only to freshly inflated views, so recycled views keep the style
 * they received when first inflated.
 */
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
 * Adapter to handle the list items.
 * 
 */
final class ItemAdapter extends BaseAdapter {

    private int itemLayoutId;
    /**
     * Raw list expected to hold ListItem objects. Every read casts without checking, so other
     * element types throw ClassCastException.
     */
    ArrayList items;
    private LayoutInflater inflater;
    private ScrollListView owner;

    /**
     * Constructor to init the variables.
     */
    public ItemAdapter(final ScrollListView view, final Context context, final int textListViewResId, 
    		final ArrayList objects) {
    	this.owner = view;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = textListViewResId;
        this.items = objects;
    }
    
    public final int getCount() {
    	if (this.items == null) {
    		return 0;
    	}
    	int count = this.items.size();
    	// Counting has a side effect: it can change the owner's mode. Nothing in this class sets
    	// mode 1984 again.
    	if (this.owner.mode == 1984 && count < 5) {
    		this.owner.setMode(1985);
    	}
		if (this.owner.mode == 1984) {
			return count;
		} else {
    		// With 3 items this reports 7 positions: positions 0 and 1 are blank, 2 to 4 are
    		// items, and 5 and 6 are blank.
    		return count + 4;
    	}
    }
    
    public final View getView(final int position, View convertView, final ViewGroup parent) {
    	TextView textView;
    	boolean inflated = false;
    	
        if (convertView == null) {
            inflated = true;
            convertView = this.inflater.inflate(this.itemLayoutId, parent, false);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        textView = (TextView)convertView;
        
        if (this.owner.mode == 1984) {
        	ListItem item = (ListItem)this.items.get(position);
            textView.setText(item.text); 
            textView.setFocusable(true);
            textView.setContentDescription(item.description);
            
        } else {
        	// Positions are shifted by two. For example, position 4 with 3 items shows items[2].
        	if (position >= 2 && position < 2 + this.items.size()) {
                ListItem item = (ListItem)this.items.get(position - 2);
                textView.setText(item.text);
                textView.setFocusable(true);
                textView.setContentDescription(item.description);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                // Recycled item views reaching a blank slot need their text cleared and their
                // focus removed.
                textView.setText("");
                textView.setFocusable(false);
            }
		}
        
        // Style is applied only on inflation, so a recycled view is never restyled here.
        if (inflated) {
        	this.owner.updateTextStyle((TextView)convertView, this.owner.itemStyle);
        }
        
        return convertView;
    }
    
    public final ListItem getItemAt(final int index) {
    	// The index addresses items directly, not an adapter position. An out-of-range index
    	// throws IndexOutOfBoundsException.
    	return (ListItem)this.items.get(index);
    }
    
	@Override
	public final Object getItem(final int index) {
		return this.getItemAt(index);
	}
	
	public final long getItemId(final int index) {
		// Every row reports id 0.
		return 0;
	}
}
