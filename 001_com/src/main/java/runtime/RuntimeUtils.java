package runtime;

import com.solvavo.libintf.Library;

import java.util.HashMap;

/** Helpers of the runtime's generated JS-API wrappers. */
public final class RuntimeUtils {

	private RuntimeUtils() {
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
