/*
 * Gives a host Android app static entry points to initialize a packaged library, open its screen
 * or run it headless, and get results back through listener callbacks. initialize loads
 * application.properties, checks the id against its AppID entry and runs InitializeTask on the
 * main thread. start and invokeInHeadlessMode then require the static libraryId and an initStatus
 * that is neither in progress nor failed. The result listener is one shared static slot that each
 * start or headless call overwrites. notifyInitStatus, sendResultToNativeApp and exitLibrary2 hand
 * their work to tasks run on the main thread.
 */
package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.ScrollContainer;

import java.util.Hashtable;
import java.util.Properties;

import app.recycler.ValueConverter;

public class KonyLibrary
{
  /**
   * start uses this key twice: as the key inside the nested Bundle and as the Intent extra name.
   * The launched activity therefore reads it at both levels to reach the Hashtable.
   */
  public static String libraryArgsKey = "libraryArgs";
  /**
   * Created lazily the first time initialize runs and then reused. It is bound to the main looper
   * in both branches, implicitly when created on the main thread and explicitly otherwise.
   */
  private static Handler mainHandler;
  static OnLibraryResultListener resultListener;
  static OnLibraryInitializationListener initListener;
  private static String TAG = "KonyLibrary";

  /**
   * Compared against the id passed to start and invokeInHeadlessMode. While it is null, those
   * calls throw with the "initialize API is not called" message.
   */
  static String libraryId = null;
  /**
   * start and invokeInHeadlessMode reject ScrollContainer.INIT_IN_PROGRESS and INIT_FAILED; any
   * other value lets them proceed.
   */
  public static int initStatus;
  static Throwable lastException = null;

  public static void initialize(String libraryId, Context applicationContext, OnLibraryInitializationListener initializationListener) throws Exception
  {
    if (applicationContext == null)
    {
      throw new Exception("applicationContext argument is null ");
    }
    // The context and properties are registered before validation, so a call that later throws
    // still leaves them set on KonyApplication.
    KonyApplication.setAppContext(applicationContext);
    Properties prop = ValueConverter.loadProperties("application.properties");
    Properties props = prop;
    KonyApplication.setAppProperties(props);
    KonyApplication.setBuildType(props.getProperty("BUILD"));
    KonyApplication.getLogger().log(1, TAG, "ENTER library initaliaztion ");
    String message = null;
    // Only the first failing check sets the message, so a null libraryId is reported even when the
    // listener is also null.
    if (libraryId == null)
    {
      message = "libraryId argument  is null";
      KonyApplication.getLogger().log(2, TAG, "libraryId argument  is null");
    }
    else if (!props.getProperty("AppID").equals(libraryId))
    {
      message = libraryId + " library does not exits";
      KonyApplication.getLogger().log(2, TAG, message);
    }
    else if (initializationListener == null)
    {
      message = "initializationListener argument is null ";
      KonyApplication.getLogger().log(2, TAG, "initializationListener argument is null ");
    }

    if (message != null)
    {
      KonyApplication.getLogger().log(1, TAG, "EXIT library initaliaztion via exception ");
      throw new Exception(message);
    }

    // Initialization always runs on the main thread
    Runnable r = new InitializeTask(libraryId, initializationListener);
    // On the main thread the task runs synchronously before initialize returns. From another
    // thread it is posted and runs later, so the caller cannot assume initialization has finished
    // on return.
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
    {
      if (mainHandler == null)
        mainHandler = new Handler();

      r.run();
    }
    else
    {
      if (mainHandler == null)
        mainHandler = new Handler(Looper.getMainLooper());

      mainHandler.post(r);
    }
  }

  public static void start(String libraryId, Activity sourceActivity, Hashtable<String,Object> inputArguments, Hashtable<String,Object> navigationFlowAttributes, OnLibraryResultListener resultListener) throws Exception
  {

    String errMessage = null;

    // These are the same ordered checks as in invokeInHeadlessMode, plus the activity check. For
    // example, start("B", ...) after initializing "A" fails with "changing libraryId is not
    // supported".
    if (libraryId == null)
    {
      errMessage = "libraryId argument is null ";
      KonyApplication.getLogger().log(2, TAG, "libraryId argument is null ");
    }
    else if (KonyLibrary.libraryId == null)
    {
      errMessage = "initialize API is not called or exception occured in initialize API ";
      KonyApplication.getLogger().log(2, TAG, "initialize API is not called or exception occured in initialize API ");
    }
    else if (!libraryId.equals(KonyLibrary.libraryId))
    {
      errMessage = "changing libraryId is not supported ";
      KonyApplication.getLogger().log(2, TAG, "changing libraryId is not supported ");
    }
    else if (sourceActivity == null)
    {
      errMessage = "activity argument is null ";
      KonyApplication.getLogger().log(2, TAG, "activity argument is null ");
    }
    else if (initStatus == ScrollContainer.INIT_IN_PROGRESS)
    {
      errMessage = "initialization is in progress for library =  " +  KonyLibrary.libraryId;
      KonyApplication.getLogger().log(2, TAG, errMessage);
    }
    else if (initStatus == ScrollContainer.INIT_FAILED)
    {
      errMessage = "initialization failed for library  =  " +  KonyLibrary.libraryId;
      KonyApplication.getLogger().log(2, TAG, errMessage);
    }
    if (errMessage != null)
    {
      throw new Exception(errMessage);
    }

    // The listener is stored before the launch attempt, so it replaces any earlier listener even
    // if the class lookup below fails.
    KonyLibrary.resultListener = resultListener;

    Properties prop = ValueConverter.loadProperties("application.properties");
    // If the properties file or its Package entry is missing, the method returns without starting
    // anything and without an error.
    if (prop != null)
    {
      String myPackage = prop.getProperty("Package");
      if (myPackage != null)
      {
        // The activity class name joins the Package property and the id. For example, Package
        // "com.example.app" and id "MyLib" give "com.example.app.MyLib".
        String myClass=myPackage + "." + libraryId;
        Class libClass = null;
        try
        {

          libClass = Class.forName(myClass);
          Intent intent = new Intent(sourceActivity, libClass);

          // The Hashtable is wrapped in a Bundle that is itself added as an extra, so the
          // receiving side unwraps two levels with the same key.
          Bundle bundleArgs = new Bundle();
          bundleArgs.putSerializable(libraryArgsKey, inputArguments);
          intent.putExtra(libraryArgsKey, bundleArgs);
          sourceActivity.startActivity(intent);
          return;
        }
        catch (ClassNotFoundException ce)
        {
          KonyApplication.getLogger().log(0, TAG, myClass + " ClassNotFoundException");
          throw new Exception(libraryId + " library not found to start ");
        }
      }
    }
  }

