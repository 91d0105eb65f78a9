/*
 * Reads view state for an automation thread. The widget is found from its path on the calling
 * thread. The read itself runs on the main thread while the caller waits on `lock`. Holding `lock`
 * while posting keeps the runnable's notify from firing before wait() releases it. Results come
 * back in a one-element array, and an unknown property leaves the slot null. Calling this on the
 * main thread would block forever.
 */
package automation;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ViewPropertyBridge {
	private static final Object lock = new Object();

	/**
	 * Accepted names are isVisible, isEnabled, isOffScreen, actualHeight, actualWidth, padding,
	 * automationId and opacity. Primitive values are boxed into the slot.
	 */
	public static Object[] getViewProperty(Object[] widgetPath, final String propertyName) {
		final Object[] value = new Object[1];
		final LuaWidget widget = WidgetPathUtil.findWidget(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						synchronized (ViewPropertyBridge.lock) {
							try {
							View view = widget.getViewForAutomation();
							if(propertyName.equals("isVisible")) {
								value[0] = view.isShown();
							} else if(propertyName.equals("isEnabled")) {
								value[0] = view.isEnabled();
							} else if(propertyName.equals("isOffScreen")) {
								// A view counts as off screen only if its rectangle misses the
								// display entirely. On a 1080-pixel-wide screen, a view at left
								// 1100 is off screen, while one spanning -50 to 50 is not.
								boolean offScreen = true;
								int[] location = new int[2];
								view.getLocationOnScreen(location);
								int left = location[0];
								int top = location[1];
								int right = left + view.getMeasuredWidth();
								int bottom = top + view.getMeasuredHeight();
								if(right >= 0 && bottom >= 0 && left <= WidgetPathUtil.screenWidth && top <= WidgetPathUtil.screenHeight) {
									offScreen = false;
								}

								value[0] = Boolean.valueOf(offScreen);
							} else if(propertyName.equals("actualHeight")) {
								value[0] = view.getMeasuredHeight();
							} else if(propertyName.equals("actualWidth")) {
								value[0] = view.getMeasuredWidth();
							} else if(propertyName.equals("padding")) {
								// Padding is returned as a list in left, top, right, bottom order.
								LuaTable padding = new LuaTable();
								padding.add(view.getPaddingLeft());
								padding.add(view.getPaddingTop());
								padding.add(view.getPaddingRight());
								padding.add(view.getPaddingBottom());
								value[0] = padding;
							} else if(propertyName.equals("automationId")) {
								value[0] = view.getId();
							} else if(propertyName.equals("opacity")) {
								value[0] = view.getAlpha();
							}
							} finally {
								ViewPropertyBridge.lock.notify();
							}
						}
					}
				});
				// Waits with no timeout; the runnable notifies even if it throws.
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		return value;
	}

	public static Object[] getViewTable(Object[] widgetPath, final String key) {
		final Object[] value = new Object[1];
		final LuaWidget widget = WidgetPathUtil.findWidget(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public final void run() {
						synchronized (ViewPropertyBridge.lock) {
							value[0] = widget.getTable(key);
							ViewPropertyBridge.lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		return value;
	}
}
