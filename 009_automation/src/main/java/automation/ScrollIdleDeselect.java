/*
 * Scroll listener that calls deselect() at idle state 0, then removes itself and wakes the thread
 * waiting on JasmineAutomation.lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

// Deselects the form's controller once the list has stopped scrolling.
final class ScrollIdleDeselect extends RecyclerView.OnScrollListener {
	private Form form;

	ScrollIdleDeselect(DeselectTask task, Form form) {
		this.form = form;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				this.form.getController().deselect();
				recyclerView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