  /**
   * Can be called from any thread: logging happens on the caller's thread, and the status delivery
   * is handed to the main thread.
   */
  public static void notifyInitStatus(int initstatus, Throwable exception)
  {
    KonyApplication.getLogger().log(0, TAG, "libraryInitializationStatus() called ");
    if (exception != null)
      KonyApplication.getLogger().log(0, TAG, "exception = " + exception.toString());
    KonyMain.runOnMainThread(new NotifyInitStatusTask(initstatus, exception));
  }

  public static void sendResultToNativeApp(Hashtable<String,Object> result)
  {
    KonyApplication.getLogger().log(0, TAG, "sendLibraryResultToNativeApp() called: libraryId = " + libraryId);
    // Without a listener the result is dropped after a log entry; nothing is kept for later
    // delivery.
    if (resultListener == null)
    {
      KonyApplication.getLogger().log(2, TAG, "libraryResultListener is null for libraryId =  " + libraryId);
      return;
    }
    KonyMain.runOnMainThread(new SendResultTask(result));
  }

  public static void exitLibrary2()
  {
    KonyApplication.getLogger().log(0, TAG, "exitLibrary() called: getActivityContext = " + KonyMain.getActivityContext());
    // Without an activity context the call does nothing.
    if (KonyMain.getActivityContext() == null)
    {
      return;
    }
    KonyMain.runOnMainThread(new ExitLibraryTask());
  }

  public static void invokeInHeadlessMode(String libraryId, Hashtable<String,Object> inputArgument, OnLibraryResultListener onlibraryresult) throws Exception
  {
    KonyApplication.getLogger().log(0, TAG, "invokeInHeadlessMode() called ");
    String errMessage = null;

    if (libraryId == null)
    {
      errMessage = "libraryId argument is null ";
      KonyApplication.getLogger().log(2, TAG, "libraryId argument is null ");
    }
    else if (KonyLibrary.libraryId == null)
    {
      errMessage = "initialize API is not called or exception occured in initialize API ";
      KonyApplication.getLogger().log(2, TAG, "initialize API is not called or exception occured in initialize API ");
    }
    else if (!libraryId.equals(KonyLibrary.libraryId))
    {
      errMessage = "changing libraryId is not supported ";
      KonyApplication.getLogger().log(2, TAG, "changing libraryId is not supported ");
    }
    else if (initStatus == ScrollContainer.INIT_IN_PROGRESS)
    {
      errMessage = "initialization is in progress for library =  " +  KonyLibrary.libraryId;
      KonyApplication.getLogger().log(2, TAG, errMessage);
    }
    else if (initStatus == ScrollContainer.INIT_FAILED)
    {
      errMessage = "initialization failed for library  =  " +  KonyLibrary.libraryId;
      KonyApplication.getLogger().log(2, TAG, errMessage);
    }
    if (errMessage != null)
    {
      throw new Exception(errMessage);
    }

    // Replaces any listener set by an earlier start or headless call before delegating.
    KonyLibrary.resultListener = onlibraryresult;
    ScrollContainer.invokeInHeadlessMode(inputArgument);
  }

  /**
   * Callback type held in the shared resultListener slot set by start and invokeInHeadlessMode.
   */
  public static abstract interface OnLibraryResultListener
  {
    public abstract void onLibraryResult(String libraryId, Hashtable<String,Object> result);
  }

  /**
   * Passed to initialize, which rejects null. Its two methods report initialization success or
   * failure for a library id.
   */
  public static abstract interface OnLibraryInitializationListener
  {
    public abstract void onLibraryInitSuccess(String libraryId);
    public abstract void onLibraryInitFailed(String libraryId, Throwable exception);
  }
}
