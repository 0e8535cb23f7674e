/*
 * Keeps a bounded set of log files in one directory, each named with a fixed prefix, a timestamp
 * and ".log", together with an open writer for the newest file. updateLogRotator rescans the
 * directory for matching files, orders them by name, deletes the oldest beyond the limit, and
 * takes the last one as current or names a new file. rotateLogFile closes the writer, names a new
 * file, opens it and trims the oldest. Nothing here synchronizes, so callers must serialize access
 * to the rotator themselves.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LoggerException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LogRotator {

    private String logsDumpLocation;
    /**
     * Public because the persister reads it directly as its size threshold.
     */
    public int maxFileSize;
    private int queueSize;
    private String logFileNamePrefix = "KonyLogger";
    private String lastLogfile;
    private FileWriter lastLogFileWriter = null;
    private LinkedList<String> logfilesGeneratedTillNow;


    public LogRotator(String logDumpLoc, int logFileQueueSize, int maxFileSize) throws LoggerException{
        updateLogRotator(logDumpLoc, logFileQueueSize,  maxFileSize);
    }

    public void updateLogRotator(String logDumpLoc, int logFileQueueSize, int maxFileSize) throws LoggerException {
        this.logsDumpLocation = logDumpLoc;
        // The list is rebuilt from disk on every update, so earlier in-memory entries are dropped.
        logfilesGeneratedTillNow = new LinkedList<String>();
        this.queueSize = logFileQueueSize;
        this.maxFileSize = maxFileSize;
        // Names are later formed by plain concatenation, so the location must already end with a
        // path separator.
        File folderPath = new File(this.getLogDumpLocation());
        List<File> logFileList = new ArrayList<File>();
        if(folderPath.exists()) {
        	for(File logFile: folderPath.listFiles()) {
        		// Matching ignores case on both the prefix and the ".log" suffix.
        		if(logFile.getName().toLowerCase(Locale.US).startsWith(logFileNamePrefix.toLowerCase(Locale.US)) &&
               	    logFile.getName().toLowerCase(Locale.US).endsWith(".log".toLowerCase(Locale.US))) {
               	    logFileList.add(logFile);
        		}
        	}
        }
        if(logFileList.size() > 0) {
	    	File[] logFilesForInitialValues = logFileList.toArray(new File[logFileList.size()]);
	        Arrays.sort(logFilesForInitialValues, new Comparator<File>(){
	        	public int compare(File f1, File f2)
	            {
	                // Case-insensitive name order, which decides which files count as oldest.
	                return f1.getName().compareToIgnoreCase(f2.getName());
	            }
	        });
	        for(File logFile : logFilesForInitialValues) {
	        	String logFileAbsolutePath = logFile.getPath();
	            logfilesGeneratedTillNow.addLast(logFileAbsolutePath);
	        }
	        //Delete files which are not in the queue
	        while(logfilesGeneratedTillNow.size() > queueSize) {
	            String logFileToDelete = logfilesGeneratedTillNow.removeFirst();
	            new File(logFileToDelete).delete();
	        }
        }
        // No existing files, so a new name is chosen. The file itself is created only when
        // getFileWriter opens it.
        if(logfilesGeneratedTillNow.size() == 0) {
            //Create a new log file
            lastLogfile = getNewLogFile();
        }
        else {
            lastLogfile = logfilesGeneratedTillNow.getLast();
        }
    }

    private String getNewLogFile(){
        String newLogFile = this.getLogDumpLocation()+
                            logFileNamePrefix+
                            DateTimeUtils.getCurrentTimeStamp()+
                            ".log";
        // Queued as soon as it is named, before the file exists, so it counts toward the limit.
        logfilesGeneratedTillNow.addLast(newLogFile);
        return newLogFile;
    }

    public void rotateLogFile() throws LoggerException	{
    	closeFileWriter();
        lastLogfile = getNewLogFile();
        lastLogFileWriter = getFileWriter();
        // At most one file is removed per rotation. At a limit of 10, the eleventh entry removes
        // the first.
        if(logfilesGeneratedTillNow.size() > queueSize) {
            String logFileToDelete = logfilesGeneratedTillNow.removeFirst();
            //delete the log file
            new File(logFileToDelete).delete();
        }
    }

    public String getCurrentLogFile(){
        return lastLogfile;
    }

    public String getLogDumpLocation() {
        return this.logsDumpLocation;
    }

    public FileWriter getFileWriter() throws LoggerException {
        String lastLogFile = getCurrentLogFile();
        // The cached writer is reused until closeFileWriter clears it.
        if (lastLogFileWriter != null) {
            return lastLogFileWriter;
        }
        try {
            // Opened in append mode, so an existing current file keeps its content. Failures are
            // raised as code 304.
            lastLogFileWriter = new FileWriter(lastLogFile, true);
            return lastLogFileWriter;
        }
        catch (IOException ioException) {
            throw new LoggerException(304, ioException.getMessage(), ioException.getCause());
        }
    }

    public void closeFileWriter() throws LoggerException {
        try {
        	if(lastLogFileWriter != null)
        		lastLogFileWriter.close();
            // Cleared only after a successful close. If close throws, the old writer stays cached
            // and code 305 is raised.
            lastLogFileWriter = null;
        }
        catch(IOException ioException) {
            throw new LoggerException(305, ioException.getMessage(), ioException.getCause());
        }
    }

}
