/*
 * Pooled task that applies one property to a widget. obtain reuses a pooled instance or creates a
 * new one and fills in widget, key and value. run then calls applyProperty and returns the task to
 * the pool.
 */
package com.solvavo.api.ui;

import app.network.ObjectPool;

public final class SetPropertyTask extends ObjectPool.Poolable {
    private static final ObjectPool pool = new ObjectPool();
    private Object key;
    private Object value;
    private LuaWidget widget;

    private SetPropertyTask() {
    }

    public static SetPropertyTask obtain(LuaWidget widget, Object key, Object value) {
        SetPropertyTask setPropertyTask;
        SetPropertyTask task = (SetPropertyTask) pool.acquire();
        if (task == null) {
            setPropertyTask = new SetPropertyTask();
        } else {
            setPropertyTask = task;
        }
        setPropertyTask.widget = widget;
        setPropertyTask.key = key;
        setPropertyTask.value = value;
        return setPropertyTask;
    }

    public void run() {
        this.widget.applyProperty(this.key, this.value);
        // Once released, obtain may hand this instance to another caller, so it must not be run or
        // read again after run returns.
        pool.release(this);
    }

    @Override
    public void reset() {
        this.key = null;
        this.value = null;
        this.widget = null;
    }
}
