/*
 * Exposes a local sync data store to Java by forwarding each operation to a private native method.
 * Records are identified in one of two ways: by the long native handle that a SyncObject or
 * PrimaryKeyImpl carries, or by an object name taken from a class's simple name. Most operations
 * come as a blocking method that throws KonyException and an InBackground twin. The twin runs the
 * blocking method in an AsyncTask, keeps any caught exception in a field of that task, and then
 * calls either onFailure or onSuccess on the callback. The class keeps no fields of its own, so
 * every result comes straight from the native calls or from the objects passed in.
 */
package com.wellato.sdk.services.sync;

import android.os.AsyncTask;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectListCallback;
import com.wellato.sdk.services.sync.model.PrimaryKey;
import com.wellato.sdk.services.sync.model.SyncObject;
import com.wellato.sdk.services.sync.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Package-private and final. Code outside this package reaches it only through the SyncDataStore
 * interface, and no subclass can change how the calls are forwarded.
 */
final class SyncDataStoreImpl implements SyncDataStore {


    /**
     * KonyClient.loadLibs runs in the constructor, so it has already run before any native method
     * is called through this instance. A native method whose library has not been loaded fails
     * with UnsatisfiedLinkError when first called.
     */
    public SyncDataStoreImpl() {
        KonyClient.loadLibs();
    }

    /**
     * Opens a transaction purely through native code. No Java flag is set, so the pairing with
     * commitTransaction or rollbackTransaction exists only on the native side.
     */
    @Override
    public void beginTransaction() throws KonyException {
        ndkBeginTransaction();
    }

    /**
     * Ends the transaction through native code. Nothing in Java checks that beginTransaction was
     * called first, so a call without an open transaction is handled or rejected natively.
     */
    @Override
    public void rollbackTransaction() throws KonyException {
        ndkRollbackTransaction();
    }

    /**
     * Commit counterpart of rollbackTransaction. Like it, this is a direct forward with no
     * Java-side bookkeeping.
     */
    @Override
    public void commitTransaction() throws KonyException {
        ndkCommitTransaction();
    }

    /**
     * The answer is whatever ndkIsTransactionActive reports. There is no cached Java state, so
     * each call crosses into native code.
     */
    @Override
    public boolean isTransactionActive() throws KonyException {
        return ndkIsTransactionActive();
    }

    /**
     * The timeout is passed through unchanged as a double. There is no Java range check, so zero
     * or negative values reach native code as they are.
     */
    @Override
    public void setBusyTimeout(double timeout) throws KonyException {
        ndkSetBusyTimeout(timeout);
    }

    /**
     * Only the long handle from getObjPtr crosses into native code, not the object itself. A null
     * dataobj throws NullPointerException here, before any native call.
     */
    @Override
    public <T extends SyncObject> void save(final T dataobj) throws KonyException {
        final long ptr = dataobj.getObjPtr();
        ndkSave(ptr);
    }

