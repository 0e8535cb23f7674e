package app.recycler;

import java.io.InputStream;
import java.util.Hashtable;

/** A call to a service: set up with options, method, headers and params, then executed; its response read back. */
public interface ServiceRequest {

	void setOptions(Hashtable<Object, Object> options);

	/** 0 POST, 1 GET. */
	void setMethodType(int type);

	void addHeader(String key, String value);

	void addParam(Object key, Object value);

	void setResponseType(int type);

	void setFollowRedirects(boolean followRedirects);

	void setFollowPermanentRedirects(boolean followPermRedirects);

	void execute();

	boolean isSuccess();

	int getResponseCode();

	int getStatusCode();

	String getErrorMessage();

	InputStream getResponseStream();

	InputStream getBodyStream();

	void close();
}
