/*
 * Scroll listener that calls select() once scrolling reaches idle state 0, then removes itself and
 * notifies JasmineAutomation.lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

// Selects the form's controller once the list has stopped scrolling.
final class ScrollIdleSelect extends RecyclerView.OnScrollListener {
	private Form form;

	ScrollIdleSelect(SelectTask task, Form form) {
		this.form = form;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				this.form.getController().select();
				recyclerView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
