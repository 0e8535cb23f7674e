package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import android.util.Base64;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ValidationUtils {


    public static void validateUrl(String mfsUrl)throws BinaryDataException{

        try{
            // Not worrying about the value of the URI , just checking if URI can be created without error or not
            new URL(mfsUrl).toURI();
        }catch(Exception ex){
            BinaryLogger.logError(ex.toString());
            throw new BinaryDataException(6018, "URL is not in proper format", ex, null);
        }
    }

    /*
     * Tests the file_id against all required conditions.
     */
    public static void validateFileIdForDeletion(String fileId) throws BinaryDataException{

        if(fileId == null){

            throw new BinaryDataException(6025, "Unable to perform Delete - missing parameter", null);

        }else if(fileId.trim().length() == 0){

            throw new BinaryDataException(6026, "Unable to perform Delete - Invalid parameter value", fileId);
        }
    }

    /**
     * Checks if p_map contains p_mapKey or not
     * @param p_map
     * @param p_mapKey
     * @param p_errCode
     * @param p_errMsg
     * @param p_logMsg
     * @throws BinaryDataException
     */
    public static void validateMandatoryKey(Map<String, Object> p_map,
                                             String p_mapKey,
                                             int p_errCode,
                                             String p_errMsg,
                                             String p_logMsg) throws BinaryDataException{
        if(!p_map.containsKey(p_mapKey)){
            BinaryLogger.logError(p_logMsg);
            throw new BinaryDataException(p_errCode, p_errMsg, null);
        }
    }

    public static void validateNullValueAgainstKey(Map<String, Object> p_map,
                                                    String p_inputName,
                                                    int p_errCode,
                                                    String p_errMsg) throws BinaryDataException{
        if(p_map.containsKey(p_inputName) && p_map.get(p_inputName) == null){
            BinaryLogger.logError("Null value found for input: " + p_inputName);
            throw new BinaryDataException(p_errCode, p_errMsg + " : " +p_inputName, null);
        }
    }


    /**
     * Validates p_paramMap :
     * if it is null or size == 0 ; throws error
     * @param p_paramMap
     * @param p_paramName
     * @param p_errCode
     * @param p_errMsg
     * @throws BinaryDataException
     */
    private static void validateNonEmptyMap(Map<String, Object> p_paramMap,
                                            String p_paramName,
                                            int p_errCode,
                                            String p_errMsg) throws BinaryDataException{
        if(p_paramMap == null || p_paramMap.size() == 0)
        {
            BinaryLogger.logError("Null or empty value found for " + p_paramName);
            throw new BinaryDataException(p_errCode, p_errMsg + " : " + p_paramName + " is null or empty", null);
        }
    }

    /**
     * If p_paramMap does not contain p_paramName, throws error with p_errCode1
     * If the value of p_paramName is not a Map, throws error with p_errCode2
     * @param p_paramMap
     * @param p_paramName
     * @param p_errCode1
     * @param p_errMessage1
     * @param p_errCode2
     * @param p_errMessage2
     * @throws BinaryDataException
     */
    private static void validateInnerMapParameter(Map<String, Object> p_paramMap,
                                                  String p_paramName,
                                                  int p_errCode1,
                                                  String p_errMessage1,
                                                  int p_errCode2,
                                                  String p_errMessage2) throws BinaryDataException{

        if(!p_paramMap.containsKey(p_paramName)){
            BinaryLogger.logError("Missing parameter : " + p_paramName);
            throw new BinaryDataException(p_errCode1, p_errMessage1 + " : " +p_paramName, null);
        }else{
            Object paramValue = p_paramMap.get(p_paramName);
            if(!(paramValue instanceof Map)){
                BinaryLogger.logError("Unexpected data type for : " + p_paramName + " : " + paramValue.getClass().getName());
                throw new BinaryDataException(p_errCode2, p_errMessage2 + " : " +p_paramName, null);
            }
        }
    }


    public static Map<String, Object> validateUploadParams(Map<String, Object> uploadParams, UploadInputType p_uploadType) throws BinaryDataException{

        String str_uploadParams = "uploadParams";

        validateNonEmptyMap(uploadParams, str_uploadParams, 6012, "Unable to upload file - Invalid parameter value");

        // check if mandatory entries exist in map and has correct type of object
        validateInnerMapParameter(uploadParams, "headers", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");
        validateInnerMapParameter(uploadParams, "metadata", 6010, "Unable to upload file - Missing parameter", 6011, "Unable to upload file - Invalid data type of parameter");

        // validate for metadata
        Map<String, Object>metadata = (Map<String, Object>) uploadParams.get("metadata");

        //Check if mandatory file_name exist or not
        validateMandatoryKey(metadata, "file_name", 6010, "Unable to upload file - Missing parameter : file_name in metadata", "Missing parameter file_name in metadata");
        String strFileName = metadata.get("file_name").toString();
        if(strFileName == null || strFileName.trim().length() == 0){
            BinaryLogger.logError("Null or empty value found for file_name");
            throw new BinaryDataException(6010, "Unable to upload file - Missing parameter : file_name in metadata", null);
        }


        // file_id, file_namespace and security_key should be checked for null value only
        validateNullValueAgainstKey(metadata, "file_id", 6012, "Unable to upload file - Invalid parameter value");
        validateNullValueAgainstKey(metadata, "file_namespace", 6012, "Unable to upload file - Invalid parameter value");
        validateNullValueAgainstKey(metadata, "security_key", 6012, "Unable to upload file - Invalid parameter value");

        validateMandatoryKey(uploadParams, "file", 6010, "Unable to upload file - Missing parameter : file", "Missing parameter file in uploadParams");
        Map<String, Object> dataMap = (Map<String, Object>) uploadParams.get("file");


        switch (p_uploadType) {
            case UploadInputTypeLocalFilePath:
                validateMandatoryKey(dataMap, "filePath", 6010, "Unable to upload file - Missing parameter : filePath missing in metadata for uploadType = " + p_uploadType.name(), "Missing parameter filePath in file");
                String filePath = dataMap.get("filePath").toString();
                File file = new File(filePath);
                if(!(file.exists())){
                    BinaryLogger.logError("File not found : " + filePath);
                    throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " not found"), null);
                }else{
                    if(!file.isFile()){
                        BinaryLogger.logError(filePath + " is not a valid file");
                        throw new BinaryDataException(6007, "Unable to upload file - IOException while uploading", new FileNotFoundException(filePath + " is not a file"), null);
                    }
                }
                break;

            case UploadInputTypeRawBytes:
                validateMandatoryKey(dataMap, "rawBytes", 6010, "Unable to upload file - Missing parameter : rawBytes missing in metadata for uploadType = " + p_uploadType.name(), "Missing parameter rawBytes in file");
                Object rawBytes = dataMap.get("rawBytes");
                if(rawBytes == null || ((rawBytes instanceof byte[]) && (((byte[])rawBytes).length == 0))){
                    BinaryLogger.logError("Null or empty value found for rawBytes");
                    throw new BinaryDataException(6012, "Unable to upload file - Invalid parameter value : rawBytes is either null or empty byte array", null);
                }else if((rawBytes instanceof String)){
                    // Decode the Base64 string in rawBytes into a byte array and replace it
                    byte[] data = Base64.decode(rawBytes.toString(), Base64.DEFAULT);
                    dataMap.put("rawBytes", data);
                    uploadParams.put("file", dataMap);
                }else if(!(rawBytes instanceof byte[])){    // rawBytes should be either String or byte[], any other input data type is unexpected
                    BinaryLogger.logError("Unexpected data type found for rawBytes : " + rawBytes.getClass().getName());
                    throw new BinaryDataException(6011, "Unable to upload file - Invalid data type of parameter : rawBytes", null);
                }
                break;

        }

        return uploadParams;

    }

    public static void validateDownloadParams(Map<String, Object> downloadParams) throws BinaryDataException{

        // Check if the downloadparams is null or length == 0
        validateNonEmptyMap(downloadParams, "downloadParams", 6017, "Unable to download file - Invalid parameter value");

        // check for mandatory entry exist in map and has correct type of object
        validateInnerMapParameter(downloadParams, "headers", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");
        validateInnerMapParameter(downloadParams, "metadata", 6015, "Unable to download file - Missing parameter", 6016, "Unable to download file - Invalid data type of parameter");

        // Check for metadata
        Map<String, Object> metadata = (Map<String, Object>) downloadParams.get("metadata");

        // check file_id ; must be non null and non empty string value
        validateMandatoryKey(metadata, "file_id", 6015, "Unable to download file - Missing parameter : file_id in metadata", "Missing parameter file_id in metadata");
        String strFileId = metadata.get("file_id").toString();
        if(strFileId == null || strFileId.trim().length() == 0){
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6017, "Unable to download file - Invalid parameter value : file_id in metadata", null);
        }

        // file_namespace and security_key should be checked for null value only ;
        // empty string can be accepted value for these inputs so shuld not be tested against.
        validateNullValueAgainstKey(metadata, "file_namespace", 6017, "Unable to download file - Invalid parameter value");
        validateNullValueAgainstKey(metadata, "security_key", 6017, "Unable to download file - Invalid parameter value");
    }

    public static void  validateUpdateParams(Map<String, Object> p_updateParams) throws BinaryDataException{


        // Check if the updateParams is null or length == 0
        validateNonEmptyMap(p_updateParams, "updateParams", 6023, "Unable to perform update - Invalid parameter value");

        // check for mandatory entry exist in map and has correct type of object
        validateInnerMapParameter(p_updateParams, "headers", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");
        validateInnerMapParameter(p_updateParams, "metadata", 6021, "Unable to perform update - missing parameter", 6022, "Unable to perform update - Invalid data type of parameter");

        // Check for metadata
        Map<String, Object> metadata = (Map<String, Object>) p_updateParams.get("metadata");

        // check file_id ; must be non null and non empty string value
        validateMandatoryKey(metadata, "file_id", 6021, "Unable to perform update - missing parameter : file_id in metadata", "Missing parameter file_id in metadata");
        String strFileId = metadata.get("file_id").toString();
        if(strFileId == null || strFileId.trim().length() == 0){
            BinaryLogger.logError("Null or empty value found for file_id");
            throw new BinaryDataException(6023, "Unable to perform update - Invalid parameter value : file_id in metadata", null);
        }

    }

    public static void validateDeleteParams(Map<String, Object> p_params) throws BinaryDataException{
        // Check if the deleteParams is null or length == 0
        validateNonEmptyMap(p_params, "deleteParams", 6026, "Unable to perform Delete - Invalid parameter value");
    }

    public static Map<String, Object> fixChunkSizeIfNeeded(Map<String, Object> fileInput){
        Integer DEFAULT_CHUNK_SIZE = 1048576;

        if(fileInput != null){
            if(fileInput.containsKey("chunkSize")){
                // Confirm that the value must be an integer which is > 0
                Object intValue = fileInput.get("chunkSize");
                try{
                    if(Integer.parseInt(intValue.toString()) < 1){
                        // means its an invalid integer
                        fileInput.put("chunkSize", DEFAULT_CHUNK_SIZE);
                    }
                }catch(Exception ex){
                    // means value is not an integer
                    fileInput.put("chunkSize", DEFAULT_CHUNK_SIZE);
                }

            }else{
                fileInput.put("chunkSize", DEFAULT_CHUNK_SIZE);
            }
        }else{
            fileInput = new HashMap<String, Object>();
            fileInput.put("chunkSize", DEFAULT_CHUNK_SIZE);
        }
        return fileInput;
    }

}
