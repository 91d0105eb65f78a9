/*
 * Receives wearable messages and data-item changes, turns their payloads into script values, and
 * posts each one to the main handler as a message whose what is 1 and whose obj is the listener
 * function. Message bytes become text in the default charset, or a RawBytes object when they do
 * not decode. Data maps become a LuaTable, and assets are read through a short-lived
 * GoogleApiClient. When no listener is set and appState is not 1, the payload is held in static
 * fields, and the matching setter delivers it and then clears it. All of this state is static, so
 * it is shared by every service instance and by the setters called from script.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.automation.StreamUtils;

/**
 * Receives messages and data layer changes from remote nodes and forwards them
 * to the listeners set by the script. Payloads that arrive before a listener is
 * set are kept until it is set.
 */
public class KonyWearableListenerService extends WearableListenerService {
	/**
	 * A null value means no listener; incoming payloads are then stored or dropped instead of
	 * posted.
	 */
	private static Function dataItemListener;
	private static Function messageListener;
	/**
	 * Each pending slot holds one payload only, so a newer undelivered item overwrites an older
	 * one.
	 */
	private static String pendingDataItemPath = null;
	private static LuaTable pendingDataItemTable = null;
	private static String pendingDataItemNodeId = null;
	private static boolean hasPendingDataItem = false;
	private static boolean hasPendingMessage = false;

