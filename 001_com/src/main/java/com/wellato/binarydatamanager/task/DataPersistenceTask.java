/*
 * Persists the chunks that a child network task downloads. As a listener, it takes each new chunk
 * from that task's output context and either hands it to a streaming callback or puts it on a
 * blocking queue. A consumer thread is started during input validation. It takes chunks off that
 * queue and writes them through a file handler until it meets an empty end-of-input marker, then
 * finishes the task. The event side and the consumer share the queue, the byte counters and the
 * task state. End markers are queued on completion, pause, cancel, error and queueing failure, so
 * on those paths the consumer does not wait forever.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.FileHandler;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Data persistence task, implements the logic for persisting the data
 * downloaded.
 *
 */
public class DataPersistenceTask extends Task {

    /**
     * Hand-off point between the event side, which offers chunks, and the consumer thread, which
     * takes them; a LinkedBlockingQueue built without a capacity is unbounded, so offer normally
     * succeeds.
     */
    private BlockingQueue<Chunk> chunkQueue = new LinkedBlockingQueue<Chunk>();
    /**
     * Total size as last read from the network task's output context; stays 0 until the first
     * chunk is accepted, and is copied into each end marker.
     */
    private int fileSize = 0;
    private boolean streaming = false;
    private String blobID;
    private String filePath;
    private IBinaryDownloadCallbacks binaryDownloadCallbacks = null;
    private FileHandler fileHandler;
    private DataPersisterThread dataPersisterThread;
    /**
     * End byte of the last accepted chunk, used to drop a repeated chunk; starting at -1 means the
     * first chunk is never taken as a repeat.
     */
    private int lastHandledChunkEndByte = -1;
    /**
     * Sums buffer lengths of accepted chunks in both modes; if it is still zero at the end, the
     * task errors instead of ending.
     */
    private int totalBytesDownloaded;
    /**
     * Changed only by the consumer thread, and only after a write succeeds.
     */
    private int totalBytesWritten = 0;

