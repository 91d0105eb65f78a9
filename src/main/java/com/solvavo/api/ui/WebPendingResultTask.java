package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Runs a script in the web view and hands its result to a thread waiting on resultSignal.
 */
final class WebPendingResultTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder state;

	WebPendingResultTask(final BrowserWidget.ScriptResultHolder state, final String script) {
		super();
		this.state = state;
		this.script = script;
	}

	@Override
	public final void run() {
		// The latch is released even without a web view, so the waiting thread is never left
		// blocked. In that case the result is left unset.
		if (this.state.host.webView != null) {
			this.state.host.webView.evaluateJavascript(this.script,
					new ValueCallback<String>() {
						private WebPendingResultTask task;
						{
							this.task = WebPendingResultTask.this;
						}

						@Override
						public final void onReceiveValue(final String value) {
							this.task.state.result = value;
							this.task.state.resultSignal.release();
						}
					});
		} else {
			this.state.resultSignal.release();
		}
	}
}
