/*
 * Watches one named wearable capability and reports the nodes that offer it to a script callback.
 * Once the client connects, the listener is registered for capabilityName. Each change is turned
 * into a list of node tables and posted to the main handler. Connection errors go through the
 * result callback held by the base class.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

final class CapabilityListener extends WearableConnection implements CapabilityApi.CapabilityListener {
	private String capabilityName;
	/**
	 * Receives capability changes; when it is null, changes are still built but never posted.
	 */
	private Function callback2;
	
	CapabilityListener(final WearableManager owner,String name, Function capabilityCallback,
			Function resultCallback) {
		super(resultCallback);
		this.capabilityName = name;
		this.callback2 = capabilityCallback;
	}

	@Override
	public final void onCapabilityChanged(CapabilityInfo data) {
		Object nodes;
		
		Set<Node> connectedNodes = data.getNodes();
		// An empty node set yields an empty Vector rather than a table, so the callback gets a
		// key1 value either way.
		if (connectedNodes.size() > 0) {
			nodes = new LuaTable(connectedNodes.size(), 0);
			for (Node node : connectedNodes) {
				LuaTable info = new LuaTable(0, 3);
				info.setTable("displayName", node.getDisplayName());
				info.setTable("nodeId", node.getId());
				info.setTable("isNearby", node.isNearby());
				((LuaTable)nodes).add(info);
			}
		} else {
			nodes = new Vector();
		}
		this.deliverCapabilityChange(data.getName(), nodes);
	}

	@Override
	public final void onConnected(@Nullable Bundle connectionHint) {
		Wearable.CapabilityApi.addCapabilityListener(client, this, capabilityName);

	}
	
	/**
	 * Left empty: unlike the base class, a suspension here delivers no error and does not
	 * disconnect.
	 */
	@Override
	public final void onConnectionSuspended(int cause) {
	}
	
	/**
	 * Posts a message with what set to 1 and callback2 as its target; key0 carries the capability
	 * name and key1 the nodes.
	 */
	private final void deliverCapabilityChange(String capability, Object nodes) {
		if (this.callback2 != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = this.callback2;
			Bundle messageBundle = new Bundle(4);
			messageBundle.putSerializable("key0", capability);
			messageBundle.putSerializable("key1", (Serializable)nodes);
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			message.setData(messageBundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
	}

}
