package com.solvavo.gcm;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

import com.solvavo.android.KonyMain;

/** What push and local notifications share: the app's state and the channel importance of a priority. */
public final class PushNotificationUtils {

	private PushNotificationUtils() {
	}

	/** 1 while the app is in the foreground. */
	public static int getAppState() {
		return KonyMain.appState;
	}

	/** The notification channel importance for a notification priority (NotificationCompat.PRIORITY_*). */
	public static int getImportance(int priority) {
		switch (priority) {
			case NotificationCompat.PRIORITY_MIN:
				return NotificationManager.IMPORTANCE_MIN;
			case NotificationCompat.PRIORITY_LOW:
				return NotificationManager.IMPORTANCE_LOW;
			case NotificationCompat.PRIORITY_HIGH:
			case NotificationCompat.PRIORITY_MAX:
				return NotificationManager.IMPORTANCE_HIGH;
			default:
				return NotificationManager.IMPORTANCE_DEFAULT;
		}
	}
}
