package runtime;

import com.solvavo.libintf.Library;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;

/** Small helpers of the runtime. */
public final class RuntimeUtils {

	private RuntimeUtils() {
	}

	/** Closes it if it is there, ignoring a failure to close. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}

	/** Each of the library's method names mapped to its index, the id that {@link Library#execute} takes. */
	public static HashMap<String, Integer> getFunctionIds(Library library) {
		HashMap<String, Integer> ids = new HashMap<>();
		String[] methods = library.getMethods();
		for (int i = 0; i < methods.length; i++) {
			ids.put(methods[i], i);
		}
		return ids;
	}
}
