package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.util.Hashtable;

/**
 * voltmx.timer: schedule(id, callback, seconds, repeat), cancel(id), setCallBack(id, callback).
 * Each timer is a DelayedTask, which fires its callback on the script thread; a repeating timer
 * runs until cancelled, a one-shot timer leaves scheduledTasks once it has fired.
 */
public final class TimerLib extends JSLibrary {

    /** The scheduled timers by id (DelayedTask values); the automation runner drops its own ids. */
    public static final Hashtable<String, Runnable> scheduledTasks = new Hashtable<String, Runnable>();

    @Override
    public final String getNameSpace() {
        return "voltmx.timer";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // Unlike the other libraries here, an unknown method name is ignored and returns no
        // results.
        switch (methodName) {
            case "schedule":
                schedule(args);
                return null;
            case "cancel":
                cancel(timerId(args, methodName));
                return null;
            case "setCallBack": {
                if (args.length < 2 || !(args[1] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer.setCallBack");
                }
                // An id that is unknown, cancelled or already fired as a one-shot leaves this a
                // no-op.
                DelayedTask task = (DelayedTask) scheduledTasks.get(timerId(args, methodName));
                if (task != null) {
                    task.setCallback((Function) args[1]);
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** schedule(id, callback, seconds, repeat); also used by the automation runner's scheduleTimer. */
    public static void schedule(Object[] args) {
        // All four arguments are required; repeat has no default.
        if (args == null || args.length < 4) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.timer.schedule");
        }
        if (!(args[0] instanceof String) || !(args[1] instanceof Function) || !(args[2] instanceof Number)
                || !(args[3] instanceof Boolean)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer.schedule");
        }
        DelayedTask task = new DelayedTask();
        task.cacheKey = (String) args[0];
        task.setCallback((Function) args[1]);
        // Seconds become whole milliseconds by truncation: 1.5 gives 1500, and 0.0004 gives 0.
        task.delay = (long) (((Number) args[2]).doubleValue() * 1000);
        task.repeat = (Boolean) args[3];
        // The check and the insert share the table's lock, so two schedules of one id cannot both
        // pass. A duplicate raises error 102, and the earlier timer keeps running.
        synchronized (scheduledTasks) {
            if (scheduledTasks.containsKey(task.cacheKey)) {
                throw new LuaError(102, "Error", "Timer " + task.cacheKey + " is already scheduled");
            }
            scheduledTasks.put(task.cacheKey, task);
        }
        // The task is started only after it is in the table, so cancel(id) finds it from the first
        // moment it can fire.
        task.schedule();
    }

    /** Stops the timer with this id, if one is scheduled. */
    public static void cancel(String id) {
        // The timer is removed before it is cancelled. An unknown id does nothing, and afterwards
        // the id may be scheduled again.
        DelayedTask task = (DelayedTask) scheduledTasks.remove(id);
        if (task != null) {
            task.cancel();
        }
    }

    private static String timerId(Object[] args, String methodName) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer." + methodName);
        }
        return (String) args[0];
    }
}
