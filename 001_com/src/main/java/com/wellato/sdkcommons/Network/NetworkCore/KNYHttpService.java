package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A HTTP Service class used to service the HTTP request in the background unless instructed to run in
 * foreground. Every request gets its own handler thread and a key which is used to look up its handler.
 * Background requests are started by startService(Intent).
 */

public class KNYHttpService extends Service{
    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";

    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";

    private static ConcurrentHashMap<String, KNYHttpServiceHandler> serviceHandlers = new ConcurrentHashMap<String, KNYHttpServiceHandler>(32);
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    private int mostRecentStartId;

    /**
     * Starts a handler thread and runs the request pipeline on it.
     * @param context the calling context
     * @param serviceParams the request parameters
     */
    public static void startHttpConnection(final Context context, final KNYHttpServiceParameters serviceParams) {
        new HandlerThread("KNYHttpService", Process.THREAD_PRIORITY_BACKGROUND) {
            protected void onLooperPrepared() {
                KNYHttpService.startHttpConnection(context, serviceParams, this);
            }
        }.start();
    }

    /**
     * Creates the handler for the request and either starts the service or runs the request directly.
     * @param context the calling context
     * @param serviceParams the request parameters
     * @param thread the handler thread the request runs on
     */
    private static void startHttpConnection(Context context, KNYHttpServiceParameters serviceParams, HandlerThread thread) {
        //Create Handler
        String key = KNYNetworkHelper.generateRandomUUID();
        KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler(thread.getLooper(), serviceParams);

        //Start the Pipeline:: Begin Prepare
        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);

        if(serviceParams.isRunInBackground()) {
            //Prepare the Service
            serviceHandlers.put(key, serviceHandler);

            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + key + " for " + serviceParams.getRequest().getUrl());

            Intent serviceIntent = new Intent(context, KNYHttpService.class);
            serviceIntent.setAction(ACTION_HTTP_CONNECTION);
            serviceIntent.putExtra(SERVICE_HANDLER_KEY, key);

            //Start the Service
            context.startService(serviceIntent);
        } else { //Start on the calling thread
            //Set the Context
            serviceHandler.setContext(context);

            //End Prepare
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);

            //Make it the same thread and invoke
            handleHttpConnection(serviceHandler);
        }
    }

    /**
     * Handler Service.
     * @param serviceHandler the handler of the request
     */
    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        //Start the Pipeline:: Begin Request and Process Request
        KNYHttpServicePhase.BeginRequest.sendMessageTo(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null || intent.getExtras() == null) {
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Intent or the Bundle is null.");
            stopSelf(startId);
        } else if(ACTION_HTTP_CONNECTION.equals(intent.getAction())) {
            synchronized (this) {
                totalNoOfRequests++;
                mostRecentStartId = startId;
            }

            String key = intent.getStringExtra(SERVICE_HANDLER_KEY);
            KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : " + key + " and startId : " + startId);

            KNYHttpServiceHandler serviceHandler = serviceHandlers.get(key);
            if(serviceHandler != null) {
                serviceHandler.setService(KNYHttpService.this, startId, key);

                //End Prepare
                KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);

                //Make it the same thread and invoke
                handleHttpConnection(serviceHandler);
            } else {
                KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the serviceHandler for key : " + key + " is null.");
                stopSelf(startId);      // stop the service directly if there is no handler for the key
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    /**
     * Stops the service.
     * This will be invoked via Service Handler once the request has been processed.
     * @param startId the start id of the request
     * @param key the key of the request's handler
     */
    public void stopService(int startId, String key) {
        //Stop the Handler Looper
        serviceHandlers.get(key).getLooper().quit();

        //Remove from HashMap
        serviceHandlers.remove(key);

        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : " + key + " and startId : " + startId);

        //Stop the current service
        synchronized (this) {
            ++totalNoOfRequestsCompleted;

            /**
             *  Stop the service with the most recent start id
             *  once all started requests have completed
             */
            if(totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }
}
