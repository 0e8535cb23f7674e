/*
 * Writes formatted log batches to size-limited rotating files through a LogRotator. Batches arrive
 * on the base class's thread. formatAndPersist buffers formatted lines, tracks the projected size
 * of the current file, and flushes then rotates once the limit is reached. Configuration lives in
 * a static IPersistor shared by all instances. The static updateConfig stores it and then rebuilds
 * or updates the rotator. The static logRotatorLock serializes writes, rotations and configuration
 * changes. When no config or null values are given, the defaults are 10 files and 10240.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LogRotator;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class FileLogPersister extends BaseLogPersister {

    private LogRotator logRotator;
    /**
     * Static, so it serializes every instance's rotator access, not just this one's.
     */
    private static Object logRotatorLock = new Object();
    /**
     * Read by both getters through a cast to FilePersistorConfig, so any other IPersistor
     * implementation set here raises ClassCastException.
     */
    protected static IPersistor properties = null;

    public FileLogPersister() {
        super();
        // Reads the static properties as they are at construction time. If none were set, the
        // defaults apply.
        createLogRotator();
    }

    public void updateConfig() {
        synchronized (logRotatorLock) {
            try {
                // A null rotator means creation failed earlier, so it is built again. Otherwise
                // the existing one is reconfigured in place.
                if (logRotator == null) {
                    createLogRotator();
                } else {
                    this.logRotator.updateLogRotator(LoggerUtils.getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
                }
            } catch (LoggerException e1) {
                LoggerUtils.handleException(e1);
            } catch (Exception e) {
                LoggerUtils.log("Error in updating file config " + e.getMessage());
            }
        }
    }

    /**
     * Failures are only reported, which leaves logRotator null.
     */
    private void createLogRotator() {
        try {
            logRotator = new LogRotator(LoggerUtils.getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
            LoggerUtils.log("Error in creating file persistor " + e.getMessage());
        }
    }

    // Stores the configuration and applies it to the given persister, if any
    public static void updateConfig(IPersistor persistorSpecificProperties, FileLogPersister object) {
        // Stored before the instance update so that the getters see the new values.
        properties = persistorSpecificProperties;
        if(object!=null)object.updateConfig();
    }

    @Override
    public void receivedStatement(LogStatement logStatement){
        // do nothing
    }

    @Override
    public StringBuilder format(LogStatement logStatement) throws LogFormatException {
	    try {
			return LogFormatterUtils.formatString(logStatement, false);
		} catch (LoggerException e) {
			throw new LogFormatException(e,false);
		}
	}

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException
    {

        // Starts from the current file's length on disk, which is 0 if the file does not exist
        // yet.
        File logFile = new File(logRotator.getCurrentLogFile());
        long logFileSize = logFile.length();
        StringBuilder logsFormatterBuffer = new StringBuilder();
        for(LogStatement logStatement : logStatements)
        {
            try {
                StringBuilder formattedLogStatement = format(logStatement);
                logsFormatterBuffer.append(formattedLogStatement);
                logsFormatterBuffer.append("\n");
                // Adds the characters plus one for the newline. Example: file at 10000, limit
                // 10240, a 239-character line gives 10240, which meets the limit, so the buffer is
                // flushed and the file rotated.
                logFileSize = logFileSize + formattedLogStatement.length()+1; // new line
                //Check if file size threshold is reached
                if(logFileSize >= logRotator.maxFileSize) {
                    //flush the content to file and create new log file
                    persist(logsFormatterBuffer.toString());
                    // Clears the buffer so the lines just written are not repeated in the new
                    // file.
                    logsFormatterBuffer.setLength(0);
                    synchronized (logRotatorLock) {
                        logRotator.rotateLogFile();
                    }
                    // The new file starts empty, so the count restarts from zero.
                    logFileSize = 0;
                }
            } catch (LogFormatException e) {
                handleLogFormatException(e);
            } catch (LogPersistException e) {
                handleLogPersistException(e);
            }
        }
        // Skips the final write when nothing has been counted since the last rotation or since an
        // empty start. Otherwise it writes what remains in the buffer, which may be empty.
        if(logFileSize != 0) {
            //Flush the content to file
            persist(logsFormatterBuffer.toString());
        }

    }

    @Override
    public void persist(String logStatementsToPersist) throws LogPersistException {
    	try {
            //maintain thread safety
            synchronized (logRotatorLock) {
    		    // Held so that a rotation or config update cannot swap the writer mid-write.
    		    // getFileWriter opens the file lazily if no writer is cached.
    		    writeToFile(logRotator.getFileWriter(), logStatementsToPersist);
            }
		} catch (LoggerException e) {
			// Wrapped as non-exiting, so inside the loop the caller reports it and continues.
			throw new LogPersistException(e, false);
		}
    	catch (Exception e) {
    		// Any other exception is printed and swallowed, and the batch's text is lost.
    		e.printStackTrace();
		}
    }

    public void writeToFile(FileWriter aFileWriter, String aMessage) throws LoggerException {
    	try {
    		aFileWriter.write(aMessage);
    		aFileWriter.flush();
    	}
    	catch (IOException ioException) {
    		// Code 303 carries the IOException's message and its cause, not the IOException
    		// itself.
    		throw new LoggerException(303, ioException.getMessage(), ioException.getCause());
    	}
    }
    public int getMaxNumberOfLogFiles() {
        FilePersistorConfig currentConfiguration = (FilePersistorConfig)properties;
        if (currentConfiguration != null) {
            Integer file_rotatiion_count = currentConfiguration.getMaxNumberOfLogFiles();
            if(file_rotatiion_count != null){
                return file_rotatiion_count;
            }
        }
        // Default number of files kept when the config is absent or gives no count.
        return 10;
    }

    public int getMaxFileSize() {
        FilePersistorConfig currentConfiguration = (FilePersistorConfig)properties;
        if (currentConfiguration != null) {
            Integer file_rotation_size = currentConfiguration.getMaxFileSize();
            if(file_rotation_size!= null){
                return file_rotation_size;
            }
        }
        // Default size threshold, compared with the character-based running count in
        // formatAndPersist.
        return 10240;
    }
}
