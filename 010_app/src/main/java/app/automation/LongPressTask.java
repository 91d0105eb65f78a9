/*
 * Simulates a long press on a container widget by building the gesture data a real press would
 * carry and posting it to the main handler for each long-press callback that is set up. It reads
 * the gesture set stored under key 1 of touchGestures. For each entry that has long-press
 * parameters, a callback and a pressDuration, it fills a LuaTable with the gesture type, setup
 * parameters, press coordinates and widget size, wraps the table in a Message and reports a UI
 * event. The driver is told of completion in every case, non-container widgets included, once the
 * messages are queued rather than once the callbacks have run.
 */
package app.automation;

import com.solvavo.api.util.GestureCallback;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class LongPressTask implements Runnable {


    private LuaWidget widget;
    /**
     * Press location, with x at index 0 and y at index 1. Both are copied into the gesture table
     * unchanged.
     */
    private Double[] point;
    private AutomationDriver host;


    LongPressTask(AutomationDriver driver, LuaWidget widget, Double[] coordinates) {
        host = driver;
        this.widget = widget;
        point = coordinates;
    }


    public final void run() {
        if (widget instanceof ContainerWidget) {
            View v = widget.getWidget();
            SparseArray<GestureWrapper> gesturesSet = (SparseArray<GestureWrapper>) ((ContainerWidget) widget).touchGestures
                    .get(1);
            int gSetSize = gesturesSet.size();
            for (int i = 0; i < gSetSize; ++i) {
                GestureCallback handlers = gesturesSet.valueAt(i).listener;
                LuaTable upParams = (LuaTable) handlers.tables.get(GestureCallback.LONG_PRESS_SUFFIX);
                Function upFunction = (Function) handlers.callbacks.get(GestureCallback.LONG_PRESS_SUFFIX);
                if (upParams != null &&
                        upFunction != null) {
                    Object delay = upParams.getTable("pressDuration");
                    // Entries without a pressDuration, whether it is missing or an explicit nil,
                    // are skipped silently.
                    if (delay != null && delay != LuaNil.nil) {
                        LuaTable gestureInfoTable = new LuaTable();
                        gestureInfoTable.setTable("gestureType", 3d);
                        gestureInfoTable.setTable("gesturesetUpParams", upParams);
                        gestureInfoTable.setTable("gestureX", point[0]);
                        gestureInfoTable.setTable("gestureY", point[1]);
                        gestureInfoTable.setTable("widgetWidth", (double) v.getWidth());
                        gestureInfoTable.setTable("widgetHeight", (double) v.getHeight());
                        Message message = Message.obtain();
                        // Same message shape as SwipeTask: what is 1, obj is the callback, and
                        // key0, key1 and key2 hold the widget, the gesture table and null.
                        message.what = 1;
                        message.obj = handlers.callbacks.get(GestureCallback.LONG_PRESS_SUFFIX);
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", widget);
                        data.putSerializable("key1", gestureInfoTable);
                        data.putSerializable("key2", null);
                        message.setData(data);
                        widget.reportUIEvent("Gesture",
                                "LONGPRESS_" + 1);
                        KonyMain.getHandler()
                                .sendMessage(message);
                    }
                }
            }
        }
        host.onAutomatedEventCompletion();

    }
}
