/*
 * Bridges a script runtime to the binary managers. execute turns a method index into a name from
 * METHODS and casts the positional arguments. The offline-database calls go to the
 * BinaryDataManager singleton, and the online ones go to the download and upload manager
 * singletons, each getting the application context set just before use. Script tables are
 * flattened into Java maps by toMap, and primary keys into text by strings. Every manager event
 * comes back as one Hashtable built by result or status and is handed to the matching script
 * Function; a null Function is simply not called.
 */
package com.wellato.binarydatamanager.ffi;

import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The JS namespace "binarydata": the offline-DB binary download (createTask, startDownload, pauseDownload,
 * resumeDownload, stopDownload, getBinaryDataFilePath, deleteBinaryObject, clearBinaryDataManagerState), the online
 * download (getBinaryData) and the online upload (uploadBinaryData). JS tables come in as LuaTables (raw bytes as
 * base64 text); results go to the JS callbacks as one table: BlobID, Status, FilePath, Result, Error, Context...
 */
public class BinaryDataFFI implements Library {

	/**
	 * execute resolves an index through this same array that getMethods publishes, so an entry's
	 * position is its index; reordering the names changes which index reaches which case.
	 */
	private static final String[] METHODS = {"createTask", "startDownload", "pauseDownload", "resumeDownload", "stopDownload",
			"getBinaryDataFilePath", "deleteBinaryObject", "clearBinaryDataManagerState", "getBinaryData", "uploadBinaryData"};

	@Override
	public String getNameSpace() {
		return "binarydata";
	}

	@Override
	public String[] getMethods() {
		return METHODS;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		// Dispatches by name rather than by index; the four download controls share one case and
		// are told apart again in downloadOperation.
		switch (METHODS[methodIndex]) {
			case "createTask":
				createTask((String) params[0], (String) params[1], (String) params[2], (LuaTable) params[3], (LuaTable) params[4], (Function) params[5]);
				return null;
			case "startDownload":
			case "pauseDownload":
			case "resumeDownload":
			case "stopDownload":
				downloadOperation(METHODS[methodIndex], (String) params[0], (Function) params[1]);
				return null;
			case "getBinaryDataFilePath":
				// Arguments are database, table, binary column, primary-key table and callback;
				// the path or the error reaches the callback through onFilePathReceived.
				manager().getBinaryDataFilePath((String) params[0], (String) params[1], (String) params[2], strings((LuaTable) params[3]), handler((Function) params[4]));
				return null;
			case "deleteBinaryObject":
				manager().deleteBinaryObject((String) params[0], (String) params[1], (String) params[2], strings((LuaTable) params[3]),
						toMap((LuaTable) params[4]), handler((Function) params[5]));
				return null;
			case "clearBinaryDataManagerState":
				manager().clearBinaryDataManagerState();
				return null;
			case "getBinaryData":
				// Only a real Boolean true turns streaming on; null or any other value means the
				// whole file is written and reported to onFileDownloadCompleted.
				getBinaryData((LuaTable) params[0], Boolean.TRUE.equals(params[1]), (LuaTable) params[2], (Function) params[3],
						(Function) params[4], (Function) params[5], (Function) params[6]);
				return null;
			default:
				// Every index not matched above, in practice the last one, is taken as
				// uploadBinaryData; the session id goes back to the script as the single result
				// value.
				return new Object[]{uploadBinaryData((LuaTable) params[0], (Function) params[1], (Function) params[2], (Function) params[3])};
		}
	}

	public static void createTask(String databaseName, String tableName, String columnName, LuaTable primaryKeys, LuaTable config, Function callback) {
		manager().createTask(databaseName, tableName, columnName, strings(primaryKeys), toMap(config), handler(callback));
	}

	public static void downloadOperation(String operation, String blobId, Function callback) {
		BinaryDataHandler handler = handler(callback);
		// Any operation other than start, pause and resume falls through to stopDownload.
		if ("startDownload".equals(operation)) {
			manager().startDownload(blobId, handler);
		} else if ("pauseDownload".equals(operation)) {
			manager().pauseDownload(blobId, handler);
		} else if ("resumeDownload".equals(operation)) {
			manager().resumeDownload(blobId, handler);
		} else {
			manager().stopDownload(blobId, handler);
		}
	}

	/** Downloads from the service config's URL template: the chunks to onChunkDownloadCompleted when streaming, else the file to onFileDownloadCompleted. */
	public static void getBinaryData(LuaTable metaData, boolean streaming, LuaTable serviceConfig, final Function onStarted,
									 final Function onChunkDownloadCompleted, final Function onFileDownloadCompleted, final Function onError) {
		// Validation runs on its own Hashtable copy of the metadata. A failure reports a table
		// holding only Error, with no BlobID, and returns before any task is created.
		try {
			BinaryDataFFIHelper.validateInputsForFileDownload(new Hashtable<String, Object>(toMap(metaData)),
					streaming, onChunkDownloadCompleted, onFileDownloadCompleted);
		} catch (BinaryDataException e) {
			call(onError, result(null, "Error", BinaryDataFFIHelper.getErrorContextFromException(e)));
			return;
		}
		// The singleton gets the application context before each task, so the first call works as
		// well as later ones.
		OnlineBinaryDownloadManager.getInstance().setContext(KonyMain.getAppContext());
		OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(toMap(metaData), streaming, toMap(serviceConfig), new IBinaryDownloadCallbacks() {
			public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
				call(onStarted, result(blobId, "Context", context));
			}

			// Per-chunk progress is not forwarded; the script only hears of streamed chunks and of
			// the finished file.
			public void onChunkDownloadCompleted(String blobId, int bytesDownloaded, int totalBytes, HashMap<String, Object> context) {
			}

			public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context) {
				// Chunk bytes go to the script as base64 with no line breaks. The offset is put as
				// a double, matching the Double numbers that strings() receives from script
				// tables.
				Hashtable<String, Object> result = result(blobId, "ChunkData", Base64.encodeToString(chunk.getChunkBuffer(), Base64.NO_WRAP));
				result.put("Offset", (double) chunk.getOffset());
				call(onChunkDownloadCompleted, result);
			}

			public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
				call(onFileDownloadCompleted, result(blobId, "FilePath", filePath));
			}

