package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Puts libraries into a global scope: namespace objects nested by the dots of getNameSpace(),
 * methods as functions, classes as constructors. Call inside an entered Context.
 */
final class LibraryBinder {
	/** The names 005 GlobalLib.execute answers; it lists no methods. */
	private static final String[] GLOBAL_FUNCTIONS = {"alert", "importScripts"};
	private final KonyJavaScriptVM vm;
	private final LibraryNamespace global;

	LibraryBinder(KonyJavaScriptVM vm, LibraryNamespace global) {
		this.vm = vm;
		this.global = global;
	}

	/** key: the registry name (an upper-case key is a class), or null. */
	void bind(Library library, String key) {
		if (key != null && library instanceof JSLibrary) {
			// A registry proxy builds its library on first use; configureInstance(null) is a no-op
			// call that makes it, so getNameSpace() has a library to ask.
			((JSLibrary) library).configureInstance(null);
		}
		// A library without a namespace of its own is named by the key it is registered under (JSLibrary).
		String namespace = library.getNameSpace() != null ? library.getNameSpace() : key != null ? key : "";
		// Only a JSLibrary under a key starting with an upper-case letter is bound as a class.
		if (key != null && key.length() > 0 && Character.isUpperCase(key.charAt(0)) && library instanceof JSLibrary) {
			// Example: namespace "voltmx.ui", key "Widget" gives the path "voltmx.ui.Widget". A
			// namespace already ending in ".Widget" is used as it stands.
			boolean named = namespace.equals(key) || namespace.endsWith("." + key);
			defineClass(named ? namespace : join(namespace, key), (JSLibrary) library, true);
			// A class library can list further classes (the "Widget" entry lists voltmx.ui.Label...).
			bindClasses(namespace, (JSLibrary) library);
			return;
		}
		Scriptable target = namespace(namespace);
		String[] methods = library.getMethods();
		// The fallback list applies only to a library bound into the global scope itself.
		if (library instanceof JSLibrary && (methods == null || methods.length == 0) && target == global) {
			// In the global scope only those names are functions: any other unknown name stays a ReferenceError.
			methods = GLOBAL_FUNCTIONS;
		}
		if (library instanceof JSLibrary && (methods == null || methods.length == 0)) {
			// A plain object already at the path gets no fallback, so the library's names are not
			// answered there.
			if (target instanceof LibraryNamespace) {
				((LibraryNamespace) target).unlisted.add(library);
			}
		} else {
			for (int i = 0; methods != null && i < methods.length; i++) {
				// The position in getMethods is the index that index-style execute receives, so
				// the order of that array matters.
				LibraryMethod method = new LibraryMethod(vm, library, methods[i], i, false);
				ScriptRuntime.setFunctionProtoAndParent(method, global);
				ScriptableObject.putProperty(target, methods[i], method);
			}
		}
		if (library instanceof JSLibrary) {
			bindClasses(namespace, (JSLibrary) library);
		}
	}

	private void bindClasses(String namespace, JSLibrary library) {
		// Nested JSLibraries become classes at the library's namespace joined with their own.
		// Other nested libraries are bound like unkeyed libraries.
		for (Library nested : library.getClasses()) {
			if (nested instanceof JSLibrary) {
				defineClass(join(namespace, nested.getNameSpace()), (JSLibrary) nested, false);
			} else {
				bind(nested, null);
			}
		}
	}

	/**
	 * keyed: bound under a registry key. Two classes at one path are joined, whichever binds first: a
	 * listed class (getClasses: voltmx.ui.Toast of the "Widget" entry) becomes the partner of the one
	 * there, any other takes the path with the one there as its partner (LibraryClass.setPartner).
	 */
	private void defineClass(String path, JSLibrary library, boolean keyed) {
		int dot = path.lastIndexOf('.');
		Scriptable parent = namespace(dot < 0 ? "" : path.substring(0, dot));
		String name = path.substring(dot + 1);
		LibraryClass constructor = new LibraryClass(vm, library, global);
		Object old = ScriptableObject.hasProperty(parent, name) ? ScriptableObject.getProperty(parent, name) : null;
		if (old instanceof LibraryClass) {
			// The constructor made above is dropped here and vm.classes keeps the earlier one.
			if (!keyed) {
				((LibraryClass) old).setPartner(constructor);
				return;
			}
			constructor.setPartner((LibraryClass) old);
		}
		// A namespace made earlier at this path, for deeper names, has its properties copied onto
		// the constructor so they stay reachable.
		if (old instanceof LibraryNamespace) {
			for (Object id : ((LibraryNamespace) old).getIds()) {
				ScriptableObject.putProperty(constructor, id.toString(), ScriptableObject.getProperty((Scriptable) old, id.toString()));
			}
		}
		ScriptableObject.putProperty(parent, name, constructor);
		// The map is keyed by the last segment only, so a later class with the same short name
		// replaces the earlier entry.
		vm.classes.put(name, constructor);
	}

	/** The namespace object at a dotted path, made where missing ("" is the global). */
	private Scriptable namespace(String dotted) {
		Scriptable object = global;
		if (dotted.length() == 0) {
			return object;
		}
		for (String name : dotted.split("\\.")) {
			Object child = ScriptableObject.hasProperty(object, name) ? ScriptableObject.getProperty(object, name) : null;
			// A non-object value at a segment is overwritten by a new namespace. Existing objects,
			// constructors included, are reused.
			if (!(child instanceof Scriptable)) {
				LibraryNamespace created = new LibraryNamespace(vm);
				created.setParentScope(global);
				created.setPrototype(ScriptableObject.getObjectPrototype(global));
				ScriptableObject.putProperty(object, name, created);
				child = created;
			}
			object = (Scriptable) child;
		}
		return object;
	}

	private static String join(String namespace, String name) {
		return namespace.length() == 0 ? name : namespace + "." + name;
	}
}
