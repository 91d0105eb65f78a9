/*
 * Sends one message on a path to a wearable node once its client connects. onConnected encodes the
 * payload, then sends straight to the nodeId from the options. Without a nodeId it asks for the
 * connected nodes and lets ConnectedNodesCallback send to each one. Result callbacks report the
 * outcome and disconnect, which removes the task from the manager's messageTasks.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.automation.KonyDataItem;
import com.solvavo.api.util.CommonUtil;

final class SendMessageTask extends WearableConnection {
	/**
	 * Package-visible so ConnectedNodesCallback can use it for each node.
	 */
	String path;
	private String nodeId;
	private LuaTable options;
	private Object payload;
	private WearableManager manager;
	
	SendMessageTask(final WearableManager owner, String path, Object payload,
			Function resultFunction, LuaTable options) {
		super(resultFunction);
		this.manager = owner;
		this.path = path;
		this.payload = payload;
		this.options = options;
	}
	
	final ResultCallback createResultCallback() {
		return new MessageResultCallback(this);
	}
	
	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		if (KonyMain.DEBUG) {
			Log.d(WearableManager.TAG, "KonyMessageItem:sendMessageItem() called" );
		}
		byte[] data = null;
		if (this.payload != null) {
			if (this.payload instanceof String) {
				// Strings are encoded with the platform default charset; a payload that is neither
				// a String nor a KonyDataItem, and a null payload, both send null data.
				data = ((String)this.payload).getBytes();
			} else if (this.payload instanceof KonyDataItem){
				data = this.manager.getDataBytes((KonyDataItem)this.payload);
				if (data != null && data.length > WearableManager.maxDataSize) {
					// A data item larger than maxDataSize is not sent: result 11 is delivered and
					// the task disconnects.
					this.deliverResult(11);
					this.disconnect();
					return;
				}
			}
		}
		
		if (this.options != null) {
			Object nodeId = CommonUtil.convertValue(options.getTable("nodeId"), 2); 
			if (nodeId != null) {
				this.nodeId = (String)nodeId;
			}
		}
		if (this.nodeId != null) {
			Wearable.MessageApi.sendMessage(client, this.nodeId, path, data).setResultCallback(createResultCallback());
		} else {
			Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ConnectedNodesCallback(this, data));
		}
	}
	
	@Override
	public final void disconnect() {
		super.disconnect();
		this.manager.messageTasks.remove(this);

	}

}
