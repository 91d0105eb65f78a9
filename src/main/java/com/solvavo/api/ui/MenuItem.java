/*
 * Holds one menu entry with id, title, callback, visibility and a show-as flag, checking that the
 * first three are present, and maps the flag to an action-bar value on newer SDKs.
 */
package com.solvavo.api.ui;

import android.os.Build;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Map;

public final class MenuItem {
	public String id;
	public String title;
	public Object callback;
	public boolean visible;
	/**
	 * Defaults to SHOW_NEVER (1); SHOW_DEFAULT equals SHOW_ALWAYS (2).
	 */
	public int showAsFlag  = SHOW_NEVER;
	public String extraText;
	private  int type;
	private static int SHOW_UNSPECIFIED = 0x00000000;
    private static int SHOW_NEVER = 0x00000001;
    private static int SHOW_ALWAYS = 0x00000002;
    private static int SHOW_IF_ROOM = 0x00000003;
    private static int SHOW_WITH_TEXT =0x00000004;
    private static int SHOW_COLLAPSE =0x00000005;
    private static int SHOW_DEFAULT=0x00000002;
    public static String SHOW_AS_FLAG_KEY = "showAsFlag";
	/**
	 * A list-form table wins when it has entries and uses positions 0, 1 and 3; otherwise the map
	 * keys id, text and onclick are read. A null table or a missing value throws.
	 */
	public MenuItem(LuaTable item, int size) throws Exception {
		String id = null;
		String title = null;
		Object callback = null;
		if( item != null ) {
			if( item.list.size() > 0 ) {
				id = (String)item.list.elementAt(0);
				title = (String)item.list.elementAt(1);
				callback = item.list.elementAt(3);
			}
			else if( item.map.size() > 0 ) {
				Map map = item.map;
				id = (String)map.get("id");
				title = (String)map.get("text");
				callback = map.get("onclick");
			}
		}
		if( id == null ) {
			throw new Exception("Menu ID is null");
		}
		if( title == null ) {
			throw new Exception("Menu title is null");
		}
		if( callback == null ) {
			throw new Exception("Menu callback is null");
		}
		this.id = id;
		this.title = title;
		this.callback = callback;
		this.visible = true;
		// The default flag is not applied here, so showAsFlag keeps SHOW_NEVER.
		int defaultShowAsFlag = SHOW_DEFAULT;
		this.type = 0;
	}
	
	public MenuItem(String id, String title, int size, Object callback) throws Exception {
		if( id == null ) {
			throw new Exception("Menu ID is null");
		}
		if( title == null ) {
			throw new Exception("Menu title is null");
		}
		if( callback == null ) {
			throw new Exception("Menu callback is null");
		}
		this.id = id;
		this.title = title;
		this.callback = callback;
		this.visible = true;
		int defaultShowAsFlag = SHOW_DEFAULT;
		this.type = 0;
	}
	
	/**
	 * On Honeycomb or later, codes 1 to 5 map to 0, 2, 1, 6 and 8; so 4 returns 6 there but 4 on
	 * older SDKs, and any other code is returned unchanged.
	 */
	public final int getShowAsAction( ) {
		if( KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB ) {
			if(this.showAsFlag == SHOW_NEVER) {
				return 0x00000000;
			}
			
			if(this.showAsFlag == SHOW_ALWAYS) {
				return 0x00000002;
			}
			
			if(this.showAsFlag == SHOW_IF_ROOM) {
				return 0x00000001;
			}
			
			if(this.showAsFlag == SHOW_WITH_TEXT) {
				return 0x00000006;
			}
			
			if(this.showAsFlag == SHOW_COLLAPSE) {
				return 0x00000008;
			}
		}
		return this.showAsFlag;
	}
}
