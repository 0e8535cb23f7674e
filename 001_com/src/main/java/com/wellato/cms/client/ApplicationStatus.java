/*
 * Tracks whether the app is in the foreground by watching activity pause and resume callbacks, and
 * notifies registered listeners when that state flips. One process-wide instance is created by
 * init and registered with the Application; the get overloads return it, create it on demand, or
 * throw if it cannot be created. A pause posts a delayed check, and a resume inside that delay
 * keeps the app counted as foreground, so switching between activities does not produce a
 * background event. Activity stop and destroy also flush the buffered metrics events to the
 * database.
 */
package com.wellato.cms.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationStatus implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set on the first init and never cleared, so every later init or get returns this same object
	 * and lifecycle callbacks are registered only once.
	 */
	private static ApplicationStatus	instance;
	
	/**
	 * Milliseconds the background check waits after a pause; a resume inside this window cancels
	 * the transition.
	 */
	public static final long			                CHECK_DELAY	= 500;
	public static final String			               TAG	= ApplicationStatus.class.getName();
	
	public interface Listener {
		public void onBecameForeground();
		
		public void onBecameBackground();
	}
	
	/**
	 * Both start true, so the first resume after init sees no background state and fires no
	 * foreground event.
	 */
	private boolean	foreground	= true, paused = true;
	
	/**
	 * Built without a looper argument, so delayed checks run on the looper of the thread that
	 * constructs the instance.
	 */
	private Handler	handler	= new Handler();
	
	/**
	 * Listeners that register for application foreground notifications
	 */
	public List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	
	/**
	 * Runnable to to check whether the application is in foreground
	 */
	private Runnable check;
	
	/**
	 * Creates the shared instance and registers it for activity lifecycle callbacks
	 * 
	 * @param application
	 * @return the shared instance
	 */
	public static ApplicationStatus init(Application application) {
		KonyLogger.getSharedInstance().logTrace("Entered init()");
		if (instance == null) {
			instance = new ApplicationStatus();
			application.registerActivityLifecycleCallbacks(instance);
			KonyLogger.getSharedInstance().logInfo("Retrieved ApplicationStatus object");
		}
		return instance;
	}
	
	/**
	 * Get an instance for application
	 * 
	 * @param application
	 * @return the shared instance
	 */
	public static ApplicationStatus get(Application application) {
		if (instance == null) {
			init(application);
		}
		return instance;
	}
	
	/**
	 * Get an instance for application
	 * 
	 * @param context
	 * @return the shared instance
	 */
	public static ApplicationStatus get(Context context) {
		if (instance == null) {
			// Any context is reduced to its application context; if that is not an Application, no
			// instance can be registered and the call throws.
			Context appContext = context.getApplicationContext();
			KonyLogger.getSharedInstance().logInfo("Retrieved application context");
			if (appContext instanceof Application) {
				init((Application) appContext);
			} else {
				KonyLogger.getSharedInstance().logError("Error in retrieving ApplicationStatus instance");
				throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
			}
		}
		return instance;
	}
	
	public static ApplicationStatus get() {
		if (instance == null) {
			KonyLogger.getSharedInstance().logInfo("Instance of ApplicationStatus NULL");
			throw new IllegalStateException("Foreground is not initialised - invoke " + "at least once with parameterised init/get");
		}
		return instance;
	}
	
	/**
	 * @return the isForeground
	 */
	public boolean isForeground() {
		KonyLogger.getSharedInstance().logTrace("In isForeground()");
		return foreground;
	}
	
	/**
	 * @return the isBackground
	 */
	public boolean isBackground() {
		KonyLogger.getSharedInstance().logTrace("In isBackground()");
		return !foreground;
	}
	
	/**
	 * @param listener
	 *            add a listener
	 */
	public void addListener(Listener listener) {
		KonyLogger.getSharedInstance().logTrace("In addListener()");
		listeners.add(listener);
	}
	
	/**
	 * @param listener
	 *            remove a listener
	 */
	public void removeListener(Listener listener) {
		KonyLogger.getSharedInstance().logTrace("In removeListener()");
		listeners.remove(listener);
	}
	
	/**
	 * Method to set paused status of current application state
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		KonyLogger.getSharedInstance().logTrace("In onActivityResumed()");
		paused = false;
		// Read before foreground is overwritten so that listeners hear onBecameForeground only on
		// a real background-to-foreground change.
		boolean wasBackground = !foreground;
		foreground = true;
		
		if (check != null) {
			handler.removeCallbacks(check);
		}
		if (wasBackground) {
			KonyLogger.getSharedInstance().logInfo("went foreground");
			// Each listener is guarded on its own, so one that throws does not stop the others;
			// the copy-on-write list iterates a snapshot, so listeners may add or remove
			// themselves here.
			for (Listener l : listeners) {
				try {
					l.onBecameForeground();
				} catch (Exception exc) {
					KonyLogger.getSharedInstance().logException("Listener threw exception!!!!!", exc);
				}
			}
		} else {
			KonyLogger.getSharedInstance().logInfo("still foreground");
		}
	}
	
	/**
	 * Method to set paused status to current application state
	 */
	@Override
	public void onActivityPaused(Activity activity) {
		KonyLogger.getSharedInstance().logTrace("In onActivityPaused()");
		paused = true;
		
		if (check != null) {
			handler.removeCallbacks(check);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: activity A pauses at 0 ms and B resumes at 100 ms, clearing paused, so
				// this check at 500 ms leaves foreground true. With no resume by 500 ms,
				// foreground becomes false and listeners get onBecameBackground once.
				if (foreground && paused) {
					foreground = false;
					KonyLogger.getSharedInstance().logInfo("went background");
					for (Listener l : listeners) {
						try {
							l.onBecameBackground();
						} catch (Exception exc) {
							KonyLogger.getSharedInstance().logException("Listener threw exception!!!!", exc);
						}
					}
				} else {
					KonyLogger.getSharedInstance().logInfo("still foreground");
				}
			}
		}, CHECK_DELAY);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
	}
	
	@Override
	public void onActivityStopped(Activity activity) {
		// Runs whenever any single activity stops, not only when the whole app leaves the
		// foreground.
		MetricsServiceImpl.storeEventsInDB(MetricsUtility.eventBuffer);
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		MetricsServiceImpl.storeEventsInDB(MetricsUtility.eventBuffer);
	}
	
}
