/*
 * Declares the contract for reading, writing and inspecting sync records kept in a local store.
 * Nearly every operation has two forms. A blocking form returns its result or throws
 * KonyException. An InBackground form returns void, declares no checked exception and takes a
 * callback. Most operations are also overloaded by target: a Class<T> form whose results are typed
 * as T, and a String object-name form whose results are plain SyncObject. The rest of the surface
 * covers transactions, a busy timeout, row counts, deferred and pending upload queries,
 * local-change rollback and device-instance removal.
 */
package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectCallback;
import com.wellato.sdk.services.sync.callback.SyncObjectListCallback;
import com.wellato.sdk.services.sync.model.PrimaryKey;
import com.wellato.sdk.services.sync.model.SyncObject;
import com.wellato.sdk.services.sync.query.Query;

import java.util.List;
import java.util.Map;

/**
 * 
 * The Interface SyncDataStore. provide access to the data that will be persisted on this device
 *
 */
public interface SyncDataStore {

	/**
	 * This method returns a new instance of the PrimaryKey object.
	 *
	 * @return PrimaryKey
	 * @throws KonyException
	 */
	public PrimaryKey createPrimaryKeyInstance() throws KonyException;

	/**
	 * This method returns a new instance of the Query object.
	 */
	public Query<SyncObject> createQuery();

	/**
	 * This method returns a new instance of the Query object with input object type set to target entity.
	 */
	public <T extends SyncObject> Query<T> createQuery(Class<T> clazz);

	/**
	 * This method executes the given query.
	 *
	 * @return List<T>
	 * @throws KonyException
	 *             on failure
	 */
	public <T extends SyncObject> List<T> executeQuery(Query<T> query) throws KonyException;

	/**
	 * This method executes select query with a given input conditions.
	 *
	 * @param actualParameters
	 *            query statement parameters (query: SELECT * FROM MASTERTABLE WHERE AGEGROUP=?1 AND ID>?2)
	 *
	 * @return List<SyncObject>
	 * @throws KonyException
	 *             on failure
	 */
	public List<SyncObject> executeQuery(String query, java.lang.Object[] actualParameters) throws KonyException;

	/**
	 * Pairs a typed Query with the same Object[] parameter array that the String overload above
	 * takes, so the returned list is typed as T rather than SyncObject.
	 */
	public <T extends SyncObject> List<T> executeQuery(Query<T> query, java.lang.Object[] actualParameters)
			throws KonyException;

	/**
	 * With a raw statement and no parameter array, the signature can only promise elements typed
	 * as SyncObject, whichever entity the statement reads.
	 */
	public List<SyncObject> executeQuery(String query) throws KonyException;

	/**
	 * Background counterpart of executeQuery(Query<T>). Since no KonyException is declared here,
	 * the SyncObjectListCallback<T> is the only channel the signature leaves for the typed result
	 * list.
	 */
	public <T extends SyncObject> void executeQueryInBackground(Query<T> query,
			SyncObjectListCallback<T> syncObjectListCallbackResult);

	/**
	 * Adds the positional parameter array to the typed background query. The callback stays typed
	 * as T.
	 */
	public <T extends SyncObject> void executeQueryInBackground(Query<T> query, Object[] actualParameters,
			final SyncObjectListCallback<T> syncCallbackResult);

	/**
	 * String-statement background form. The callback is fixed to SyncObject because a raw
	 * statement carries no entity type.
	 */
	public void executeQueryInBackground(final String query,
			final SyncObjectListCallback<SyncObject> syncCallbackResult);

	/**
	 * Same as the form above, but with the Object[] parameter array used by the blocking String
	 * overload.
	 */
	public void executeQueryInBackground(final String query, final Object[] actualParameters,
			final SyncObjectListCallback<SyncObject> syncCallbackResult);

	/**
	 * This method returns the record of the input object type with the given primary key.
	 */
	public <T extends SyncObject> T getObject(Class<T> clazz, PrimaryKey pk) throws KonyException;

	/**
	 * Identifies the entity by name instead of by Class, so the record comes back as SyncObject
	 * and a caller needing the concrete type has to cast.
	 */
	public SyncObject getObject(String objectName, PrimaryKey pk) throws KonyException;

	/**
	 * Background form of the typed lookup. A single record goes to SyncObjectCallback<T> rather
	 * than to a list callback.
	 */
	public <T extends SyncObject> void getObjectInBackground(final Class<T> clazz, final PrimaryKey pk,
			final SyncObjectCallback<T> syncCallbackResult);

