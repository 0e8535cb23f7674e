/*
 * Declares the four database operations on an object's records: create and update take the record
 * to write plus options, while read and delete are steered only by the options map. Create returns
 * a map, read a list of row maps, update an int count and delete a Boolean.
 */
package sync.kony.com.syncv2library.Android.Interfaces.CRUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

/** Create, read, update and delete of the records of an object in the offline database. */
public interface ICRUDAble {
    HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException;

    int updateRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    Boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException;
}
