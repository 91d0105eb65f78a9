package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.util.HashMap;

/**
 * voltmx.timer: schedule(id, callback, seconds, repeat), cancel(id), setCallBack(id, callback).
 * Timers run their callback on the script thread (KonyMain's handler); a repeating timer runs
 * until cancelled, a one-shot timer forgets its id once it has fired.
 */
public final class TimerLib extends JSLibrary {

    private static final HashMap<String, ScheduledTimer> timers = new HashMap<String, ScheduledTimer>();

    @Override
    public final String getNameSpace() {
        return "voltmx.timer";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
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
                synchronized (timers) {
                    ScheduledTimer timer = timers.get(timerId(args, methodName));
                    if (timer != null) {
                        timer.callback = (Function) args[1];
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** schedule(id, callback, seconds, repeat); also used by the automation runner's scheduleTimer. */
    public static void schedule(Object[] args) {
        if (args == null || args.length < 4) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.timer.schedule");
        }
        if (!(args[0] instanceof String) || !(args[1] instanceof Function) || !(args[2] instanceof Number)
                || !(args[3] instanceof Boolean)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer.schedule");
        }
        String id = (String) args[0];
        synchronized (timers) {
            if (timers.containsKey(id)) {
                throw new LuaError(102, "Error", "Timer " + id + " is already scheduled");
            }
            long millis = (long) (((Number) args[2]).doubleValue() * 1000);
            ScheduledTimer timer = new ScheduledTimer(id, (Function) args[1], millis, (Boolean) args[3]);
            timers.put(id, timer);
            KonyMain.postDelayed(timer, millis);
        }
    }

    /** Stops the timer with this id, if one is scheduled; also used when an automation run ends. */
    public static void cancel(String id) {
        ScheduledTimer timer;
        synchronized (timers) {
            timer = timers.remove(id);
        }
        if (timer != null) {
            KonyMain.removeCallbacks(timer, timer.id);
        }
    }

    private static String timerId(Object[] args, String methodName) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer." + methodName);
        }
        return (String) args[0];
    }

    private static final class ScheduledTimer implements Runnable {
        final String id;
        Function callback;
        final long millis;
        final boolean repeat;

        ScheduledTimer(String id, Function callback, long millis, boolean repeat) {
            this.id = id;
            this.callback = callback;
            this.millis = millis;
            this.repeat = repeat;
        }

        @Override
        public void run() {
            Function fn;
            synchronized (timers) {
                if (timers.get(id) != this) {
                    return;
                }
                if (repeat) {
                    KonyMain.postDelayed(this, millis);
                } else {
                    timers.remove(id);
                }
                fn = callback;
            }
            try {
                fn.execute(new Object[0]);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "JSTimerLib", "timer " + id + " callback failed: " + e);
            }
        }
    }
}
