/*
 * Whether an upload's input is a local file path or raw bytes.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public enum UploadInputType {
	UploadInputTypeLocalFilePath, UploadInputTypeRawBytes
}
