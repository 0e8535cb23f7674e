package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.Chunk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes downloaded chunks into a file, each at its own offset, so that a resumed download continues the file.
 */
public class FileHandler {

	private final String filePath;
	private Chunk chunk;

	public FileHandler(String filePath) {
		this.filePath = filePath;
	}

	public void setDataToBeWritten(Chunk chunk) {
		this.chunk = chunk;
	}

	public void writeToTheFile() throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
			if (chunk.getOffset() == 0) {
				file.setLength(0);
			}
			file.seek(chunk.getOffset());
			file.write(chunk.getChunkBuffer());
		}
	}

	public void deleteFile() throws IOException {
		File file = new File(filePath);
		if (file.exists() && !file.delete()) {
			throw new IOException("Could not delete " + filePath);
		}
	}
}
