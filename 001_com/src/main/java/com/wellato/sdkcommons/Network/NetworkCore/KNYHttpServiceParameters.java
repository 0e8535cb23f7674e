package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * A request for KNYHttpService, and once processed its response or error.
 */
public class KNYHttpServiceParameters {

    private final KNYHttpRequest request;
    private final KNYHttpServiceInvokerCompletionListener completionListener;
    private final boolean runInBackground;
    private KNYHttpResponse response;
    private NetworkException exception;

    /**
     * @param runInBackground true to run the request through the started service, false to run it on its own thread
     */
    public KNYHttpServiceParameters(KNYHttpRequest request, KNYHttpServiceInvokerCompletionListener completionListener,
                                    boolean runInBackground) {
        this.request = request;
        this.completionListener = completionListener;
        this.runInBackground = runInBackground;
    }

    public KNYHttpRequest getRequest() {
        return request;
    }

    public KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    public boolean isRunInBackground() {
        return runInBackground;
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public NetworkException getException() {
        return exception;
    }

    void setException(NetworkException exception) {
        this.exception = exception;
    }
}
