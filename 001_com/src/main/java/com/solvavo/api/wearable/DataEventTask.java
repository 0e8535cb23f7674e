/*
 * Turns one changed wearable data item into a table of values and posts it to the owner's data
 * callback, along with the item's URI path and host. It runs on its own worker thread because
 * reading assets can block. The first asset builds and connects a second Google API client, all
 * later assets in the item reuse it, and it is disconnected after the loop. The result goes out as
 * a Message through KonyMain's handler.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class DataEventTask implements Runnable{

	private WearableForeground owner;
	private DataEvent event;

	DataEventTask(WearableForeground owner, DataEvent event){
		this.owner = owner;
		this.event = event;
	}

	@Override
	public final void run(){
		DataItem dItem = event.getDataItem();
		DataMapItem item = DataMapItem.fromDataItem(dItem);
		Bundle bundle = item.getDataMap().toBundle();
		// An empty data map leaves value null, so key1 is posted as null rather than as an empty
		// table.
		int v = bundle.keySet().size();
		LuaTable value = null;

		if(v > 0){
			Iterator<String> keys = bundle.keySet().iterator();
			value = new LuaTable(0, bundle.keySet().size());
			GoogleApiClient innerclient = null;
			KonyJSObject data = null;
			boolean connected = false;
			// Strings, doubles and booleans are stored as they are, byte arrays and assets become
			// RawBytes objects, and keys of any other type are left out of the table.
			while(keys.hasNext()){
				String key = keys.next();
				Object val = bundle.get(key);
				if(val instanceof String)
					value.setTable(key, (String)val);
				else if(val instanceof Double)
					value.setTable(key, (Double)val);
				else if(val instanceof Boolean)
					value.setTable(key, (Boolean)val);
				else{
					if(val instanceof byte[])
						data = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{(byte[])val});
					else if(val instanceof Asset){
						if(innerclient == null){
							innerclient = new GoogleApiClient.Builder(KonyMain.getAppContext())
								.addApi(Wearable.API)
								.build();
							// Only the first asset tries to connect, with a 500 ms limit. If that
							// fails, connected stays false and every later asset in the item is
							// skipped as well.
							ConnectionResult result = innerclient.blockingConnect(500, TimeUnit.MILLISECONDS);
							connected = result.isSuccess();
						}
						if(!connected)
							continue;
						byte[] rawData = KonyWearableListenerService.readAsset(((Asset)val), innerclient); 
						// Cleared so that an unreadable asset stores null rather than bytes left
						// over from an earlier key.
						data = null;
						if(rawData != null)
							data = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{rawData});
					}
					else
						continue;
					value.setTable(key, data);
				}
			}
			if(innerclient != null)
				innerclient.disconnect();
		}
		bundle = new Bundle(5);
		bundle.putSerializable("key0", dItem.getUri().getPath());

		bundle.putSerializable("key1", value);
		bundle.putSerializable("key2", dItem.getUri().getHost());
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = owner.dataCallback;
		bundle.putSerializable("hideProgress", true);
		bundle.putSerializable("keepVKBOpen", true);
		msg.setData(bundle);
		KonyMain.getHandler().sendMessage(msg);
	}
}
