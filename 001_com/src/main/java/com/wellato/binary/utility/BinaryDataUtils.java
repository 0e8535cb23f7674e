package com.wellato.binary.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Blob files hold base64 text; the binary that it encodes goes into the file's "_binary" twin. */
class BinaryDataUtils {

	static boolean writeBase64ToFile(String fileName, String base64Content) {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write(base64Content.getBytes(StandardCharsets.US_ASCII));
			return true;
		} catch (IOException e) {
			BinaryLogger.logError("Writing base64 to " + fileName + " failed: " + e.getMessage());
			return false;
		}
	}

	/** Decodes the base64 file into its "_binary" twin; answers the twin's path, or null. */
	static String decodeBase64ToBinary(String fileName) {
		String binaryName = fileName + "_binary";
		try (FileOutputStream out = new FileOutputStream(binaryName)) {
			out.write(Base64.decode(Files.readAllBytes(new File(fileName).toPath()), Base64.DEFAULT));
			return binaryName;
		} catch (IOException | IllegalArgumentException e) {
			BinaryLogger.logError("Decoding " + fileName + " failed: " + e.getMessage());
			return null;
		}
	}
}
