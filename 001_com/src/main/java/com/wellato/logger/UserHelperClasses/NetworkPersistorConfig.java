package com.wellato.logger.UserHelperClasses;

/** Configuration of the network persister: the log ingestion URL and the size in bytes to buffer before a send. */
public class NetworkPersistorConfig implements IPersistor {

	private String URL;
	private Integer maxBufferSize;

	@Override
	public int getType() {
		return 4;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public Integer getMaxBufferSize() {
		return maxBufferSize;
	}

	public void setMaxBufferSize(Integer maxBufferSize) {
		this.maxBufferSize = maxBufferSize;
	}
}
