/*
 * Lets automation scripts scroll app widgets. A widget is looked up from a path on the calling
 * thread, then its view is scrolled, checked for room to scroll, or made to reveal a nested widget
 * on the main thread. A drag path becomes a series of scrollBy offsets, not touch events, and a
 * direction scroll moves a fixed 100 pixels. The view that scrolls is the view itself when it is a
 * FrameLayout, or the content view of a form or FlexNativeView. dispatchMoveEvents runs on the
 * calling thread instead and sends one ACTION_MOVE to the view it is given.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Gesture and scroll helpers for automation scripts. Each public entry point posts its work
 * through KonyMain.runOnMainThread and blocks the calling thread on automationLock until the posted Runnable
 * calls notify.
 */
public final class ViewGestures {
    /**
     * The four methods that post to the main thread all use this one monitor, both for the
     * caller's wait and inside their Runnables; dispatchMoveEvents does not touch it.
     */
    private static final Object automationLock = new Object();

    /**
     * Each waypoint is a LuaTable whose list holds Double x at index 0 and y at index 1. Any other
     * element type fails with a ClassCastException inside run(), which the caller gets as a
     * LuaError.
     */
    public static void dragAlongPath(String[] path, float[] start, Vector waypoints, float[] end) {
        // The lookup runs on the calling thread before the lock is taken and outside the try, so
        // anything it throws reaches the caller as is, not as a LuaError.
        LuaWidget luaWidget = AutomationUtil.findWidget(path);
        // A one-element holder lets an exception thrown on the main thread be carried back to the
        // waiting caller and rethrown there.
        final Exception[] failure = new Exception[1];

        try {
            // The caller holds the lock from before posting until wait() releases it, so a
            // Runnable run on the main thread from another thread cannot enter its synchronized
            // block, and so cannot notify, until the caller is already waiting.
            synchronized (automationLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (automationLock) {
                            try {
                            // start, waypoints and end must all be non-null; a null one throws
                            // inside this try, is stored in failure and reaches the caller as a
                            // LuaError.
                            View view = luaWidget.getViewForAutomation();
                            // For LuaForm widgets the automation view is cast to FormLayout and replaced by
                            // its content view. Any other widget keeps getViewForAutomation().
                            if (luaWidget instanceof LuaForm) {
                                view = ((FormLayout) luaWidget.getViewForAutomation()).getContentView();
                            }

                            float startX = start[0];
                            float startY = start[1];

                            for (int i = 0; i < waypoints.size(); i++) {
                                float x = ((Double) ((LuaTable) waypoints.get(i))
                                        .list.get(0)).floatValue();
                                float y = ((Double) ((LuaTable) waypoints.get(i))
                                        .list.get(1)).floatValue();
                                // Every scroll gets the offset from the previous waypoint, the
                                // first from the start point. For example, start (10,10) and
                                // waypoint (50,30) pass (40,20).
                                if (view instanceof android.widget.FrameLayout) {
                                    ((android.widget.FrameLayout) view).scrollBy((int)(x - startX), (int)(y - startY));
                                } else if (view instanceof app.animation.FlexNativeView) {
                                    View contentView = ((app.animation.FlexNativeView)view).getContentView();
                                    if (contentView instanceof android.widget.FrameLayout) {
                                        ((android.widget.FrameLayout) contentView).scrollBy((int) (x - startX), (int) (y - startY));
                                    }
                                }
                                // The previous point moves to the exact float waypoint, while each
                                // offset is truncated by the int cast, so fractions are dropped
                                // per leg. For example, start 10 then waypoints 50.6 and 60 scroll
                                // 40 then 9, a total of 49.
                                startX = x;
                                startY = y;
                            }

                            // With no waypoints the final offset is measured from start; otherwise
                            // it is measured from the last waypoint.
                            float endX = end[0];
                            float endY = end[1];
                            // Like the waypoint loop, the final offset is applied to the view
                            // itself or to a FlexNativeView's content view.
                            if (view instanceof android.widget.FrameLayout) {
                                ((android.widget.FrameLayout) view).scrollBy((int)(endX-startX), (int)(endY-startY));
                            } else if (view instanceof app.animation.FlexNativeView) {
                                View contentView = ((app.animation.FlexNativeView)view).getContentView();
                                if (contentView instanceof android.widget.FrameLayout) {
                                    ((android.widget.FrameLayout) contentView).scrollBy((int) (endX - startX), (int) (endY - startY));
                                }
                            }

                            } catch (Exception e) {
                                failure[0] = e;
                            } finally {
                            // This is the only point that wakes the waiting caller. It runs even
                            // when run() fails; the failure is handed to the caller.
                            automationLock.notify();
                            }
                        }
                    }
                });
                // Returns once run() has notified and released the lock, and only then is failure
                // read.
                automationLock.wait();
                if (failure[0] != null) {
                    // Rethrown here so that the catch below wraps a main-thread failure in a
                    // LuaError, as it does for caller-thread ones.
                    throw failure[0];
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is only printed, and the method returns without an error.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Every other exception, including one rethrown from run(), becomes a LuaError
            // carrying the exception's toString().
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    public static void scrollInDirection(String[] path, int direction) {
        LuaWidget luaWidget = AutomationUtil.findWidget(path);

        try {
            synchronized (automationLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (automationLock) {
                            // The FlexNativeView case is not unwrapped here; it is handled when
                            // the scroll is applied below.
                            View view = luaWidget.getWidget();
                            // The check is made on getWidget(), but the replacement view comes
                            // from getViewForAutomation() cast to FormLayout.
                            if (view instanceof FormLayout) {
                                view = ((FormLayout)luaWidget.getViewForAutomation()).getContentView();
                            }

                            int x = 0;
                            int y = 0;
                            // Directions map to a fixed 100-pixel offset. For example, 3 gives
                            // (-100, 0), which scrolls content left. Any value outside 1 to 4
                            // leaves (0, 0).
                            if (direction == 2) {
                                y = 100;
                            } else if (direction == 1) {
                                y = -100;
                            } else if (direction == 3) {
                                x = -100;
                            } else if (direction == 4) {
                                x = 100;
                            }

                            // Only a FrameLayout, or a FrameLayout content view inside a
                            // FlexNativeView, is scrolled; any other view is left as it is.
                            if (view instanceof android.widget.FrameLayout) {
                                ((android.widget.FrameLayout) view).scrollBy(x, y);
                            } else if (view instanceof app.animation.FlexNativeView) {
                                View contentView = ((app.animation.FlexNativeView)view).getContentView();
                                if (contentView instanceof android.widget.FrameLayout) {
                                    ((android.widget.FrameLayout) contentView).scrollBy(x, y);
                                }
                            }

                            automationLock.notify();
                        }
                    }
                });
                automationLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Uses the same direction codes as scrollInDirection and returns a one-element array whose
     * entry the main thread sets to a Boolean.
     */
    public static Object[] canScrollInDirection(String[] path, int direction) {
        final Object[] result = new Object[1];
        LuaWidget luaWidget = AutomationUtil.findWidget(path);
        try {
            synchronized (automationLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (automationLock) {
                            View view = luaWidget.getWidget();
                            // Unlike scrollInDirection, a FlexNativeView is unwrapped to its
                            // content view before the type check.
                            if (view instanceof FormLayout) {
                                view = ((FormLayout) luaWidget.getViewForAutomation()).getContentView();
                            } else if (view instanceof app.animation.FlexNativeView) {
                                view = ((app.animation.FlexNativeView) view).getContentView();
                            }

                            // Starts at false, so an unknown direction, a view that is not a
                            // FrameLayout or an empty container all report false.
                            result[0] = false;
                            ViewGroup scrollView = null;
                            // ScrollView and HorizontalScrollView both extend FrameLayout, so
                            // either is checked here.
                            if (view instanceof android.widget.FrameLayout) {
                                scrollView = (android.widget.FrameLayout) view;
                            }

                            if (scrollView != null && scrollView.getChildCount() > 0) {
                                int scrollX = scrollView.getScrollX();
                                int scrollY = scrollView.getScrollY();
                                // The content is the child at index 0. A container with no child
                                // is reported as not scrollable.
                                int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
                                int viewHeight = scrollView.getMeasuredHeight();
                                int contentWidth = scrollView.getChildAt(0).getMeasuredWidth();
                                int viewWidth = scrollView.getMeasuredWidth();
                                if (direction == 2) {
                                    // Down is possible while the visible bottom is above the
                                    // content's end. For example, view 800, scrollY 300 and
                                    // content 1500 give 1100 < 1500, so true; at scrollY 700, 1500
                                    // is not less than 1500, so false.
                                    if (viewHeight + scrollY < contentHeight) {
                                        result[0] = true;
                                    }
                                } else if (direction == 1) {
                                    // Up and left need only a positive scroll offset, because
                                    // content starts at 0.
                                    if (scrollY > 0) {
                                        result[0] = true;
                                    }
                                } else if (direction == 3) {
                                    if (scrollX > 0) {
                                        result[0] = true;
                                    }
                                } else if (direction == 4) {
                                    if (viewWidth + scrollX < contentWidth) {
                                        result[0] = true;
                                    }
                                }
                            }

                            automationLock.notify();
                        }
                    }
                });
                automationLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }

