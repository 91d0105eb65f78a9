/*
 * Routes four numbered callbacks from an EventTable's callback table to the main handler. Each
 * post method reads the callbacks entry, then one slot of it. Only when both are non-nil does it
 * build a Message with what set to 1, the callback as obj and the host in a one-entry Bundle, then
 * send it. The matching has methods repeat the same two lookups and report whether a post would
 * send anything. The host reference is the only state, and every call reads the table afresh.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import events.CallbackHandler;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * simple dispatcher class which looks up the callbacks stored in the
 * callback table of the {@link EventTable} instance and posts them to the
 * Kony main handler
 * 
 *
 */
final class MessageDispatcher implements CallbackHandler {
    /**
     * Set once by the constructor and also placed in every posted message's Bundle.
     */
    private EventTable host;

    MessageDispatcher(EventTable h) {
	this.host = h;
    }

    /**
     * Empty: idle notifications post nothing.
     */
    @Override
    public final void onIdle() {
    }

    @Override
    public final void postPrimaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	// A non-nil callbacks entry is cast straight to LuaTable, so it must hold a table; any other
	// value throws ClassCastException here.
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object primaryCB = cbLuaTable.getTable(EventTable.PRIMARY_KEY);
	    if (primaryCB != LuaNil.nil) {
		Message message = Message.obtain();
		// All four post methods use what value 1, so a receiver can tell them apart only by the
		// callback object in obj.
		message.what = 1;
		message.obj = primaryCB;

		Bundle data = new Bundle(1);
		// The key concatenates to "key0", the single entry the Bundle was sized for.
		data.putSerializable("key" + 0, host);
		message.setData(data);
		KonyMain.getActContext();
		// sendMessage queues the message rather than running the callback, so this method returns
		// before the callback executes.
		KonyMain.getMainHandler().sendMessage(message);
	    }
	}
    }

    /**
     * Same path as the primary post, but reads SECONDARY_KEY.
     */
    @Override
    public final void postSecondaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object secondaryCB = cbLuaTable.getTable(EventTable.SECONDARY_KEY);
	    if (secondaryCB != LuaNil.nil) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = secondaryCB;
		Bundle data = new Bundle(1);
		data.putSerializable("key" + 0, host);
		message.setData(data);
		KonyMain.getActContext();
		KonyMain.getMainHandler().sendMessage(message);
	    }
	}
    }

    /**
     * Same lookup against TERTIARY_KEY.
     */
    @Override
    public final void postTertiaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object tertCB = cbLuaTable.getTable(EventTable.TERTIARY_KEY);
	    if (tertCB != LuaNil.nil) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = tertCB;
		Bundle data = new Bundle(1);
		data.putSerializable("key" + 0, host);
		message.setData(data);
		KonyMain.getActContext();
		KonyMain.getMainHandler().sendMessage(message);
	    }
	}
    }

    /**
     * Same lookup against QUATERNARY_KEY.
     */
    @Override
    public final void postQuaternaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object quaternaryCB = cbLuaTable.getTable(EventTable.QUATERNARY_KEY);
	    if (quaternaryCB != LuaNil.nil) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = quaternaryCB;
		Bundle data = new Bundle(1);
		data.putSerializable("key" + 0, host);
		message.setData(data);
		KonyMain.getActContext();
		KonyMain.getMainHandler().sendMessage(message);
	    }
	}
    }

    /**
     * Returns true exactly when postPrimaryCallback would send a message; a missing callbacks
     * table and a missing slot both give false.
     */
    @Override
    public final boolean hasPrimaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object primaryCB = cbLuaTable.getTable(EventTable.PRIMARY_KEY);
	    if (primaryCB != LuaNil.nil) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public final boolean hasSecondaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object secondaryCB = cbLuaTable.getTable(EventTable.SECONDARY_KEY);
	    if (secondaryCB != LuaNil.nil) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public final boolean hasTertiaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object tertCB = cbLuaTable.getTable(EventTable.TERTIARY_KEY);
	    if (tertCB != LuaNil.nil) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Same check against QUATERNARY_KEY; like the other has methods, it sends nothing.
     */
    @Override
    public final boolean hasQuaternaryCallback() {
	Object cbTable = host.getTable(EventTable.CALLBACKS_KEY);
	if (cbTable != LuaNil.nil) {
	    LuaTable cbLuaTable = (LuaTable) cbTable;
	    Object quaternaryCB = cbLuaTable.getTable(EventTable.QUATERNARY_KEY);
	    if (quaternaryCB != LuaNil.nil) {
		return true;
	    }
	}
	return false;
    }
}
