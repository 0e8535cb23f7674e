/*
 * Turns script calls that pass LuaTable arguments into Android alarms for local notifications.
 * create checks the table, stores the notification in LocalNotificationDb and schedules an
 * RTC_WAKEUP alarm whose PendingIntent carries the fields to
 * KonyLocalNotificationBroadcastReceiver. cancel2 looks up stored rows by id, deletes them, and
 * cancels the alarm by rebuilding a matching PendingIntent with the stored request code. Delivered
 * notifications come back through notifyOnline or notifyOrDefer, which remove the row and post the
 * registered script function to the main handler. The static state is shared by all calls: the two
 * callbacks, one deferred table with its pending flag, and a rotating request-code counter.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.recycler.ValueConverter;

public final class LocalNotificationManager
{
	/**
	 * Both are set by setCallbacks and stay null until it is called; a null offlineCallback is
	 * what makes notifyOrDefer hold a notification back.
	 */
	private static Object offlineCallback;
	private static Object onlineCallback;
	/**
	 * Only one deferred table is kept, so a second notification that arrives before setCallbacks
	 * overwrites the first.
	 */
	private static boolean callbackPending = false;
	private static LuaTable callbackTable;
	/**
	 * Used as the PendingIntent request code. It starts at 0 in each process, so the first
	 * notification gets 1.
	 */
	private static int notificationCounter;
	
	public static void create(Object[] param)
	{
		// A null or empty argument array fails with code 101; a first argument that is not a table
		// fails with code 100.
		if(null == param || param.length <= 0 ){
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid no args");
			throw new LuaError(101,
					"Error", 
					"Invalid number of arguments for kony.localnotifications.create()");
		}

		if( ! (param[0] instanceof LuaTable)){
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid args");
			throw new LuaError(100, 
					"Error", 
					"Invalid type of arguments for kony.localnotifications.create()");
		}
		
		// extract the arguments
		final LuaTable createNotificationTable = (LuaTable) param[0];
		final Object objNotificationId = createNotificationTable.getTable("id");
		final Object objDateTime = createNotificationTable.getTable("dateTime");
		final Object objMessage = createNotificationTable.getTable("message");
		final Object objTitle = createNotificationTable.getTable("title");
		final Object objCategoryid = createNotificationTable.getTable("categoryId");
		Object pspConfigTable = createNotificationTable.getTable("pspConfig");


		// id, message and title must all be strings; categoryId and pspConfig are optional.
		if(! (objNotificationId instanceof String)
		   || !(objMessage instanceof String)
		   || !(objTitle instanceof String)){
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid  type of notificationid arg");
			throw new LuaError(100, 
					"Error", 
					"Invalid type of arguments for kony.localnotifications.create()");
		}

		long notificationTime = 0;
		String dateFormat = null;
		// dateTime must be either a table holding string date and format entries, or nil for an
		// immediate alert; any other value fails with code 102.
		if(objDateTime instanceof LuaTable){
			LuaTable notificationDate = (LuaTable) objDateTime;
			final Object objDate = notificationDate.getTable("date");
			final Object objFormat = notificationDate.getTable("format");
			if(!(objDate instanceof String) || !(objFormat instanceof String)){
				KonyApplication
						.getLogger()
						.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid date  args");
				throw new LuaError(102,
						"Error", 
						"Invalid date input for kony.localnotifications.create()");
			}
			//parse the date with the given format string
			dateFormat = (String) objFormat;
			SimpleDateFormat format = new SimpleDateFormat((String) objFormat);
			Date date;
			try {
				// parse reads from the start of the string and may stop before its end, so
				// trailing text does not cause a ParseException.
				date = format.parse((String)objDate);
			} catch (ParseException e) {
				KonyApplication
						.getLogger()
						.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via date input parse exception");
				throw new LuaError(102,
						"Error", 
						"Invalid date input for kony.localnotifications.create()");
			}
			// Milliseconds since the epoch, with the date read in the default time zone; this is
			// the trigger time that AlarmManager expects for RTC_WAKEUP.
			notificationTime = date.getTime();
			
		}else if(objDateTime == LuaNil.nil){
			// Date time is not specified.. show the alert immediately
			 Calendar current = Calendar.getInstance();
			 // The current time is used as the trigger, and AlarmManager fires an alarm whose time
			 // has already passed straight away.
			 notificationTime = current.getTimeInMillis(); 
		}else{
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid date input");

				throw new LuaError(102,
						"Error", 
						"Invalid date input for kony.localnotifications.create()");

			
		}
		
		String notificationId = (String)objNotificationId;
		String categoryId = null;
		// A categoryId that is not a string is dropped without an error.
		if(objCategoryid != LuaNil.nil && (objCategoryid instanceof String))
		{
			categoryId = (String)objCategoryid;
		}
		
		final LocalNotificationDb localNotificationDb = new LocalNotificationDb();
		// A duplicate id fails with code 101 before anything is stored or scheduled.
		if(localNotificationDb.getNotification(notificationId) != null)
		{
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via exception notification id already exist");
			throw new LuaError(101,
					"Error",
					"notification id already exist");
		}
		
		Object priority = null;
		Object visibility = null;
		Object backgroundColor = null;
		Object vibrate =null;
		// if pspConfig is specified, extract and store in db
		if(pspConfigTable instanceof LuaTable)
		{
			LuaTable pspConfig = (LuaTable)pspConfigTable;
			priority = pspConfig.getTable("priority");
			if(priority == LuaNil.nil)
			{
				priority = null;

			}
			visibility = pspConfig.getTable("visibility");
			if(visibility == LuaNil.nil)
			{
				visibility = null;

				
			}
			vibrate = pspConfig.getTable("vibrate");
			
			if(vibrate == LuaNil.nil)
			{
				vibrate = null;
				
			}
			backgroundColor = pspConfig.getTable("backgroundColor");
			if(backgroundColor == LuaNil.nil)
			{
				backgroundColor = null;
				
			}
			
			if(backgroundColor != null && ! (backgroundColor instanceof String))
			{
				KonyApplication
						.getLogger()
						.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid args fro background colour");
				throw new LuaError(102,
						"Error", 
						"Invalid backgroundColor input for kony.localnotifications.create()");
				
			}
			
		}
		Context context = KonyMain.getAppContext();
		// The counter wraps to 1 once it passes the limit; with a limit of 3 the request codes run
		// 1, 2, 3, 1. Notifications that share a code match the same PendingIntent, so a later one
		// replaces the earlier alarm.
		notificationCounter++;
		if(notificationCounter > getMaxNotificationCount(context)){
			notificationCounter = 1;
		}
		int notificationCounterval = notificationCounter;		
		// The request code is stored with the row so that cancel2 can rebuild the same
		// PendingIntent.
		localNotificationDb.saveNotification(objNotificationId, objMessage, objTitle, categoryId, notificationTime, dateFormat,notificationCounterval, priority, visibility, backgroundColor,vibrate);
		localNotificationDb.close();
		scheduleAlarm(notificationId, (String)objMessage, (String)objTitle,categoryId, notificationTime,notificationCounterval, priority, visibility, backgroundColor,vibrate);
		KonyApplication
				.getLogger()
				.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create ");
	}
	
	/**
	 * PendingIntent matching looks at the action, the component and the request code but not the
	 * extras, so cancel2 only needs the same action, receiver class and notificationInt to find
	 * this alarm.
	 */
	public static void scheduleAlarm(String notificationId, String message, String title, Object category, long notificationTime, int notificationInt, Object priority, Object visibility, Object backgroundColor,Object vibrate){
		// set up the intent and add all the notification properties in the extra data
		
		
		Intent intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
		intent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");
		Bundle extras = new Bundle();
		extras.putString("notificationId", notificationId);
		extras.putString("message", message);
		extras.putString("title", title);
		if(category != null) extras.putString("categoryId", (String)category);
		
		// The result is cast to Double, so conversion mode 1 has to yield a Double or null; a
		// fractional value is truncated by intValue.
		Object convertedPriority = ValueConverter.convert(priority, 1);
		if(convertedPriority != null) extras.putInt("priority", ((Double)convertedPriority).intValue());
		
		Object convertedVisibility = ValueConverter.convert(visibility, 1);
		if(convertedVisibility != null) extras.putInt("visibility", ((Double)convertedVisibility).intValue());
		
		// The result is cast to String, so conversion mode 2 has to yield a String or null.
		Object convertedColour = ValueConverter.convert(backgroundColor, 2);
		if(convertedColour != null) extras.putString("backgroundColor", (String)convertedColour);
		
		// Both null and LuaNil.nil are treated as absent, because callers may pass either one.
		if(vibrate != null && vibrate != LuaNil.nil ){
			Boolean b = (Boolean)ValueConverter.toBoolean(vibrate);
			extras.putBoolean("vibrate", b.booleanValue());
		}
		
		intent.putExtras(extras);

		// setup the broadcast receiver and set the alaram
		PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), notificationInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
		// set schedules an inexact alarm on newer Android versions, so delivery can come somewhat
		// after notificationTime; RTC_WAKEUP wakes the device when it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pendingAlarmIntent);
	}
	
	/**
	 * Always returns a one-element array: the stored table when it holds any entries, otherwise an
	 * empty Vector.
	 */
	public static Object[] getNotifications(){
		LocalNotificationDb notificationDb = new LocalNotificationDb();
		LuaTable notificationTable = notificationDb.getNotifications();
		Object[] retObj = null;
		if(null != notificationTable && notificationTable.size() > 0){
			retObj = new Object[1];
			retObj[0] = notificationTable;
		}
		else{
			  retObj = new Object[1];
			  retObj[0] = new Vector();
		}
		return retObj;
	}
	
	/**
	 * Takes a table whose list part holds notification id strings. Ids are cancelled in order, so
	 * an invalid entry (code 102) stops the loop after the earlier ids are already cancelled. Ids
	 * with no stored row are skipped without an error.
	 */
	public static void cancel2(Object[] params)
	{
		if(null == params || params.length <= 0 ){
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid no of args");
			throw new LuaError(101,
					"Error", 
					"Invalid number of arguments for kony.localnotifications.cancel()");
		}
		
		if (!(params[0] instanceof LuaTable)) {
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
			throw new LuaError(100,
					"Error",
					"Invalid type of arguments for kony.localnotifications.cancel()");
		}
		
		LuaTable notificationTable = (LuaTable) params[0];
		// An empty list fails with code 100, even though its message says the number of arguments
		// is wrong.
		if(notificationTable.list.size() ==0)
		{
			KonyApplication
					.getLogger()
					.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid luatable length");
			throw new LuaError(100,
					"Error",
					"Invalid number of arguments for kony.localnotifications.cancel()");
		}

		for(int i=0; i<notificationTable.list.size(); i++)
		{
			if(notificationTable.list.get(i) == null || ! (notificationTable.list.get(i) instanceof String))
			{
				KonyApplication
						.getLogger()
						.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
				throw new LuaError(102,
						"Error",
						"Invalid notificationids input for kony.localnotifications.cancel()");
			}

			
			String notificationId = (String)notificationTable.list.get(i);
			LocalNotificationDb notificationDb = new LocalNotificationDb();
			String[] alarmParameters = notificationDb.getNotification(notificationId);
			
			if( alarmParameters != null )
			{
				notificationDb.deleteNotification(notificationId);
				notificationDb.close();
				// This rebuilds the same action and receiver class as scheduleAlarm; the extras
				// are set but play no part in matching.
				Intent intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
				intent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");
				Bundle extras = new Bundle();
				extras.putString("notificationId", notificationId);
				extras.putString("message", alarmParameters[0]);
				extras.putString("title", alarmParameters[1]);
				extras.putString("categoryId", alarmParameters[2]);
				intent.putExtras(extras);
				// Index 5 of the stored row holds the request code saved by create, while indexes
				// 0 to 2 hold the message, title and category.
				int notificationCounterval = Integer.parseInt(alarmParameters[5]);
				// FLAG_NO_CREATE returns null instead of creating a new PendingIntent when none
				// matches, so cancelling never registers anything new.
				PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), notificationCounterval, intent, PendingIntent.FLAG_NO_CREATE);
				AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
				if(pendingAlarmIntent != null){
					alarmManager.cancel(pendingAlarmIntent);
				}
				KonyApplication
						.getLogger()
						.log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel");
			}
		}
	}


	/**
	 * Reads the maximum number of pending local notifications from the
	 * "notify_local_msg_notifications_count" string resource, capped at 50.
	 * @param context
	 * @return the configured count, or 1 when the resource is missing or invalid
	 */
	private final static int getMaxNotificationCount(Context context)
	{
		
			String applicationId = context.getPackageName();
			int resID = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", applicationId);
			if (resID != 0)
			{
				String count = context.getString(resID);
				try
				{
					// A value of 0 or less makes the counter exceed the limit on every call, so
					// each notification gets request code 1, the same result as the default of 1.
					int countValue = Integer.parseInt(count);
					if(countValue > 50){
						countValue = 50;
					}
					return countValue;
				}
				catch (Exception e)
				{

				}
			}
			return 1;
			
	}
	
	
	/**
	 * Returns 1400 for a wrong argument count, 1401 when the argument is not a table or either
	 * entry is not a Function, and 0 on success. Both stored callbacks are overwritten before the
	 * check, so a rejected table still replaces them.
	 */
	public static int setCallbacks(Object[] param) {
		
		if(param == null || param.length != 1){
			return 1400;
		}else if(param[0] == null || !(param[0] instanceof LuaTable)){
			return 1401;
		}
		
		final LuaTable callbackTable = (LuaTable)param[0];
		onlineCallback =  callbackTable.getTable("onlinenotification");
		offlineCallback = callbackTable.getTable("offlinenotification");
		boolean isCallBacksFunctions =  ((onlineCallback != null && onlineCallback instanceof Function) && (offlineCallback != null && offlineCallback instanceof Function )); 
		
		if(!isCallBacksFunctions){
			return 1401;
		}
		
		// deliver a notification that arrived before the callbacks were set
		if(callbackPending && offlineCallback!= null){
			sendCallback(LocalNotificationManager.callbackTable,offlineCallback);
			callbackPending = false;
		}
		return 0;
	}

	/**
	 * The online path is never deferred: when no callback is set, sendCallback still deletes the
	 * stored row and only logs.
	 */
	public static void notifyOnline(LuaTable callbackTable) {
		sendCallback(callbackTable, onlineCallback);
	}
	
	
	/**
	 * Delivers at once when an offline callback exists; otherwise it keeps the table until
	 * setCallbacks registers functions.
	 */
	public static void notifyOrDefer(LuaTable callbackTable) {
		if(offlineCallback!=null){
			sendCallback(callbackTable,offlineCallback);
			callbackPending = false;
		}else{
			LocalNotificationManager.callbackTable = callbackTable;
			callbackPending = true;
		}
	}
	

	
	/**
	 * The stored row is removed before the callback is posted, so it is removed even when no
	 * callback is set. The handler receives message what 7 with the function in obj, the table
	 * under key0 and any actionId under key1.
	 */
	private static void sendCallback(LuaTable callbackTable, Object callBack) {
		if(callbackTable.getTable("notificationId")!= LuaNil.nil){
			// the notification has been delivered, drop it from the store
			String notificationId = (String)callbackTable.getTable("notificationId");
			LocalNotificationDb notificationDb = new LocalNotificationDb();
			notificationDb.deleteNotification(notificationId);
			notificationDb.close();
		}
		
		if (callBack != null) {
			Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = callBack;

			// the callback table is passed in the bundle as a Serializable
			Bundle b = new Bundle(1);
			b.putSerializable("key0",
					callbackTable);

			// key1 is added only when the table has an actionId, so the handler has to accept a
			// bundle without it.
			if (callbackTable.getTable("actionId") != LuaNil.nil) {
				b.putSerializable("key1",
						(String) callbackTable
								.getTable("actionId"));
			}
			msg.setData(b);
			KonyMain.getHandler().sendMessage(msg);
		} else {

			KonyApplication
					.getLogger()
					.log(0,
							"KonyLocalNotificationManager",
							"LocalNotification callback not set");
		}
		
	
	}	
}