			public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context) {
				call(onError, result(blobId, "Error", BinaryDataFFIHelper.getErrorContextFromException(exception)));
			}
		}, null);
	}

	/** Uploads config.FilePath or config.rawBytes (base64) through config.URL's upload template; answers the session id. */
	public static String uploadBinaryData(LuaTable config, final Function onStarted, final Function onCompleted, final Function onError) {
		HashMap<String, Object> uploadConfig = toMap(config);
		// Only a text rawBytes is decoded from base64 into a byte[] in place; any other value, or
		// none, as in a FilePath upload, is passed on unchanged.
		if (uploadConfig.get("rawBytes") instanceof String) {
			uploadConfig.put("rawBytes", Base64.decode((String) uploadConfig.get("rawBytes"), Base64.DEFAULT));
		}
		OnlineBinaryUploadManager.getInstance().setContext(KonyMain.getAppContext());
		return OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(uploadConfig, new IBinaryUploadCallbacks() {
			public void onBytesUploadStarted(String sessionId, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadStartedCallback(onStarted, sessionId, context);
			}

			public void onBytesUploadCompleted(String sessionId, String responseBody, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadCompletedCallback(onCompleted, sessionId, responseBody, context);
			}

			public void onUploadFailure(String sessionId, BinaryDataException exception, KNYHttpResponse response, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadErrorCallback(onError, sessionId, exception, response, context);
			}
		}, null);
	}

	/**
	 * Sets the application context on the singleton on every call, so each operation has it even
	 * on first use.
	 */
	private static BinaryDataManager manager() {
		BinaryDataManager manager = BinaryDataManager.getInstance();
		manager.setContext(KonyMain.getAppContext());
		return manager;
	}

	/** Forwards each result of the BinaryDataManager to the JS callback. */
	private static BinaryDataHandler handler(final Function callback) {
		return new BinaryDataHandler() {
			// success is sent as Status; the error map is put under Error, but result() drops it
			// when it is null.
			public void onCreateTask(String blobId, boolean success, HashMap<String, Object> error) {
				call(callback, status(blobId, success, "Error", error));
			}

			public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> error) {
				// One key carries either the path or the error, chosen by success.
				call(callback, status(null, success, success ? "FilePath" : "Error", success ? filePath : error));
			}

			public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> result, HashMap<String, Object> error) {
				call(callback, status(null, success, success ? "Result" : "Error", success ? result : error));
			}

			public void onDownloadPaused(String blobId, boolean success, HashMap<String, Object> output, HashMap<String, Object> error) {
				call(callback, status(blobId, success, success ? "Result" : "Error", success ? output : error));
			}

			public void onDownloadCancelled(String blobId, boolean success, HashMap<String, Object> error) {
				call(callback, status(blobId, success, "Error", error));
			}

			public void onDownloadComplete(String blobId, boolean success, String filePath, HashMap<String, Object> error) {
				call(callback, status(blobId, success, success ? "FilePath" : "Error", success ? filePath : error));
			}
		};
	}

	private static Hashtable<String, Object> status(String blobId, boolean success, String key, Object value) {
		Hashtable<String, Object> result = result(blobId, key, value);
		result.put("Status", success);
		return result;
	}

	/**
	 * Builds the callback table. BlobID and the value are left out when null, since a Hashtable
	 * rejects null keys and values. A plain Map value is copied into a Hashtable, so nested maps
	 * reach the script as Hashtables.
	 */
	private static Hashtable<String, Object> result(String blobId, String key, Object value) {
		Hashtable<String, Object> result = new Hashtable<>();
		if (blobId != null) {
			result.put("BlobID", blobId);
		}
		if (value != null) {
			result.put(key, value instanceof Map && !(value instanceof Hashtable) ? new Hashtable<>((Map<?, ?>) value) : value);
		}
		return result;
	}

	private static void call(Function callback, Hashtable<String, Object> result) {
		if (callback != null) {
			// The table is passed as the callback's single argument.
			callback.executeAsync(new Object[]{result});
		}
	}

	/** A JS table as a map; the tables inside it as Hashtables. */
	private static HashMap<String, Object> toMap(LuaTable table) {
		// A null table yields an empty map. Keys become text through String.valueOf, and nested
		// tables are converted recursively and wrapped as Hashtables.
		HashMap<String, Object> map = new HashMap<>();
		if (table != null) {
			for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
				Object value = entry.getValue();
				map.put(String.valueOf(entry.getKey()), value instanceof LuaTable ? new Hashtable<>(toMap((LuaTable) value)) : value);
			}
		}
		return map;
	}

	/** A JS table of primary keys as text; whole numbers without ".0". */
	private static HashMap<String, String> strings(LuaTable table) {
		HashMap<String, String> strings = new HashMap<>();
		for (Map.Entry<String, Object> entry : toMap(table).entrySet()) {
			Object value = entry.getValue();
			// Script numbers arrive as Double, so whole values are written through long: 42.0
			// becomes "42", while 2.5 stays "2.5". Non-numbers use String.valueOf, so a Boolean
			// true becomes "true".
			boolean whole = value instanceof Double && (Double) value == Math.rint((Double) value);
			strings.put(entry.getKey(), whole ? String.valueOf(((Double) value).longValue()) : String.valueOf(value));
		}
		return strings;
	}
}
