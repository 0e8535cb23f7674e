package app.recycler;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.IntentSender;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Loads and stores images: the orientation a photo was taken in, and the device's gallery (Pictures/album). */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** The bitmap turned upright as the EXIF data of its encoded bytes, file or Uri says. */
	static Bitmap adjustBitmap(Object data, Bitmap bitmap) {
		InputStream in = null;
		try {
			in = data instanceof byte[] ? new ByteArrayInputStream((byte[]) data) : new StreamSource(data, 0).getInputStream();
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			return bitmap;
		} finally {
			ValueConverter.closeQuietly(in);
		}
	}

	/** The image at the Uri (a file or content Uri), its size in opts; null when it can't be read. */
	public static Bitmap load(Uri uri, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = KonyMain.getAppContext().getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException | SecurityException e) {
			return null;
		} finally {
			ValueConverter.closeQuietly(in);
		}
	}

	private static String fileName(String imageName, String extension) {
		String ext = extension != null ? extension : "png";
		String name = imageName != null ? imageName : "IMG_" + System.currentTimeMillis();
		return name.endsWith("." + ext) ? name : name + "." + ext;
	}

	private static String relativePath(String albumName) {
		return Environment.DIRECTORY_PICTURES + (albumName != null ? "/" + albumName : "") + "/";
	}

	private static void write(Bitmap bitmap, String extension, OutputStream out) throws IOException {
		try {
			bitmap.compress("jpg".equals(extension) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			ValueConverter.closeQuietly(out);
		}
	}

	/**
	 * Stores the image in the gallery through MediaStore (Android 10 and later): a new entry, or the one of that name in
	 * the album when overwrite is set. Its content Uri, or null when it could not be written.
	 */
	static String saveImage(Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extension,
			boolean handleRecoverableException, Object onSuccess, Object onFailure) throws IOException {
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		String name = fileName(imageName, extension);
		Uri uri = overwrite ? findImageUri(albumName, name) : null;
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "jpg".equals(extension) ? "image/jpeg" : "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(albumName));
			uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
		}
		if (uri == null) {
			return null;
		}
		OutputStream out;
		try {
			out = resolver.openOutputStream(uri, "wt");
		} catch (RecoverableSecurityException e) {
			// another app's image: the user may grant it; KonyImage then ends quietly, else it reports the failure
			Activity activity = KonyMain.getActivityContext();
			if (!handleRecoverableException || activity == null) {
				throw new SecurityException(e.getMessage());
			}
			try {
				activity.startIntentSenderForResult(e.getUserAction().getActionIntent().getIntentSender(), 0, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException sendFailure) {
				throw new SecurityException(e.getMessage());
			}
			throw e;
		}
		if (out == null) {
			return null;
		}
		write(bitmap, extension, out);
		return uri.toString();
	}

	/** Stores the image as a file in Pictures/album (before Android 10). Its path, or null. */
	static String saveImageLegacy(Bitmap bitmap, String albumName, String imageName, boolean overwrite, String extension) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName != null ? albumName : "");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, fileName(imageName, extension));
		if (file.exists() && !overwrite) {
			file = new File(dir, fileName(null, extension));
		}
		write(bitmap, extension, new FileOutputStream(file));
		return file.getAbsolutePath();
	}

	/** The gallery's entry of that name in the album, or null. */
	static Uri findImageUri(String albumName, String imageName) {
		Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		Cursor cursor = KonyMain.getAppContext().getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.RELATIVE_PATH + "=?",
				new String[]{imageName, relativePath(albumName)}, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? Uri.withAppendedPath(images, String.valueOf(cursor.getLong(0))) : null;
		} finally {
			cursor.close();
		}
	}

	static Uri findImageUriLegacy(String albumName, String imageName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName != null ? albumName : "");
		File file = new File(dir, imageName);
		return file.isFile() ? Uri.fromFile(file) : null;
	}
}
