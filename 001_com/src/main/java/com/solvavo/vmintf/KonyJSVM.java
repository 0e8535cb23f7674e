package com.solvavo.vmintf;

import android.view.View;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The VM's side of the libraries: the native libraries exposed to JS by namespace, the JS constructors that a
 * {@link JSLibrary} backs, and the peers created through them.
 */
public final class KonyJSVM {

	private static final Map<String, Library> libraries = new ConcurrentHashMap<>();
	private static final Map<String, JSLibrary> constructors = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();
	private static final Map<String, Function> globalFunctions = new ConcurrentHashMap<>();
	private static final Map<Long, Object> persistents = new ConcurrentHashMap<>();

	private KonyJSVM() {
	}

	public static void registerLibrary(Library library) {
		libraries.put(library.getNameSpace(), library);
	}

	/** Registers a library that backs the JS constructor of that name, such as kony.media.Media. */
	public static void registerJSLibrary(String jsConstructor, JSLibrary library) {
		constructors.put(jsConstructor, library);
		registerLibrary(library);
	}

	/** The library that backs a JS constructor: the VM calls the methods of the constructor's objects on it. */
	public static JSLibrary getConstructor(String jsConstructor) {
		return constructors.get(jsConstructor);
	}

	public static Library getLibrary(String nameSpace) {
		return libraries.get(nameSpace);
	}

	/** Calls a JS constructor: the library that owns it makes the peer, which gets the new object's handle. */
	public static KonyJSObject createJSObject(String jsConstructor, Object[] args) {
		JSLibrary library = constructors.get(jsConstructor);
		if (library == null) {
			throw new IllegalArgumentException("No library backs " + jsConstructor);
		}
		long handle = handles.incrementAndGet();
		KonyJSObject peer = (KonyJSObject) library.createInstance(args, handle);
		peer.setJSObject(handle);
		return peer;
	}

	/** Registers a library under a namespace of its own choosing, for libraries that name none themselves. */
	public static void registerLibrary(String nameSpace, Library library) {
		libraries.put(nameSpace, library);
	}

	/** Defines a global JS function by its dotted name, as the app's scripts do (e.g. _kony.mvc.destroyController). */
	public static void defineFunction(String name, Function function) {
		globalFunctions.put(name, function);
	}

	/** The global JS function of that name, or null. */
	public static Function getFunction(String name) {
		return globalFunctions.get(name);
	}

	/** Keeps a JS value alive for native code: the handle stays valid until {@link #disposePersistent}. */
	public static long createPersistent(Object value) {
		long handle = handles.incrementAndGet();
		persistents.put(handle, value);
		return handle;
	}

	public static void disposePersistent(long handle) {
		persistents.remove(handle);
	}

	/** Installs the handler of native crash signals; the VM here runs no native code, so there is none to catch. */
	public static void registerSignalHandler() {
	}

	/** A handle that JS (and FFI code) holds on a native view; disposed with {@link #disposePersistent}. */
	public static long createV8Object(View view) {
		return createPersistent(view);
	}

	/** A property of a JS model object. */
	public static Object getModelProperty(Object model, String name) {
		return model instanceof LuaTable ? ((LuaTable) model).getTable(name) : LuaNil.nil;
	}

	public static Object getPersistent(long handle) {
		return persistents.get(handle);
	}
}
