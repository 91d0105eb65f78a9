package com.solvavo.libintf;

/**
 * A library in the name style: subclasses define execute(String, args) or execute(int, args)
 * with getMethods(); each execute reaches the other through getMethods().
 */
public abstract class JSLibrary implements Library {
	/**
	 * One shared empty array serves as both the default method list and the default property list.
	 */
	private static final String[] NO_NAMES = new String[0];

	/**
	 * Null by default: a library without a namespace of its own (APMMetricsLib, ReactNativeLib,
	 * ...) is named by the key it is registered under.
	 */
	public String getNameSpace() {
		return null;
	}

	public String[] getMethods() {
		return NO_NAMES;
	}

	/** Runs method index of getMethods() through execute(String, args). */
	public Object[] execute(int index, Object[] args) {
		// An index outside getMethods() throws ArrayIndexOutOfBoundsException, so a class listing
		// no methods cannot be called by index.
		return execute(getMethods()[index], args);
	}

	/** The names of the script-visible properties of instances. */
	public String[] getProperties() {
		return NO_NAMES;
	}

	/** The nested classes of this namespace. */
	public Library[] getClasses() {
		// A new empty array is returned on each call.
		return new Library[0];
	}

	/** Makes a script object of this class (the constructor call); null when it has none. */
	public Object createInstance(Object[] args) {
		return null;
	}

	public Object createInstance(Object[] args, long context) {
		// The context is ignored unless a subclass overrides this overload.
		return createInstance(args);
	}

	/**
	 * Does nothing by default.
	 */
	public void configureInstance(Object instance) {
	}
}
