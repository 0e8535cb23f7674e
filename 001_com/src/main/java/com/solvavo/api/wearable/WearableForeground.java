/*
 * Keeps one shared Wearable client and forwards incoming data changes and messages to script
 * callbacks. Each channel has a callback and a status callback. Its listener is added at once if
 * the client is connected and appState is 1; otherwise onConnected adds it when the connection
 * comes up. Lifecycle hooks connect in onStart and remove listeners and disconnect in onStop. When
 * both channels are unregistered, the singleton tears itself down and getInstance builds a new
 * one.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.List;

public final class WearableForeground extends WearableConnection implements DataApi.DataListener, MessageApi.MessageListener {
	private Function dataStatusCallback, messageStatusCallback;
	private static WearableForeground instance;

	/**
	 * These flags record whether each listener is currently added to apiClient, so register calls
	 * and onConnected add it at most once while it is in place.
	 */
	private boolean dataListenerRegistered = false, messageListenerRegistered = false;
	
	/**
	 * Package-visible so that DataEventTask can address its posted message to this callback.
	 */
	Function dataCallback;
	private Function messageCallback;

	/**
	 * Starts listening to the activity lifecycle as soon as it is built. It connects here only
	 * when appState is 1 and otherwise leaves the connect to onStart.
	 */
	WearableForeground(){
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		if(KonyMain.appState == 1)
			apiClient.connect();
	}

	/**
	 * Lazy singleton. Unregistering both channels clears instance, so the next call creates a
	 * fresh object.
	 */
	public static WearableForeground getInstance(){
		if(instance == null)
			instance = new WearableForeground();
		return instance;
	}

	@Override
	public final void onStart() {
		if(apiClient != null)
			apiClient.connect();
	}

	@Override
	public final void onStop() {
		// Clearing the flags here lets onConnected add the listeners again after the next onStart,
		// as long as the callbacks are still set.
		if(apiClient != null){
			if(dataCallback != null){
				Wearable.DataApi.removeListener(apiClient, this);
				dataListenerRegistered = false;
			}
			if(messageCallback != null){
				Wearable.MessageApi.removeListener(apiClient, this);
				messageListenerRegistered = false;
			}
			apiClient.disconnect();
		}
	}

	public final synchronized void registerDataListener(Function dataCallback, Function dataStatusCallback){
		this.dataCallback = dataCallback;
		this.dataStatusCallback = dataStatusCallback;
		// If the client is not ready, only the callbacks are stored, and onConnected adds the
		// listener later.
		if(KonyMain.appState == 1 && apiClient != null && apiClient.isConnected() && ! dataListenerRegistered){
			Wearable.DataApi.addListener(apiClient, this);
			dataListenerRegistered = true;
		}
	}

	public final synchronized void unregisterDataListener(){
		if(apiClient != null && apiClient.isConnected() && dataListenerRegistered){
			Wearable.DataApi.removeListener(apiClient, this);
		}
		dataCallback = null;
		dataStatusCallback = null;
		dataListenerRegistered = false;
		// Teardown happens only when neither channel has a callback left, so unregistering one
		// channel keeps the other running.
		if(dataCallback == null && messageCallback == null){
			KonyMain.removeActivityLifeCycleListener(this);
			disconnect();
			instance = null;
		}
	}

	public final synchronized void registerMessageListener(Function message, Function messageStatusCallback){
		this.messageCallback = message;
		this.messageStatusCallback = messageStatusCallback;
		if(KonyMain.appState == 1 && apiClient != null && apiClient.isConnected() && ! messageListenerRegistered){
			Wearable.MessageApi.addListener(apiClient, this);
			messageListenerRegistered = true;
		}
	}

	public final synchronized void unregisterMessageListener(){
		if(apiClient != null && apiClient.isConnected() && messageListenerRegistered){
			Wearable.MessageApi.removeListener(apiClient, this);
		}
		this.messageCallback = null;
		messageStatusCallback = null;
		this.messageListenerRegistered = false;
		if(messageCallback == null && dataCallback == null){
			KonyMain.removeActivityLifeCycleListener(this);
			disconnect();
			instance = null;
		}
	}

	@Override
	public final void onConnectionSuspended(int cause) {
	}

	@Override
	public final synchronized void onConnected(Bundle hint) {
		if(dataCallback != null && !dataListenerRegistered){
			Wearable.DataApi.addListener(apiClient, this);
			dataListenerRegistered = true;
		}
		if(messageCallback != null && !messageListenerRegistered){
			Wearable.MessageApi.addListener(apiClient, this);
			messageListenerRegistered = true;
		}
	}

	/**
	 * Sends the same status to each status callback that is set, one message per channel.
	 */
	public final void sendStatus(int status){
		Message msg;
		Bundle b; 
		if(dataStatusCallback != null){
			msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataStatusCallback;
			b = new Bundle(3);
			b.putSerializable("key0", status);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}

		if(messageStatusCallback != null){
			msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageStatusCallback;
			b = new Bundle(3);
			b.putSerializable("key0", status);
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	@Override
	public final void onDataChanged(DataEventBuffer dataEvents){
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onDataChanged called ");
		if(dataCallback!=null){
			// Events are frozen before the buffer is closed so the copies outlive it. Each changed
			// event gets its own thread, since DataEventTask may block on assets. Deleted events
			// are dropped.
			List events = FreezableUtils.freezeIterable(dataEvents);
			dataEvents.close();
			for(Object obj : events){
				DataEvent ev = (DataEvent)obj;
				if(ev.getType() == DataEvent.TYPE_CHANGED){
					Thread t = new Thread(new DataEventTask(this, ev));
					t.start();
				}
				else if(ev.getType() == DataEvent.TYPE_DELETED){
				}
			}
		}
	}

	@Override
	public final void onMessageReceived(MessageEvent message){
		KonyApplication.getLogger().log(0, "KonyWearableForeground.", "onMessageReceived is called ");
		if(messageCallback != null){
			Bundle b = new Bundle(5);
			b.putSerializable("key0", message.getPath());
			byte[] rawData = message.getData();
			// The payload is decoded strictly with the default charset. Invalid text is sent as a
			// RawBytes object instead, and a null or empty payload sends null.
			if(rawData!=null && rawData.length>0)
			try{
				b.putSerializable("key1", Charset.defaultCharset().newDecoder()
						.onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(rawData)).toString());
			}
			catch(CharacterCodingException e){
				b.putSerializable("key1", KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{rawData}));
			}
			else{
				b.putSerializable("key1", null);
			}
			// key2 holds the sender's node id, the slot that DataEventTask fills with the URI
			// host.
			b.putSerializable("key2", message.getSourceNodeId());
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = messageCallback;
			b.putSerializable("hideProgress", true);
			b.putSerializable("keepVKBOpen", true);
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		}
	}
}
