/*
 * Runs a script with the platform WebView's evaluateJavascript and hands the reported value, with
 * the holder's callback, to BrowserWidget.handleScriptResult. The callback is left in place
 * afterwards, and nothing runs without a web view.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class EvaluateJsResultRunnable implements Runnable {

	final BrowserWidget.ScriptResultHolder holder;

	private String script;

	EvaluateJsResultRunnable(BrowserWidget.ScriptResultHolder holder, String script) {
		this.holder = holder;
		this.script = script;
	}

	@Override
	public final void run() {
		if (holder.host.webView != null) {
			holder.host.webView.evaluateJavascript(script, new ValueCallback<String>() {

				private EvaluateJsResultRunnable runnable;

				{
					runnable = EvaluateJsResultRunnable.this;
				}

				@Override
				public final void onReceiveValue( String s) {
					BrowserWidget.handleScriptResult(runnable.holder.host, s, null, runnable.holder.callback);
				}
			});
		}
	}
}
