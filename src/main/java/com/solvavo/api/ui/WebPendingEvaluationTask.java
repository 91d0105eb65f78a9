/*
 * Pairs with a thread blocked on the holder's resultSignal: the host web view runs the script
 * through evaluateJs, the result string is stored in the holder, and the signal is released.
 * Without a web view the signal is released at once and the holder's result is left as it was.
 */
package com.solvavo.api.ui;

/**
 * Runs a script through evaluateScript and hands the result to a thread waiting on resultSignal.
 */
final class WebPendingEvaluationTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder evaluation;

	WebPendingEvaluationTask(final BrowserWidget.ScriptResultHolder evaluation,
			final String script) {
		super();
		this.evaluation = evaluation;
		this.script = script;
	}

	@Override
	public final void run() {
		if (this.evaluation.host.webView != null) {
			this.evaluation.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
				private WebPendingEvaluationTask task;
				{
					this.task = WebPendingEvaluationTask.this;
				}

				@Override
				public final void onResult(final String result) {
					// The result is stored before the release, so the waiting thread can read it
					// as soon as it wakes.
					this.task.evaluation.result = result;
					this.task.evaluation.resultSignal.release();
				}
			});
		} else {
			this.evaluation.resultSignal.release();
		}
	}
}
