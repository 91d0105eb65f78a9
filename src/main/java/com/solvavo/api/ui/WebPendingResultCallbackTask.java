/*
 * Runs the script through the host web view's evaluateJavascript with a ValueCallback; each value
 * received goes to BrowserWidget.handleScriptResult with null as the third argument and the
 * holder's callback as it stands at that moment, and the callback is left in place afterwards.
 * Without a web view the script does not run and nothing is delivered.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Runs a script and passes its result to the holder's callback instead of resultSignal.
 */
final class WebPendingResultCallbackTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder state;

	WebPendingResultCallbackTask(final BrowserWidget.ScriptResultHolder state,
			final String script) {
		super();
		this.state = state;
		this.script = script;
	}

	@Override
	public final void run() {
		if (this.state.host.webView != null) {
			this.state.host.webView.evaluateJavascript(this.script,
					new ValueCallback<String>() {
						private WebPendingResultCallbackTask task;
						{
							this.task = WebPendingResultCallbackTask.this;
						}

						@Override
						public final void onReceiveValue(final String value) {
							BrowserWidget.handleScriptResult(this.task.state.host, value,
									null, this.task.state.callback);
						}
					});
		}
	}
}
