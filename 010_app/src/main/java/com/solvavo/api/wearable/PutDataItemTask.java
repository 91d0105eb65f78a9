/*
 * Writes one data item to the wearable data layer once its client connects. onConnected copies the
 * script table into a DataMap under the given path, turning file, URI and large byte payloads into
 * assets. It then sets urgency from the options and submits the request. DataItemResultCallback
 * reports the outcome and calls disconnect, which removes the task from the manager's
 * dataItemTasks.
 */
package com.solvavo.api.wearable;

import com.solvavo.api.util.CommonUtil;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import app.automation.KonyDataItem;
import app.automation.StreamUtils;

final class PutDataItemTask extends WearableConnection {
	private String path;
	private LuaTable dataItems;
	private LuaTable options;
	private WearableManager manager;

	PutDataItemTask(final WearableManager owner, String path, LuaTable dataItems,
			Function callback, LuaTable options) {
		super(callback);
		this.manager = owner;
		this.path = path;
		this.dataItems = dataItems;
		this.options = options;
	}

	/**
	 * Returns an Asset, a byte array or null. Content types 1000 and 1002 carry a File that is
	 * opened read-only, and 1003 carries a URI string. Anything else is read into bytes, which
	 * stay inline up to maxDataSize and become an asset above it.
	 */
	private Object toAssetValue(KonyDataItem data) {
		switch (data.getContentType()) {
		case 1002:
		case 1000:
			File  file = (File)data.getContent();
			ParcelFileDescriptor pfd = null;
			try {
				pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (FileNotFoundException e) {
				if (KonyMain.DEBUG) {
					Log.d(WearableManager.TAG, e.getMessage());
				}
				// A missing file gives null, and the caller then leaves that key out of the map.
				return null;
			}
			return Asset.createFromFd(pfd);
		case 1003:
			String fileUriStr = (String)data.getContent();
			Uri fileUri = Uri.parse(fileUriStr);
			return Asset.createFromUri(fileUri);

		default:
			byte[] value = this.manager.getDataBytes(data);
			if (value != null && value.length > WearableManager.maxDataSize) {
				return Asset.createFromBytes(value);
			} else {
				return value;
			}
		}
	}

	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		if (KonyMain.DEBUG) {
			Log.d(WearableManager.TAG, "KonyDataItem: sendDataItem() is called ");
		}
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
		DataMap dataMap = dataMapRequest.getDataMap();
		if (this.dataItems != null) {
			Hashtable map = this.dataItems.map;
			for (Object entryKey : map.keySet()) {
				String key = (String)entryKey;
				Object value = map.get(key);
				Object obj;
				// Order matters: any value that parseBooleanOrNull turns into a Boolean is stored
				// as a boolean before the String check is reached, and values that match no branch
				// are dropped.
				if (value instanceof Double) {
					dataMap.putDouble(key, ((Double)value).doubleValue());
				} else if ((obj = CommonUtil.parseBooleanOrNull(value))!=null) {
					dataMap.putBoolean(key, ((Boolean)obj).booleanValue());
				} else if (value instanceof String) {
					dataMap.putString(key, (String)value);
				} else if (value instanceof KonyDataItem) {
					obj = this.toAssetValue((KonyDataItem)value);
					// A null result, from a missing file or from null bytes, matches neither
					// branch, so the key is skipped.
					if (obj instanceof Asset) {
						dataMap.putAsset(key, (Asset)obj);
					} else if (obj instanceof byte[]) {
						dataMap.putByteArray(key, (byte[])obj);
					}
				}
			}
		}
		
		PutDataRequest dataRequest = dataMapRequest.asPutDataRequest();
		if (this.options != null) {
			// Only an isUrgent value that parses to true marks the request urgent; a missing or
			// unparsable value leaves it non-urgent.
			Object urgent = options.getTable("isUrgent");
			Object isUragent;
			if ((isUragent = CommonUtil.parseBooleanOrNull(urgent))!= null) {
				if ((Boolean)isUragent) {
					dataRequest.setUrgent();
				}
			}
		}
		Wearable.DataApi.putDataItem(client, dataRequest).setResultCallback(new DataItemResultCallback(this));
	}

	@Override
	public final void disconnect() {
		super.disconnect();
		this.manager.dataItemTasks.remove(this);

	}
}