        return result;
    }

    public static void attachWidgets(String[] path) {
        LuaWidget widgetToAttach = AutomationUtil.findWidget(path);
        // The ancestor chain is built on the calling thread; the Runnable only reads it.
        final ArrayList chain = AutomationUtil.getAncestorChain(widgetToAttach);

        try {
            synchronized (automationLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (automationLock) {
                            // Stops one short of the end because each entry is scrolled to reveal
                            // the entry after it. A chain of zero or one entries scrolls nothing.
                            for (int i = 0; i < chain.size() - 1; i++) {
                                if (chain.get(i) instanceof LuaForm) {
                                    // The cast assumes every LuaForm's automation view is a
                                    // FormLayout.
                                    FormLayout automationView = (FormLayout)((LuaWidget)chain.get(i)).getViewForAutomation();
                                    ViewGroup viewToAttach = automationView.getContentGroup();
                                    if (viewToAttach instanceof app.animation.FlexNativeView) {
                                        ((app.animation.FlexNativeView)viewToAttach).scrollToView(((LuaWidget)chain.get(i + 1)).getWidget(), true);
                                    } else {
                                        // A plain form content group is scrolled vertically to the
                                        // next widget's top, with x fixed at 0.
                                        automationView.scrollContentTo(0, ((LuaWidget)chain.get(i + 1)).getWidget().getTop());
                                    }
                                } else if (chain.get(i) instanceof app.animation.FlexContainer) {
                                    ((app.animation.FlexContainer)chain.get(i)).scrollToWidget(chain.get(i + 1), Boolean.TRUE);
                                }
                            }

                            automationLock.notify();
                        }
                    }
                });
                automationLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
             e2.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * The event reuses the caller's downTime, so it belongs to the gesture that the caller's
     * ACTION_DOWN began; pressure is not used.
     */
    public static void dispatchMoveEvents(View view, float startX, float startY, float endX, float endY,
                                   int pressure, long downTime) {
        float dx = endX - startX;
        float dy = endY - startY;

        // Dividing by 1 makes a single step that covers the whole distance.
        float stepX = dx / 1.0f;
        float stepY = dy / 1.0f;

        // When start and end are the same, no event is sent at all.
        if (stepX == 0 && stepY == 0) {
            return;
        }

        // The loop body runs exactly once, so one ACTION_MOVE is sent at (endX, endY). For
        // example, (10,10) to (50,30) sends one move at (50,30).
        for (int i = 0; i <= 0; i++) {
            float x = startX + stepX;
            float y = startY + stepY;
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y, 0));
            startX = x;
            startY = y;
        }
    }

}
