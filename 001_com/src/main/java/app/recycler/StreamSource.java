package app.recycler;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The peer of a JS kony.types.RawBytes: bytes held as a Bitmap (content type 1004), as encoded bytes (1005), or in a
 * file or content Uri that is read when needed (1003).
 */
public final class StreamSource extends KonyJSObject {

	public static final int CONTENT_STREAM = 1003;
	public static final int CONTENT_BITMAP = 1004;
	public static final int CONTENT_BYTES = 1005;

	private final Object data;
	private final int contentType;

	/** The data: a Bitmap, a byte[], or a file path, File or Uri; contentType 0 takes it from the data. */
	public StreamSource(Object data, int contentType) {
		this.data = data;
		this.contentType = contentType != 0 ? contentType
				: data instanceof Bitmap ? CONTENT_BITMAP : data instanceof byte[] ? CONTENT_BYTES : CONTENT_STREAM;
	}

	public int getContentType() {
		return contentType;
	}

	public Object getData() {
		return data;
	}

	public InputStream getInputStream() throws IOException {
		if (data instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) data);
		}
		if (data instanceof Bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, out);
			return new ByteArrayInputStream(out.toByteArray());
		}
		if (data instanceof Uri && !"file".equals(((Uri) data).getScheme())) {
			return KonyMain.getAppContext().getContentResolver().openInputStream((Uri) data);
		}
		String path = data instanceof Uri ? ((Uri) data).getPath() : data instanceof File ? ((File) data).getPath() : String.valueOf(data);
		return new FileInputStream(path);
	}
}
