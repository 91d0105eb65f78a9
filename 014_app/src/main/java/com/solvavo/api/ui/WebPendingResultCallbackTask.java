package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Runs a script and passes its result to the holder's callback instead of resultSignal.
 */
final class WebPendingResultCallbackTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder result;

	WebPendingResultCallbackTask(final BrowserWidget.ScriptResultHolder result,
			final String script) {
		super();
		this.result = result;
		this.script = script;
	}

	@Override
	public final void run() {
		// Without a web view nothing runs, and the callback is never invoked.
		if (this.result.host.webView != null) {
			this.result.host.webView.evaluateJavascript(this.script,
					new ValueCallback<String>() {
						private WebPendingResultCallbackTask task;
						{
							this.task = WebPendingResultCallbackTask.this;
						}

						@Override
						public final void onReceiveValue(final String value) {
							BrowserWidget.handleScriptResult(this.task.result.host, value,
									null, this.task.result.callback);
						}
					});
		}
	}
}
