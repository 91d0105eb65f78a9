package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Runs a script in the web view and hands its result to a thread waiting on resultSignal.
 */
final class WebPendingResultTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder result;

	WebPendingResultTask(final BrowserWidget.ScriptResultHolder result, final String script) {
		super();
		this.result = result;
		this.script = script;
	}

	@Override
	public final void run() {
		// The latch is released even without a web view, so the waiting thread is never left
		// blocked. In that case the result is left unset.
		if (this.result.host.webView != null) {
			this.result.host.webView.evaluateJavascript(this.script,
					new ValueCallback<String>() {
						private WebPendingResultTask task;
						{
							this.task = WebPendingResultTask.this;
						}

						@Override
						public final void onReceiveValue(final String value) {
							this.task.result.result = value;
							this.task.result.resultSignal.release();
						}
					});
		} else {
			this.result.resultSignal.release();
		}
	}
}
