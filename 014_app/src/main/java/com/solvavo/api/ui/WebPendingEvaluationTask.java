package com.solvavo.api.ui;

/**
 * Runs a script through evaluateScript and hands the result to a thread waiting on resultLatch.
 */
final class WebPendingEvaluationTask implements Runnable {
	private String script;
	final WebWidget.WebPendingEvaluation evaluation;

	WebPendingEvaluationTask(final WebWidget.WebPendingEvaluation evaluation,
			final String script) {
		super();
		this.evaluation = evaluation;
		this.script = script;
	}

	@Override
	public final void run() {
		// The latch is released even without a web view, so the waiter wakes up with no result
		// set.
		if (this.evaluation.web.webView != null) {
			this.evaluation.web.webView.evaluateScript(this.script, new ScriptWebView.ResultCallback() {
				private WebPendingEvaluationTask task;
				{
					this.task = WebPendingEvaluationTask.this;
				}

				@Override
				public final void onResult(final String x) {
					this.task.evaluation.scriptResult = x;
					this.task.evaluation.resultLatch.release();
				}
			});
		} else {
			this.evaluation.resultLatch.release();
		}
	}
}
