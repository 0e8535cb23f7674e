/*
 * Sends one GET to a polling URL and checks whether the reply holds a set of expected key/value
 * pairs. execute reads the URL, headers, query parameters, indicators and attempt number from
 * inputContext, and the network layer then calls onNetworkResponseReceived with the reply. Every
 * non-null field of the reply is copied into outputContext along with a boolean pollingStatus, and
 * the task ends. The exception is attempt 5 with no match, which raises a TimeoutException. Any
 * failure before or after the request goes to raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class StatusCheckerTask extends Task implements INetworkCallback {
    private String pollingUrl;
    private HashMap<String,String> headers;
    private HashMap<String,String> queryParams;
    private HashMap<String,Object> pollingSuccessIndicators;
    /**
     * 1-based attempt number taken from inputContext; attempt 5 is the one where an unmatched
     * reply becomes an error.
     */
    private int currentIteration;
    private void unpackInputContext(){
        this.pollingUrl=inputContext.get("pollingUrl").toString();
        this.headers= ConversionUtils.getStringHashMapFromMap((Map<String,Object>)inputContext.get("headers"));
        // Only headers get an empty-map default here; the indicators stay null when inputContext
        // has none, which skips the match check.
        if(this.headers ==null) this.headers =new HashMap<>();
        this.queryParams= ConversionUtils.getStringHashMapFromMap((Map<String,Object>)inputContext.get("queryParams"));
        this.pollingSuccessIndicators=(HashMap<String,Object>)inputContext.get("pollingSuccessIndicators");
        if(inputContext.containsKey("currentIteration")){
            // The stored value is read through its text, so the string "3" gives attempt 3.
            this.currentIteration=Integer.parseInt(inputContext.get("currentIteration").toString());
        }
        else{
            this.currentIteration=1;//for the first try
        }

    }
    @Override
    public void execute(){
        try{
            unpackInputContext();

            // The reply arrives later through onNetworkResponseReceived; execute itself sets no
            // task state.
            KNYNetworkUtility.GET(pollingUrl,queryParams,this.headers,this,CommonUtils.getNetworkOptions(inputContext));
        }
        catch (Exception e){
            raiseError(e);
        }

    }
    @Override
    public void onNetworkResponseReceived(HashMap callbackPackImpl, NetworkException exception) {
        if(exception!=null){
            raiseError(exception);
            return;

        }
        try {
            KNYHttpResponse response=(KNYHttpResponse)callbackPackImpl.get("httpResponse");
            String rawJson=new String(response.getBody());
            Gson gson = new Gson();
            HashMap<String,Object> result = gson.fromJson(rawJson,HashMap.class);
            boolean pollingSuccessful=true; //Status set to true by default, as in some usecases polling indicators are not present and hence status will true all the time. Combined with the iteration limit it should work as expected
            if(pollingSuccessIndicators!=null){
                for (HashMap.Entry<String,Object> indicator : pollingSuccessIndicators.entrySet()) {
                    String objKey=indicator.getKey();
                    // Values are compared as text, so an indicator of false matches a JSON false
                    // because both read "false". A missing key fails the check, and a key present
                    // with a JSON null value throws and ends in raiseError.
                    if(!result.containsKey(objKey)|| !result.get(indicator.getKey()).toString().equals(indicator.getValue().toString())){
                        pollingSuccessful=false; break;
                    }
                }
            }
            outputContext.put("pollingStatus",pollingSuccessful);
            // The reply fields are merged after pollingStatus, so a reply key named pollingStatus
            // would overwrite it.
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(result,outputContext);
            // Only exactly attempt 5 turns a failed match into an error; on every other attempt
            // the task ends and the outcome is carried only by pollingStatus.
            if(currentIteration==5){
                //we have exhausted the polling count
                //if polling is not successful then raise exception
                //else
                if(!pollingSuccessful){
                    TimeoutException te=
                            new TimeoutException("Exceeded number of retries, the current operation is taking longer time, status is not available yet");
                    raiseError(te);
                }
                else{
                    setState(TaskState.Ended);
                }
            }
            else{
                //Move on and return the state as ended
                setState(TaskState.Ended);
            }

        }
        catch (Exception e){
            raiseError(e);
        }

    }

}
