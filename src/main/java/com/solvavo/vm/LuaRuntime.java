package com.solvavo.vm;

/**
 * Process-wide switches of the Lua interpreter: debug mode, prototype preparation and the
 * attached debugger.
 */
public final class LuaRuntime {

	/** When set, VmExecutor.create returns a DebugVmExecutor. */
	public static boolean debugMode;

	/** Told about every call and return while attached; null when no debugger is attached. */
	public static Debugger debugger;

	private LuaRuntime() {
	}

	/**
	 * Called once per prototype before its first run. Nested prototypes are prepared when their
	 * closures first run.
	 */
	public static void prepare(LuaPrototype prototype) {
		// Only marks the prototype, so a repeated call changes nothing.
		prototype.prepared = true;
	}

	/** Receives call reports from VmExecutor. enter/leave bracket the name lookup. */
	public interface Debugger {
		void enter();

		void leave();

		void onCall(String method, boolean isLua);

		void onReturn(String method);
	}
}
