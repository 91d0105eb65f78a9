package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Runs a script and passes its result to resultCallback instead of a latch.
 */
final class WebPendingResultCallbackTask implements Runnable {
	private String script;
	final WebWidget.WebPendingResult result;

	WebPendingResultCallbackTask(final WebWidget.WebPendingResult result,
			final String script) {
		super();
		this.result = result;
		this.script = script;
	}

	@Override
	public final void run() {
		// Without a web view nothing runs, and the callback is never invoked.
		if (this.result.web.webView != null) {
			this.result.web.webView.evaluateJavascript(this.script,
					(ValueCallback) new ValueCallback<String>() {
						private WebPendingResultCallbackTask task;
						{
							this.task = WebPendingResultCallbackTask.this;
						}

						@Override
						public final void onReceiveValue(final String value) {
							this.task.result.web.handleScriptResult(value,
									null, this.task.result.resultCallback);
						}
					});
		}
	}
}
