/*
 * The stages of an upload: started, in progress, then ended.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public enum OperationState {
	UploadStarted, UploadInProgress, UploadEnded
}
