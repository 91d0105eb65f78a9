/*
 * Pooled task that applies one key/value to a widget when run and then returns itself to a shared
 * pool. obtain reuses a pooled instance when one is available and fills in its fields; reset
 * clears the references.
 */
package com.solvavo.api.ui;

import app.network.ObjectPool;

public final class WidgetPropertySetTask extends ObjectPool.Poolable {
    private LuaWidget widget;
    private Object key;
    private Object value;

    private static final ObjectPool pool;

    private WidgetPropertySetTask() {
    }

    public static WidgetPropertySetTask obtain(LuaWidget widget, Object key, Object value) {
        WidgetPropertySetTask task;
        if ((task = (WidgetPropertySetTask)pool.acquire()) == null) {
            task = new WidgetPropertySetTask();
        }
        task.widget = widget;
        task.key = key;
        task.value = value;
        return task;
    }

    @Override
    public final void run() {
        // Applied before release; once released the instance may be handed out again by obtain, so
        // the same task must not be run twice.
        widget.applyProperty(key, this.value);
        pool.release(this);
    }

    @Override
    public final void reset() {
        key = null;
        value = null;
        widget = null;
    }

    static {
        pool = new ObjectPool();
    }
}
