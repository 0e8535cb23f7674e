/*
 * Assembles a multipart HTTP entity from file streams and text parameters. addParams splits a
 * parameter list into file uploads and text fields, or setParams and setSource supply the sources
 * directly; buildEntity opens each stream, records it, and builds the entity. closeStreams must be
 * called afterwards to close every stream buildEntity opened.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 
 * HttpHelper for the MultipartRequest
 *
 */

public final class HttpMultipartBuilder {

	private Hashtable<String, StreamSource> fileSources = null;
	private StreamSource singleSource = null;
	
	/**
	 * Every stream opened by buildEntity, kept so closeStreams can close them after the request.
	 */
	private ArrayList<InputStream> openStreams = new ArrayList<InputStream>(4);
	private List<NameValuePair> textParams = new ArrayList<NameValuePair>();

	/** A service call's params: "filename=NAME" keys upload the file at their value's path, the others go as text. */
	final void addParams(List<NameValuePair> params) {
		FileUploadParams files = new FileUploadParams();
		for (NameValuePair param : params) {
			if (param.getName().startsWith("filename=")) {
				// The text after the prefix becomes the upload key, used later as the part's file
				// name.
				files.add(param.getName().substring("filename=".length()), new StreamSource(param.getValue(), 0));
			} else {
				textParams.add(param);
			}
		}
		setParams(files);
	}

	final HttpEntity build() {
		return buildEntity();
	}
	
	/**
	 * A null argument leaves the earlier file sources unchanged.
	 */
	final void setParams(FileUploadParams files) {
		if(files != null) {
			this.fileSources = files.getFileSources();
		}
	}
	
	final void setSource(StreamSource imageSource) {
		this.singleSource = imageSource;
	}
	
	/**
	 * File sources take precedence, and singleSource is used only when there are none. Each file
	 * part is named "file", and text parts are sent as UTF-8. On any exception it logs and returns
	 * null, but streams opened so far stay listed for closeStreams.
	 */
	final HttpEntity buildEntity() {
		
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			InputStream fs = null;
			
			if(fileSources != null && fileSources.size() > 0) {
				
				for(Object key : fileSources.keySet()) {
					StreamSource source = fileSources.get(key);
					fs = source.getInputStream();
					openStreams.add(fs);
					
					builder.addBinaryBody("file", fs, ContentType.APPLICATION_OCTET_STREAM, (String)key);
				}
				
			}else if(singleSource != null) {
				fs = singleSource.getInputStream();
				openStreams.add(fs);
				builder.addBinaryBody("file", fs);
				
			}
			
			for (NameValuePair param : textParams) {
				builder.addTextBody(param.getName(), param.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
			}
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			return builder.build();


		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- "+e.toString());
		}

		return null;
	}
	
	/**
	 * The list is not cleared, so calling this again closes the same streams again.
	 */
	final void closeStreams() {
		
		if(openStreams == null || openStreams.size() == 0) {
			return;
		}
		
		for(InputStream is : openStreams) {
			ValueConverter.closeQuietly(is);
		}
	}
	
}