    public DataPersistenceTask(String taskID, NetworkTask networkTask) {
        super(taskID);

        try {
            // Makes the network task a child of this task; failures are only printed, so
            // construction carries on.
            addSubTask(networkTask);
        } catch (TaskAlreadyStartedException e) {
            e.printStackTrace();
        } catch (TooManySubTasksException e) {
            e.printStackTrace();
        } catch (CyclicParentChildHierarchyException e) {
            e.printStackTrace();
        } catch (InvalidSubtaskException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        BinaryLogger.logDebug("in execute of DataPersistenceTask, taskID -" + this.getID());
        // The consumer thread is already running from unpackInputContext, so this must be set
        // before the first non-empty chunk reaches it in non-streaming mode.
        this.fileHandler = new FileHandler(filePath);
        super.execute();
    }

    /*
     * validateInput() overrides the method from Task Framework
     */
    @Override
    public void validateInput() throws InvalidTaskInputException {

        if (null == inputContext || 0 == inputContext.size()) {
            throw new InvalidTaskInputException(new NullPointerException("Null or empty input context for " + getClass().getName()));
        }

        if (!inputContext.containsKey("BlobID")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find BlobID"));
        }

        if (!inputContext.containsKey("FilePath")) {
            throw new InvalidTaskInputException(new InvalidParameterException("Could not find FilePath"));
        }

        if (!(inputContext.get("BlobID") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of BlobID is not a String"));
        }

        if (!(inputContext.get("FilePath") instanceof String)) {
            throw new InvalidTaskInputException(new UnknownFormatConversionException("The value of FilePath is not a String"));
        }
        // Reached only when both required keys hold strings; each successful validation starts a
        // new consumer thread.
        unpackInputContext();
    }

    private void unpackInputContext() {

        BinaryLogger.logTrace("[DataPersistenceTask - unpackInputContext] Unpacking the input context..");

        // Reads from a copy; if present, Streaming must be a Boolean and BinaryDownloadCallbacks
        // an IBinaryDownloadCallbacks, or the casts throw ClassCastException.
        Map<String, Object> localCopy = new HashMap<String, Object>(inputContext);

        blobID = (String) localCopy.get("BlobID");
        filePath = (String) localCopy.get("FilePath");

        if (localCopy.containsKey("Streaming")) {
            streaming = (Boolean) localCopy.get("Streaming");
        }

        if (localCopy.containsKey("BinaryDownloadCallbacks")) {
            binaryDownloadCallbacks = (IBinaryDownloadCallbacks) localCopy.get("BinaryDownloadCallbacks");
        }

        // Start the consuming thread for chunks
        dataPersisterThread = new DataPersisterThread();
        dataPersisterThread.start();
    }

    /**
     * Builds the end-of-input marker that the consumer stops on; it carries the fileSize known at
     * that moment.
     */
    private Chunk getEmptyChunk() {
        return new Chunk(BinaryDataManagerConstants.EMPTY_BUFFER, 0, 0, fileSize);
    }

    /**
     * Runs under the same monitor as taskEventReceived, so chunk bookkeeping for two events never
     * interleaves. Example: two data events both carry a chunk ending at byte 512; the first is
     * accepted and sets lastHandledChunkEndByte to 512, and the second returns at the repeat
     * check.
     */
    private synchronized void handleChunkData(Chunk chunkData, Task networkTask) {
        if (null == chunkData) {
            BinaryLogger.logWarning("Received ChunkData null from NetworkTask");
            return;
        } else if (chunkData.getEndByte() == lastHandledChunkEndByte) {
            BinaryLogger.logDebug("Already processed chunk received");
            return;
        }

        boolean isChunkConsumed = false;

        // In streaming mode the chunk goes only to the callback and never enters the queue, so
        // isChunkConsumed stays false and no per-chunk progress callback follows.
        if (streaming) {
            BinaryLogger.logDebug("[Streaming = TRUE] Sending chunk to callback method");
            if (binaryDownloadCallbacks != null)
                binaryDownloadCallbacks.onStreamDownloadCompleted(blobID, chunkData,
                    (HashMap<String, Object>) inputContext
                        .get("Context"));
            else BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
        } else {
            BinaryLogger.logDebug("[Streaming = FALSE] Handling chunk in memory");
            Exception exception = null;
            try {
                isChunkConsumed = this.chunkQueue.offer(chunkData);
            } catch (Exception e) {
                exception = e;
            }

            // On failure the chunk is not counted, an error is raised, and a marker is queued so
            // the consumer ends instead of waiting.
            if (!isChunkConsumed) {
                BinaryLogger.logFatal(String.format("Chunk data lost while queueing, queued %s bytes", lastHandledChunkEndByte));
                handleChunkDataLoss(chunkData, exception);
                this.chunkQueue.offer(this.getEmptyChunk());
                return;
            }
        }

        lastHandledChunkEndByte = chunkData.getEndByte();
        totalBytesDownloaded += chunkData.getChunkBuffer().length;
        BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] Added chunk with offset "
            + chunkData.getOffset() + " to the chunkQueue..");

        // Refreshed after every accepted chunk; the network task's output must already hold an
        // Integer under TotalFileSize at this point.
        fileSize = (Integer) networkTask.getOutputContext()
            .get("TotalFileSize");

        if (isChunkConsumed) {
            if (binaryDownloadCallbacks != null)
                binaryDownloadCallbacks
                    .onChunkDownloadCompleted(blobID, totalBytesDownloaded, fileSize,
                        (HashMap<String, Object>) inputContext
                            .get("Context"));
            else BinaryLogger.logWarning("No binaryDownloadCallbacks are defined");
        }

        boolean downloadComplete = false;
        if (networkTask.getOutputContext().containsKey("IsDownloadComplete"))
            downloadComplete = (Boolean) networkTask.getOutputContext().get("IsDownloadComplete");

        // Example: with TotalFileSize 2048, a chunk ending at byte 2048 queues the marker right
        // behind it, so the consumer writes that chunk and then ends; the IsDownloadComplete flag
        // ends it the same way regardless of size.
        if (fileSize == chunkData.getEndByte() || downloadComplete) {
            BinaryLogger
                .logDebug("[DataPersistenceTask - taskEventReceived] Total file size is downloaded or recevied downloadComplete flag.");
            this.chunkQueue.offer(this.getEmptyChunk());
        }
    }

