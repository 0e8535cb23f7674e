package runtime;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Keeps values that must outlive the process (such as the geofences that were created): each key is a file of its
 * own under the app's files directory, holding the serialized value.
 */
public final class PersistentStore {

	private final File dir;

	public PersistentStore(Context context) {
		dir = new File(context.getFilesDir(), "konystore");
	}

	/** The value written under key, or null when there is none or it can't be read. */
	public Object read(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public boolean write(String key, Hashtable value) {
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
			out.writeObject(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
