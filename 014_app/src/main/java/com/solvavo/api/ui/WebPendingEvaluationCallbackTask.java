package com.solvavo.api.ui;

/**
 * Runs a script and delivers its result to resultCallback at most once.
 */
final class WebPendingEvaluationCallbackTask implements Runnable {
	private String script;
	final WebWidget.WebPendingEvaluation evaluation;

	WebPendingEvaluationCallbackTask(final WebWidget.WebPendingEvaluation evaluation,
			final String script) {
		super();
		this.evaluation = evaluation;
		this.script = script;
	}

	@Override
	public final void run() {
		if (this.evaluation.web.webView != null) {
			this.evaluation.web.webView.evaluateScript(this.script, new ScriptWebView.ResultCallback() {
				private WebPendingEvaluationCallbackTask task;
				{
					this.task = WebPendingEvaluationCallbackTask.this;
				}

				@Override
				public final void onResult(final String x) {
					// The callback is cleared after use, so a later result for the same evaluation
					// is not delivered again.
					if (this.task.evaluation.resultCallback != null) {
						this.task.evaluation.web.handleScriptResult(x, null,
								this.task.evaluation.resultCallback);
					}
					this.task.evaluation.resultCallback = null;
				}
			});
		}
	}
}
