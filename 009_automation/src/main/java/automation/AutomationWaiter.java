/*
 * Blocks an automation thread until the UI reaches a state: a form is current and attached, a
 * widget path resolves to a shown view, `ii.Sr` becomes non-empty, or an animation finishes. Each
 * wait polls every 500 ms. Widget and form lookups go through WidgetPathUtil, which posts work to
 * the main thread and waits for it. Calling these methods on the main thread would therefore block
 * forever. The two timeout variants run a blocking wait on a new thread and wait on `lock` for its
 * notifyAll or the deadline.
 */
package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.or;

import java.util.ArrayList;
import java.util.Vector;

public final class AutomationWaiter {
	/**
	 * Monitor shared by the timeout variants and their helper threads. The helper's notifyAll on
	 * it ends the caller's wait.
	 */
	private static final Object lock = new Object();

	/**
	 * An interrupt ends the sleep early and is only logged.
	 */
	public static void sleepMillis(int millis) {
		try {
			Thread.sleep((long) millis);
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}

	}

	/**
	 * Resolves the form ID once, then polls until the current form has that ID and its view is
	 * attached to a window. An interrupt is logged and ends the wait.
	 */
	private static void waitForFormLoaded(String formName) {
		try {
			String formId = (String) WidgetPathUtil.getFormId(formName);

			while ((LuaForm.getCurrentForm() == null) || (!LuaForm.getCurrentForm().getID().equals(formId)) || (!LuaForm.getCurrentForm().getViewForAutomation().isAttachedToWindow())) {
				if(or.agT.size() != 0) {
					Vector forms = or.agT;

					// Scans the form stack for the target form; the result is not used.
					for (int i = 0; i < forms.size() && !((or) forms.get(i)).getID().equals(formId); i++) {
					}
				}

				Thread.sleep(500L);
			}
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}
	}

	/**
	 * Waits for each level of the path in turn. First the form loads, then each longer prefix
	 * resolves, its view exists, is shown and is attached, and a Map also finishes loading. A path
	 * is cast to String[], so it must be one at runtime. A bracketed segment cuts the path there:
	 * {"frm","seg[0,2]","lbl"} waits only for frm and seg. Returns the last widget reached, which
	 * is null for a one-element path.
	 */
	public static LuaWidget waitForWidget(Object[] widgetPath) {
		Object[] path = widgetPath;
		int bracketIndex = WidgetPathUtil.indexOfSegmentBracket((String[]) widgetPath);
		if(bracketIndex != -1) {
			Object[] parts = WidgetPathUtil.splitWidgetPath((String[]) widgetPath, bracketIndex);
			path = WidgetPathUtil.toStringArray(parts[0]);
		}

		ArrayList<Object> segments = new ArrayList<Object>();
		LuaWidget widget = null;
		if(path != null) {
			try {
				// Segments accumulate, so each resolveWidget call asks for one more level than the
				// last.
				segments.add(path[0]);
				waitForFormLoaded((String) path[0]);

				for (int i = 1; i < path.length; i++) {
					segments.add(path[i]);
					widget = null;
					// resolveWidget returns null while the prefix is unresolved, but throws
					// LuaError on an error table, which leaves this method.
					while (widget == null) {
						widget = (LuaWidget) WidgetPathUtil.resolveWidget(segments);
						Thread.sleep(500L);
					}

					while ((widget.getWidget() == null) || (!widget.getWidget().isShown()) || (!widget.getWidget().isAttachedToWindow())) {
						Thread.sleep(500L);
					}

					// intern() lets `==` compare the type's contents with the literal.
					if((widget != null) && (widget.getType().intern() == "Map")) {
						com.solvavo.api.ui.KonyMapV2 mapView = (com.solvavo.api.ui.KonyMapV2) widget.getViewForAutomation();
						while (!mapView.mapIsLoaded) {
							Thread.sleep(500L);
						}
					}
				}
			} catch (InterruptedException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
			}
		}

		return widget;
	}

	/**
	 * Runs waitForWidget on a new thread and waits up to timeoutMillis, where 0 means no limit.
	 * Returns true only if a widget came back in time. With a 2000 ms timeout and a widget that
	 * appears at 3 s, it returns false.
	 */
	public static boolean waitForWidgetWithTimeout(final Object[] widgetPath, long timeoutMillis) {
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		boolean found = false;

		try {
			// The caller holds lock before starting the helper, so the helper cannot set done and
			// notify until wait() releases it.
			synchronized (lock) {
				(new Thread() {
					public final void run() {
						LuaWidget widget = AutomationWaiter.waitForWidget(widgetPath);
						synchronized (AutomationWaiter.lock) {
							result[0] = widget;
							done[0] = true;
							AutomationWaiter.lock.notifyAll();
						}

					}
				}).start();
				long deadline = System.currentTimeMillis() + timeoutMillis;
				long remaining = timeoutMillis;
				// The done flag guards against spurious wakeups. remaining is recomputed from the
				// fixed deadline, so wakeups don't extend the total wait.
				while (!done[0] && (timeoutMillis == 0 || remaining > 0)) {
					lock.wait(timeoutMillis == 0 ? 0 : remaining);
					remaining = deadline - System.currentTimeMillis();
				}
				found = result[0] != null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return found;
	}

	public static void waitForPending() {
		try {
			while (com.solvavo.api.ui.ii.Sr.size() == 0) {
				Thread.sleep(500L);
			}
		} catch (InterruptedException e) {
			KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
		}

	}

	/**
	 * Same pattern as waitForWidgetWithTimeout, but the loop tests `ii.Sr` directly. The result
	 * reflects its size when the wait ends.
	 */
	public static boolean waitForPendingWithTimeout(long timeoutMillis) {
		boolean found = false;

		try {
			synchronized (lock) {
				(new Thread() {
					public final void run() {
						AutomationWaiter.waitForPending();
						synchronized (AutomationWaiter.lock) {
							AutomationWaiter.lock.notifyAll();
						}

					}
				}).start();
				long deadline = System.currentTimeMillis() + timeoutMillis;
				long remaining = timeoutMillis;
				while (com.solvavo.api.ui.ii.Sr.size() == 0 && (timeoutMillis == 0 || remaining > 0)) {
					lock.wait(timeoutMillis == 0 ? 0 : remaining);
					remaining = deadline - System.currentTimeMillis();
				}
				found = com.solvavo.api.ui.ii.Sr.size() != 0;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return found;
	}

	/**
	 * findWidget throws LuaError when the path doesn't resolve, so this never polls a null widget.
	 */
	public static void waitForAnimation(Object[] widgetPath) {
		LuaWidget widget = WidgetPathUtil.findWidget(widgetPath);

		// Polls every 500 ms with no limit until the widget reports its animation is done or the
		// thread is interrupted.
		while (!widget.animationIsDone) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
				return;
			}
		}

	}
}
