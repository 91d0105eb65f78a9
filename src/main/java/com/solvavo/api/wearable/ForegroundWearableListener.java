/*
 * Keeps one process-wide listener that forwards wearable data changes, incoming messages and
 * connection status to script callbacks while the activity is in the foreground. Setting a
 * callback attaches the matching Wearable client listener at once when KonyMain.appState is 1;
 * otherwise onStart does it. onStop detaches each listener whose callback is set, and onStart
 * attaches it again. The dataListening and messageListening flags keep a client from getting this
 * listener twice. Each event becomes a Bundle with key0, key1 and key2 and is posted to KonyMain's
 * handler, with the callback as the message object.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public final class ForegroundWearableListener extends WearableConnection implements DataClient.OnDataChangedListener, MessageClient.OnMessageReceivedListener {
	private Function dataCallback;
	private Function messageCallback;
	private Function dataStatusCallback;
	private Function messageStatusCallback;
	private boolean dataListening = false;
	private boolean messageListening = false;
	/**
	 * Created lazily by getInstance and cleared once both callbacks are removed, so a later
	 * getInstance builds a new one.
	 */
	private static ForegroundWearableListener instance;

	public static ForegroundWearableListener getInstance() {
		if (instance == null) {
			instance = new ForegroundWearableListener();
		}

		return instance;
	}

	ForegroundWearableListener() {
		// No connection callback is stored; status reaches the data and message status callbacks
		// through the onStatusChanged override instead.
		super((Function)null);
		// This registration lets onStart and onStop follow the activity; it is undone when both
		// listeners are removed.
		KonyMain.addActivityLifeCycleListener(this);
	}

	/**
	 * The listeners whose callbacks onStop kept are attached again.
	 */
	public final synchronized void onStart() {
		if (this.dataCallback != null && !this.dataListening) {
			Wearable.getDataClient(KonyApplication.getAppContext()).addListener(this);
			this.dataListening = true;
		}

		if (this.messageCallback != null && !this.messageListening) {
			Wearable.getMessageClient(KonyApplication.getAppContext()).addListener(this);
			this.messageListening = true;
		}

	}

	/**
	 * Unlike onStart it checks only the callbacks; clearing the flags lets onStart attach again.
	 */
	public final void onStop() {
		if (this.dataCallback != null) {
			Wearable.getDataClient(KonyApplication.getAppContext()).removeListener(this);
			this.dataListening = false;
		}

		if (this.messageCallback != null) {
			Wearable.getMessageClient(KonyApplication.getAppContext()).removeListener(this);
			this.messageListening = false;
		}

	}

	public final synchronized void setDataListener(Function dataCB, Function statusCB) {
		this.dataCallback = dataCB;
		this.dataStatusCallback = statusCB;
		// If appState is not 1, the callbacks are only stored and attaching waits for onStart.
		if (KonyMain.appState == 1 && !this.dataListening) {
			Wearable.getDataClient(KonyApplication.getAppContext()).addListener(this);
			this.dataListening = true;
		}

	}

	public final synchronized void removeDataListener() {
		if (this.dataListening) {
			Wearable.getDataClient(KonyApplication.getAppContext()).removeListener(this);
			this.dataListening = false;
		}
		this.dataCallback = null;
		this.dataStatusCallback = null;

		// dataCallback was just cleared, so the singleton is torn down exactly when no message
		// callback remains.
		if (this.dataCallback == null && this.messageCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			instance = null;
		}

	}

	public final synchronized void setMessageListener(Function messageCB, Function statusCB) {
		this.messageCallback = messageCB;
		this.messageStatusCallback = statusCB;
		if (KonyMain.appState == 1 && !this.messageListening) {
			Wearable.getMessageClient(KonyApplication.getAppContext()).addListener(this);
			this.messageListening = true;
		}

	}

	public final synchronized void removeMessageListener() {
		if (this.messageListening) {
			Wearable.getMessageClient(KonyApplication.getAppContext()).removeListener(this);
			this.messageListening = false;
		}
		this.messageCallback = null;
		this.messageStatusCallback = null;

		// Mirrors removeDataListener: teardown happens only once the data callback is gone too.
		if (this.messageCallback == null && this.dataCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			instance = null;
		}

	}

	/**
	 * Replaces the base behaviour: the same status code goes as a separate message to each status
	 * callback that is set, data first, then message.
	 */
	@Override
	public final void onStatusChanged(int statusCode) {
		Message m;
		Bundle b;
		if (this.dataStatusCallback != null) {
			m = Message.obtain();
			m.what = 1;
			m.obj = this.dataStatusCallback;
			b = new Bundle(3);
			b.putSerializable("key0", statusCode);
			b.putSerializable("hideProgress", Boolean.TRUE);
			b.putSerializable("keepVKBOpen", Boolean.TRUE);
			m.setData(b);
			KonyMain.getHandler().sendMessage(m);
		}

		if (this.messageStatusCallback != null) {
			m = Message.obtain();
			m.what = 1;
			m.obj = this.messageStatusCallback;
			b = new Bundle(3);
			b.putSerializable("key0", statusCode);
			b.putSerializable("hideProgress", Boolean.TRUE);
			b.putSerializable("keepVKBOpen", Boolean.TRUE);
			m.setData(b);
			KonyMain.getHandler().sendMessage(m);
		}

	}

	public final void onDataChanged(DataEventBuffer dataEvents) {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyWearableForeground.", "onDataChanged called ");
		if (this.dataCallback != null) {
			// Frozen copies are taken because the buffer is closed next, before the events are
			// handled on other threads.
			List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
			dataEvents.close();
			Iterator it = events.iterator();

			while(it.hasNext()) {
				final DataEvent dataEvent = (DataEvent)it.next();
				// Only changed items are forwarded; other event types are read and dropped.
				if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
					// Each changed item is converted on its own new thread, so asset reads and JS
					// object creation run off the listener callback.
					Thread t = new Thread(new Runnable() {
						public final void run() {
							KonyJSObject jso = null;
							DataItem dataItem = dataEvent.getDataItem();
							DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
							LuaTable table = null;
							Bundle b = dataMap.toBundle();
							// An empty data map leaves table null, so key1 carries null.
							if (b.keySet().size() > 0) {
								Iterator iter = b.keySet().iterator();
								table = new LuaTable(0, b.keySet().size());

								while(iter.hasNext()) {
									String key = (String)iter.next();
									Object value = b.get(key);
									// Only String, Double, Boolean, byte array and Asset values
									// are copied; keys holding other types, such as Integer or
									// Long, are left out of the table.
									if (value instanceof String) {
										table.setTable(key, (String)value);
									} else if (value instanceof Double) {
										table.setTable(key, (Double)value);
									} else if (value instanceof Boolean) {
										table.setTable(key, (Boolean)value);
									} else if (value instanceof byte[]) {
										// A raw byte array is wrapped as a voltmx.types.RawBytes
										// object in the script VM.
										jso = (KonyJSObject) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{(byte[])value});
										table.setTable(key, jso);
									} else if (value instanceof Asset) {
										DataClient dataClient = Wearable.getDataClient(KonyApplication.getAppContext());
										// The asset's contents are fetched through the data client
										// and wrapped the same way as a byte array.
										byte[] arr = KonyWearableListenerService.readAssetBytes((Asset)value, dataClient);
										if (arr != null) {
											jso = (KonyJSObject) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{arr});
										}
										table.setTable(key, jso);
									}
								}
							}

							// Example: an item at path /sync holding title "a" and score 2.0 posts
							// key0 "/sync", key1 a table with those two entries, and key2 the URI
							// host.
							String path = dataItem.getUri().getPath();
							Bundle bu = new Bundle(5);
							bu.putSerializable("key0", path);
							bu.putSerializable("key1", table);
							bu.putSerializable("key2", dataItem.getUri().getHost());
							Message m = Message.obtain();
							m.what = 1;
							m.obj = ForegroundWearableListener.this.dataCallback;
							bu.putSerializable("hideProgress", Boolean.TRUE);
							bu.putSerializable("keepVKBOpen", Boolean.TRUE);
							m.setData(bu);
							KonyMain.getHandler().sendMessage(m);
						}
					});
					t.start();
				} else {
					dataEvent.getType();
				}
			}
		}

	}

	public final void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getKonyLoggerInstance().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		if (this.messageCallback != null) {
			// Unlike data events, this runs on the listener's own thread, with no extra thread.
			Bundle bu = new Bundle(5);
			bu.putSerializable("key0", messageEvent.getPath());
			byte[] b = messageEvent.getData();
			// A null or empty payload sends null as key1.
			if (b != null && b.length > 0) {
				try {
					// A decoder from newDecoder reports malformed input as an exception rather
					// than replacing it, so bytes that are not valid text in the default charset
					// fall back to RawBytes.
					bu.putSerializable("key1", Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(b)).toString());
				} catch (CharacterCodingException e) {
					bu.putSerializable("key1", (KonyJSObject) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{b}));
				}
			} else {
				bu.putSerializable("key1", null);
			}

			// key2 identifies the node that sent the message.
			bu.putSerializable("key2", messageEvent.getSourceNodeId());
			Message m = Message.obtain();
			m.what = 1;
			m.obj = this.messageCallback;
			bu.putSerializable("hideProgress", Boolean.TRUE);
			bu.putSerializable("keepVKBOpen", Boolean.TRUE);
			m.setData(bu);
			KonyMain.getHandler().sendMessage(m);
		}

	}
}
