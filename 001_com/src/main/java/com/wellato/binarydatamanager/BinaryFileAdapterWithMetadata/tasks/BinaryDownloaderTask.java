package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileDownloaderTask;

/**
 * Downloads one stored file: lists its record (for its name and download template), then fetches its bytes into
 * the downloads folder. Named by the file_id, which the download subtask reads from its parent.
 */
public final class BinaryDownloaderTask extends Task {

	public BinaryDownloaderTask(String fileId) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		super(fileId);
		addDependencyBetween(new BinaryListTask(false), new ChunkedFileDownloaderTask());
	}
}
