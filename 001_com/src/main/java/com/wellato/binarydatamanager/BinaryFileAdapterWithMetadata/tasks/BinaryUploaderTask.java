/*
 * Runs the upload as a chain of steps it starts itself: each step gets this task as a listener,
 * and taskEventReceived starts the next step when one ends, so steps run one at a time. The order
 * is list or metadata creation, then one ChunkUploaderTask per chunk, then UploadCommitterTask,
 * whose output becomes this task's output before it ends. Any errored step errors this task with
 * code 6006.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.FileMetadataCreatorTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.UploadCommitterTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads one file with its metadata: creates the metadata record (or, when the metadata names a file_id, lists
 * that record and uploads to it again), uploads the file chunk after chunk, then commits the upload.
 */
public final class BinaryUploaderTask extends Task {

	/**
	 * Read only by execute, to choose the first step.
	 */
	private final boolean forceUpload;
	/**
	 * Built when the first step ends and handed to every chunk step; between chunks only its
	 * bytesOffset changes.
	 */
	private Map<String, Object> chunkInput;

	public BinaryUploaderTask(boolean forceUpload) {
		this.forceUpload = forceUpload;
	}

	@Override
	public void execute() {
		Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
		if (forceUpload) {
			// A copy, so the filter and headers added for the list step stay out of this task's
			// own input.
			HashMap<String, Object> listInput = new HashMap<>(inputContext);
			Map<String, Object> metadata = (Map<String, Object>) uploadParams.get("metadata");
			// Example: a file_id of f1 gives the filter file_id eq 'f1'.
			listInput.put("filter", QueryParamUtils.generateFilterString(Collections.singletonMap("file_id", metadata.get("file_id"))));
			listInput.put("headers", uploadParams.get("headers"));
			startStep(new BinaryListTask(false), listInput);
		} else {
			// Unlike the forced path, the creator gets this task's input map itself, not a copy.
			startStep(new FileMetadataCreatorTask(), inputContext);
		}
	}

	private void startStep(Task step, Map<String, Object> input) {
		step.setInputContext(input);
		// Subscribing before start keeps an early state change of the step from being missed.
		step.subscribeForTaskUpdates(this);
		step.start();
	}

	@Override
	public synchronized void taskEventReceived(TaskEvent taskEvent) {
		Task step = taskEvent.getEventSourceTask();
		if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
			// Only a failed list step goes to the callback here, with a copy of its error context;
			// other steps only pass their errors up.
			if (step instanceof BinaryListTask) {
				CallbackUtility.executeFailureCallback(getCallback(), new HashMap<>(step.getErrorContext()), "Failure callback not defined");
			}
			linkChildErrorsToParentTaskErrors(step, this);
			raiseError(new BinaryDataException(6006, "Upload error", null));
		} else if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
			try {
				if (step instanceof FileMetadataCreatorTask) {
					// Later keys win, so the creator's output overrides any same-named input
					// value.
					chunkInput = new HashMap<>(inputContext);
					chunkInput.putAll(step.getOutputContext());
					startStep(new ChunkUploaderTask(), chunkInput);
				} else if (step instanceof BinaryListTask) {
					chunkInput = chunkInputFromRecord(step.getOutputContext());
					CallbackUtility.executeProgressCallback(getCallback(), OperationState.UploadStarted, null);
					startStep(new ChunkUploaderTask(), chunkInput);
				} else if (step instanceof ChunkUploaderTask) {
					// Only a Boolean true ends the chunks: a missing value or the string "true"
					// counts as not last and starts another chunk.
					if (Boolean.TRUE.equals(step.getOutputContext().get("isLastChunk"))) {
						HashMap<String, Object> commitInput = new HashMap<>(inputContext);
						commitInput.putAll(step.getOutputContext());
						startStep(new UploadCommitterTask(), commitInput);
					} else {
						// The next chunk starts at the offset the previous chunk step answered.
						chunkInput.put("bytesOffset", step.getOutputContext().get("bytesOffset"));
						startStep(new ChunkUploaderTask(), chunkInput);
					}
				} else if (step instanceof UploadCommitterTask) {
					// Outputs are copied first so they are in place when setState(Ended) runs.
					outputContext.putAll(step.getOutputContext());
					setState(TaskState.Ended);
				}
			} catch (BinaryDataException e) {
				// Only BinaryDataException, such as the one thrown by chunkInputFromRecord, is
				// caught here; it goes to the callback and then errors this task.
				CallbackUtility.executeFailureCallback(getCallback(), e, "Failure callback not defined");
				raiseError(e);
			}
		}
	}

	/** The chunk uploader's input for an existing record: the file operation URL and modes of its upload template. */
	private Map<String, Object> chunkInputFromRecord(Map<String, Object> listOutput) throws BinaryDataException {
		Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
		Map<String, Object> metadata = (Map<String, Object>) uploadParams.get("metadata");
		String fileId = metadata.get("file_id").toString();
		List<Map<String, Object>> records = (List<Map<String, Object>>) listOutput.get("records");
		// Exactly one record must match: none or several both end in error 5004.
		if (records == null || records.size() != 1) {
			throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ", fileId);
		}
		// upload_template is a JSON string; its domain and relativepath entries are read below.
		Map<String, Object> template = new Gson().fromJson(records.get(0).get("upload_template").toString(), HashMap.class);
		String domain = template.get("domain").toString();
		Map<String, Object> input = new HashMap<>(inputContext);
		input.put("url", ResponseParser.extractFileOperationUrl(listOutput.get("commitUrl").toString(), domain, template.get("relativepath").toString(), fileId));
		input.put("commitUrl", listOutput.get("commitUrl"));
		input.put("domain", domain);
		input.put("method", template.get("method"));
		input.put("uploadMode", template.get("uploadMode"));
		// On unless the template says "false" in any case: an absent value becomes "null" and so
		// true, while "FALSE" gives false.
		input.put("chunkupload", !"false".equalsIgnoreCase(String.valueOf(template.get("chunkupload"))));
		input.put("headers", uploadParams.get("headers"));
		input.put("metadata", metadata);
		input.put("file", uploadParams.get("file"));
		input.put("file_id", fileId);
		return input;
	}

	private BinaryCallback getCallback() {
		// Optional: without it CallbackUtility only logs.
		return (BinaryCallback) inputContext.get("Callback");
	}
}
