package com.solvavo.vmintf;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a script callback on the main thread or on the worker thread, with one optional argument.
 */
public final class UiThreadHelper {
	/**
	 * A single thread runs worker callbacks one at a time in posting order. As a daemon, it does
	 * not keep the process from ending.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "ScriptWorker");
		thread.setDaemon(true);
		return thread;
	});

	private UiThreadHelper() {
	}

	public static void runOnMain(Function function, Object argument) {
		new Handler(Looper.getMainLooper()).post(() -> run(function, argument));
	}

	public static void runOnWorker(Function function, Object argument) {
		worker.execute(() -> run(function, argument));
	}

	private static void run(Function function, Object argument) {
		try {
			// A null argument means the callback gets no arguments.
			function.execute(argument == null ? new Object[0] : new Object[] {argument});
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(6, "UiThreadHelper", "Callback failed: " + e);
		}
	}
}
