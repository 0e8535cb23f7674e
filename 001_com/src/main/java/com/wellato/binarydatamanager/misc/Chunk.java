package com.wellato.binarydatamanager.misc;

/**
 * One downloaded piece of a binary: its bytes, where they start and end in the file, and the file's size.
 */
public class Chunk {

	private final byte[] chunkBuffer;
	private final int offset;
	private final int endByte;
	private final int fileSize;

	public Chunk(byte[] chunkBuffer, int offset, int endByte, int fileSize) {
		this.chunkBuffer = chunkBuffer;
		this.offset = offset;
		this.endByte = endByte;
		this.fileSize = fileSize;
	}

	public byte[] getChunkBuffer() {
		return chunkBuffer;
	}

	public int getOffset() {
		return offset;
	}

	public int getEndByte() {
		return endByte;
	}

	@Override
	public String toString() {
		return "Chunk{offset=" + offset + ", endByte=" + endByte + ", fileSize=" + fileSize + "}";
	}
}
