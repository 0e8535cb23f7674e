/*
 * Reads and writes the binary metadata of a sync database. Each package-level method opens the
 * named database with open, which also creates the blob table when absent, does its work, and
 * closes the database in finally. Rows of the user's table are found by their primary-key map
 * through where and joined to the blob table by getBlobRow. A RuntimeException from SQLite is
 * wrapped by databaseError as code 7001, the same code as a missing database. Missing records,
 * wrong states and file errors use 5004, 5003, 5001 and 8001.
 */
package com.wellato.binarydatamanager.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The binary metadata in the sync database: each binary column {@code <col>} of a table has a column
 * {@code konyBlobId_<col>} naming its row in {@code konysyncBLOBMANAGER} (id, filePath, state, markForDeletion),
 * which holds the state of the download and the local file.
 */
class DownloadTaskUtil {

	private static final String BLOB_TABLE = "konysyncBLOBMANAGER";

	/** The blob id of the row's binary, created (state DOWNLOAD_NOT_STARTED) if it has none; null if there is no such row. */
	static String checkAndCreateDownloadTask(Context context, String databaseName, String tableName, String binaryColumnName,
											 HashMap<String, String> primaryKeyTable) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try {
			String[] row = getBlobRow(db, tableName, binaryColumnName, primaryKeyTable);
			if (row == null) {
				return null;
			}
			// A blob id counts as set only when its blob row exists too. A stale id with no blob
			// row gets a fresh id that overwrites it.
			if (row[0] != null && row[1] != null) {
				return row[0];
			}
			// The blob row is inserted before the table points to it, so a failed insert throws
			// before the reference changes.
			String blobId = UUID.randomUUID().toString();
			ContentValues blob = new ContentValues();
			blob.put("id", blobId);
			blob.put("filePath", "");
			blob.put("state", BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
			blob.put("markForDeletion", 0);
			db.insertOrThrow(BLOB_TABLE, null, blob);
			ContentValues reference = new ContentValues();
			reference.put(blobColumn(binaryColumnName), blobId);
			List<String> args = new ArrayList<>();
			// The update matches by primary keys without an alias because it targets the table
			// directly; where fills args in the same order as its placeholders.
			db.update("[" + tableName + "]", reference, where("", primaryKeyTable, args), args.toArray(new String[0]));
			return blobId;
		} catch (RuntimeException e) {
			throw databaseError(e, null);
		} finally {
			db.close();
		}
	}

