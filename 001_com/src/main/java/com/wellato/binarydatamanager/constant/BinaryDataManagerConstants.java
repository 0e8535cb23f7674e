package com.wellato.binarydatamanager.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of a binary in the blob metadata table, and the empty buffer that marks the end of a download.
 */
public class BinaryDataManagerConstants {

	public static final byte[] EMPTY_BUFFER = new byte[0];

	public static final int DOWNLOAD_NOT_STARTED = 0;
	public static final int DOWNLOAD_PAUSED = 1;
	public static final int FILE_AVAILABLE = 2;
	public static final int DOWNLOAD_ERRORED = 3;

	public static final Map<Integer, String> states = new HashMap<>();

	static {
		states.put(DOWNLOAD_NOT_STARTED, "DOWNLOAD_NOT_STARTED");
		states.put(DOWNLOAD_PAUSED, "DOWNLOAD_PAUSED");
		states.put(FILE_AVAILABLE, "FILE_AVAILABLE");
		states.put(DOWNLOAD_ERRORED, "DOWNLOAD_ERRORED");
	}
}