	/**
	 * Name-based background lookup whose callback is typed only as SyncObject.
	 */
	public void getObjectInBackground(final String objectName, final PrimaryKey pk,
			final SyncObjectCallback<SyncObject> syncCallbackResult);

	/**
	 * This method returns a List of all records of a input object type available.
	 *
	 * @return List<T>
	 * @throws KonyException
	 */
	public <T extends SyncObject> List<T> getAll(Class<T> clazz) throws KonyException;

	/**
	 * Name-based variant of getAll. Elements are typed as SyncObject, not as a subtype.
	 */
	public List<SyncObject> getAll(String objectName) throws KonyException;

	/**
	 * Background getAll. The list of T is handed to the list callback instead of being returned.
	 */
	public <T extends SyncObject> void getAllInBackground(final Class<T> clazz,
			final SyncObjectListCallback<T> syncCallbackResult);

	/**
	 * Name-based background getAll with a SyncObject list callback.
	 */
	public void getAllInBackground(final String objectName, final SyncObjectListCallback<SyncObject> syncCallbackResult);

	/**
	 * Returns void, so in the blocking form KonyException is the only outcome a caller can
	 * observe.
	 */
	public <T extends SyncObject> void save(T record) throws KonyException;

	/**
	 * Although the blocking save returns nothing, this form takes SyncObjectCallback<T>, so its
	 * callback is shaped to receive a record of the saved type.
	 */
	public <T extends SyncObject> void saveInBackground(final T record, final SyncObjectCallback<T> syncCallbackResult);

	/**
	 * Bulk form of save taking a List<T>. Like save, it returns void and reports failure through
	 * KonyException.
	 */
	public <T extends SyncObject> void bulkSave(List<T> records) throws KonyException;

	/**
	 * Background bulk save whose callback is a list callback typed as T, mirroring the input list
	 * rather than the void blocking result.
	 */
	public <T extends SyncObject> void bulkSaveInBackground(final List<T> records,
			final SyncObjectListCallback<T> syncCallbackResult);

	/**
	 * This method will fetch all the reference table data for given object, and populate the all target references.
	 */
	public <T extends SyncObject> void fetchDetails(T syncObject) throws KonyException;

	/**
	 * Background fetchDetails. Its callback is typed as the same T as the object passed in.
	 */
	public <T extends SyncObject> void fetchDetailsInBackground(final T syncObject,
			final SyncObjectCallback<T> syncCallbackResult);

	/**
	 * Deletes by record instance. Overloads further down delete by type or name plus PrimaryKey
	 * instead.
	 */
	public <T extends SyncObject> void delete(T syncObject) throws KonyException;

	/**
	 * Uses the untyped SyncCallback, which matches the void result of delete.
	 */
	public <T extends SyncObject> void deleteInBackground(T syncObject, final SyncCallback syncCallbackResult);

	/**
	 * Bulk delete over a List<T>, throwing KonyException like the single-record form.
	 */
	public <T extends SyncObject> void bulkDelete(List<T> syncObjects) throws KonyException;

	/**
	 * Background bulk delete, again reporting through the untyped SyncCallback.
	 */
	public <T extends SyncObject> void bulkDeleteInBackground(List<T> syncObjects, final SyncCallback syncCallbackResult);

	/**
	 * Transaction control is split into separate begin, commit and rollback calls plus a status
	 * query, so pairing them is left to the caller. Every one of them declares KonyException.
	 */
	public void beginTransaction() throws KonyException;

	/**
	 * The timeout is a double and the signature states no unit.
	 */
	public void setBusyTimeout(double timeout) throws KonyException;

	/**
	 * Returns a primitive boolean and can still throw KonyException.
	 */
	public boolean isTransactionActive() throws KonyException;

	public void commitTransaction() throws KonyException;

	public void rollbackTransaction() throws KonyException;

	/**
	 * Store-wide counts come back as a map from String keys to Integer values. The scope and
	 * per-object forms below narrow the same count.
	 */
	public Map<String, Integer> getRowCount() throws KonyException;