    /**
     * An event whose previous and current states match is a data update carrying a new chunk.
     * Otherwise it is a state change of the network task; each of the four handled states queues
     * an end marker, and other states do nothing.
     */
    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {
        if (null == taskEvent) {
            return;
        }

        Task EventSourceTask = taskEvent.getEventSourceTask();

        if (EventSourceTask instanceof NetworkTask) {
            if (isContextChangedEvent(taskEvent)) {

                handleChunkData((Chunk) EventSourceTask.getOutputContext()
                    .get("DataChunk"), EventSourceTask);
            } else {
                BinaryLogger.logDebug("[DataPersistenceTask - taskEventReceived] state received from network task " + taskEvent.getCurrentTaskState());
                switch (EventSourceTask.getState()) {
                    case Ended:
                        // The final chunk is read once more in case no data event delivered it;
                        // the end-byte check skips it if it was already handled, and the consumer
                        // stops at the first marker it takes.
                        handleChunkData((Chunk) EventSourceTask.getOutputContext()
							.get("DataChunk"), EventSourceTask);
						this.chunkQueue.offer(this.getEmptyChunk());
						break;

                    case Cancelled:
                        // Clearing first drops chunks not yet written, so the marker is the next
                        // item the consumer takes, and it deletes the file instead of finishing
                        // the writes.
                        setState(TaskState.Cancelled);
                        this.chunkQueue.clear();
                        this.chunkQueue.offer(this.getEmptyChunk());
                        break;

                    case Errored:
                        // This task's own state is not changed here, so endTask in the consumer
                        // can still end it normally. The network task's error details are copied
                        // into this task's error context.
                        this.chunkQueue.offer(this.getEmptyChunk());
                        Map<String, Object> eventErrorContext = new HashMap<>(taskEvent
                            .getErrorContext());

                        errorContext.putAll(eventErrorContext);
                        break;
                    case Paused:
                        // A pause finishes this task just like a completion; the parent tells the
                        // two apart by reading the network task's state.
                        this.chunkQueue.offer(this.getEmptyChunk());
                        break;
                }
            }
        }
    }

    /**
     * Wraps the cause when queueing threw; error code 11001 is used in both cases.
     */
    private void handleChunkDataLoss(Chunk chunkData, Exception e) {
        BinaryDataException ex;
        if(e == null)
            ex = new BinaryDataException(11001, "Chunk could not be saved:" + chunkData.toString(), blobID);
        else
            ex = new BinaryDataException(11001, "Chunk could not be saved:" + chunkData.toString(), e, blobID);
        this.raiseError(ex);
    }

    /**
     * True when the event carries no state transition, which this class treats as new output from
     * the network task.
     */
    private boolean isContextChangedEvent(TaskEvent taskEvent) {
        return taskEvent.getPreviousTaskState() == taskEvent.getCurrentTaskState();
    }

    private TaskState getTaskState() {
        return this.getState();
    }

    /**
     * isInputAvailable - to indicate if there is any more data to be processed
     * by this task or not.
     *
     * @return - false if the chunk is an empty buffer marking the end of
     * input, true otherwise.
     */
    private boolean isInputAvailable(Chunk chunkData) {

        if (chunkData.getChunkBuffer().length == 0) {
            return false;
        }
        return true;
    }

