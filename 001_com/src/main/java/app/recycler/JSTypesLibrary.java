/*
 * Gives JS its RawBytes, File and Image constructors. registerAll registers one instance per
 * constructor name with the VM, and the name held by each instance picks the branch of
 * createInstance that builds the native peer from the first argument. None of the three exposes
 * methods here: getMethods is empty and execute returns null.
 */
package app.recycler;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

/** Backs the JS constructors of the value types that native APIs hand to JS: kony.types.RawBytes, kony.io.File, kony.image.Image. */
public final class JSTypesLibrary extends JSLibrary {

	private static final String RAW_BYTES = "kony.types.RawBytes";
	private static final String FILE = "kony.io.File";
	private static final String IMAGE = "kony.image.Image";

	private final String constructor;

	private JSTypesLibrary(String constructor) {
		this.constructor = constructor;
	}

	public static void registerAll() {
		for (String constructor : new String[]{RAW_BYTES, FILE, IMAGE}) {
			KonyJSVM.registerJSLibrary(constructor, new JSTypesLibrary(constructor));
		}
	}

	@Override
	public Object createInstance(Object[] args, long id) {
		// Each constructor reads only its first argument, so at least one must be passed.
		Object source = args[0];
		switch (constructor) {
			case RAW_BYTES:
				return new StreamSource(source, 0);
			case FILE:
				return new FileObject(source);
			// Only the image name reaches this branch, since registerAll registers no other names.
			// The source's type picks the KonyImage constructor, checked in the order shown; any
			// other value, null included, is passed on as its string form.
			default:
				if (source instanceof StreamSource) {
					return new KonyImage((StreamSource) source, id);
				}
				if (source instanceof Bitmap) {
					return new KonyImage((Bitmap) source, id);
				}
				if (source instanceof KonyImage) {
					return new KonyImage((KonyImage) source, id);
				}
				if (source instanceof LuaWidget) {
					return new KonyImage((LuaWidget) source, id);
				}
				return new KonyImage(String.valueOf(source), id);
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
