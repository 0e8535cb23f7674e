/*
 * Routes local-notification broadcasts by action string. A fire event either passes the
 * notification's id and category to LocalNotificationManager.notifyOnline, when
 * PushNotificationUtils.getAppState() returns 1, or builds and posts a system notification. A
 * clear event deletes the stored record from LocalNotificationDb. A boot-completed event reads
 * every stored record back and reschedules it through LocalNotificationManager.scheduleAlarm.
 * Display settings come from string resources looked up by name, then from per-category actions
 * and properties in NotificationDatabase, and finally from intent extras, each later source
 * overriding the earlier one. Two static counters, shared by every broadcast in the process, hand
 * out PendingIntent request codes: one range for notifications and a separate, higher range for
 * their action buttons.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.ScrollContainer;
import com.solvavo.api.ui.ColorUtils;
import com.solvavo.gcm.PushNotificationUtils;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.recycler.ViewTransformUtils;

public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {


    /**
     * Last request code given to a shown notification. It is incremented before each display and
     * wrapped back to 1 once it exceeds getMaxNotificationCount. With a limit of 3 the codes run
     * 1, 2, 3, 1, and because the code is also the notify id, the fourth notification replaces the
     * first.
     */
    private static int requestCounter = 0;
    /**
     * Last request code given to an action PendingIntent. It stays between max+1 and 3*max+1,
     * above the 1..max range used by requestCounter, so action codes and notification codes never
     * coincide.
     */
    private static int actionRequestCounter = 0;

    /**
     * Visibility status in an action row that puts the action only on the wearable extender and
     * not on the phone notification.
     */
    private static Integer ACTION_VISIBLEON_WATCH_ONLY = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Custom actions are matched against this app's package name plus a suffix. Only the boot
        // action is a fixed system string.
        if (intent.getAction().equals(context.getPackageName() + ".localnotifications")) {
            String notificationId = null;
            String categoryId = null;
            // appStateActive is recomputed from appState on every fire, so it reflects the state
            // at delivery time and not at scheduling time.
            if (KonyMain.appState == 1) {
                KonyMain.appStateActive = true;
            } else {
                KonyMain.appStateActive = false;
            }
            final int state = PushNotificationUtils.getAppState();
            // In state 1 nothing is posted to the notification shade. Only notificationId and
            // categoryId are packed into a LuaTable for notifyOnline. Any other state builds a
            // system notification.
            if (state == 1) {

                Bundle data = intent.getExtras();
                notificationId = data.getString("notificationId");
                categoryId = data.getString("categoryId");
                LuaTable localnotifyParams = new LuaTable();
                localnotifyParams.setTable("notificationId", notificationId);
                localnotifyParams.setTable("categoryId", categoryId);
                LocalNotificationManager.notifyOnline(localnotifyParams);

            } else {
                showNotification(context, intent);
            }
        } else if (intent.getAction().equals(context.getPackageName() + ".localnotificationclear")) {
            // Sent as the delete intent of a posted notification (set up in showNotification). It
            // drops the stored row so a later boot won't reschedule it.
            Bundle data = intent.getExtras();
            String notificationId = data.getString("notificationId");
            LocalNotificationDb db = new LocalNotificationDb();
            db.deleteNotification(notificationId);
            db.close();

        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Rebuilds the alarms from every stored row after the device restarts.
            LocalNotificationDb db = new LocalNotificationDb();
            String[] notificationIds = db.getNotificationIds();
            if (notificationIds != null) {

                for (String notificationId : notificationIds) {

                    // Element layout from getNotification: 0 message, 1 title, 2 categoryId, 3
                    // alarm time formatted with the stored pattern, 4 pattern, 5 alarm id, and 6
                    // to 9 the optional priority, visibility, colour and vibrate when the table
                    // has those columns.
                    String[] notificationDetails = db.getNotification(notificationId);
                    if (notificationDetails != null) {
                        String message = notificationDetails[0];
                        String title = notificationDetails[1];
                        String categoryId = notificationDetails[2];
                        String alarmTimeStr = notificationDetails[3];
                        String dateFormat = notificationDetails[4];
                        // With no pattern, getNotification never formats element 3, so the row
                        // can't be turned back into a time and is skipped. A parse failure is
                        // skipped the same way.
                        if (dateFormat == null) {
                            continue;
                        }
                        SimpleDateFormat dateFormatobj = new SimpleDateFormat(dateFormat);
                        Date alarmTimeObj = null;
                        try {
                            alarmTimeObj = dateFormatobj.parse(alarmTimeStr);
                        } catch (ParseException e) {
                            continue;
                        }
                        // The time makes a round trip from stored millis, to text in the stored
                        // pattern, and back to millis. Anything the pattern omits is lost. For
                        // example, with "dd/MM/yyyy HH:mm" a stored 10:30:45 comes back as
                        // 10:30:00.
                        long alarmTime = alarmTimeObj.getTime();
                        int alarmId = Integer.parseInt(notificationDetails[5]);
                        // Ten-element rows carry the four display values. Six-element rows come
                        // from tables without those columns and pass nulls instead.
                        if (notificationDetails.length > 6) {
                            LocalNotificationManager.scheduleAlarm(notificationId, message, title, categoryId, alarmTime, alarmId, notificationDetails[6], notificationDetails[7], notificationDetails[8], notificationDetails[9]);
                        } else {
                            LocalNotificationManager.scheduleAlarm(notificationId, message, title, categoryId, alarmTime, alarmId, null, null, null, null);
                        }
                    }
                }
            }
            db.close();
        }
    }

    /**
     * Posts one notification for a fired alarm, but only when the notify_local_msg resource is
     * "true". Priority is set from the resource, then a category's "priority" property, then the
     * intent's priority extra, with the last one present winning. Visibility comes from the
     * resource and then the extra. Colour comes from the extra and falls back to the resource. The
     * final priority also picks the channel importance on Android O and later.
     */
    private void showNotification(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Bundle data = intent.getExtras();
        String message = data.getString("message");
        String title = data.getString("title");
        String categoryId = data.getString("categoryId");
        String backgroundColor = data.getString("backgroundColor");

        // This lookup, like the sound, vibrate, lights and clear lookups, has no zero-identifier
        // check, so these resources must exist. The priority, visibility, colour and channel
        // lookups are optional.
        String showLocalNotification = context.getString(context.getResources().getIdentifier("notify_local_msg", "string", packageName));

        if (showLocalNotification != null && showLocalNotification.equalsIgnoreCase("true")) {
            int iconId = 0;

            String defIcon = null;
            int notifyLocalMsgIconIdentifier = context.getResources().getIdentifier("notify_local_msg_icon", "string", packageName);
            if (notifyLocalMsgIconIdentifier != 0) {
                defIcon = context.getString(notifyLocalMsgIconIdentifier);
            }
            // The value "icon", or a missing value, switches to app_notify_local_msg_icon. If the
            // resulting name isn't a drawable, the app icon named by getAppIconName is used.
            if (defIcon == null || defIcon.equals("icon")) {
                defIcon = context.getString(context.getResources().getIdentifier("app_notify_local_msg_icon", "string", packageName));
            }
            iconId = context.getResources().getIdentifier(defIcon, "drawable", packageName);
            if (iconId == 0) {
                iconId = context.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", packageName);
            }

            String defaultSound = context.getString(context.getResources().getIdentifier("notify_local_msg_sound", "string", packageName));
            String defaultVibrate = context.getString(context.getResources().getIdentifier("notify_local_msg_vibrate", "string", packageName));
            String tempvalue = "";
            // Optional resources left unset stay as "", which the checks below treat as "not
            // configured".
            int defPriorityIdentifier = context.getResources().getIdentifier("notify_local_msg_priority", "string", packageName);
            if (defPriorityIdentifier != 0) {
                tempvalue = context.getString(defPriorityIdentifier);
            }
            String defPriority = tempvalue;
            tempvalue = "";
            int defVisibiltyIdentifier = context.getResources().getIdentifier("notify_local_msg_visibility", "string", packageName);
            if (defVisibiltyIdentifier != 0) {
                tempvalue = context.getString(defVisibiltyIdentifier);
            }
            String defVisibilty = tempvalue;
            tempvalue = "";
            int defBGColorIdentifier = context.getResources().getIdentifier("notify_local_msg_background_color", "string", packageName);
            if (defBGColorIdentifier != 0) {
                tempvalue = context.getString(defBGColorIdentifier);
            }
            String defbackgroundColor = tempvalue;
            String defaultLights = context.getString(context.getResources().getIdentifier("notify_local_msg_lights", "string", packageName));
            String defaultClear = context.getString(context.getResources().getIdentifier("notify_local_msg_clear", "string", packageName));
            // Incremented before the limit is read, so the first notification after process start
            // gets code 1.
            requestCounter++;

            int maxCount = getMaxNotificationCount(context);

            // Example with a limit of 5: after the fifth notification the counter becomes 6, which
            // is over 5, so it resets and the sixth notification reuses code 1 and replaces the
            // first one on screen.
            if (requestCounter > maxCount) {
                requestCounter = 1;
            }

            int requestCode = requestCounter;
            Intent intent2 = new Intent();
            intent2.putExtras(intent.getExtras());
            intent2.putExtra("requestCode", requestCode);
            intent2.setAction(packageName + ".LOCAL_MSG_VIEW");
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            // The tap intent carries all original extras plus requestCode. FLAG_UPDATE_CURRENT
            // means a later notification reusing this code overwrites the extras of the earlier
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            // Reuses the received intent as the delete intent by switching its action, so
            // notificationId travels with it to the clear branch of onReceive. Only the action
            // changes; the extras read further down are unaffected.
            intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotificationclear");
            PendingIntent deleteIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder b = new NotificationCompat.Builder(context).setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deleteIntent);

            // actionList receives every action and goes to the wearable extender. actionList1
            // receives only the actions not marked watch-only, and those are also added as phone
            // buttons.
            ArrayList<NotificationCompat.Action> actionList = new ArrayList<NotificationCompat.Action>();
            ArrayList<NotificationCompat.Action> actionList1 = new ArrayList<NotificationCompat.Action>();
            NotificationDatabase db = new NotificationDatabase();
            // PRIORITY_DEFAULT stays in place when nothing overrides it, so the channel importance
            // always has a value.
            int priority = NotificationCompat.PRIORITY_DEFAULT;
            // A non-numeric priority resource is logged and ignored, so the previous value stands.
            if (defPriority != null && !defPriority.equalsIgnoreCase("")) {
                try {
                    priority = Integer.parseInt(defPriority);
                    b.setPriority(priority);
                } catch (final NumberFormatException nfe) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver", "NumberFormatException in priority");
                }
            }
            if (defVisibilty != null && !defVisibilty.equalsIgnoreCase("")) {
                try {
                    b.setVisibility(Integer.parseInt(defVisibilty));
                } catch (final NumberFormatException nfe) {
                    KonyApplication.getLogger().log(0, "KonyLocalNotificationBroadcastReceiver", "NumberFormatException in visibility");
                }
            }
            // A missing or empty colour extra falls back to the resource value, which may itself
            // be "".
            if (backgroundColor == null || backgroundColor.equalsIgnoreCase("")) {
                backgroundColor = defbackgroundColor;
            }
            if (categoryId != null && categoryId.length() > 0) {
                // Action rows are read as 0 title, 1 icon file name and 2 visibility status. Empty
                // action ids are skipped.
                String[] actions = db.getCategoryActions(categoryId);
                if (actions != null) {
                    for (String actionId : actions) {
                        if (actionId.length() > 0) {
                            String[] actionRow = db.getAction(actionId);
                            if (actionRow != null) {
                                Integer visibillityStatus = Integer.valueOf(actionRow[2]);
                                Intent actionIntent = new Intent();
                                actionIntent.putExtras(intent.getExtras());
                                actionIntent.setAction(context.getPackageName() + ".LOCAL_MSG_VIEW");
                                actionIntent.putExtra("actionId", actionId);
                                actionIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // action request codes use their own range above the notification request codes
                                int startNumber = getMaxNotificationCount(context) + 1;
                                // With a limit of 5 the range is 6 to 16. The first action moves
                                // the counter from 0 to 6, later actions go 7, 8 and so on, and
                                // after 16 the next value, 17, wraps to 6.
                                int lastNumber = getMaxNotificationCount(context) * 3 + 1;

                                if (actionRequestCounter > getMaxNotificationCount(context)) {
                                    actionRequestCounter++;
                                } else {
                                    actionRequestCounter = startNumber;
                                }

                                if (actionRequestCounter > lastNumber) {
                                    actionRequestCounter = startNumber;
                                }
                                int actionRequestCode = actionRequestCounter;

                                // The extra holds the notification's own code. The PendingIntent
                                // uses the separate action code because this intent matches the
                                // tap intent in action and category, and a shared code would let
                                // FLAG_UPDATE_CURRENT merge the two.
                                actionIntent.putExtra("requestCode", requestCode);
                                PendingIntent actionPendingIntent = PendingIntent.getActivity(context, actionRequestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                int actionIconId = 0;
                                try {
                                    // The drawable name is the text before the first dot, so
                                    // "reply.png" becomes "reply". A name with no dot makes
                                    // indexOf return -1, substring throws, and the icon falls back
                                    // to 0.
                                    actionIconId = context.getResources().getIdentifier(actionRow[1].substring(0, actionRow[1].indexOf(".")), "drawable", context.getPackageName());
                                } catch (Exception e) {
                                    actionIconId = 0;
                                }
                                NotificationCompat.Action actionVal = new NotificationCompat.Action.Builder(actionIconId, actionRow[0], actionPendingIntent).build();
                                // Status 0 goes only to the wearable list. Every other status is
                                // added to both lists.
                                if (visibillityStatus == ACTION_VISIBLEON_WATCH_ONLY) {
                                    actionList.add(actionVal);

                                } else {

                                    actionList1.add(actionVal);
                                    actionList.add(actionVal);

                                }
                            }
                        }
                    }
                    NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().addActions(actionList);
                    b.extend(wearableExtender);

                    for (NotificationCompat.Action actionWearOnly : actionList1) {
                        b.addAction(actionWearOnly);
                    }

                }
                // Only a "priority" property is used. Its value must be a numeric string, parsed
                // as a double and truncated, so "2.0" gives 2. It overrides the resource priority.
                HashMap<String, Object> propertiesMap = db.getProperties(categoryId);
                db.close();
                if (propertiesMap != null && propertiesMap.size() > 0) {
                    Iterator iterator = propertiesMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String property = (String) iterator.next();
                        Object value = propertiesMap.get(property);
                        if (property.equalsIgnoreCase("priority")) {
                            priority = (int) (Double.parseDouble((String) value));
                            b.setPriority(priority);
                        }
                    }
                }

            }

            // An explicit priority extra overrides both the resource and the category property.
            if (intent.hasExtra("priority")) {
                priority = data.getInt("priority");
                b.setPriority(priority);
            }
            // Bit mask of DEFAULT_* flags, built from the resources and applied only when at least
            // one flag is set.
            int defalt = 0;
            boolean noClear = false;
            // When notify_local_msg_clear is "true", FLAG_NO_CLEAR is added after build so
            // clear-all doesn't remove the notification.
            if (defaultClear != null && defaultClear.equalsIgnoreCase("true")) {
                noClear = true;
            }

            if (defaultSound != null && defaultSound.equalsIgnoreCase("true")) {
                defalt |= NotificationCompat.DEFAULT_SOUND;
            }
            boolean vibrate = false;
            if (defaultVibrate != null && defaultVibrate.equalsIgnoreCase("true")) {
                vibrate = true;
                defalt |= NotificationCompat.DEFAULT_VIBRATE;
            }

            if (defaultLights != null && defaultLights.equalsIgnoreCase("true")) {
                defalt |= NotificationCompat.DEFAULT_LIGHTS;
            }

            // The extra can switch vibration in either direction. With the resource set to "true"
            // and the extra false, the bit is cleared and the channel is created with vibration
            // off.
            if (intent.hasExtra("vibrate")) {
                vibrate = data.getBoolean("vibrate");
                if (vibrate) {
                    defalt |= NotificationCompat.DEFAULT_VIBRATE;
                } else {
                    defalt &= ~NotificationCompat.DEFAULT_VIBRATE;
                }
            }

            if (defalt > 0) {
                b.setDefaults(defalt);
            }

            // From Android O a channel is required. Its id is "local_" or "push_" plus the package
            // name. Re-creating an existing id leaves most of that channel's settings as first
            // created.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.O) {

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int useSameChannelIdentifier = context.getResources().getIdentifier("use_same_channel_details_for_local_notifications", "string", packageName);
                String useSameChannel = "";
                if (useSameChannelIdentifier != 0) {
                    useSameChannel = context.getString(useSameChannelIdentifier);
                } else {
                    useSameChannel = "false";
                }

                Boolean isBadeEnable = NotificationSettingsManager.trueFlag;
                String type = "local";
                // When use_same_channel_details_for_local_notifications is "true", the
                // notification goes on the push channel and uses the push badge preference.
                // Otherwise it uses the local channel and the local badge preference, both
                // defaulting to trueFlag.
                if (useSameChannel != null && useSameChannel.equalsIgnoreCase("true")) {
                    type = "push";

                    isBadeEnable = ScrollContainer.preferences.getBoolean("key_push_notification_show_badge", NotificationSettingsManager.trueFlag);
                } else {
                    type = "local";
                    isBadeEnable = ScrollContainer.preferences.getBoolean("key_local_notification_show_badge", NotificationSettingsManager.trueFlag);
                }
                String channelId = type + "_" + context.getPackageName();
                int notifyChannelTitleIdentifier = context.getResources().getIdentifier("notify_" + type + "_msg_channel_title", "string", packageName);
                // These literals are used only when no notify_<type>_msg_channel_title or _desc
                // resource exists.
                String channelTitle = "Local Notifications";
                if (notifyChannelTitleIdentifier != 0) {
                    channelTitle = context.getString(notifyChannelTitleIdentifier);
                }
                int notifyChannelDescIdentifier = context.getResources().getIdentifier("notify_" + type + "_msg_channel_desc", "string", packageName);
                String channelDesc = "All local notifications will be displayed under this category";
                if (notifyChannelDescIdentifier != 0) {
                    channelDesc = context.getString(notifyChannelDescIdentifier);
                }
                NotificationChannel mChannel = new NotificationChannel(channelId, channelTitle, PushNotificationUtils.getImportance(priority));
                mChannel.setDescription(channelDesc);
                mChannel.enableLights(true);
                mChannel.enableVibration(vibrate);
                mChannel.setShowBadge(isBadeEnable);

                mNotificationManager.createNotificationChannel(mChannel);
                b.setChannelId(channelId);
            }

            // An explicit visibility extra overrides the resource visibility set earlier.
            if (intent.hasExtra("visibility")) {
                int visibility = data.getInt("visibility");
                b.setVisibility(visibility);
            }
            if (backgroundColor != null) {
                // The colour is applied only when isValidValue accepts it. A parse error is
                // ignored and the builder keeps its default colour.
                if (ViewTransformUtils.isValidValue(backgroundColor)) {
                    try {
                        b.setColor(ColorUtils.parseColor(backgroundColor));
                    } catch (Exception e) {
                    }
                }
            }
            Notification notification = b.build();
            if (noClear) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            // Using requestCode as the id is what makes the counter wrap replace older
            // notifications.
            mNotificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Reads notify_local_msg_notifications_count and caps it at 50. It returns 1 when the resource
     * is missing or not an integer, so "80" gives 50 and "abc" gives 1. Zero or negative values
     * pass through: with "0", requestCounter resets to 1 on every display and each notification
     * replaces the last.
     */
    private static int getMaxNotificationCount(Context context) {
        String packageName = context.getPackageName();
        int maximumNotifications = 1;
        int maxCountIdentifier = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", packageName);
        if (maxCountIdentifier != 0) {
            String str = context.getString(maxCountIdentifier);
            try {
                maximumNotifications = Integer.parseInt(str);
                if (maximumNotifications > 50) {
                    maximumNotifications = 50;
                }
            } catch (Exception e) {
            }
        }
        return maximumNotifications;
    }

}
