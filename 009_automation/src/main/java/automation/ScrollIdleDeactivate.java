/*
 * Scroll listener that calls deactivate() on the form's controller at idle state 0, removes itself
 * so it fires once, and notifies JasmineAutomation.lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

// Deactivates the form's controller once the list has stopped scrolling.
final class ScrollIdleDeactivate extends RecyclerView.OnScrollListener {
	private Form form;

	ScrollIdleDeactivate(DeactivateTask task, Form form) {
		this.form = form;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				this.form.getController().deactivate();
				recyclerView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
