package com.wellato.binary.utility;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class BlobFileUtils {

	/** The file's content as base64, or null when it can't be read. */
	static String toString(String fileName) {
		try {
			return Base64.encodeToString(Files.readAllBytes(new File(fileName).toPath()), Base64.NO_WRAP);
		} catch (IOException e) {
			BinaryLogger.logError("Reading " + fileName + " failed: " + e.getMessage());
			return null;
		}
	}
}