	/**
	 * Background row count. The whole map is delivered as the single value of SyncObjectCallback.
	 */
	public void getRowCountInBackground(final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	/**
	 * Same map shape as getRowCount, limited by a scope string.
	 */
	public Map<String, Integer> getRowCountForScope(String scope) throws KonyException;

	/**
	 * Background scope count, delivered through the same map-typed callback.
	 */
	public void getRowCountForScopeInBackground(final String scope,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	/**
	 * Per-object count returned as a boxed Integer rather than an int.
	 */
	public <T extends SyncObject> Integer getRowCountForObject(Class<T> clazz) throws KonyException;

	/**
	 * Name-based per-object count.
	 */
	public Integer getRowCountForObject(String objectName) throws KonyException;

	/**
	 * Background per-object count. The callback is typed as Integer, not as a map.
	 */
	public <T extends SyncObject> void getRowCountForObjectInBackground(final Class<T> clazz,
			final SyncObjectCallback<Integer> callback);

	public void getRowCountForObjectInBackground(final String objectName, final SyncObjectCallback<Integer> callback);

	/**
	 * Starts the deferred-uploads family, which repeats the row-count layout. The whole-store and
	 * per-scope forms return a String-to-Integer map, the per-object forms return the records
	 * themselves, and every form takes the unprocessed flag.
	 */
	public Map<String, Integer> getDeferredUploads(boolean unprocessed) throws KonyException;

	/**
	 * Scope-limited deferred count with the same map shape.
	 */
	public Map<String, Integer> getDeferredUploadsForScope(String scope, boolean unprocessed)
			throws KonyException;

	/**
	 * Per-object deferred query returning typed records instead of a count.
	 */
	public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> clazz, boolean unprocessed)
			throws KonyException;

	/**
	 * Adds a List<String> of column names, which the three-argument overload omits.
	 */
	public <T extends SyncObject> List<T> getDeferredUploadsForObject(Class<T> clazz, boolean unprocessed,
			List<String> columns) throws KonyException;

	/**
	 * Name-based deferred query without a column list.
	 */
	public List<SyncObject> getDeferredUploadsForObject(String objectName, boolean unprocessed) throws KonyException;

	/**
	 * Name-based deferred query with a column list.
	 */
	public List<SyncObject> getDeferredUploadsForObject(String objectName, boolean unprocessed, List<String> columns)
			throws KonyException;

	/**
	 * Background forms of the per-object deferred query follow, each with a list callback typed to
	 * match its blocking counterpart.
	 */
	public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final SyncObjectListCallback<T> syncCallbackResult);

