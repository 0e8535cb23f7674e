package app.recycler;

import java.util.Hashtable;

/** The files of a multipart upload: each file name with the source of its bytes. */
final class FileUploadParams {

	private final Hashtable<String, StreamSource> fileSources = new Hashtable<>();

	void add(String fileName, StreamSource source) {
		fileSources.put(fileName, source);
	}

	Hashtable<String, StreamSource> getFileSources() {
		return fileSources;
	}
}
