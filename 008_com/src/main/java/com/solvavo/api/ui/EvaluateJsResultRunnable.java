package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Evaluates a script and passes the result to the holder's callbackRef. Nothing is sent when there
 * is no web view.
 */
final class EvaluateJsResultRunnable implements Runnable {

	final WebViewWidget.JsEvalHolder holder;

	private String script;

	EvaluateJsResultRunnable(WebViewWidget.JsEvalHolder holder, String script) {
		this.holder = holder;
		this.script = script;
	}

	@Override
	public final void run() {
		if (holder.widget.webView != null) {
			holder.widget.webView.evaluateJavascript(script, new ValueCallback<String>() {

				private EvaluateJsResultRunnable runnable;

				{
					runnable = EvaluateJsResultRunnable.this;
				}

				@Override
				public final void onReceiveValue( String s) {
					WebViewWidget.sendJsResult(runnable.holder.widget, s, null, runnable.holder.callbackRef);
				}
			});
		}
	}
}
