package runtime;

import java.io.Closeable;
import java.io.IOException;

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
}
