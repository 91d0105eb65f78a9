/*
 * Keeps one shared connection that forwards incoming wearable data changes and messages to script
 * callbacks while the activity is started. getInstance creates the object lazily. The add methods
 * store callbacks and register with the Wearable APIs only if already connected; otherwise
 * onConnected registers them. onStart and onStop connect and tear down the client, and the
 * dataListening and messageListening flags keep each API registered at most once. When both
 * listener callbacks are removed, the instance unhooks itself and clears the static reference, so
 * the next getInstance builds a fresh one.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.List;

final class ForegroundListeners extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener {
	/**
	 * True while this object is registered with DataApi; reset whenever it is unregistered, so
	 * onConnected can register again.
	 */
	private boolean dataListening;
	private boolean messageListening;
	Function dataListenerCallback;
	private Function dataResultCallback;
	private Function messageListenerCallback;
	private Function messageResultCallback;
	/**
	 * Shared instance: null until the first getInstance, and null again after both listeners are
	 * removed.
	 */
	private static ForegroundListeners instance;
	
	public static ForegroundListeners getInstance() {
		if (instance == null) {
			instance = new ForegroundListeners();
		}
		return instance;
	}
	
	ForegroundListeners() {
		// No result callback is passed to the base class; deliverResult is overridden below to use
		// the data and message result callbacks instead.
		super(null);
		this.dataListening = false;
		this.messageListening = false;
		KonyMain.addActivityLifeCycleListener(this);
		// Connects at once only when appState equals 1; otherwise the first connect waits for
		// onStart.
		if (KonyMain.appState == 1) {
			this.client.connect();
		}
	}
	
	public final void onStart() {
		if (this.client != null) {
			client.connect();
		}
	}
	
	/**
	 * Unregisters from both APIs and resets the flags before disconnecting, but keeps the
	 * callbacks, so the connect in onStart makes onConnected register again.
	 */
	public final void onStop() {
		if (this.client != null) {

			if (this.dataListenerCallback != null) {
				Wearable.DataApi.removeListener(client, this);
				dataListening = false;
			}
			if (this.messageListenerCallback != null) {
				Wearable.MessageApi.removeListener(client, this);
				messageListening = false;
			}
			client.disconnect();
		}
	}
	
	/**
	 * Replaces both callbacks on every call; if already registered, the existing registration is
	 * kept and simply dispatches to the new callback.
	 */
	public final synchronized void addDataListener(Function callback,Function dataResultCallback) {
		this.dataListenerCallback = callback;
		this.dataResultCallback = dataResultCallback;
		// When not yet connected, registration is deferred to onConnected.
		if (KonyMain.appState  == 1 && this.client != null && this.client.isConnected()) {
			if (!this.dataListening) {
				Wearable.DataApi.addListener(client, this);
				dataListening = true;
			}
		}
	}
	
	/**
	 * The listener is removed only while connected and registered; the callbacks are cleared in
	 * any case, so onConnected does not register it again.
	 */
	public final synchronized void removeDataListener() {
		if (this.client != null && this.client.isConnected()) {
			if (dataListening) {
				Wearable.DataApi.removeListener(client, this);
				dataListening = false;
			}
		}
		this.dataListenerCallback = null;
		this.dataResultCallback = null;
		// dataListenerCallback was just cleared, so this tears the instance down only when no
		// message callback remains.
		if (this.dataListenerCallback == null && this.messageListenerCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}
	}
	
	public final synchronized void addMessageListener(Function callback,Function messageResultCallback) {
		this.messageListenerCallback = callback;
		this.messageResultCallback = messageResultCallback;
		if (KonyMain.appState  == 1 && this.client != null && this.client.isConnected()) {
			if (!messageListening) {
				Wearable.MessageApi.addListener(client, this);
				messageListening = true;
			}
		}
	}
	
	public final synchronized void removeMessageListener() {
		if (this.client != null && this.client.isConnected()) {
			if (this.messageListening) {
				Wearable.MessageApi.removeListener(client, this);
				this.messageListening = false;
			}
		}
		this.messageListenerCallback = null;
		this.messageResultCallback = null;
		// Mirror of removeDataListener: the instance is torn down only once the data callback is
		// gone too.
		if (this.messageListenerCallback == null && this.dataListenerCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}
	}
	
	@Override
	public final synchronized void onConnected(@Nullable Bundle bundle) {
		if (this.dataListenerCallback != null) {
			if (!dataListening) {
				Wearable.DataApi.addListener(client, this);
				dataListening = true;
			}
		}
		if (this.messageListenerCallback != null) {
			if (!this.messageListening) {
				Wearable.MessageApi.addListener(client, this);
				messageListening = true;
			}
		}
	}
	
	/**
	 * Empty: a suspension neither reports an error nor disconnects, so the shared instance stays
	 * in place.
	 */
	@Override
	public final void onConnectionSuspended(int cause) {
	}
	
	@Override
	public final void deliverResult(int konyError) {
		if (this.dataResultCallback != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = this.dataResultCallback;
			Bundle messageBundle = new Bundle(3);
			messageBundle.putSerializable("key0", konyError);
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			message.setData(messageBundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
		if (this.messageResultCallback != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = this.messageResultCallback;
			Bundle messageBundle = new Bundle(3);
			messageBundle.putSerializable("key0", konyError);
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			message.setData(messageBundle);
			KonyMain.getMainHandler().sendMessage(message);
		}

	}
	@Override
	public final void onDataChanged(DataEventBuffer dataEvents) {
		if (KonyMain.DEBUG) {
			Log.d("KonyWearableForeground.", "onDataChanged called ");
		}
		if (this.dataListenerCallback != null) {
			// The events are copied out before the buffer is closed, because buffer entries are
			// not usable after close.
			final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

            dataEvents.close();
            for (DataEvent data : events) {
                DataEvent data1 = data;
                if (data1.getType() == DataEvent.TYPE_CHANGED) {
					// Each changed item is handled by a DataEventTask on a new thread of its own;
					// deleted items are ignored.
					Thread th =  new Thread(new DataEventTask(this, data1));
					th.start();
                } else if (data1.getType() == DataEvent.TYPE_DELETED) {
                }
            }
		}

	}
	@Override
	public final void onMessageReceived(MessageEvent messageEvent) {
		if (KonyMain.DEBUG) {
			Log.d("KonyWearableForeground.", "onMessageReceived is called ");
		}
		if (this.messageListenerCallback != null) {
			Bundle messageBundle = new Bundle(5);
			String path = messageEvent.getPath();
			messageBundle.putSerializable("key0", path);
			
			byte[] data = messageEvent.getData();
			// key0 holds the path and key2 the source node. Null or empty data gives null under
			// key1. Otherwise the bytes decode with the default charset, falling back to a
			// RawBytes object when they are not valid text.
			if (data != null && data.length > 0) {
				try {
					messageBundle.putSerializable("key1", Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString());
				} catch (CharacterCodingException e) {
					messageBundle.putSerializable("key1", KonyJSVM.createJSObject("kony.types.RawBytes",new Object[] {data}));
			}
			} else {
				messageBundle.putSerializable("key1", null);
			}
			String sourceNodeId = messageEvent.getSourceNodeId();
			messageBundle.putSerializable("key2", sourceNodeId);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = this.messageListenerCallback;
			messageBundle.putSerializable("hideProgress", true);
			messageBundle.putSerializable("keepVKBOpen", true);
			message.setData(messageBundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
	}
	

}
