/*
 * Keeps base64 files and their decoded "_binary" companions in a private "blobs" directory, and
 * resolves, creates, writes, reads, renames and deletes files there. getDirectoryPath supplies the
 * directory for createBlobsDir, saveBase64File and deleteAllBinaryFiles. Encoding and decoding are
 * handed to BinaryDataUtils and BlobFileUtils. No state is held between calls, and each call works
 * the directory path out again.
 */
package com.wellato.binary.utility;

import android.content.Context;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class BlobStoreUtil {

	/**
	 * Tries /data/data/<package>/blobs/ first. If listing that directory returns null (it is
	 * missing or unreadable) or throws, the method falls back to the app's getDir("blobs")
	 * location, which Android creates if needed. Both branches return a path ending in "/".
	 */
	public static String getDirectoryPath() {
		Context klContext = KonyMain.getAppContext();
		String directory_path = "/data/data/" + (klContext != null ? klContext.getPackageName() : null) + "/blobs/";

		try {
			if (new File(directory_path).listFiles() == null) {
				BinaryLogger.logDebug("Listfiles returned null with Directory path : " + directory_path);
				directory_path = klContext.getDir("blobs", Context.MODE_PRIVATE).getPath() + "/";
			}
		} catch (Exception e) {
			BinaryLogger.logWarning("Exception occurred with Directory path : " + directory_path + " : " + e.getMessage());
			directory_path = klContext.getDir("blobs", Context.MODE_PRIVATE).getPath() + "/";
		}

		BinaryLogger.logDebug("Directory path : " + directory_path);

		return directory_path;

	}

	/**
	 * Returns false for null or empty paths, when an existing target cannot be deleted, or when
	 * renameTo fails. An existing target is deleted first so the rename replaces it.
	 */
	public static boolean renameFile(String oldFile, String newFile) {
		boolean flag = false;
		if (oldFile == null || oldFile.isEmpty() || newFile == null || newFile.isEmpty()) {
			BinaryLogger.logDebug("Invalid file paths " + oldFile + " , " + newFile);
			return flag;
		}

		File file = new File(oldFile);

		// File (or directory) with new name
		File file2 = new File(newFile);
		// Starts as true so that, with no existing target, control goes straight to the rename.
		flag = true;
		if (file2.exists()) {
			flag = false;
			BinaryLogger.logDebug("File exists and attempting to delete file " + newFile);
			flag = file2.delete();
		}
		if (flag == false) {
			BinaryLogger.logError("Failed to delete file " + newFile);
			return flag;
		}
		// Rename file (or directory)
		boolean success = file.renameTo(file2);
		if (success) {
			BinaryLogger.logDebug("Renamed file from " + oldFile + " to " + newFile);
			flag = true;
		}
		else {
			flag = false;
			BinaryLogger.logError("Failed to rename file from " + oldFile + " to " + newFile);
		}
		return flag;
	}

	/**
	 * mkdirs also creates any missing parent directories, and nothing is done if the directory
	 * already exists.
	 */
	public static void createBlobsDir() {

		String dirPath = getDirectoryPath();
		File dir = new File(dirPath);
		BinaryLogger.logDebug("Creating /blobs directory in platform specific location : " + dirPath);

		if (!dir.exists()) {
			BinaryLogger.logDebug("Specified directory doesn't exists, creating directory : " + dirPath);
			dir.mkdirs();
		}
	}

	/**
	 * Prefixes the directory unless fileName already contains it, so "a.b64" becomes "<dir>a.b64".
	 * Returns that full path if the write succeeded and null otherwise.
	 */
	public static String saveBase64File(String fileName, String base64Content) {

		String directoryPath = getDirectoryPath();
		String temp_fileName = fileName;
		if (temp_fileName.contains(directoryPath) == false) {
			temp_fileName = directoryPath + temp_fileName;
		}
		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing base64 to given file " + temp_fileName);

		boolean writeResult = BinaryDataUtils.writeBase64ToFile(temp_fileName, base64Content);

		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing to file result is " + writeResult);
		if (Boolean.valueOf(writeResult)) {
			return temp_fileName;
		}
		return null;
	}

	public static String decodeBase64File(String fileName) {

		return BinaryDataUtils.decodeBase64ToBinary(fileName);
	}

	/**
	 * Adds one result per input name, in input order, to a new Vector.
	 */
	public static Vector<String> decodeBase64Files(Vector<String> fileNames) {
		Vector<String> binNames = new Vector<String>();
		Iterator<String> i = fileNames.iterator();
		while (i.hasNext()) {
			String fileName = i.next();
			BinaryLogger.logDebug("BlobStoreUtil.decodeFiles decoding file " + fileName);

			binNames.add(BinaryDataUtils.decodeBase64ToBinary(fileName));
		}

		return binNames;
	}

	/**
	 * The logged difference is the read time in milliseconds.
	 */
	public static String getBase64FromFile(String fileName) {
		String encodedContent;
		long startTime = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + startTime);
		encodedContent = BlobFileUtils.toString(fileName);
		long endTime = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util  time:" + (endTime - startTime));
		return encodedContent;
	}

	/**
	 * Uses one timing for the whole batch rather than one per file, and keeps the results in input
	 * order.
	 */
	public static Vector<String> getBase64FromFiles(Vector<String> fileNames) {
		Vector<String> base64 = new Vector<String>();
		Iterator<String> i = fileNames.iterator();
		String encodedContent;
		long startTime = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + startTime);
		while (i.hasNext()) {
			String fileName = i.next();
			encodedContent = BlobFileUtils.toString(fileName);
			base64.add(encodedContent);
		}
		long endTime = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util End time:" + (endTime - startTime));
		return base64;
	}

	/**
	 * Deletes both the named file and its "<name>_binary" companion, skipping any that does not
	 * exist. The result is the outcome of the last delete attempted, and it is true when neither
	 * file exists.
	 */
	public static boolean deleteBlobFile(String fileName) {

		BinaryLogger.logDebug("BlobStoreUtil.deleteFile deleting file " + fileName);
		boolean result = true;
		File f = new File(fileName);
		if (f.exists()) {
			result = f.delete();
		}

		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of base64 file deletion is " + result);

		// Builds the companion name by appending "_binary" to the full path passed in.
		fileName += "_binary";
		File f2 = new File(fileName);
		if (f2.exists()) {
			result = f2.delete();
		}
		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of binary file deletion is " + result);
		return result;
	}

	/**
	 * Deletes each entry of the blob directory and stops at the first failure, returning false. It
	 * returns true when every entry was deleted or the directory is empty. File.delete cannot
	 * remove a non-empty subdirectory.
	 */
	public static boolean deleteAllBinaryFiles() {
		String dir = getDirectoryPath();

		File folder = new File(dir);
		File[] f1 = folder.listFiles();
		boolean flag = true;
		for (File f : f1) {
			flag = f.delete();
			if (!flag) {
				BinaryLogger.logError("BlobStoreUtil.deleteOnReset Error in deleting file " + f);
				break;
			}
		}

		return flag;
	}
}
