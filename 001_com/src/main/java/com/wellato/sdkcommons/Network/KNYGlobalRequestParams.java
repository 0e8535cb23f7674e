package com.wellato.sdkcommons.Network;

import com.wellato.logger.Constants.GlobalRequestParamType;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;

public class KNYGlobalRequestParams {

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * Method sets Global Request Parameters.
     * @param paramName Name of the parameter for e.g Authorization Key.
     * @param paramValue Value of the parameter for e.g Key Token Value.
     * @param paramType Type of the parameter.Either "headers" or "queryparams"
     */
    public static void setGlobalRequestParam(String paramName, String paramValue, String paramType){
        loggerUtility.logInfo("Setting global Request Params");
        if(KNYCommonUtility.isValidString(paramName) && KNYCommonUtility.isValidString(paramValue) && KNYCommonUtility.isValidString(paramType)) {
            if (!KNYNetworkHelper.isValidGlobalRequestParamType(paramType)) {
                loggerUtility.logDebug("ParamType passed is invalid : " + paramType);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(paramName,paramValue);

            if(paramType.equals(GlobalRequestParamType.headers.name())){
                KNYGlobalNetworkParams.getInstance().addHeaders(params);
            }
            else if(paramType.equals(GlobalRequestParamType.queryparams.name())){
                KNYGlobalNetworkParams.getInstance().addQueryParams(params);
            }
        }
        else{
            loggerUtility.logDebug("ParamName, paramValue and paramType cannot be null,undefined or empty.");
        }
    }

    /**
     * Method returns Global Request Parameters.
     * @param paramType Type of the parameter.Either "headers" or "queryparams"
     * @return Map<String,String> A map with key as paramName and value paramValue
     */
    public static Map<String,String> getGlobalRequestParams(String paramType){
        loggerUtility.logInfo("Getting global Request Params");

        Map<String,String> requestparams = new HashMap<>();

        if(!KNYCommonUtility.isValidString(paramType)){
            loggerUtility.logDebug("ParamType cannot be null, undefined or empty.");
            return requestparams;
        }
        if (!KNYNetworkHelper.isValidGlobalRequestParamType(paramType)) {
            loggerUtility.logDebug("ParamType passed is invalid : " + paramType);
            return requestparams;
        }
        if(paramType.equals(GlobalRequestParamType.headers.name())){
            requestparams = KNYGlobalNetworkParams.getInstance().getHeaders();
        }
        else if(paramType.equals(GlobalRequestParamType.queryparams.name())){
            requestparams = KNYGlobalNetworkParams.getInstance().getQueryParams();
        }

        return requestparams;
    }

    /**
     * Method removes a Global Request Parameter.
     * @param paramName Name of the added parameter.
     * @param paramType Type of the parameter.Either "headers" or "queryparams"
     */
    public static void removeGlobalRequestParam(String paramName,String paramType){
        loggerUtility.logInfo("Removing global Request Params");

        if(KNYCommonUtility.isValidString(paramName) && KNYCommonUtility.isValidString(paramType)) {
            if (!KNYNetworkHelper.isValidGlobalRequestParamType(paramType)) {
                loggerUtility.logDebug("ParamType passed is invalid : " + paramType);
                return;
            }

            if (paramType.equals(GlobalRequestParamType.headers.name()) && !KNYGlobalNetworkParams.getInstance().getHeaders().isEmpty()) {
                KNYGlobalNetworkParams.getInstance().removeHeader(paramName);
            } else if (paramType.equals(GlobalRequestParamType.queryparams.name()) && !KNYGlobalNetworkParams.getInstance().getQueryParams().isEmpty()) {
                KNYGlobalNetworkParams.getInstance().removeQueryParam(paramName);
            }
        }
        else{
            loggerUtility.logDebug("ParamType or paramName cannot be null, undefined or empty.");
        }
    }

    /**
     * Method removes all Global Request Parameters.
     */
    public static void resetGlobalRequestParams(){
        loggerUtility.logInfo("Resetting global Request Params.");
        KNYGlobalNetworkParams.getInstance().removeHeaders();
        KNYGlobalNetworkParams.getInstance().removeQueryParams();
    }
}
