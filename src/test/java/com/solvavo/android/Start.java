package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.api.ui.FrameworkTabHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host (not a test; the README runs it with -Dtest=Start): Robolectric launches
 * KonyMain with the app script named by -Dapp.script (a .js file, or a luac5.1 chunk), lets it run,
 * and prints what the app logged and the views it shows with their texts. -Dapp.touch="click:TEXT;swipe:left"
 * then taps the view showing TEXT (or the nearest one around it that takes taps) and swipes the first view that
 * scrolls sideways (left: to the next page), letting the app run a second after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KonyApplication.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.FrameworkTabSpec.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("app.script", "app.js"));
        String name = script.getName().endsWith(".js") ? KonyMain.JS_MAIN_SCRIPT : KonyMain.LUA_MAIN_SCRIPT;
        Files.copy(script.toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        for (String action : System.getProperty("app.touch", "").split(";")) {
            if (!action.isEmpty()) {
                touch(main.findViewById(android.R.id.content), action);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.INFO) System.out.println(item.type + " " + item.tag + ": " + item.msg);
        }
        System.out.println("== screen");
        print(main.findViewById(android.R.id.content), "");
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getSimpleName());
                print(dialog.findViewById(android.R.id.content), "");
            }
        }
    }

    private static void touch(View root, String action) {
        String target = action.substring(action.indexOf(':') + 1);
        View view = action.startsWith("click:") ? find(root, target, false) : find(root, target, true);
        if (view == null) {
            System.out.println("== no view for " + action);
        } else if (action.startsWith("click:")) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        } else {
            int dir = target.equals("left") ? -1 : 1;
            float from = view.getWidth() * (dir < 0 ? 0.8f : 0.2f), y = view.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + dir * i * view.getWidth() * 0.06f, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, from + dir * view.getWidth() * 0.6f, y, 0));
        }
    }

    /** The first view showing text, or (sideways) the first that can scroll that way. */
    private static View find(View view, String text, boolean sideways) {
        if (sideways ? view.canScrollHorizontally(text.equals("left") ? 1 : -1)
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, sideways);
            if (found != null) return found;
        }
        return null;
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0x7f && (view.getId() >>> 24) != 0x01) {
            line.append(" #").append(view.getId());
        } else if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof android.support.v4.view.ViewPager) line.append(" page ").append(((android.support.v4.view.ViewPager) view).getCurrentItem());
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