	/** The local file of the row's binary; only once it is downloaded. */
	static String getFilePathForBinary(Context context, String databaseName, String tableName, String binaryColumnName,
									   HashMap<String, String> primaryKeyTable) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try {
			String[] row = getBlobRow(db, tableName, binaryColumnName, primaryKeyTable);
			if (row == null) {
				throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys " + primaryKeyTable, null);
			}
			// A non-null row[1] proves the join found a blob row. The state must also be
			// FILE_AVAILABLE and the file still on disk, otherwise the result is 5001 with the
			// blob id.
			if (row[1] == null || Integer.parseInt(row[2]) != BinaryDataManagerConstants.FILE_AVAILABLE || !new File(row[1]).exists()) {
				throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", row[0]);
			}
			return row[1];
		} catch (RuntimeException e) {
			throw databaseError(e, null);
		} finally {
			db.close();
		}
	}

	/** Deletes the row's local file and sets its binary back to DOWNLOAD_NOT_STARTED; answers BlobID, FilePath and state. */
	static HashMap<String, Object> checkAndDeleteBinaryObject(Context context, String databaseName, String tableName, String binaryColumnName,
															  HashMap<String, String> primaryKeyTable, HashMap<String, Object> deleteConfiguration) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try {
			String[] row = getBlobRow(db, tableName, binaryColumnName, primaryKeyTable);
			// row[1] is null when the table has no blob id, or when its id points to no blob row.
			if (row == null || row[1] == null) {
				throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys " + primaryKeyTable, null);
			}
			// An empty path or a file already gone is not an error. Only a failed delete of an
			// existing file is (8001), and then the metadata is left as it was.
			if (!row[1].isEmpty() && new File(row[1]).exists() && !new File(row[1]).delete()) {
				throw new BinaryDataException(8001, "Binary operation failed due to IO Operation ", row[0]);
			}
			// The answer keeps the old FilePath, while the stored path is reset to empty.
			updateBlob(db, row[0], BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED, "");
			HashMap<String, Object> result = new HashMap<>();
			result.put("BlobID", row[0]);
			result.put("FilePath", row[1]);
			result.put("state", BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
			return result;
		} catch (RuntimeException e) {
			throw databaseError(e, null);
		} finally {
			db.close();
		}
	}

	/** TotalBytesDownloaded: what a paused or errored download left in its file, from where it resumes. */
	static HashMap<String, String> getMetadataForBinaryDownload(Context context, String databaseName, String blobId) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try (Cursor cursor = db.rawQuery("SELECT filePath, state FROM " + BLOB_TABLE + " WHERE id = ?", new String[]{blobId})) {
			if (!cursor.moveToFirst()) {
				throw new BinaryDataException(5003, "Download task is not created!! for id " + blobId, blobId);
			}
			HashMap<String, String> metadata = new HashMap<>();
			int state = cursor.getInt(1);
			File file = new File(cursor.getString(0));
			boolean partial = state == BinaryDataManagerConstants.DOWNLOAD_PAUSED || state == BinaryDataManagerConstants.DOWNLOAD_ERRORED;
			// Only a paused or errored download keeps its partial length: a paused blob whose file
			// holds 4096 bytes gives "4096". Any other state, or a path that is not a regular
			// file, gives "0".
			metadata.put("TotalBytesDownloaded", String.valueOf(partial && file.isFile() ? file.length() : 0));
			return metadata;
		} catch (RuntimeException e) {
			throw databaseError(e, blobId);
		} finally {
			db.close();
		}
	}

	static boolean updateBinaryMetadata(Context context, String databaseName, String blobId, HashMap<String, String> metadata) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try {
			// metadata needs "state" as an integer in text; a missing or non-numeric state throws
			// NumberFormatException, wrapped as 7001. The answer is true only when a blob row with
			// that id was updated.
			return updateBlob(db, blobId, Integer.parseInt(metadata.get("state")), metadata.get("localPath")) > 0;
		} catch (RuntimeException e) {
			throw databaseError(e, blobId);
		} finally {
			db.close();
		}
	}

	/** Forgets the binary: its file, its metadata row and the table's reference to it. */
	static void clearBinaryMetadata(Context context, String databaseName, String tableName, String binaryColumnName, String blobId) throws BinaryDataException {
		SQLiteDatabase db = open(context, databaseName);
		try (Cursor cursor = db.rawQuery("SELECT filePath FROM " + BLOB_TABLE + " WHERE id = ?", new String[]{blobId})) {
			// An empty path means there is no file. Otherwise the file is removed before the blob
			// row is deleted.
			if (cursor.moveToFirst() && !cursor.getString(0).isEmpty()) {
				new File(cursor.getString(0)).delete();
			}
			db.delete(BLOB_TABLE, "id = ?", new String[]{blobId});
			ContentValues reference = new ContentValues();
			reference.putNull(blobColumn(binaryColumnName));
			// Clears the reference in every table row naming this blob id, so a later
			// checkAndCreateDownloadTask creates a new one.
			db.update("[" + tableName + "]", reference, "[" + blobColumn(binaryColumnName) + "] = ?", new String[]{blobId});
		} catch (RuntimeException e) {
			throw databaseError(e, blobId);
		} finally {
			db.close();
		}
	}

	private static SQLiteDatabase open(Context context, String databaseName) throws BinaryDataException {
		// A null name or a database file that does not exist is 7001; the database is never
		// created here.
		if (databaseName == null || !context.getDatabasePath(databaseName).exists()) {
			throw new BinaryDataException(7001, "Database not found " + databaseName, null);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Creating the blob table on every open lets each query assume it exists, even in a
		// database that never held a binary.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + BLOB_TABLE + "] (id TEXT PRIMARY KEY, filePath TEXT NOT NULL, state INTEGER, markForDeletion INTEGER, lastUpdatedTimeStamp TEXT DEFAULT CURRENT_TIMESTAMP);");
		return db;
	}

	/** {blob id, file path, state} of the row's binary ({id, null, null} without metadata row), or null without such a row. */
	private static String[] getBlobRow(SQLiteDatabase db, String tableName, String binaryColumnName, Map<String, String> primaryKeyTable) {
		List<String> args = new ArrayList<>();
		// The LEFT JOIN keeps the table's row when it has no blob row. That is how callers tell no
		// row (null) from no metadata (null path).
		String sql = "SELECT t.[" + blobColumn(binaryColumnName) + "], b.filePath, b.state FROM [" + tableName + "] t LEFT JOIN "
				+ BLOB_TABLE + " b ON b.id = t.[" + blobColumn(binaryColumnName) + "] WHERE " + where("t.", primaryKeyTable, args);
		try (Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]))) {
			// Only the first matching row is used.
			return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null;
		}
	}

	private static int updateBlob(SQLiteDatabase db, String blobId, int state, String filePath) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// filePath is NOT NULL in the blob table, so a null path is stored as empty.
		values.put("filePath", filePath == null ? "" : filePath);
		return db.update(BLOB_TABLE, values, "id = ?", new String[]{blobId});
	}

	/**
	 * Keys id "7" and code "A" give "[id] = ? AND [code] = ?" with args "7", "A", in the map's
	 * iteration order; the alias prefixes each column, as in "t.[id]". In getBlobRow an empty key
	 * map leaves nothing after WHERE, a SQL error reported as 7001.
	 */
	private static String where(String alias, Map<String, String> primaryKeyTable, List<String> args) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, String> key : primaryKeyTable.entrySet()) {
			where.append(where.length() == 0 ? "" : " AND ").append(alias).append('[').append(key.getKey()).append("] = ?");
			args.add(key.getValue());
		}
		return where.toString();
	}

	private static String blobColumn(String binaryColumnName) {
		return "konyBlobId_" + binaryColumnName;
	}

	/**
	 * Keeps the SQLite exception as the cause and appends its message.
	 */
	private static BinaryDataException databaseError(RuntimeException e, String blobId) {
		return new BinaryDataException(7001, "Database operation failed " + e.getMessage(), e, blobId);
	}
}
