/*
 * Works with a BrowserWidget.ScriptResultHolder whose host web view runs the script through
 * evaluateJs. The result, with null as the third argument, goes to
 * BrowserWidget.handleScriptResult together with the holder's callback, which is then set to null
 * so later results are dropped. Without a web view nothing runs and the callback is never called.
 */
package com.solvavo.api.ui;

/**
 * Runs a script and delivers its result to the holder's callback at most once.
 */
final class WebPendingEvaluationCallbackTask implements Runnable {
	private String script;
	final BrowserWidget.ScriptResultHolder evaluation;

	WebPendingEvaluationCallbackTask(final BrowserWidget.ScriptResultHolder evaluation,
			final String script) {
		super();
		this.evaluation = evaluation;
		this.script = script;
	}

	@Override
	public final void run() {
		if (this.evaluation.host.webView != null) {
			this.evaluation.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
				private WebPendingEvaluationCallbackTask task;
				{
					this.task = WebPendingEvaluationCallbackTask.this;
				}

				@Override
				public final void onResult(final String result) {
					if (this.task.evaluation.callback != null) {
						BrowserWidget.handleScriptResult(this.task.evaluation.host, result, null,
								this.task.evaluation.callback);
					}
					this.task.evaluation.callback = null;
				}
			});
		}
	}
}
