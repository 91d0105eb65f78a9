/*
 * Simulates a swipe on a container widget by sending each matching swipe callback the gesture data
 * a real swipe would carry. It reads the gesture set stored under widgetIndex in touchGestures.
 * For each entry with both swipe parameters and a callback, it fills a LuaTable with the gesture
 * type, setup parameters, direction, coordinates and widget size. It then posts the table to the
 * main handler as a Message and reports a UI event naming the index and direction. Completion is
 * reported to the driver once all entries are queued, and also for widgets that are not
 * containers.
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
import com.solvavo.vm.LuaTable;

final class SwipeTask implements Runnable {


    /**
     * Key into touchGestures that selects which gesture set to scan. It also appears in the
     * reported event name.
     */
    private int widgetIndex;
    /**
     * Values 1 to 4 map to LEFT, RIGHT, TOP and BOTTOM for the event name, while the raw number is
     * what goes into swipeDirection.
     */
    private int direction;
    private LuaWidget widget;
    private Double[] point;
    private AutomationDriver host;


    SwipeTask(AutomationDriver driver, LuaWidget widget, int widgetIndex, int direction, Double[] coordinates) {
        host = driver;
        this.widget = widget;
        this.widgetIndex = widgetIndex;
        this.direction = direction;
        point = coordinates;
    }


    public final void run() {
        if (widget instanceof ContainerWidget) {
            widget.getWidget();
            SparseArray<GestureWrapper> gesturesSet = (SparseArray<GestureWrapper>) ((ContainerWidget) widget).touchGestures
                    .get(widgetIndex);
            int size = gesturesSet.size();
            for (int i = 0; i < size; ++i) {
                GestureCallback handlers = gesturesSet.valueAt(i).listener;
                LuaTable upParams = (LuaTable) handlers.tables.get(GestureCallback.SWIPE_SUFFIX);
                Function upFunction = (Function) handlers.callbacks.get(GestureCallback.SWIPE_SUFFIX);
                if (upParams != null &&
                        upFunction != null) {
                    // Any other direction leaves the name blank. With widgetIndex 2 and direction
                    // 5, the event is SWIPE_2_.
                    String directionStr = "";
                    if (direction == 1) {
                        directionStr = "LEFT";
                    } else if (direction == 2) {
                        directionStr = "RIGHT";
                    } else if (direction == 3) {
                        directionStr = "TOP";
                    } else if (direction == 4) {
                        directionStr = "BOTTOM";
                    }
                    int swipeDirection = direction;
                    LuaTable ginfoTable = new LuaTable();
                    ginfoTable.setTable("gestureType", 2d);
                    ginfoTable.setTable("gesturesetUpParams", upParams);
                    ginfoTable.setTable("swipeDirection", (double) swipeDirection);
                    ginfoTable.setTable("gestureX", point[0]);
                    ginfoTable.setTable("gestureY", point[1]);
                    View widgetView = widget.getWidget();
                    ginfoTable.setTable("widgetWidth", (double) widgetView.getWidth());
                    ginfoTable.setTable("widgetHeight", (double) widgetView.getHeight());
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = upFunction;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", widget);
                    data.putSerializable("key1", ginfoTable);
                    data.putSerializable("key2", null);
                    message.setData(data);
                    KonyMain.getHandler()
                            .sendMessage(message);
                    // Unlike in LongPressTask, the UI event is reported after the message is sent.
                    widget.reportUIEvent("Gesture",
                            "SWIPE_" + widgetIndex + "_" + directionStr);
                }
            }

        }
        host.onAutomatedEventCompletion();
    }


}
