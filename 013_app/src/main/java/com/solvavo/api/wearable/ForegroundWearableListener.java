/*
 * Forwards Wearable data-item changes and messages to script callbacks through one shared instance
 * that follows the activity lifecycle. onStart connects the inherited client and onStop removes
 * the listeners and disconnects. onConnected then adds a Data or Message listener for each kind
 * whose success callback is set, and two flags keep any listener from being added twice. Each
 * event reaches the main handler as a Message with what 1, the callback in obj and a Bundle of
 * key0, key1 and key2 plus hideProgress and keepVKBOpen. Releasing both kinds of callback ends the
 * lifecycle registration, disconnects and drops the shared instance.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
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
import java.util.concurrent.TimeUnit;

final class ForegroundWearableListener extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener
{

	/**
	 * Set back to null when both kinds of callback are released, so the next getInstance call
	 * builds a fresh listener with a new lifecycle registration.
	 */
	private static     ForegroundWearableListener instance          = null;
	/**
	 * A non-null success callback is what makes onConnected and onStop add or remove the matching
	 * listener.
	 */
	private Function dataCallback            = null;
	private Function dataErrorCallback       = null;
	private Function messageCallback         = null;
	private Function messageErrorCallback    = null;
	/**
	 * True only while the matching listener is added to the current connection; cleared on onStop
	 * and on release so a later connect adds it again.
	 */
	private boolean  dataListenerRegistered  = false;
	private boolean  messageListenerRegistered = false;
	
	public static ForegroundWearableListener getInstance()
	{
		if(instance == null)
		{
			instance = new ForegroundWearableListener();
		}
		return instance;
	}
	
	/**
	 * Registers for lifecycle calls so onStart and onStop follow the activity; the client connects
	 * at once only when KonyMain.appState is 1, otherwise the first onStart connects it.
	 */
	ForegroundWearableListener()
	{
		super(null);
		
		KonyMain.addActivityLifeCycleListener(this);
		if (KonyMain.appState == 1) {
			client.connect();
		}
	}
	
	@Override
	public final void onStart() 
	{		
		if (client != null) {
			client.connect();
		}
	}

	/**
	 * Removal is keyed on whether a success callback is set rather than on the flags; resetting
	 * the flags lets onConnected add the listeners again after the next onStart.
	 */
	@Override
	public final void onStop() 
	{
		if (client != null)
		{
			if(dataCallback != null) {
				Wearable.DataApi.removeListener(client, this);
				dataListenerRegistered = false;
			}
			if(messageCallback != null) {
				Wearable.MessageApi.removeListener(client, this);
				messageListenerRegistered = false;
			}			
			client.disconnect();
		}
	}
		
	/**
	 * A repeated call only swaps the functions. The listener is added here only if appState is 1,
	 * the client is connected and the listener is not yet added; otherwise onConnected adds it
	 * once the connection completes.
	 */
	public final synchronized void setDataCallbacks(Function success, Function error)
	{
		this.dataCallback = success;
		this.dataErrorCallback = error;
		if (KonyMain.appState == 1 && client != null && client.isConnected() == true && !dataListenerRegistered) {
			Wearable.DataApi.addListener(client, this);
			dataListenerRegistered = true;
		}
	}
	
	public final synchronized void releaseDataCallbacks()
	{
		// The callbacks are cleared even while disconnected, so onConnected does not add the
		// listener again; the teardown below runs once both kinds are null.
		if(client!=null && client.isConnected() && dataListenerRegistered) {
			Wearable.DataApi.removeListener(client, this);
			dataListenerRegistered = false;
		}
		dataCallback = null;
		dataErrorCallback = null;
		
		// dataCallback was just cleared, so this teardown runs exactly when no message callback is
		// set either.
		if(dataCallback == null && messageCallback == null)		{
			KonyMain.removeActivityLifeCycleListener(this);
			disconnectClient();
			instance = null;
		}
	}
	
	/**
	 * Same rules as setDataCallbacks, applied to the message listener and its flag.
	 */
	public final synchronized void setMessageCallbacks(Function success, Function error)
	{
		this.messageCallback = success;
		this.messageErrorCallback = error;
		if (KonyMain.appState == 1 && client != null && client.isConnected() == true && !messageListenerRegistered) {
			Wearable.MessageApi.addListener(client, this);
			messageListenerRegistered = true;
		}
	}

	public final synchronized void releaseMessageCallbacks()
	{
		if(client!=null && client.isConnected() && messageListenerRegistered) {
			Wearable.MessageApi.removeListener(client, this);
			messageListenerRegistered = false;
		}
		messageCallback = null;
		messageErrorCallback = null;
		
		if(messageCallback == null && dataCallback == null)
		{
			KonyMain.removeActivityLifeCycleListener(this);
			disconnectClient();
			instance = null;
		}
	}

	@Override
	public final synchronized void onConnected(@Nullable Bundle bundle) {
		if(dataCallback != null && !dataListenerRegistered) {
			Wearable.DataApi.addListener(client, this);
			dataListenerRegistered = true;
		}
		
		if(messageCallback!=null && !messageListenerRegistered) {
			Wearable.MessageApi.addListener(client, this);
			messageListenerRegistered = true;
		}
	}

	@Override
	public final void onConnectionSuspended(int i) {
		
	}

	/**
	 * Every error callback that is set gets the same code, so with both kinds registered the code
	 * arrives twice.
	 */
	@Override
	public final void notifyResult(int resultCode)
	{	
		if (dataErrorCallback != null)
		{
			// Post the result code to the data error callback on the main handler
			Message m = Message.obtain();
			m.what = 1;
			m.obj = dataErrorCallback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", resultCode);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			m.setData(b);
			KonyMain.getMainHandler().sendMessage(m);
		}
		
		if (messageErrorCallback != null)
		{
			// Post the result code to the message error callback on the main handler
			Message m = Message.obtain();
			m.what = 1;
			m.obj = messageErrorCallback;
			Bundle b = new Bundle(3);
			b.putSerializable("key0", resultCode);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			m.setData(b);
			KonyMain.getMainHandler().sendMessage(m);
		}
	}

	@Override
	public final void onDataChanged(DataEventBuffer dataEvents) {
		String TAG = "KonyWearableForeground.";
		
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "onDataChanged called ");
		
		if(dataCallback != null) {
			// The events are frozen into a list before the buffer is closed, because the threads
			// below read them after this method returns.
			final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
			dataEvents.close();
			for (final DataEvent event : events)
			{
				if (event.getType() == DataEvent.TYPE_CHANGED)
				{
					// Each changed event is converted on its own new thread, so callbacks for
					// several events in one buffer can reach the main handler in any order.
					Thread contentExtractor  = new Thread(new Runnable() {
						
						@Override
						public void run() {
							DataItem item =event.getDataItem();
							
							DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
							
							DataMap dataMap = dataMapItem.getDataMap();
							
							Bundle b1 = dataMap.toBundle();

							LuaTable contentTable = null;
							// An empty DataMap leaves contentTable null, so key1 is sent as null.
							if (b1.keySet().size() > 0) {
								Iterator<String> keyIterator = b1.keySet().iterator();
								contentTable = new LuaTable(0, b1.keySet().size());
								
								GoogleApiClient    tempClient = null;
								boolean isconnected = false;
								
								while (keyIterator.hasNext()) {
									String key = keyIterator.next();
									Object value = b1.get(key);
									
									// String, Double and Boolean values are stored as they are and
									// byte arrays are wrapped as RawBytes; types not tested here,
									// such as Integer or Long, are left out of the table.
									if (value instanceof String) {
										contentTable.setTable(key, (String)value);
									} else if (value instanceof Double) {
										contentTable.setTable(key, (Double)value);
									} else if (value instanceof Boolean) {
										contentTable.setTable(key, (Boolean) value); 
									} else if (value instanceof byte[]) {
										KonyJSObject data = null;
										data = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{value});
										contentTable.setTable(key, data);
									} else if(value instanceof Asset) {
										// One temporary client is built per event and reused for
										// later assets. It gets one blocking connect of up to 500
										// ms, and if that fails isconnected stays false, so every
										// asset key in the event is skipped with no retry.
										if(tempClient == null)
										{
											tempClient= new GoogleApiClient.Builder(KonyApplication.getAppContext())
											.addApi(Wearable.API)
											.build();
											ConnectionResult result = tempClient.blockingConnect(500, TimeUnit.MILLISECONDS);	        
											isconnected  =  result.isSuccess();
										}
										
										if(isconnected)
										{
											byte[] bytes= KonyWearableListenerService.loadAssetBytes((Asset)value,tempClient);
											KonyJSObject data = null;
											// When loadAssetBytes returns null the key is still
											// set, with a null value.
											if(bytes != null) {
												data = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bytes});	
											}
											contentTable.setTable(key, data);
										}
									}
								}
								
								// Disconnected only after all keys are read, since each asset load
								// uses this client.
								if(tempClient !=null)
								{
									tempClient.disconnect();
								}
								
							}
							
							// key0 is the item URI's path and key2 its host.
							Bundle b = new Bundle(5);
							b.putSerializable("key0", item.getUri().getPath());
							b.putSerializable("key1", contentTable);	
							b.putSerializable("key2", item.getUri().getHost());
							
							final Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = dataCallback;//the function we want to call
							b.putSerializable("hideProgress", true);
							b.putSerializable("keepVKBOpen", true);
							msg.setData(b);

							KonyMain.getMainHandler().sendMessage(msg);
							
						}
					});
					contentExtractor.start();
					
				} else if (event.getType() == DataEvent.TYPE_DELETED) {
					
				}
			}
		}
	}
	
	@Override
	public final void onMessageReceived(final MessageEvent messageEvent) {
		String TAG = "KonyWearableForeground.";
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "onMessageReceived is called ");
		if(messageCallback != null) {
			Bundle b = new Bundle(5);
			b.putSerializable("key0", messageEvent.getPath());
			
			// A non-empty payload is decoded as a String with the platform default charset. The
			// RawBytes fallback is used when the bytes are not valid text in that charset. A null
			// or empty payload sends key1 as null.
			byte[] data = messageEvent.getData();
			if (data != null && data.length > 0) {
				try {
					b.putSerializable("key1", Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(data)).toString());
				} catch (CharacterCodingException e) {
					KonyJSObject bytes = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
					b.putSerializable("key1", bytes);
				}
				
				
				
			} else {
				b.putSerializable("key1", null);
			}
			b.putSerializable("key2", messageEvent.getSourceNodeId());
			
			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageCallback;//the function we want to call
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			
			KonyMain.getMainHandler().sendMessage(msg);		
		}
	}
}
