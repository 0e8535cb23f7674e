/*
 * Stores scheduled local notifications in the app-private SQLite file konynotification.db, one
 * LOCALNOTIFICATIONS row per notification id. Each row holds the message, title, category, alarm
 * time in epoch milliseconds, the date pattern the time was given in, an alarm id, and four
 * optional display values. saveNotification and the two listing methods create the table when it
 * is absent. Every method does nothing, or returns null, when the database couldn't be opened, and
 * SQL errors are dropped, with only getNotifications logging them. Callers construct an instance,
 * make their calls and then call close; after that the handle is null and later calls do nothing.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LocalNotificationDb {
    /**
     * Null when opening failed or after close. Each method checks it before touching the database.
     */
    private SQLiteDatabase database = null;
    private static String TAG = "KonyLocalNotificationDB";

    public LocalNotificationDb() {
        try {
            // Opens the file through the application context, creating it if missing. An
            // SQLException leaves the handle null.
            database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            database = null;
        }
    }

    /**
     * Inserts a row, replacing any existing row with the same id. notificationId must be a String,
     * because it is cast for the lookup query. The time is stored as millis and the pattern is
     * stored next to it so readers can format the time back.
     */
    public final void saveNotification(Object notificationId, Object message, Object title, Object categoryId, long alarmTime, Object dateFormat, int alarmId, Object priorityVal, Object viisibility, Object backgroundColor, Object vibrate) {

        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
                Cursor cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
                int columnCount = cursor.getColumnIndex("PRIORITY");
                // Tables from before the display columns existed lack PRIORITY. All four columns
                // are then added at once, so the presence of PRIORITY stands for all four.
                if (columnCount < 0) {
                    database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
                    database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
                    database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
                    database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");
                }
                cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{(String) notificationId});
                // Delete followed by insert, so saving the same id twice keeps only the latest
                // values.
                if (cursor.getCount() > 0) {
                    // Duplicate notificationID. Let it overwrite the original
                    database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new Object[]{notificationId});
                }

                database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);", new Object[]{notificationId, message, title, categoryId, alarmTime, dateFormat, alarmId, priorityVal, viisibility, backgroundColor, vibrate});
            } catch (SQLException e) {

            }
        }
    }

    /**
     * Returns a LuaTable list where each entry has id, message, title, categoryId and a dateTime
     * table holding format and, when a format is stored, date as the alarm time formatted with it.
     * Returns null when there are no rows or the database is unavailable.
     */
    public final LuaTable getNotifications() {
        LuaTable notifications = null;
        Cursor cursor = null;
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, REPEATINTERVALDURATION INTEGER);");
                cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
                if (cursor.getCount() > 0) {
                    notifications = new LuaTable();
                    while (cursor.moveToNext()) {
                        LuaTable notification = new LuaTable();
                        // Columns are read by position in the order of the CREATE statement: 0 id,
                        // 1 message, 2 title, 3 category, 4 time, 5 format.
                        notification.setTable("id", cursor.getString(0));
                        LuaTable datetime = new LuaTable();
                        long alarmtime = cursor.getLong(4);
                        Date date = new Date(alarmtime);
                        if (cursor.getString(5) != null) {
                            datetime.setTable("date", new SimpleDateFormat(cursor.getString(5)).format(date));
                        }
                        datetime.setTable("format", cursor.getString(5));
                        notification.setTable("dateTime", datetime);
                        notification.setTable("message", cursor.getString(1));
                        notification.setTable("title", cursor.getString(2));
                        notification.setTable("categoryId", cursor.getString(3));
                        notifications.add(notification);

                    }

                }
            } catch (SQLException e) {
                KonyApplication.getLogger().log(0, TAG, "Exception while reading Notifications from DB : " + e.toString());
            } finally {
                // The cursor is closed on both the success and the error path.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

        }
        return notifications;
    }

    /**
     * Returns every stored id in an array sized from the row count, or null when there are no
     * rows, so callers must check for null rather than an empty array.
     */
    public final String[] getNotificationIds() {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");
                Cursor cursor = database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
                if (cursor.getCount() > 0) {
                    String[] notificationIds = new String[cursor.getCount()];
                    int index = 0;
                    while (cursor.moveToNext()) {
                        notificationIds[index++] = cursor.getString(0);
                    }
                    return notificationIds;
                }

            } catch (SQLException e) {

            }
        }
        return null;
    }

    /**
     * Returns the single row for this id as strings: 0 message, 1 title, 2 category, 3 time
     * formatted with the pattern, 4 pattern, 5 alarm id, and 6 to 9 the display columns. Returns
     * null for an unknown id. Element 3 stays null when no pattern is stored.
     */
    public final String[] getNotification(String notificationID) {
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{notificationID});
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String[] alarmDetails;
                        // getColumnIndex gives -1 for a missing column, and PRIORITY is never
                        // column 0, so a value above 0 means the display columns exist and the
                        // array needs 10 slots.
                        if (cursor.getColumnIndex("PRIORITY") > 0) {
                            alarmDetails = new String[10];
                        } else {
                            alarmDetails = new String[6];
                        }
                        alarmDetails[0] = cursor.getString(1);
                        alarmDetails[1] = cursor.getString(2);
                        alarmDetails[2] = cursor.getString(3);
                        long alarmTime = cursor.getLong(4);
                        alarmDetails[4] = cursor.getString(5);
                        alarmDetails[5] = String.valueOf(cursor.getInt(6));
                        int columnCount = cursor.getColumnIndex("PRIORITY");
                        if (columnCount > 0) {
                            alarmDetails[6] = cursor.getString(7);
                            alarmDetails[7] = cursor.getString(8);
                            alarmDetails[8] = cursor.getString(9);
                            alarmDetails[9] = cursor.getString(10);
                        }
                        String dateFormat = alarmDetails[4];
                        Date date = new Date(alarmTime);
                        if (dateFormat != null) {
                            alarmDetails[3] = new SimpleDateFormat(dateFormat).format(date);
                        }

                        return alarmDetails;

                    }

                }
            } catch (SQLException e) {

            }
        }
        return null;
    }

    /**
     * An unknown id deletes nothing. An SQL error, such as a table that doesn't exist yet, is
     * dropped.
     */
    public final void deleteNotification(String notificationID) {

        if (database != null) {
            try {
                database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{notificationID});
            } catch (SQLException e) {

            }
        }
    }

    /**
     * Clearing the handle makes a second close do nothing and turns any later call on this
     * instance into a no-op.
     */
    public final void close() {
        if (null != database) {
            database.close();
            database = null;
        }
    }


}
