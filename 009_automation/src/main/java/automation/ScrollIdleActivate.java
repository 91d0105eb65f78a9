/*
 * Scroll listener that runs activate() once RecyclerView reports state 0 (idle), then detaches
 * itself and notifies the thread waiting on JasmineAutomation.lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

// Activates the form's controller once the list has stopped scrolling.
final class ScrollIdleActivate extends RecyclerView.OnScrollListener {
	private Form form;

	ScrollIdleActivate(ActivateTask task, Form form) {
		this.form = form;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				this.form.getController().activate();
				recyclerView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
