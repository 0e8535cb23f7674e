/*
 * Tests local notifications end to end under Robolectric. Creating one schedules an AlarmManager
 * alarm, cancel2 removes alarms, and getNotifications lists what is left. Firing an alarm's
 * PendingIntent posts a system notification built from the stored fields and the registered
 * category and action. A tap reopens KonyMain, and the notification is handed to the JS callbacks
 * given to setCallbacks. A boot broadcast re-arms the stored notifications. The error codes
 * checked are 101 for a duplicate id, 100 for missing fields and 102 for an unparsable date or
 * non-string ids.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/**
	 * Used both to write the date text and as its "format" field, so the library can parse the
	 * date back.
	 */
	private static final String FORMAT = "dd/MM/yyyy HH:mm:ss";

	private static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	/**
	 * Builds a notification due inMillis from now, with nil category and pspConfig. The date text
	 * carries no milliseconds, so the scheduled time is rounded to the second.
	 */
	private static LuaTable notification(String id, String title, long inMillis) {
		String date = new SimpleDateFormat(FORMAT).format(new Date(System.currentTimeMillis() + inMillis));
		return table("id", id, "title", title, "message", "text of " + id, "categoryId", LuaNil.nil,
				"dateTime", table("date", date, "format", FORMAT), "pspConfig", LuaNil.nil);
	}

	private static void assertLuaError(int code, Runnable call) {
		try {
			call.run();
			fail("no LuaError");
		} catch (LuaError e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	private static List<ScheduledAlarm> alarms() {
		Context context = RuntimeEnvironment.getApplication();
		// Reads the alarms scheduled with the application's AlarmManager through its Robolectric
		// shadow.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void scheduledNotificationIsPostedCancelledListedAndTappedIntoJS() throws Exception {
		ActivityController<KonyMain> app = Robolectric.buildActivity(KonyMain.class).setup();
		Context context = RuntimeEnvironment.getApplication();

		// The action "reply" goes into category "chat", which is then registered; the posted
		// notification's first action title "Reply" comes from here.
		NotificationSettingsManager.createAction(new Object[]{table("id", "reply", "label", "Reply", "pspConfig", LuaNil.nil)});
		LuaTable actions = new LuaTable();
		actions.add(table("actionId", "reply"));
		NotificationSettingsManager.createCategory(new Object[]{table("categoryId", "chat", "actions", actions)});
		LuaTable categories = new LuaTable();
		categories.add(table("categoryId", "chat"));
		NotificationSettingsManager.registerCategory(new Object[]{table("categories", categories)});
		// With the badge off for "localNotification", the posted notification's channel cannot
		// show a badge.
		NotificationSettingsManager.setShowBadge(new Object[]{"localNotification", false});

		LuaTable first = notification("n1", "First", 60_000);
		first.setTable("categoryId", "chat");
		// This backgroundColor is expected to reach the posted notification's color field, checked
		// below.
		first.setTable("pspConfig", table("backgroundColor", "ff000000"));
		LocalNotificationManager.create(new Object[]{first});
		LocalNotificationManager.create(new Object[]{notification("n2", "Second", 120_000)});
		assertEquals(2, alarms().size());

		// Reusing id n1 gives 101, a table without id and dateTime gives 100, the date "tomorrow"
		// gives 102, and a numeric id given to cancel2 gives 102.
		assertLuaError(101, () -> LocalNotificationManager.create(new Object[]{notification("n1", "Again", 60_000)}));
		assertLuaError(100, () -> LocalNotificationManager.create(new Object[]{table("title", "t", "message", "m")}));
		LuaTable badDate = notification("n3", "Bad", 0);
		((LuaTable) badDate.getTable("dateTime")).setTable("date", "tomorrow");
		assertLuaError(102, () -> LocalNotificationManager.create(new Object[]{badDate}));
		LuaTable ids = new LuaTable();
		ids.add(3.0);
		assertLuaError(102, () -> LocalNotificationManager.cancel2(new Object[]{ids}));

		LuaTable cancel = new LuaTable();
		cancel.add("n2");
		LocalNotificationManager.cancel2(new Object[]{cancel});
		// Cancelling n2 leaves only n1's alarm, and getNotifications lists only n1, with its date
		// format.
		assertEquals(1, alarms().size());
		LuaTable left = (LuaTable) LocalNotificationManager.getNotifications()[0];
		assertEquals(1, left.size());
		LuaTable listed = (LuaTable) left.list.get(0);
		assertEquals("n1", listed.getTable("id"));
		assertEquals("First", listed.getTable("title"));
		assertEquals(FORMAT, ((LuaTable) listed.getTable("dateTime")).getTable("format"));

		// the app goes to the background, the alarm fires as Android would
		app.pause().stop();
		// With the activity paused and stopped, the alarm's PendingIntent is sent as AlarmManager
		// would at its time.
		alarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		Notification shown = posted.get(0);
		assertEquals("First", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text of n1", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0xFFFF0000, shown.color);
		assertEquals("Reply", shown.actions[0].title);
		assertFalse(manager.getNotificationChannel(shown.getChannelId()).canShowBadge());

		// a tap opens KonyMain; the notification waits for the JS callbacks
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		Robolectric.buildActivity(KonyMain.class, tap).setup();
		CountDownLatch delivered = new CountDownLatch(1);
		// One-element arrays let the anonymous callbacks hand their arguments out. The latches let
		// the test wait up to 5 seconds for them.
		Object[][] received = new Object[1][];
		Function offline = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				received[0] = args;
				delivered.countDown();
				return null;
			}
		};
		// The first call, without onlinenotification, is expected to return 1401. The second, with
		// both callbacks, returns 0, and the tapped notification is then expected at the offline
		// callback with its id and category.
		assertEquals(1401, LocalNotificationManager.setCallbacks(new Object[]{table("offlinenotification", offline)}));
		CountDownLatch inFront = new CountDownLatch(1);
		Object[][] receivedOnline = new Object[1][];
		Function online = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				receivedOnline[0] = args;
				inFront.countDown();
				return null;
			}
		};
		assertEquals(0, LocalNotificationManager.setCallbacks(
				new Object[]{table("onlinenotification", online, "offlinenotification", offline)}));
		assertTrue(delivered.await(5, TimeUnit.SECONDS));
		assertEquals("n1", ((LuaTable) received[0][0]).getTable("notificationId"));
		assertEquals("chat", ((LuaTable) received[0][0]).getTable("categoryId"));
		// Once delivered, the notification no longer appears in getNotifications.
		assertEquals(0, ((List<?>) LocalNotificationManager.getNotifications()[0]).size());

		// with the app in front, a notification with no date fires at once and goes to the online callback
		LocalNotificationManager.create(new Object[]{table("id", "now", "title", "Now", "message", "m", "dateTime", LuaNil.nil)});
		alarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(inFront.await(5, TimeUnit.SECONDS));
		assertEquals("now", ((LuaTable) receivedOnline[0][0]).getTable("notificationId"));
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void bootRearmsTheStoredNotifications() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		LocalNotificationManager.create(new Object[]{notification("boot", "After boot", 60_000)});
		ScheduledAlarm before = alarms().get(0);
		Context context = RuntimeEnvironment.getApplication();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(before.operation);
		assertTrue(alarms().isEmpty());

		// setPackage makes the boot broadcast explicit to this app's receivers.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());
		// Trigger times are compared after integer division by 1000, that is to the second.
		assertEquals(before.triggerAtTime / 1000, alarms().get(0).triggerAtTime / 1000);
	}

	@Test
	public void aNotificationWithoutDateOutlivesABootAndCanBeCancelled() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		Context context = RuntimeEnvironment.getApplication();
		// A notification without a date still survives the boot broadcast, and cancel2 by its id
		// then leaves no alarm.
		LocalNotificationManager.create(new Object[]{table("id", "now", "title", "Now", "message", "m", "dateTime", LuaNil.nil)});
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		LuaTable ids = new LuaTable();
		ids.add("now");
		LocalNotificationManager.cancel2(new Object[]{ids});
		assertTrue(alarms().isEmpty());
	}
}
