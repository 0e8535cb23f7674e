/*
 * Static helpers for an Android logging library: they write messages to logcat, and print to
 * standard output instead whenever the Log call throws. They also turn errors into LoggerException
 * and work out a dump directory under the app's external files folder. getLogsDumpLocation depends
 * on LoggerGlobals already holding an application context, and its result is meant to be passed to
 * createLogsDumpLocation.
 */
package com.wellato.logger.LogUtils;

import android.content.Context;
import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

import java.io.File;

public final class LoggerUtils {

	private LoggerUtils() {}

	public static void handleException(LoggerException exception) {
		log("Logger",exception.getMessage(true));
	}

	public static void log(String message) {
		try {
			Log.d(LoggerGlobals.getAppID(), message);
		}
		catch (Exception e) {
			System.out.println("[Logger]" + message);
		}
	}

	/**
	 * Maps the level value to a logcat priority, with a fixed default tag used when the tag is
	 * null or empty. Values 4 and 8 both log at info, 64 uses wtf, and any unlisted value logs as
	 * an error; for example 16 goes to Log.w. A null level throws inside the try, so the message
	 * is printed instead.
	 */
	public static void log(String tag, LogLevel level, String message) {
		try {
			if (tag == null || tag.isEmpty())
				tag = "KonyLogger";
			switch (level.getLogLevelValue()) {
			case 1:
				Log.v(tag, message);
				break;
			case 2:
				Log.d(tag, message);
				break;
			case 4:
			case 8:
				Log.i(tag, message);
				break;
			case 16:
				Log.w(tag, message);
				break;
			case 32:
				Log.e(tag, message);
				break;
			case 64:
				Log.wtf(tag, message);
				break;
			default:
				Log.e(tag, message);
				break;
			}
		}
		catch (Exception e) {
			System.out.println("[Logger]" + message);
		}
	}

	public static void log(String tag, String message) {
		try {
			Log.d(tag, message);
		}
		catch (Exception e) {
			System.out.println("[" + tag + "]" + message);
		}
	}

	public static void handleInterruptedException(InterruptedException interruptedException) {
		// Wraps the interruption's cause, which may be null, not the exception itself.
		LoggerException exception = new LoggerException(10, interruptedException.getCause());
		LoggerUtils.handleException(exception);
	}

	public static void throwLoggerException(int errorCode, String errorMessage) throws LoggerException {
		// A fresh Throwable records the caller's stack, so the thrown exception points here.
		Throwable throwable = new Throwable();
		throwable.fillInStackTrace();
		throw new LoggerException(errorCode, errorMessage, throwable);
	}

	public static String getLogsDumpLocation() {
		return getDefaultAndroidPath("KonyLogger");
	}

	public static String getDefaultAndroidPath(String folderName) {
		String folderPath = null;

		if (!LoggerCommonUtils.isValidString(folderName)) {
			log("FolderName value is not a valid string");
			return null;
		}

		Context context = LoggerGlobals.getAppContext();
		if (context != null) {
			File externalFilesDir = context.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				// For example, "/data/files" and "Logs" give "/data/files/Logs/", with a trailing
				// slash; the method returns null if the name is invalid, the context is null or
				// external storage is missing.
				folderPath = externalFilesDir.getAbsolutePath() + "/" + folderName + "/";
			}
			else {
				log("External files directory is not available");
			}
		}
		else {
			log("Application context is null");
		}

		return folderPath;
	}

	public static void createLogsDumpLocation(String loggerFilePath) {
		if (!LoggerCommonUtils.isValidString(loggerFilePath)) {
			log("Directory Path is not a valid string");
			return;
		}

		try {
			File logFilepath = new File(loggerFilePath);
			if (!logFilepath.exists()) {
				// mkdirs also creates missing parent folders; a false result is only logged, never
				// thrown.
				boolean result = logFilepath.mkdirs();
				log("Directory path " + loggerFilePath + " created :" + result);
			}
			else {
				log("Directory path " + loggerFilePath + " already exists");
			}
		}
		catch (NullPointerException e) {
			log("Error in creating file logs dump location :" + e.getMessage());
		}
	}
}
