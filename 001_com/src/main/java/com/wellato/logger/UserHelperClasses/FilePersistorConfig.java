package com.wellato.logger.UserHelperClasses;

/** Configuration of the file persister; an unset value keeps the default (10 files of 10240 bytes). */
public class FilePersistorConfig implements IPersistor {

	private Integer maxNumberOfLogFiles;
	private Integer maxFileSize;

	public FilePersistorConfig() {
	}

	@Override
	public int getType() {
		return 1;
	}

	public Integer getMaxNumberOfLogFiles() {
		return maxNumberOfLogFiles;
	}

	public void setMaxNumberOfLogFiles(Integer maxNumberOfLogFiles) {
		this.maxNumberOfLogFiles = maxNumberOfLogFiles;
	}

	public Integer getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Integer maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
}
