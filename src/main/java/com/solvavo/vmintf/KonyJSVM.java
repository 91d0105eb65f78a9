package com.solvavo.vmintf;

import android.view.View;

import com.solvavo.vm.LuaError;

import org.mozilla.javascript.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Native-side helpers of the script engine: JS objects made from Java, the handle table that
 * pins JS objects for Java code, and the device-id cipher.
 */
public final class KonyJSVM {
	/**
	 * Numbering starts at 1, so 0 is never a handle; Function uses 0 to mean it has none.
	 */
	private static final AtomicLong nextHandle = new AtomicLong(1);
	/** Handle to a pinned object, or to a WeakReference for handles that do not pin. */
	private static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();

	private KonyJSVM() {
	}

	static long register(Object object, boolean pinned) {
		long handle = nextHandle.getAndIncrement();
		// Every 1024th registration sweeps out weak entries whose objects were collected, so dead
		// handles do not pile up.
		if (handle % 1024 == 0) {
			for (Iterator<Object> it = handles.values().iterator(); it.hasNext(); ) {
				Object value = it.next();
				if (value instanceof WeakReference && ((WeakReference<?>) value).get() == null) {
					it.remove();
				}
			}
		}
		// Unpinned entries hold the object weakly, so the table alone does not keep it alive.
		handles.put(handle, pinned ? object : new WeakReference<Object>(object));
		return handle;
	}

	static Object resolve(long handle) {
		Object value = handles.get(handle);
		// Returns null for an unknown handle or for a weak one whose object was collected.
		return value instanceof WeakReference ? ((WeakReference<?>) value).get() : value;
	}

	/** Runs the constructor at the dotted name jsClass and returns the Java object it made. */
	public static Object createJSObject(String jsClass, Object[] args) {
		KonyJavaScriptVM vm = KonyJavaScriptVM.current;
		// Rhino needs an entered context on this thread; the finally block leaves it.
		KonyJavaScriptVM.FACTORY.enterContext();
		try {
			Object constructor = vm.lookup(jsClass);
			if (!(constructor instanceof LibraryClass)) {
				// Falls back to the class registered under the last part of the name, so
				// "a.b.Label" tries "Label".
				constructor = vm.classes.get(jsClass.substring(jsClass.lastIndexOf('.') + 1));
			}
			if (constructor == null) {
				throw new LuaError("No such class: " + jsClass, 108);
			}
			return ((LibraryClass) constructor).newInstance(args).javaObject;
		} finally {
			Context.exit();
		}
	}

	/** A new handle that keeps the object of handle alive until disposePersistent. */
	public static long createPersistent(long handle) {
		Object object = resolve(handle);
		if (object == null) {
			throw new IllegalArgumentException("No JS object for handle " + handle);
		}
		// The new handle is pinned even when the source handle was weak, and both handles stay
		// valid.
		return register(object, true);
	}

	public static void disposePersistent(long handle) {
		handles.remove(handle);
	}

	/** A pinned JS object for a native view. */
	public static long createV8Object(View view) {
		return register(KonyJavaScriptVM.current.wrap(view), true);
	}

	/** Drops the current VM's scope and every handle; initContext makes a new scope. */
	public static void disposeContext(Object context) {
		KonyJavaScriptVM vm = KonyJavaScriptVM.current;
		if (vm != null) {
			// Only the current VM is reset, but the handles of every VM are cleared below.
			vm.scope = null;
			vm.classes.clear();
		}
		// Every handle, pinned or not, becomes invalid, and resolve then returns null for it.
		handles.clear();
	}

	/**
	 * mode 1 encrypts data, mode 0 decrypts what mode 1 made (AES-GCM; the 12-byte IV leads the
	 * output). keyType selects the key.
	 */
	public static byte[] parseData(byte[] data, int mode, int keyType) {
		if (mode != 0 && mode != 1) {
			throw new IllegalArgumentException("parseData mode must be 0 or 1: " + mode);
		}
		try {
			// The 32-byte SHA-256 digest serves as an AES-256 key, and each keyType gives a
			// different key.
			byte[] key = MessageDigest.getInstance("SHA-256")
					.digest(("com.solvavo.vmintf.KonyJSVM.key" + keyType).getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			if (mode == 1) {
				byte[] iv = new byte[12];
				// A fresh random IV on each call, so encrypting the same data twice gives
				// different output.
				new SecureRandom().nextBytes(iv);
				cipher.init(Cipher.ENCRYPT_MODE, spec, new GCMParameterSpec(128, iv));
				byte[] sealed = cipher.doFinal(data);
				// The output is 12 IV bytes, then the ciphertext with its 16-byte tag. For
				// example, 5 bytes in give 33 bytes out.
				byte[] out = new byte[iv.length + sealed.length];
				System.arraycopy(iv, 0, out, 0, iv.length);
				System.arraycopy(sealed, 0, out, iv.length, sealed.length);
				return out;
			}
			// The IV is read from the first 12 bytes. A changed byte makes doFinal fail the tag
			// check, which is reported as IllegalArgumentException.
			cipher.init(Cipher.DECRYPT_MODE, spec, new GCMParameterSpec(128, data, 0, 12));
			return cipher.doFinal(data, 12, data.length - 12);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("parseData failed", e);
		}
	}

	/**
	 * 1 when FIPS mode can be used: the OpenSSL FIPS provider module is in the native library
	 * directory lib and its configuration in path; else 0.
	 */
	public static int fipsEnable(String path, String lib) {
		// Both must exist as regular files; a directory with either name gives 0.
		return new File(lib, "fips.so").isFile() && new File(path, "fipsmodule.cnf").isFile() ? 1 : 0;
	}

	/**
	 * The engine runs inside the JVM, so no native signal can come from it; Java crashes reach
	 * the uncaught-exception handler of the crash reporter that calls this.
	 */
	public static void registerSignalHandler(String crashDir) {
	}
}
