/*
 * Counts elapsed recording time, one second per run, and shows it on the owning VideoCameraView's
 * timer label. Each run advances a seconds, minutes and hours clock and formats it as zero-padded
 * HH:MM:SS for display. It also builds a spoken form for accessibility, wrapped with label and
 * hint text when the view has a timerTable, and posts both to the main thread.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TimerTask;

final class RecordTimerTask extends TimerTask {
    private int hours;
    private int minutes;
    private int seconds;
    final VideoCameraView view;

    RecordTimerTask(VideoCameraView view) {
        super();
        this.view = view;
        hours = 0;
        minutes = 0;
        seconds = 0;
    }

    @Override
    public final void run() {

        // Carries cascade upward, so 59 seconds becomes 0 and bumps minutes; at 24 hours the whole
        // clock wraps back to zero.
        ++seconds;
        if (seconds == 60) {
            seconds = 0;
            ++minutes;
            if (minutes == 60) {
                minutes = 0;
                ++hours;
                if (hours == 24) {
                    hours = 0;
                }
            }
        }
        // The first run after start turns 0 seconds into 1, giving "00:00:01"; 1 hour 2 minutes 5
        // seconds gives "01:02:05".
        final String str = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        StringBuilder stringBuilder = new StringBuilder();
        // Zero hours and minutes are left out of the spoken form, so 65 seconds reads
        // "1minutes5seconds" with no spaces.
        if (hours > 0) {
            stringBuilder.append(hours + "hours");
        }
        if (minutes > 0) {
            stringBuilder.append(minutes + "minutes");
        }
        stringBuilder.append(seconds + "seconds");
        final String accessibility;

        if (view.timerTable != null) {
            accessibility = buildAccessibilityText(view.timerTable, stringBuilder.toString());
        } else {
            accessibility = stringBuilder.toString();
        }

        // run executes on the Timer's own thread, so label changes are handed to the main thread.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                view.timerLabel.setText(str);
                view.timerLabel.setAccessibilityLabel(accessibility, view.timerFormat);
            }
        });

    }

    /**
     * Returns null when a11yHidden is true; otherwise joins a11yLabel, suffix and a11yHint with no
     * separators, skipping any entry that is nil.
     */
    private static String buildAccessibilityText(LuaTable luaTable, String suffix) {
        java.lang.Object a11yHidden = luaTable.getTable("a11yHidden");
        if (a11yHidden != LuaNil.nil) {
            boolean isHidden = (boolean) a11yHidden;
            if (isHidden) {
                return null;
            }
        }
        String str = "";
        Object a11yLabel = luaTable.getTable("a11yLabel");
        if (a11yLabel != LuaNil.nil) {
            str += (String) a11yLabel;
        }
        if (suffix != null) {
            str += suffix;
        }
        Object a11yHint = luaTable.getTable("a11yHint");
        if (a11yHint != LuaNil.nil) {
            str += (String) a11yHint;
        }
        return str;

    }

}
