package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;

/**
 * Class which used to store the information to version the records,
 * generating the unique Id.
 */
public class KSSyncMetaInfo
{
    //region Constants
    private final static String KEY_LAST_GENERATED_ID_NAME = "lastgeneratedid";
    private final static String KEY_REPLAY_SEQUENCE_NUMBER_NAME = "replaysequencenumber";
    private final static String KEY_UPLOAD_VERSION_NAME = "uploadsessionno";
    //endregion

    //region Private Variables
    private int replaySequenceNumber = 1;
    private int lastGeneratedId = -1;
    private int uploadSyncSessionNumber = 1;
    private final String objectServiceName;
    //endregion

    public KSSyncMetaInfo(String objectServiceName) throws OfflineObjectsException
    {
        this.objectServiceName = objectServiceName;
        init();
    }

    //region Instance Methods

    /**
     * Private API for initialization of Meta Info object.
     *
     * @throws OfflineObjectsException to show the exception while retrieving metainfo
     * for the object service name
     */
    private void init() throws OfflineObjectsException
    {
        Map<String,Object> metainfoForObjectServiceName = MetaInfoUtils.getMetaInfoForObjectServiceName(objectServiceName);
        if (metainfoForObjectServiceName != null)
        {
            Iterator<Map.Entry<String, Object>> iterator = metainfoForObjectServiceName.entrySet ().iterator ();
            while (iterator.hasNext ())
            {
                Map.Entry<String, Object> mapIterator = iterator.next ();
                String key = mapIterator.getKey ();
                if (key.equalsIgnoreCase (KEY_UPLOAD_VERSION_NAME))
                {
                    uploadSyncSessionNumber = (int) mapIterator.getValue ();
                }
                else if (key.equalsIgnoreCase (KEY_REPLAY_SEQUENCE_NUMBER_NAME))
                {
                    replaySequenceNumber = (int) mapIterator.getValue ();
                }
                else if (key.equalsIgnoreCase (KEY_LAST_GENERATED_ID_NAME))
                {
                    lastGeneratedId = (int) mapIterator.getValue ();
                    lastGeneratedId = lastGeneratedId > -1 ? -1 : lastGeneratedId;
                }
            }
        }
    }

    /**
     * Returns Last Generated Id for failed local records
     * @return a negative number which can be used for a failed local record.
     * @throws OfflineObjectsException when the value cannot be updated in metainfo table
     */
    public int getLastGeneratedId() throws OfflineObjectsException
    {

        synchronized(this)
        {
            int lastGeneratedIdToReturn = this.lastGeneratedId;
            this.lastGeneratedId = this.lastGeneratedId - 1;
            Map<String, Object> dictionary = new HashMap<String, Object>(4);
            dictionary.put(KEY_LAST_GENERATED_ID_NAME, this.lastGeneratedId);
            MetaInfoUtils.updateMetaInfoForObjectServiceName(objectServiceName,dictionary);
            return lastGeneratedIdToReturn;
        }

    }

    /**
     * Returns Replay Sequence Number which is used for ordering the transactions
     * @return a positive number to replay the transactions
     * @throws OfflineObjectsException when the value cannot be updated in metainfo table
     */
    public int getReplaySequenceNumber() throws OfflineObjectsException
    {

        synchronized(this)
        {
            int replaySequenceNumberToReturn = this.replaySequenceNumber;
            this.replaySequenceNumber = this.replaySequenceNumber + 1;
            Map<String, Object> dictionary = new HashMap<String, Object>(4);
            dictionary.put(KEY_REPLAY_SEQUENCE_NUMBER_NAME, this.replaySequenceNumber);
            MetaInfoUtils.updateMetaInfoForObjectServiceName(objectServiceName, dictionary);
            return replaySequenceNumberToReturn;
        }
    }

    /**
     * Returns the previously handed out Replay Sequence Number.
     * @return the current replay sequence number minus one
     */

    public int getLastReplaySequenceNumber()
    {
        synchronized(this)
        {
            return replaySequenceNumber - 1;
        }
    }

    /**
     * Returns Upload Sync Version Number which will be used for an upload sync session.
     * @return a positive number which is used for Upload Sync Version of records
     */
    public int getUploadSyncVersionNumber()
    {
        synchronized(this)
        {
            return uploadSyncSessionNumber;
        }
    }

    //endregion
}