    private void endTask() {
        BinaryLogger.logDebug("[DataPersistenceTask - endTask] "
                + "Input is no longer available.. Ending dataPersistentTask for blobID " + blobID);

        // Errored and Cancelled states are left as they are; a cancelled non-streaming task is
        // then finished by clearFileContents in the consumer.
        if (getTaskState() == TaskState.Errored || getTaskState() == TaskState.Cancelled) {
            BinaryLogger.logDebug("[DataPersistenceTask - endTask] received Errored task state. Need not End it again! "+blobID);
            return;
        }

        // Example: the network task ends without any bytes received, totalBytesDownloaded is 0,
        // and the task errors with 6014 instead of ending.
        if (totalBytesDownloaded == 0) {
            this.handleError(new BinaryDataException(6014, "Empty Body Received from Server", blobID));
            return;
        }

        // The file path is reported only when data went to a file rather than to the streaming
        // callback.
        if (!streaming && null != filePath) {
            outputContext.put("FilePath", filePath);
        }
        outputContext.put("BlobID", blobID);
        outputContext.put("TotalBytesDownloaded", totalBytesDownloaded);
        setState(TaskState.Ended);
    }

    private void clearFileContents() {
        try {
            // After a successful delete, the task moves from Cancelled to Ended so that the parent
            // gets an Ended event; the parent then reads Cancelled from the network task.
            fileHandler.deleteFile();
            outputContext.put("BlobID", blobID);
            setState(TaskState.Ended);
        } catch (IOException e) {
            handleError(new BinaryDataException(8001, String.format("%s due to %s", "Binary operation failed due to IO Operation ", e.getMessage()), e, blobID));
        }
    }


    private class DataPersisterThread extends Thread {
        @Override
        public void run() {
            Chunk chunk;
            try {
                while (true) {
                    // Blocks until the event side offers either a chunk or a marker.
                    chunk = chunkQueue.take();
                    if (isInputAvailable(chunk)) {
                        // In streaming mode only markers reach the queue, so this write branch is
                        // never taken there.
                        if (!streaming) {
                            // stop consuming once a write has failed
                            if (!writeToFile(chunk)) {
                                // Leaves without calling endTask; writeToFile has already raised
                                // the error.
                                return;
                            }
                        }
                    } else {
                        BinaryLogger.logWarning("[DataPersisterThread run] isInputAvailable encountered empty chunk! End the download for "+ blobID);
                        endTask();
                        // delete the file if cancelled
                        if (getTaskState() == TaskState.Cancelled && !streaming) {
                            clearFileContents();
                        }
                        // Any further markers stay in the queue, unconsumed.
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread with error 9001.
                handleError(new BinaryDataException(9001, String.format("%s due to %s", "Binary download operation is interrupted ", e.getMessage()), e, blobID));
            }
        }

    }

    private boolean writeToFile(Chunk chunkData) {
        // Stages the chunk in the handler and then writes it; the written count grows only after
        // writeToTheFile returns without an IOException.
        fileHandler.setDataToBeWritten(chunkData);
        try {
            BinaryLogger.logDebug(String.format("Written %s bytes into file, writing %s bytes", totalBytesWritten, chunkData.getChunkBuffer().length));
            fileHandler.writeToTheFile();
            totalBytesWritten += chunkData.getChunkBuffer().length;
            BinaryLogger.logDebug(String.format("Total bytes written into file: %s", totalBytesWritten));
        } catch (IOException e) {
            BinaryLogger.logDebug(String.format("Writing into file failed after writing %s bytes", totalBytesWritten));
            BinaryDataException exception = new BinaryDataException(8001,
                    String.format("%s due to %s", "Binary operation failed due to IO Operation ", e.getMessage()), e, blobID);
            this.handleError(exception);
            // False tells the consumer loop to stop taking chunks.
            return false;
        }
        return true;
    }

    private void handleError(Exception ex) {
        this.raiseError(ex);
    }
}
