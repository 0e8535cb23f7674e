package app.recycler;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

/** Backs the JS constructors of the value types that native APIs hand to JS: kony.types.RawBytes, kony.io.File, kony.image.Image. */
public final class JSTypesLibrary extends JSLibrary {

	private static final String RAW_BYTES = "kony.types.RawBytes";
	private static final String FILE = "kony.io.File";

	private final String constructor;

	private JSTypesLibrary(String constructor) {
		this.constructor = constructor;
	}

	public static void registerAll() {
		for (String constructor : new String[]{RAW_BYTES, FILE}) {
			KonyJSVM.registerJSLibrary(constructor, new JSTypesLibrary(constructor));
		}
	}

	@Override
	public Object createInstance(Object[] args, long id) {
		Object source = args[0];
		switch (constructor) {
			case RAW_BYTES:
				return new StreamSource(source, 0);
			default:
				return new FileObject(source);
		}
	}

	@Override
	public String getNameSpace() {
		return constructor;
	}

	/** The objects' own methods are reached through their peers. */
	@Override
	public String[] getMethods() {
		return new String[0];
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return null;
	}
}
