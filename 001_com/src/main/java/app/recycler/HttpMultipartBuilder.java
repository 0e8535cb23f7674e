package app.recycler;

import com.solvavo.android.KonyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 
 * HttpHelper for the MultipartRequest
 *
 */

public final class HttpMultipartBuilder {

	private Hashtable<String, ImageSource> fileSources = null;
	private ImageSource singleSource = null;
	
	private ArrayList<InputStream> openStreams = new ArrayList<InputStream>(4);
	
	final void setParams(FileUploadParams files) {
		if(files != null) {
			this.fileSources = files.getFileSources();
		}
	}
	
	final void setSource(ImageSource imageSource) {
		this.singleSource = imageSource;
	}
	
	final HttpEntity buildEntity() {
		
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			InputStream fs = null;
			
			if(fileSources != null && fileSources.size() > 0) {
				
				for(Object key : fileSources.keySet()) {
					ImageSource source = fileSources.get(key);
					fs = source.getInputStream();
					openStreams.add(fs);
					
					builder.addBinaryBody("file", fs, ContentType.APPLICATION_OCTET_STREAM, (String)key);
				}
				
			}else if(singleSource != null) {
				fs = singleSource.getInputStream();
				openStreams.add(fs);
				builder.addBinaryBody("file", fs);
				
			}
			
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			return builder.build();


		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- "+e.toString());
		}

		return null;
	}
	
	final void closeStreams() {
		
		if(openStreams == null || openStreams.size() == 0) {
			return;
		}
		
		for(InputStream is : openStreams) {
			StreamUtils.closeQuietly(is);
		}
	}
	
}
