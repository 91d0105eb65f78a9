/*
 * Checks the window insets listener that SystemBarHelper.applySystemBarsMode sets on a KonyMain
 * activity's decor view, under Robolectric with a paused main looper. After each test the @After
 * hook applies mode 0, so the next test starts from that mode rather than from mode 5.
 */
package com.solvavo.android;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.WindowInsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/** The insets listener that the stable-layout system bar modes (5, 7, 9 ...) put on the decor view. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemBarHelperTest {
    @After
    public void showBars() {
        SystemBarHelper.applySystemBarsMode(0);
    }

    @Test
    public void insetsDispatchedWhileNoActivityIsCurrentPassThrough() {
        ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class).create();
        View decor = main.get().getWindow().getDecorView();
        SystemBarHelper.applySystemBarsMode(5);
        // The activity is destroyed after mode 5 was applied, so the insets dispatched next find
        // no current activity.
        main.destroy();
        assertNotNull(decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build()));
    }

    @Test
    public void aRecreatedActivitysDecorViewGetsTheListenerOfTheMode() {
        ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class).setup();
        SystemBarHelper.applySystemBarsMode(5);
        main.recreate();
        // Applying the mode again after recreate must reach the new activity's decor view, which
        // is a different view from the one the first call served.
        SystemBarHelper.applySystemBarsMode(5);
        assertNotNull(listenerOf(main.get().getWindow().getDecorView()));
    }

    private static Object listenerOf(View view) {
        // Android keeps a view's listeners in a lazily made ListenerInfo object, so a view that
        // never got a listener yields null here.
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        return info == null ? null : ReflectionHelpers.getField(info, "mOnApplyWindowInsetsListener");
    }
}