    /**
     * AsyncTask.execute runs doInBackground on a worker thread and then onPostExecute on the main
     * thread, so both callback methods are invoked on the main thread. The exception is stored
     * rather than thrown because doInBackground cannot declare the checked KonyException.
     */
    @Override
    public <T extends SyncObject> void saveInBackground(final T dataObject, final SyncObjectCallback<T> callback) {
        new AsyncTask<Void, Void, Void>() {
            // Written only by doInBackground when save throws. It is read in onPostExecute, which
            // AsyncTask runs after doInBackground has finished and with its writes visible, so no
            // extra synchronization is needed.
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only KonyException is caught here. Any other exception thrown by save is not
                    // turned into an onFailure call on the callback.
                    save(dataObject);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null error is the only success test. On success the callback receives the same
                // object instance that was passed in, since save returns nothing.
                if (error == null) {
                    callback.onSuccess(dataObject);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The Java List itself is handed to native code, whereas save sends only a handle. Neither
     * null nor an empty list is checked before the native call.
     */
    @Override
    public <T extends SyncObject> void bulkSave(final List<T> dataObjectList) throws KonyException {
        ndkBulkSave(dataObjectList);
    }

    /**
     * Same task pattern as saveInBackground. On success the callback receives the very list
     * instance the caller supplied, not a copy or a list built by native code.
     */
    @Override
    public <T extends SyncObject> void bulkSaveInBackground(final List<T> dataObjectList,
            final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    bulkSave(dataObjectList);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess(dataObjectList);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Mirrors save: only the object's native handle reaches ndkDelete. A null dataobj fails with
     * NullPointerException on the Java side.
     */
    @Override
    public <T extends SyncObject> void delete(final T dataobj) throws KonyException {
        final long ptr = dataobj.getObjPtr();
        ndkDelete(ptr);
    }

    /**
     * The callback here is a SyncCallback, so success carries no value; only the error decides
     * between onSuccess and onFailure.
     */
    @Override
    public <T extends SyncObject> void deleteInBackground(final T dataObject, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    delete(dataObject);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The cast requires the key to be a PrimaryKeyImpl, which is what createPrimaryKeyInstance
     * returns. Any other PrimaryKey implementation throws ClassCastException before native code is
     * reached. objName is passed unchanged.
     */
    @Override
    public void delete(String objName, final PrimaryKey primaryKey) throws KonyException {
        long ptr = ((PrimaryKeyImpl) primaryKey).getPtr();
        ndkDeleteByPK(objName, ptr);
    }

    /**
     * String-named background delete. The Class-based background overload delegates here, so for
     * both of them this is where the single AsyncTask is started.
     */
    @Override
    public void deleteInBackground(final String objectName, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    delete(objectName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The object name is the class's simple name, without package or enclosing class. For example,
     * com.app.model.Account gives "Account", and a nested Outer.Inner gives "Inner".
     */
    @Override
    public <T extends SyncObject> void delete(final Class<T> objectClass, final PrimaryKey primaryKey) throws KonyException {
        delete(objectClass.getSimpleName(), primaryKey);
    }

    /**
     * Delegates to the string-named background form, so only one AsyncTask is created. The simple
     * name is computed on the calling thread before the task starts.
     */
    @Override
    public <T extends SyncObject> void deleteInBackground(final Class<T> objectClass, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        deleteInBackground(objectClass.getSimpleName(), primaryKey, callback);
    }

    /**
     * The list goes to native code as is, as in bulkSave. No null or empty check is made in Java.
     */
    @Override
    public <T extends SyncObject> void bulkDelete(final List<T> dataobjList) throws KonyException {
        ndkBulkDelete(dataobjList);
    }

    /**
     * Uses the shared task pattern. On success the callback gets no value, so the caller still
     * holds the list it passed.
     */
    @Override
    public <T extends SyncObject> void bulkDeleteInBackground(final List<T> dataObjectList,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    bulkDelete(dataObjectList);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Builds the SQL from the simple name, for example Account.class gives "SELECT * FROM
     * Account". The same name and the class object go to the private native executeQuery, which
     * receives the class so it can type the returned list as T.
     */
    @Override
    public <T extends SyncObject> List<T> getAll(final Class<T> objClass) throws KonyException {
        String objName = objClass.getSimpleName();
        String query = "SELECT * FROM " + objName;
        return executeQuery(objName, objClass, query);
    }

    /**
     * If getAll throws, doInBackground returns null. onPostExecute then sees the stored error and
     * calls onFailure, so the null list is never handed to onSuccess.
     */
    @Override
    public <T extends SyncObject> void getAllInBackground(final Class<T> objectClass,
            final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                // Starts as null so that a failed getAll leaves null as the task result. Only the
                // error field decides which callback method runs.
                List<T> list = null;
                try {
                    list = getAll(objectClass);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The table name comes from objectName inside the SQL, for example "Order" gives "SELECT *
     * FROM Order". The class name and class sent to native code are SyncObject's own
     * ("SyncObject"), so rows come back typed as plain SyncObject.
     */
    @Override
    public List<SyncObject> getAll(final String objectName) throws KonyException {
        String query = "SELECT * FROM " + objectName;
        return executeQuery(SyncObject.class.getSimpleName(), SyncObject.class, query);
    }

    /**
     * Background twin of the string-named getAll. The list reaches onSuccess only when no
     * KonyException was caught.
     */
    @Override
    public void getAllInBackground(final String objectName, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getAll(objectName);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The returned query already has its result class set and from() called with the simple name.
     * executeQuery(Query) later reads that class back from the query.
     */
    @Override
    public <T extends SyncObject> Query<T> createQuery(final Class<T> objectClass) {
        QueryImpl<T> queryBuilder = new QueryImpl<>();
        queryBuilder.setSyncObjectClass(objectClass);
        queryBuilder.from(objectClass.getSimpleName());
        return queryBuilder;
    }

    /**
     * Only the result class, SyncObject, is set. Unlike the typed overload, from() is not called
     * here, so the source is left to the caller.
     */
    @Override
    public Query<SyncObject> createQuery() {
        QueryImpl<SyncObject> queryBuilder = new QueryImpl<>();
        queryBuilder.setSyncObjectClass(SyncObject.class);
        return queryBuilder;
    }

    /**
     * Takes the class stored by createQuery, using its simple name as the class name and
     * prepareSQL's output as the SQL. With three arguments, Java resolves the call to the private
     * native executeQuery rather than to a public overload.
     */
    @Override
    public <T extends SyncObject> List<T> executeQuery(final Query<T> query) throws KonyException {
        Class<T> syncObjectClass = query.getSyncObjectClass();
        return executeQuery(syncObjectClass.getSimpleName(), syncObjectClass, query.prepareSQL());
    }

    @Override
    public <T extends SyncObject> List<T> executeQuery(final Query<T> query, final Object[] queryParams)
            throws KonyException {

        return null;
    }

    /**
     * Runs executeQuery(Query) on a worker thread. On success it delivers the list typed by the
     * query's class.
     */
    @Override
    public <T extends SyncObject> void executeQueryInBackground(final Query<T> query,
            final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = executeQuery(query);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    @Override
    public <T extends SyncObject> void executeQueryInBackground(final Query<T> query, final Object[] queryParams,
            final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = executeQuery(query, queryParams);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The query string goes to native code unchanged. Results are typed as SyncObject, with
     * "SyncObject" as the class name, as in getAll(String).
     */
    @Override
    public List<SyncObject> executeQuery(String queryString) throws KonyException {
        return executeQuery(SyncObject.class.getSimpleName(), SyncObject.class, queryString);
    }

    @Override
    public List<SyncObject> executeQuery(String queryString, Object[] queryParams) throws KonyException {
        return null;
    }

    /**
     * Background twin of executeQuery(String). The string is captured when the task is created and
     * is not re-read later.
     */
    @Override
    public void executeQueryInBackground(final String queryString, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = executeQuery(queryString);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    @Override
    public void executeQueryInBackground(final String queryString, final Object[] queryParams,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = executeQuery(queryString, queryParams);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }


    /**
     * The key must be a PrimaryKeyImpl, as in delete. Its handle, the class's simple name and the
     * class go to getJNI, and whatever getJNI returns is passed back without a Java null check.
     */
    @Override
    public <T extends SyncObject> T getObject(Class<T> objectClass, PrimaryKey primaryKey) throws KonyException {
        long ptr = ((PrimaryKeyImpl) primaryKey).getPtr();
        return getJNI(objectClass.getSimpleName(), objectClass, ptr);

    }

    /**
     * On success the callback receives getObject's result as it is. That may be null if the native
     * lookup returned nothing, since only a KonyException counts as failure.
     */
    @Override
    public <T extends SyncObject> void getObjectInBackground(final Class<T> objectClass, final PrimaryKey primaryKey,
            final SyncObjectCallback<T> callback) {
        new AsyncTask<Void, Void, T>() {
            private KonyException error;

            @Override
            protected T doInBackground(Void... params) {
                T object = null;
                try {
                    object = getObject(objectClass, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return object;
            }

            @Override
            protected void onPostExecute(T object) {
                super.onPostExecute(object);
                if (error == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Same lookup as the Class-based getObject, but the object name is taken as given and the
     * result is typed as SyncObject.
     */
    @Override
    public SyncObject getObject(String objectName, PrimaryKey primaryKey) throws KonyException {
        long ptr = ((PrimaryKeyImpl) primaryKey).getPtr();
        return getJNI(objectName, SyncObject.class, ptr);
    }

    /**
     * Background twin of the string-named getObject. It follows the same rule that only a caught
     * KonyException routes to onFailure.
     */
    @Override
    public void getObjectInBackground(final String objectName, final PrimaryKey primaryKey,
            final SyncObjectCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, SyncObject>() {
            private KonyException error;

            @Override
            protected SyncObject doInBackground(Void... params) {
                SyncObject object = null;
                try {
                    object = getObject(objectName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return object;
            }

            @Override
            protected void onPostExecute(SyncObject object) {
                super.onPostExecute(object);
                if (error == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * fetchDetailsJNI receives the object's current handle and returns a handle. A returned 0
     * means no matching object and raises KonyException "No such object exists"; any other value
     * replaces the object's handle. For example, old handle 0x10 returning 0x20 leaves the object
     * holding 0x20, while a return of 0 leaves 0x10 untouched.
     */
    @Override
    public <T extends SyncObject> void fetchDetails(T dataobj) throws KonyException {
        final long ptr = fetchDetailsJNI(dataobj.getObjPtr());
        // Zero is the only not-found signal checked. Any non-zero value is accepted as a valid
        // handle.
        if (ptr == 0) {
            throw new KonyException("No such object exists", "KNY2007E");
        } else {
            // Mutates the caller's object in place. Later calls such as save or delete on the same
            // object use this new handle through getObjPtr.
            dataobj.setObjPtr(ptr);
        }
    }

    /**
     * On success the callback receives the same syncObj instance, now carrying the handle set by
     * fetchDetails, rather than a new object.
     */
    @Override
    public <T extends SyncObject> void fetchDetailsInBackground(final T syncObj, final SyncObjectCallback<T> callback) {
        new AsyncTask<Void, Void, T>() {
            private KonyException error;

            @Override
            protected T doInBackground(Void... params) {
                try {
                    fetchDetails(syncObj);
                } catch (KonyException e) {
                    error = e;
                    // Returns early so that the unchanged syncObj is never produced as a success
                    // result after a failure.
                    return null;
                }
                return syncObj;
            }

            @Override
            protected void onPostExecute(T object) {
                super.onPostExecute(object);
                if (error == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Forwards directly to native code with no arguments. The scope of what gets rolled back is
     * decided entirely there.
     */
    @Override
    public void rollbackPendingLocalChanges() throws KonyException {
        ndkRollbackPendingLocalChanges();
    }

    /**
     * Wraps rollbackPendingLocalChanges in the shared task pattern, with a no-value onSuccess.
     */
    @Override
    public void rollbackPendingLocalChangesInBackground(final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChanges();
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Casts the key to PrimaryKeyImpl, as delete does, and passes its handle with objName
     * unchanged.
     */
    @Override
    public void rollbackPendingLocalChangesByPK(String objName, PrimaryKey primaryKey) throws KonyException {
        long pkPtr = ((PrimaryKeyImpl) primaryKey).getPtr();
        ndkRollbackPendingLocalChangesByPK(objName, pkPtr);
    }

    /**
     * Performs the same cast itself rather than delegating to the String overload. Both overloads
     * end in the same native call with the simple name.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesByPK(Class<T> objectClass, PrimaryKey primaryKey)
            throws KonyException {
        long ptr = ((PrimaryKeyImpl) primaryKey).getPtr();
        ndkRollbackPendingLocalChangesByPK(objectClass.getSimpleName(), ptr);
    }

    /**
     * Background twin of the string-named overload. Object name and key are captured when the task
     * is created.
     */
    @Override
    public void rollbackPendingLocalChangesByPKInBackground(final String objectName, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesByPK(objectName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Background twin of the Class overload. The cast inside it happens on the worker thread, so a
     * wrong key type fails there rather than in the caller.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesByPKInBackground(final Class<T> objectClass,
            final PrimaryKey primaryKey, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesByPK(objectClass, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The name is passed unchanged. The Class overload below reaches the same native method with
     * the simple name.
     */
    @Override
    public void rollbackPendingLocalChangesForObject(String objName) throws KonyException {
        ndkRollbackPendingLocalChangesForObject(objName);
    }

    /**
     * Calls the native method directly with the simple name, for example "Account" for
     * Account.class.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesForObject(Class<T> objectClass)
            throws KonyException {
        ndkRollbackPendingLocalChangesForObject(objectClass.getSimpleName());
    }

    /**
     * Background twin of the string-named rollback for one object name.
     */
    @Override
    public void rollbackPendingLocalChangesForObjectInBackground(final String objectName, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForObject(objectName);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Calls the String overload with the simple name rather than the Class overload. Both
     * overloads lead to the same native call, so the result is identical.
     */
    @Override
    public <T extends SyncObject> void rollbackPendingLocalChangesForObjectInBackground(final Class<T> objectClass,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForObject(objectClass.getSimpleName());
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The scope name is passed unchanged to native code, with no Java check for null or empty.
     */
    @Override
    public void rollbackPendingLocalChangesForScope(String scopeName) throws KonyException {
        ndkRollbackPendingLocalChangesForScope(scopeName);
    }

    /**
     * Background twin of the scope rollback, following the same error-field rule.
     */
    @Override
    public void rollbackPendingLocalChangesForScopeInBackground(final String scopeName, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    rollbackPendingLocalChangesForScope(scopeName);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The map is built by native code and returned unchanged. syncData is forwarded as the only
     * argument.
     */
    @Override
    public Map<String, Integer> getPendingAcknowledgements(boolean syncData) throws KonyException {
        return ndkGetPendingAcknowledgement(syncData);
    }

    /**
     * On success the callback receives the native map as it is, typed through
     * SyncObjectCallback<Map<String, Integer>>.
     */
    @Override
    public void getPendingAcknowledgementsInBackground(final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getPendingAcknowledgements(syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Same as getPendingAcknowledgements but narrowed by a scope name passed through unchanged.
     */
    @Override
    public Map<String, Integer> getPendingAcknowledgementsForScope(String scopeName, boolean syncData)
            throws KonyException {
        return ndkGetPendingAcknowledgementForScope(scopeName, syncData);
    }

    /**
     * Background twin of the scope form. Scope name and flag are captured when the task is
     * created.
     */
    @Override
    public void getPendingAcknowledgementsForScopeInBackground(final String scopeName, final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getPendingAcknowledgementsForScope(scopeName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Sends a fresh empty field list. The three-argument overload sends the caller's list instead,
     * so the two differ only in the list handed to native code.
     */
    @Override
    public List<SyncObject> getPendingAcknowledgementsForObject(String objName, boolean syncData) throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetPendingAcknowledgementForObject(objName, syncData, fieldList, SyncObject.class);
    }


    /**
     * Like the string form, but the name comes from the simple name and the class is passed so
     * that results are typed as T.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(final Class<T> objectClass,
            final boolean syncData) throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetPendingAcknowledgementForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }


    /**
     * Background twin of the two-argument string form. The callback receives a List<SyncObject>.
     */
    @Override
    public void getPendingAcknowledgementsForObjectInBackground(final String objName, final boolean syncData,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getPendingAcknowledgementsForObject(objName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Background twin of the two-argument Class form. The callback receives a List<T>.
     */
    @Override
    public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> objectClass,
            final boolean syncData, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getPendingAcknowledgementsForObject(objectClass, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The caller's fieldList is forwarded without a copy or null check. Results are typed as
     * SyncObject.
     */
    @Override
    public List<SyncObject> getPendingAcknowledgementsForObject(String objName, boolean syncData, List<String> fieldList)
            throws KonyException {
        return ndkGetPendingAcknowledgementForObject(objName, syncData, fieldList, SyncObject.class);
    }

    /**
     * Forwards the caller's fieldList together with the class, so that native code types the
     * results as T.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(Class<T> objectClass, boolean syncData,
            List<String> fieldList) throws KonyException {
        return ndkGetPendingAcknowledgementForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }

    /**
     * Background twin taking an explicit field list. The list instance is captured, so changes
     * made to it before the task runs are seen by the query.
     */
    @Override
    public void getPendingAcknowledgementsForObjectInBackground(final String objName, final boolean syncData,
            final List<String> fieldList, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getPendingAcknowledgementsForObject(objName, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Typed background twin taking an explicit field list, following the same capture and error
     * rules.
     */
    @Override
    public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> objectClass,
            final boolean syncData, final List<String> fieldList, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getPendingAcknowledgementsForObject(objectClass, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Returns native code's map unchanged. It follows the same shape as getPendingAcknowledgements
     * but through ndkGetPendingUpload.
     */
    @Override
    public Map<String, Integer> getPendingUploads(boolean syncData) throws KonyException {
        return ndkGetPendingUpload(syncData);
    }

    /**
     * Background twin of getPendingUploads. The map goes to onSuccess only when no KonyException
     * was caught.
     */
    @Override
    public void getPendingUploadsInBackground(final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getPendingUploads(syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Narrows by scope name, passed through unchanged to the native method.
     */
    @Override
    public Map<String, Integer> getPendingUploadsForScope(String scopeName, boolean syncData) throws KonyException {
        return ndkGetPendingUploadForScope(scopeName, syncData);
    }

    /**
     * Background twin of the scope form, following the shared task pattern.
     */
    @Override
    public void getPendingUploadsForScopeInBackground(final String scopeName, final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getPendingUploadsForScope(scopeName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Sends a new empty field list each call. The overload with a fieldList forwards the caller's
     * list instead.
     */
    @Override
    public List<SyncObject> getPendingUploadsForObject(String objName, boolean syncData) throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetPendingUploadForObject(objName, syncData, fieldList, SyncObject.class);
    }

    /**
     * Uses the simple name as the object name and passes the class so that results come back typed
     * as T.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingUploadsForObject(final Class<T> objectClass, final boolean syncData)
            throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetPendingUploadForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }

    /**
     * Background twin of the two-argument string form.
     */
    @Override
    public void getPendingUploadsForObjectInBackground(final String objName, final boolean syncData,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getPendingUploadsForObject(objName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Background twin of the two-argument Class form.
     */
    @Override
    public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> objectClass,
            final boolean syncData, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getPendingUploadsForObject(objectClass, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Forwards the caller's fieldList as is. Results are typed as SyncObject.
     */
    @Override
    public List<SyncObject> getPendingUploadsForObject(String objName, boolean syncData, List<String> fieldList)
            throws KonyException {
        return ndkGetPendingUploadForObject(objName, syncData, fieldList, SyncObject.class);
    }

    /**
     * Forwards the caller's fieldList and class together, so results are typed as T.
     */
    @Override
    public <T extends SyncObject> List<T> getPendingUploadsForObject(Class<T> objectClass, boolean syncData,
            List<String> fieldList) throws KonyException {
        return ndkGetPendingUploadForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }

    /**
     * Background twin with a field list. The list is captured by reference when the task is
     * created.
     */
    @Override
    public void getPendingUploadsForObjectInBackground(final String objName, final boolean syncData,
            final List<String> fieldList, final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getPendingUploadsForObject(objName, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Typed background twin with a field list, following the same error routing.
     */
    @Override
    public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> objectClass,
            final boolean syncData, final List<String> fieldList, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getPendingUploadsForObject(objectClass, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Deferred-upload counterpart of getPendingUploads. The native map is returned unchanged.
     */
    @Override
    public Map<String, Integer> getDeferredUploads(boolean syncData) throws KonyException {
        return ndkGetDeferredUpload(syncData);
    }

    /**
     * Background twin of getDeferredUploads.
     */
    @Override
    public void getDeferredUploadsInBackground(final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getDeferredUploads(syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Scope-narrowed form. The scope name goes through to native code unchanged.
     */
    @Override
    public Map<String, Integer> getDeferredUploadsForScope(String scopeName, boolean syncData) throws KonyException {
        return ndkGetDeferredUploadForScope(scopeName, syncData);
    }

    /**
     * Background twin of the scope form.
     */
    @Override
    public void getDeferredUploadsForScopeInBackground(final String scopeName, final boolean syncData,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getDeferredUploadsForScope(scopeName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Sends an empty field list, like the other two-argument ForObject methods.
     */
    @Override
    public List<SyncObject> getDeferredUploadsForObject(String objName, boolean syncData) throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetDeferredUploadForObject(objName, syncData, fieldList, SyncObject.class);
    }

    /**
     * Typed form that uses the simple name and passes the class for result typing.
     */
    @Override
    public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> objectClass, boolean syncData)
            throws KonyException {
        ArrayList<String> fieldList = new ArrayList<>();
        return ndkGetDeferredUploadForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }

    /**
     * Background twin of the two-argument string form.
     */
    @Override
    public void getDeferredUploadsForObjectInBackground(final String objName, final boolean syncData,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getDeferredUploadsForObject(objName, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Background twin of the two-argument Class form.
     */
    @Override
    public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> objectClass,
            final boolean syncData, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getDeferredUploadsForObject(objectClass, syncData);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Forwards the caller's fieldList unchanged, with results typed as SyncObject.
     */
    @Override
    public List<SyncObject> getDeferredUploadsForObject(String objName, boolean syncData, List<String> fieldList)
            throws KonyException {
        return ndkGetDeferredUploadForObject(objName, syncData, fieldList, SyncObject.class);
    }

    /**
     * Forwards the caller's fieldList and class, with results typed as T.
     */
    @Override
    public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> objectClass, boolean syncData, List<String> fieldList)
            throws KonyException {
        return ndkGetDeferredUploadForObject(objectClass.getSimpleName(), syncData, fieldList, objectClass);
    }

    /**
     * Background twin with a field list, sharing the capture and error rules of the other
     * wrappers.
     */
    @Override
    public void getDeferredUploadsForObjectInBackground(final String objName, final boolean syncData, final List<String> fieldList,
            final SyncObjectListCallback<SyncObject> callback) {
        new AsyncTask<Void, Void, List<SyncObject>>() {
            private KonyException error;

            @Override
            protected List<SyncObject> doInBackground(Void... params) {
                List<SyncObject> list = null;
                try {
                    list = getDeferredUploadsForObject(objName, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SyncObject> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Typed background twin with a field list.
     */
    @Override
    public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> objectClass, final boolean syncData,
            final List<String> fieldList, final SyncObjectListCallback<T> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            private KonyException error;

            @Override
            protected List<T> doInBackground(Void... params) {
                List<T> list = null;
                try {
                    list = getDeferredUploadsForObject(objectClass, syncData, fieldList);
                } catch (KonyException e) {
                    error = e;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<T> list) {
                super.onPostExecute(list);
                if (error == null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Like delete(T), only the object's native handle is sent. A null object fails with
     * NullPointerException before native code runs.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstance(T object) throws KonyException {
        long objPtr = object.getObjPtr();
        ndkRemoveDeviceInstance(objPtr);
    }

    /**
     * Background twin of the object-based removal, with a no-value onSuccess.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstanceInBackground(final T dataObject, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(dataObject);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Converts the class to its simple name and delegates to the String overload, which performs
     * the key cast.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstance(Class<T> objectClass, PrimaryKey primaryKey) throws KonyException {
        removeDeviceInstance(objectClass.getSimpleName(), primaryKey);
    }

    /**
     * Calls the Class overload inside the task. The name conversion and the cast therefore both
     * happen on the worker thread.
     */
    @Override
    public <T extends SyncObject> void removeDeviceInstanceInBackground(final Class<T> objectClass, final PrimaryKey primaryKey,
            final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(objectClass, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The key must be a PrimaryKeyImpl, otherwise ClassCastException is thrown before the native
     * call.
     */
    @Override
    public void removeDeviceInstance(String objName, PrimaryKey primaryKey) throws KonyException {
        long pkPtr = ((PrimaryKeyImpl) primaryKey).getPtr();
        ndkRemoveDeviceInstanceByPK(objName, pkPtr);
    }

    /**
     * Background twin of the string-named removal by key.
     */
    @Override
    public void removeDeviceInstanceInBackground(final String objName, final PrimaryKey primaryKey, final SyncCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            private KonyException error;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    removeDeviceInstance(objName, primaryKey);
                } catch (KonyException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * The map comes straight from native code and is returned without inspection.
     */
    @Override
    public Map<String, Integer> getRowCount() throws KonyException {
        return ndkGetRowCount();
    }

    /**
     * Background twin of getRowCount. On success the native map goes to the callback.
     */
    @Override
    public void getRowCountInBackground(final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getRowCount();
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Scope-narrowed row count. The scope name is passed unchanged.
     */
    @Override
    public Map<String, Integer> getRowCountForScope(String scopeName) throws KonyException {
        return ndkGetRowCountForScope(scopeName);

    }

    /**
     * Background twin of the scope row count.
     */
    @Override
    public void getRowCountForScopeInBackground(final String scopeName,
            final SyncObjectCallback<Map<String, Integer>> callback) {
        new AsyncTask<Void, Void, Map<String, Integer>>() {
            private KonyException error;

            @Override
            protected Map<String, Integer> doInBackground(Void... params) {
                Map<String, Integer> map = null;
                try {
                    map = getRowCountForScope(scopeName);
                } catch (KonyException e) {
                    error = e;
                }
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Integer> map) {
                super.onPostExecute(map);
                if (error == null) {
                    callback.onSuccess(map);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Returns the boxed Integer produced by native code as it is. There is no unboxing here, so a
     * null from native code would not fail in Java.
     */
    @Override
    public Integer getRowCountForObject(String objName) throws KonyException {
        return ndkGetRowCountForObject(objName);

    }

    /**
     * Delivers the boxed count, or null on failure. Only the error field decides between onSuccess
     * and onFailure.
     */
    @Override
    public void getRowCountForObjectInBackground(final String objName, final SyncObjectCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            private KonyException error;

            @Override
            protected Integer doInBackground(Void... params) {
                Integer val = null;
                try {
                    val = getRowCountForObject(objName);
                } catch (KonyException e) {
                    error = e;
                }
                return val;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (error == null) {
                    callback.onSuccess(integer);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Delegates to the String overload with the simple name, so both share one native path.
     */
    @Override
    public <T extends SyncObject> Integer getRowCountForObject(Class<T> objectClass)
            throws KonyException {
        return getRowCountForObject(objectClass.getSimpleName());

    }

    /**
     * Background twin of the Class-based count. It calls the Class overload, which in turn uses
     * the String one.
     */
    @Override
    public <T extends SyncObject> void getRowCountForObjectInBackground(final Class<T> objectClass,
            final SyncObjectCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            private KonyException error;

            @Override
            protected Integer doInBackground(Void... params) {
                Integer val = null;
                try {
                    val = getRowCountForObject(objectClass);
                } catch (KonyException e) {
                    error = e;
                }
                return val;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (error == null) {
                    callback.onSuccess(integer);
                } else {
                    callback.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * No background twin exists, so this always runs on the caller's thread and blocks until
     * native code returns.
     */
    @Override
    public void setIntermediateUpdates(boolean enable) throws KonyException {
        setIntermediateUpdatesJNI(enable);
    }

    /**
     * The only place in this class that creates a PrimaryKeyImpl. Every method that takes a
     * PrimaryKey casts it to that type, so keys obtained here satisfy that cast.
     */
    @Override
    public PrimaryKey createPrimaryKeyInstance() {
        return new PrimaryKeyImpl();
    }

    /**
     * Native transaction start, reached only through beginTransaction.
     */
    private native void ndkBeginTransaction() throws KonyException;

    private native void ndkRollbackTransaction() throws KonyException;

    private native void ndkCommitTransaction() throws KonyException;

    private native boolean ndkIsTransactionActive() throws KonyException;

    private native void ndkSetBusyTimeout(double busyTimeout) throws KonyException;

    /**
     * Receives the handle from SyncObject.getObjPtr, never the Java object itself.
     */
    private native void ndkSave(long objPtr) throws KonyException;

    private native void ndkDelete(long objPtr);

    /**
     * Takes the handle from PrimaryKeyImpl.getPtr alongside the object name.
     */
    private native void ndkDeleteByPK(String objName, long pkPtr);


    private native <T extends SyncObject> void ndkBulkDelete(List<T> dataobjList);

    /**
     * Receives the Java List itself, unlike ndkSave, which takes a handle.
     */
    private native <T extends SyncObject> void ndkBulkSave(List<T> dataobjList) throws KonyException;


    /**
     * Private native overload of executeQuery. Java picks it by its three arguments (class name,
     * class, SQL), while the public overloads take a Query or a String.
     */
    private native <T extends SyncObject> List<T> executeQuery(String className, Class<?> objectClass, String sql);

    /**
     * Lookup by key handle. The class argument fixes the static type of the result returned to
     * getObject.
     */
    private native <T extends SyncObject> T getJNI(String objName, Class<T> objectClass, long pkPtr);


    /**
     * fetchDetails treats a returned 0 as "no such object" and any other value as the object's new
     * handle.
     */
    private native <T extends SyncObject> long fetchDetailsJNI(long objPtr);

    private native void ndkRollbackPendingLocalChanges() throws KonyException;

    private native void ndkRollbackPendingLocalChangesByPK(String objName, long pkPtr) throws KonyException;

    private native void ndkRollbackPendingLocalChangesForObject(String objName) throws KonyException;

    private native void ndkRollbackPendingLocalChangesForScope(String scopeName) throws KonyException;

    private native Map<String, Integer> ndkGetPendingAcknowledgement(boolean syncData) throws KonyException;

    private native Map<String, Integer> ndkGetPendingAcknowledgementForScope(String scopeName, boolean syncData) throws KonyException;

    /**
     * klass is the class used for the returned list's elements. The String-named callers pass
     * SyncObject.class, the typed callers pass their own class.
     */
    private native <T extends SyncObject> List<T> ndkGetPendingAcknowledgementForObject(String objName, boolean syncData, List<String> fieldList,
            Class<?> klass) throws KonyException;

    private native Map<String, Integer> ndkGetPendingUpload(boolean syncData) throws KonyException;

    private native Map<String, Integer> ndkGetPendingUploadForScope(String scopeName, boolean syncData) throws KonyException;

    private native <T extends SyncObject> List<T> ndkGetPendingUploadForObject(String objName, boolean syncData, List<String> fieldList,
            Class<?> klass) throws KonyException;

    private native Map<String, Integer> ndkGetDeferredUpload(boolean syncData) throws KonyException;

    private native Map<String, Integer> ndkGetDeferredUploadForScope(String scopeName, boolean syncData) throws KonyException;

    private native <T extends SyncObject> List<T> ndkGetDeferredUploadForObject(String objName, boolean syncData, List<String> fieldList,
            Class<?> klass) throws KonyException;

    private native void ndkRemoveDeviceInstance(long objPtr) throws KonyException;

    private native void ndkRemoveDeviceInstanceByPK(String objName, long pkPtr) throws KonyException;

    private native Map<String, Integer> ndkGetRowCount() throws KonyException;

    private native Map<String, Integer> ndkGetRowCountForScope(String scopeName) throws KonyException;

    /**
     * Returns a boxed Integer, which getRowCountForObject passes on unchanged.
     */
    private native Integer ndkGetRowCountForObject(String objName) throws KonyException;

    /**
     * Reached only through setIntermediateUpdates, with the flag passed unchanged.
     */
    private native void setIntermediateUpdatesJNI(boolean enable) throws KonyException;
}
