package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

/**
 * This class handles the Http request pipeline phases on the handler's thread
 * and stops the owning service once the request has been processed.
 */
class KNYHttpServiceHandler extends Handler {

    private final KNYHttpServiceParameters serviceParameters;
    private Context context;
    private KNYHttpService service;
    private KNYHttpJobIntentService jobIntentService;
    private int startClientId;
    private String key;
    private int currentAPIVersion;

    /**
     * Instantiates a new KNYHttpServiceHandler
     *
     * @param looper            the message dispatch thread to which this handler belongs
     * @param serviceParameters The request parameters that will be used to make the Http call and retrieve the response
     */
    public KNYHttpServiceHandler(Looper looper, KNYHttpServiceParameters serviceParameters) {
        super(looper);
        this.serviceParameters = serviceParameters;
    }

    public void setJobIntentService(KNYHttpJobIntentService knyHttpJobIntentService, int startId, String key) {
        jobIntentService = knyHttpJobIntentService;
        startClientId = startId;
        context = jobIntentService.getApplicationContext();
        this.key = key;
        currentAPIVersion = android.os.Build.VERSION.SDK_INT;
    }

    public void setService(KNYHttpService knyHttpService, int startId, String key) {
        service = knyHttpService;
        startClientId = startId;
        context = service.getApplicationContext();
        this.key = key;
        currentAPIVersion = android.os.Build.VERSION.SDK_INT;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @see Handler#handleMessage(Message)
     */
    @Override
    public void handleMessage(Message msg) {
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[msg.what];
        switch(phase) {
            case BeginPrepare:
                beginPrepare();
                break;
            case EndPrepare:
                endPrepare();
                break;
            case BeginRequest:
                beginRequest();
                break;
            case ProcessRequest:
                processRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Notifies the listener of the BeginPrepare phase.
     * This is the first method to execute in the pipeline.
     */
    private void beginPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();
        if(completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginPrepare, null);
        }
    }

    /**
     * Notifies the listener of the EndPrepare phase.
     * It is the second method to execute in the pipeline.
     */
    private void endPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();
        if(completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.EndPrepare, null);
        }
    }

    /**
     * Notifies the listener of the BeginRequest phase.
     * This is the third method to execute in the pipeline.
     */
    private void beginRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();
        if(completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginRequest, null);
        }
    }

    /**
     * Performs the http url connection, reports the result and stops the owning service.
     * This is the last method in the pipeline.
     */
    private void processRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Process Request with startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
        KNYNetworkHelper.setApplicationContext(context);
        KNYHttpConnectionUtil.invokeHttpConnection(context, serviceParameters);

        KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();
        if(completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(
                    serviceParameters.getResponse(),
                    serviceParameters.getRequest(),
                    KNYHttpServicePhase.EndRequest,
                    serviceParameters.getException() == null ? null :
                            new NetworkException(serviceParameters.getException().getErrorCode(), "SDKCommonsDomain", serviceParameters.getException().getMessage(), serviceParameters.getException()));
        }

        if(currentAPIVersion >= Build.VERSION_CODES.O && jobIntentService != null){
            if(jobIntentService != null) {
                jobIntentService.stopService(startClientId, key);
            }
        } else {
            if(service != null){
                this.service.stopService(startClientId, key);
            }
        }
    }
}