	private static String pendingMessagePath = null;
	private static Object pendingMessagePayload = null;
	private static String pendingMessageSourceNodeId = null;
	private static String TAG = "KonyWearableListener..";
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * This method is used to set the data item listener.
	 *
	 * @param dataItemListener
	 */
	public static void setDataItemListener(final Function dataItemListener) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "setDataItemListener is called");
		}
		// The listener is assigned before the pending check so that deliverDataItemPayload posts
		// the stored item instead of storing it again.
		KonyWearableListenerService.dataItemListener = dataItemListener;
		if (hasPendingDataItem) {
			if (KonyWearableListenerService.dataItemListener != null) {
				deliverDataItemPayload(pendingDataItemPath,
						pendingDataItemTable, pendingDataItemNodeId);
			}
			// The slot is cleared even when the new listener is null, so passing null discards any
			// stored item.
			hasPendingDataItem = false;
			pendingDataItemPath = null;
			pendingDataItemTable = null;
			pendingDataItemNodeId = null;
		}
	}

	/**
	 * This method is used to set the message item listener.
	 *
	 * @param messageItemListener
	 */
	public static void setMessageItemListener(
			final Function messageItemListener) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "setMessageItemListener is called");
		}
		// The same ordering as the data item setter: assign first, then flush and clear the single
		// pending message.
		KonyWearableListenerService.messageListener = messageItemListener;
		if (hasPendingMessage) {
			if (KonyWearableListenerService.messageListener != null) {
				deliverMessagePayload(pendingMessagePath,
						pendingMessagePayload, pendingMessageSourceNodeId);
			}
			hasPendingMessage = false;
			pendingMessagePath = null;
			pendingMessagePayload = null;
			pendingMessageSourceNodeId = null;
		}

	}

	/**
	 * This method is invoked whenever a message is received.
	 *
	 * @param messageEvent
	 * 		message event object which holds the path and the message to be transfered
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "onMessageReceived is called, path = "
					+ messageEvent.getPath());
		}
		Object payload = null;
		byte[] rawData = messageEvent.getData();
		// Null or empty data leaves the payload null, and it is delivered as a null value under
		// key1.
		boolean containsRawData = rawData != null && rawData.length > 0;
		if (containsRawData) {
			try {
				// A decoder from newDecoder reports malformed input by throwing instead of
				// substituting characters, which is what sends undecodable bytes to the RawBytes
				// branch.
				String str = Charset.defaultCharset().newDecoder()
						.decode(ByteBuffer.wrap(rawData)).toString();
				payload = str;
			} catch (CharacterCodingException e) {
				payload = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {rawData});
			}
		}
		deliverMessagePayload(messageEvent.getPath(), payload, messageEvent.getSourceNodeId());
	}

	/**
	 * This method is used to send the message to the script.
	 *
	 * @param path
	 * 		path of the message
	 * @param payload
	 * 		message to be sent
	 * @param sourceNodeId
	 * 		remote node identifier
	 */
	private static void deliverMessagePayload(String path, Object payload,
			String sourceNodeId) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, " deliverMessagePayload is called");
		}
		if (messageListener != null) {
			// The listener receives the path, payload and source node id under key0, key1 and
			// key2, plus the hideProgress and keepVKBOpen flags.
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", path);
			if (payload != null) {
				bundle.putSerializable("key1", (Serializable) payload);
			} else {
				bundle.putSerializable("key1", null);
			}
			bundle.putSerializable("key2", sourceNodeId);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = messageListener;
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		} else if (KonyMain.appState != 1) {
			if (KonyMain.DEBUG) {
				Log.d(TAG, " isPendingMessageDelivery = true");
			}
			pendingMessagePath = path;
			pendingMessagePayload = payload;
			pendingMessageSourceNodeId = sourceNodeId;
			hasPendingMessage = true;
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, "onDataChanged is called ");
		}
		for (DataEvent event : dataEvents) {
			final DataEvent dataEvent = event;
			// Type 1 is DataEvent.TYPE_CHANGED; deleted items are not delivered.
			if (dataEvent.getType() == 1) {
				KonyJSObject rawBytesObject = null;
				DataItem dataItem = dataEvent.getDataItem();
				DataMap dataMap = DataMapItem.fromDataItem(dataItem)
						.getDataMap();
				Bundle bundle = dataMap.toBundle();
				LuaTable data = null;
				// An empty data map leaves data null, so the listener gets a null table for that
				// path.
				if (bundle.keySet().size() > 0) {
					Iterator iterator = bundle.keySet().iterator();
					data = new LuaTable(0, bundle.keySet().size());
					GoogleApiClient googleApiClient = null;
					boolean googleApiClientConnectionResult = false;
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						Object value = bundle.get(key);
						// Only String, Double and Boolean values are copied as they are; other
						// types such as Integer or Long fall to the else branch and are skipped
						// unless they are byte arrays or assets.
						if (value instanceof String) {
							data.setTable(key, (String) value);
						} else if (value instanceof Double) {
							data.setTable(key, (Double) value);
						} else if (value instanceof Boolean) {
							data.setTable(key, (Boolean) value);
						} else {
							// Byte arrays and assets are wrapped as RawBytes objects; any other
							// value type reaches the continue below and is left out of the table.
							if (value instanceof byte[]) {
								rawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {value});
							} else if (value instanceof Asset) {
								// One client is created on the first asset of an event and reused
								// for its later assets, and connecting blocks for up to 500 ms.
								if (googleApiClient == null) {
									googleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
									.addApi(Wearable.API).build();
									ConnectionResult connectionResult = googleApiClient
											.blockingConnect(500, TimeUnit.MILLISECONDS);
									googleApiClientConnectionResult = connectionResult.isSuccess();
								}
								// A failed connection is remembered, so every later asset in the
								// same event is skipped without another attempt.
								if (!googleApiClientConnectionResult) {
									continue;
								}
								byte[] assetBytes = 
										readAssetBytes((Asset) value,googleApiClient);
								if(assetBytes != null)
									rawBytesObject = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {assetBytes});
							} else {
								continue;
							}
							data.setTable(key, rawBytesObject);
						}
					}
					// The client lives only for this one data event and is disconnected once all
					// its keys are handled.
					if (googleApiClient != null) {
						googleApiClient.disconnect();
					}
				}
				// The data item URI supplies both values: its path is the path, and its host is
				// passed as the source node id.
				deliverDataItemPayload(dataItem.getUri().getPath(), data, dataItem.getUri().getHost());
			} else {
				dataEvent.getType();
			}
		}
	}

	/**
	 * This method is used to call the function which is set in setDataItemListener method.
	 *
	 * @param path
	 * @param data
	 * 		contains the data which is sent by remote node.
	 * @param sourceNodeId
	 * 		node identifier (node id) of the remote node.
	 */
	private static void deliverDataItemPayload(String path, LuaTable data,
			String sourceNodeId) {
		if (KonyMain.DEBUG) {
			Log.d(TAG, " deliverDataItemPayload is called");
		}
		// Mirrors deliverMessagePayload, with the LuaTable as key1 and the data item listener as
		// the message target.
		if (dataItemListener != null) {
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", path);
			bundle.putSerializable("key1", data);
			bundle.putSerializable("key2", sourceNodeId);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = dataItemListener;
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		} else if (KonyMain.appState != 1) {
			if (KonyMain.DEBUG) {
				Log.d(TAG, " isPendingDataItemDelivery = true");
			}
			pendingDataItemPath = path;
			pendingDataItemTable = data;
			pendingDataItemNodeId = sourceNodeId;
			hasPendingDataItem = true;
		}
	}

	private static final int	BUFFER_SIZE	= 5120;
	/**
	 * Blocks on await until the asset descriptor is returned, so it must not run on the main
	 * thread. It returns null for a null asset, a missing stream or an IOException; in the last
	 * case byteArray is never assigned.
	 */
	public static byte[] readAssetBytes(final Asset asset, GoogleApiClient googleApiClient) {
		if (asset == null) {
			return null;
		}

		byte[] byteArray = null;
		DataApi.GetFdForAssetResult result = (DataApi.GetFdForAssetResult)
				Wearable.DataApi.getFdForAsset(
				googleApiClient, asset).await();
		InputStream assetInputStream = result.getInputStream();
		if (assetInputStream == null) {
			return null;
		}

		BufferedInputStream bufferedInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(assetInputStream);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = -1;
			// Each read copies at most 5120 bytes, so a 12000-byte asset needs at least three
			// reads (for example 5120, 5120 and 1760) before -1 ends the loop.
			while ((count = assetInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				byteArrayOutputStream.write(buffer, 0, count);
			}
			byteArrayOutputStream.flush();
			byteArray = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			if (KonyMain.DEBUG) {
				Log.d(TAG, "" + e.getMessage());
			}
		} finally {
			// Both the wrapper and the underlying stream are closed quietly, so a failure while
			// closing does not hide the bytes already read.
			StreamUtils.closeQuietly(bufferedInputStream);
			StreamUtils.closeQuietly(assetInputStream);
			StreamUtils.closeQuietly(byteArrayOutputStream);
		}

		return byteArray;
	}
}