	public <T extends SyncObject> void getDeferredUploadsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final List<String> columns, final SyncObjectListCallback<T> syncCallbackResult);

	public void getDeferredUploadsForObjectInBackground(final String objectName, final boolean unprocessed,
			final SyncObjectListCallback<SyncObject> syncCallbackResult);

	public void getDeferredUploadsForObjectInBackground(final String objectName, final boolean unprocessed,
			final List<String> columns, final SyncObjectListCallback<SyncObject> syncCallbackResult);

	/**
	 * Background scope form. The map is delivered through SyncObjectCallback.
	 */
	public void getDeferredUploadsForScopeInBackground(final String scope, final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	public void getDeferredUploadsInBackground(final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	/**
	 * Pending uploads repeat the deferred-uploads layout overload for overload: map, scope map,
	 * per-object lists with and without columns, and background variants.
	 */
	public Map<String, Integer> getPendingUploads(boolean unprocessed) throws KonyException;

	public Map<String, Integer> getPendingUploadsForScope(String scope, boolean unprocessed)
			throws KonyException;

	public <T extends SyncObject> List<T> getPendingUploadsForObject(Class<T> clazz, boolean unprocessed)
			throws KonyException;

	public <T extends SyncObject> List<T> getPendingUploadsForObject(Class<T> clazz, boolean unprocessed,
			List<String> columns) throws KonyException;

	public List<SyncObject> getPendingUploadsForObject(String objectName, boolean unprocessed) throws KonyException;

	public List<SyncObject> getPendingUploadsForObject(String objectName, boolean unprocessed, List<String> columns)
			throws KonyException;

	public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final SyncObjectListCallback<T> syncCallbackResult);

	public <T extends SyncObject> void getPendingUploadsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final List<String> columns, final SyncObjectListCallback<T> syncCallbackResult);

	public void getPendingUploadsForObjectInBackground(final String objectName, final boolean unprocessed,
			final SyncObjectListCallback<SyncObject> syncCallbackResult);

	public void getPendingUploadsForObjectInBackground(final String objectName, final boolean unprocessed,
			final List<String> columns, final SyncObjectListCallback<SyncObject> syncCallbackResult);

	public void getPendingUploadsForScopeInBackground(final String scope, final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	public void getPendingUploadsInBackground(final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	/**
	 * Pending acknowledgements repeat the same layout again, from the map-returning forms down to
	 * the background variants.
	 */
	public Map<String, Integer> getPendingAcknowledgements(boolean unprocessed)
			throws KonyException;

	public Map<String, Integer> getPendingAcknowledgementsForScope(String scope, boolean unprocessed)
			throws KonyException;

	public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(Class<T> clazz, boolean unprocessed)
			throws KonyException;

	public <T extends SyncObject> List<T> getPendingAcknowledgementsForObject(Class<T> clazz, boolean unprocessed,
			List<String> columns) throws KonyException;

	public List<SyncObject> getPendingAcknowledgementsForObject(String objectName, boolean unprocessed)
			throws KonyException;

	public List<SyncObject> getPendingAcknowledgementsForObject(String objectName, boolean unprocessed,
			List<String> columns) throws KonyException;

	public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final SyncObjectListCallback<T> syncCallbackResult);

	public <T extends SyncObject> void getPendingAcknowledgementsForObjectInBackground(final Class<T> clazz,
			final boolean unprocessed, final List<String> columns, final SyncObjectListCallback<T> syncCallbackResult);

	public void getPendingAcknowledgementsForObjectInBackground(final String objectName, final boolean unprocessed,
			final SyncObjectListCallback<SyncObject> syncCallbackResult);

	public void getPendingAcknowledgementsForObjectInBackground(final String objectName, final boolean unprocessed,
			final List<String> columns, final SyncObjectListCallback<SyncObject> syncCallbackResult);

	public void getPendingAcknowledgementsForScopeInBackground(final String scope, final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	public void getPendingAcknowledgementsInBackground(final boolean unprocessed,
			final SyncObjectCallback<Map<String, Integer>> rowCountMapCallback);

	/**
	 * Local-change rollback comes in four targets: a scope, the whole store, an object type or
	 * name, and a single PrimaryKey. Each has a SyncCallback background form.
	 */
	public void rollbackPendingLocalChangesForScope(String scope) throws KonyException;

	public void rollbackPendingLocalChangesForScopeInBackground(final String scope, final SyncCallback syncCallbackResult);

	public void rollbackPendingLocalChanges() throws KonyException;

	public void rollbackPendingLocalChangesInBackground(final SyncCallback callback);

	public <T extends SyncObject> void rollbackPendingLocalChangesForObject(Class<T> clazz) throws KonyException;

	public void rollbackPendingLocalChangesForObject(String objectName) throws KonyException;

	public <T extends SyncObject> void rollbackPendingLocalChangesForObjectInBackground(final Class<T> clazz,
			final SyncCallback callback);

	public void rollbackPendingLocalChangesForObjectInBackground(final String objectName, final SyncCallback callback);

	/**
	 * Narrowest rollback, naming both the type and the key of one record.
	 */
	public <T extends SyncObject> void rollbackPendingLocalChangesByPK(Class<T> clazz, PrimaryKey pk)
			throws KonyException;

	public <T extends SyncObject> void rollbackPendingLocalChangesByPKInBackground(final Class<T> clazz,
			final PrimaryKey pk, final SyncCallback syncCallbackResult);

	public void rollbackPendingLocalChangesByPK(String objectName, PrimaryKey pk) throws KonyException;

	public void rollbackPendingLocalChangesByPKInBackground(final String objectName, final PrimaryKey pk,
			final SyncCallback callback);

	/**
	 * Identifies the record to delete by type and PrimaryKey rather than by an instance, unlike
	 * delete(T) above.
	 */
	public <T extends SyncObject> void delete(Class<T> clazz, PrimaryKey pk) throws KonyException;

	/**
	 * Name-based key delete.
	 */
	public void delete(String objectName, PrimaryKey pk) throws KonyException;

	public <T extends SyncObject> void deleteInBackground(final Class<T> clazz, final PrimaryKey pk,
			final SyncCallback syncCallbackResult);

	public void deleteInBackground(final String objectName, final PrimaryKey pk, final SyncCallback callback);

	/**
	 * removeDeviceInstance mirrors delete's overloads: by record, by Class plus key, or by name
	 * plus key. Each has a background form with SyncCallback.
	 */
	public <T extends SyncObject> void removeDeviceInstance(T record) throws KonyException;

	public <T extends SyncObject> void removeDeviceInstanceInBackground(T record, final SyncCallback result);

	public <T extends SyncObject> void removeDeviceInstance(Class<T> clazz, PrimaryKey pk) throws KonyException;

	public void removeDeviceInstance(String objectName, PrimaryKey pk) throws KonyException;

	public <T extends SyncObject> void removeDeviceInstanceInBackground(final Class<T> clazz, final PrimaryKey pk,
			final SyncCallback callback);

	public void removeDeviceInstanceInBackground(final String objectName, final PrimaryKey pk, final SyncCallback callback);

	/**
	 * Takes a single boolean setting and declares KonyException like the other blocking calls.
	 */
	public void setIntermediateUpdates(boolean value) throws KonyException;
}
