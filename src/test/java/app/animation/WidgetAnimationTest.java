/*
 * Each test builds its animation input with table, runs it against a label and then idles the
 * paused main looper long enough for the animation to finish before checking the view. showLabel
 * starts a KonyMain activity and runs a script that shows a form holding a flex container with one
 * label, 'lbl', which has top 0px and height 20px. Callback Functions made by recorder append
 * "name:id" to the shared calls list, so a test can check both which callbacks ran and in what
 * order. The inputs reach the animation code through WidgetAnimationStarter.start, parseKeyframes,
 * the widget's setVisibility, setAnimationNow and cleanAnimations, and through CssViewAnimations
 * used directly.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** widget.animate: keyframes from createAnimation's table play on a shown label through WidgetAnimator. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WidgetAnimationTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test and only
     * holds the callbacks of that test.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Returns the shown label so that its later view values (alpha 1, top 0, height 20) are the
     * starting point that each test compares against.
     */
    private LuaWidget showLabel() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'box', layoutType: 1, width: '100%', height: '300px'});"
                + "box.add(new voltmx.ui.Label({id: 'lbl', text: 'Hi', top: '0px', height: '20px'}));"
                + "form.add(box); form.show();");
        // Under the paused looper mode, work posted to the main thread only runs when the looper
        // is idled, so the form's show and layout need this 100 ms before the label can be looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The script is expected to end with status 0, and on failure app.message becomes the
        // assertion message, so a script error shows up here rather than as a missing widget
        // later.
        assertEquals(app.message, 0, app.status);
        return LuaForm.getCurrentForm().getChildWidget("box").getChildWidget("lbl");
    }

    /**
     * The arguments alternate key and value, so table("a", 1, "b", 2) sets a to 1 and b to 2; an
     * odd count throws ArrayIndexOutOfBoundsException when it reads keyValues[i + 1].
     */
    private static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    /**
     * The callback casts its first argument to LuaWidget, so it records only calls that pass the
     * animated widget first, e.g. "start:lbl".
     */
    private Function recorder(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add(name + ":" + ((LuaWidget) args[0]).getID());
                return null;
            }
        };
    }

    @Test
    public void aLabelFadesMovesAndGrowsThenKeepsTheEndWithFillForwards() throws Exception {
        LuaWidget label = showLabel();
        // Two steps, 0 and 100: opacity goes from 1.0 to 0.25 and top from 0px to 40px, while
        // height has only an end value of 60px.
        LuaTable animation = table(0.0, table("opacity", 1.0, "top", "0px"),
                100.0, table("opacity", 0.25, "top", "40px", "height", "60px"));
        // According to the test name, fillMode 0.0 is the forwards fill, which keeps the end
        // values once the 0.3 duration is over.
        WidgetAnimator animator = WidgetAnimationStarter.start(label, animation,
                table("duration", 0.3, "fillMode", 0.0),
                table("animationStart", recorder("start"), "animationEnded", recorder("end")));
        assertTrue(animator != null && !label.animationIsDone);

        final List<Float> alphas = new ArrayList<Float>();
        // Records the view's alpha on every animator frame, so the in-between values can be
        // checked after the run.
        animator.animator.addUpdateListener(a -> alphas.add(label.getWidget().getAlpha()));
        // One second covers the 0.3 duration with room to spare, so the end callback has run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The frames in between blend: halfway (linear) the alpha is about 0.625.
        assertTrue(alphas.toString(), alphas.size() > 5 && Math.abs(alphas.get(alphas.size() / 2) - 0.625f) < 0.1f);
        assertEquals(0.25f, label.getWidget().getAlpha(), 0.001f);
        // The end values hold: "40px" and "60px" are read back as 40 and 60 view pixels.
        assertEquals(40, label.getWidget().getTop());
        assertEquals(60, label.getWidget().getHeight());
        // Each callback ran exactly once, start before end, and each got the label as its first
        // argument.
        assertEquals("[start:lbl, end:lbl]", calls.toString());
        assertTrue(label.animationIsDone);
    }

    @Test
    public void aScriptsAnimateCallReachesTheAnimatorAndItsCallbacks() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        libraries.put("ui", new com.solvavo.js.api.UILib());
        AppScript app = new AppScript();
        // The animationEnded handler reads w.opacity, so "end:0.5" shows that the widget's opacity
        // property held the 100% value of 0.5 after a forwards fill.
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'box', layoutType: 1, width: '100%', height: '300px'});"
                + "var lbl = new voltmx.ui.Label({id: 'lbl', text: 'Hi', top: '0px', height: '20px'});"
                + "box.add(lbl); form.add(box); form.show();"
                + "lbl.animate(createAnimation({'0': {opacity: 1}, '100': {opacity: 0.5}}), {duration: 0.2, fillMode: 0},"
                + "  {animationStart: function (w) { probe.start(w.id); }, animationEnded: function (w) { probe.end(w.opacity); }});");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.message, 0, app.status);
        assertEquals("[start:lbl, end:0.5]", app.seen.toString());
    }

    @Test
    public void stepsBecomeKeyframesPerPropertyWithUnitAndTimingAndOtherKeysAreLeftOut() {
        // Step 1 lands in the table's list part, the others in its map: both are read.
        LuaTable animation = table(0.0, table("top", "10dp", "stepConfig", table("timingFunction", "easeIn")),
                1.0, table("top", "20%"), 100.0, table("opacity", 0.5, "text", "x"));
        // The outer keys are property ids, each mapping steps in order (TreeMap) to values that
        // are keyed again by the same id. Only two ids result, because "text" and stepConfig add
        // none.
        android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<DimensionValue>>> keys =
                WidgetAnimationStarter.parseKeyframes(animation);
        assertEquals(2, keys.size());
        // The value of step 0, "10dp", parses to 10 in UNIT_DP, and the value of step 1, "20%",
        // keeps UNIT_PERCENT.
        DimensionValue start = keys.get(3).get(0f).get(3);
        assertEquals(10f, start.value, 0f);
        assertEquals(DimensionValue.UNIT_DP, start.unit);
        assertEquals(DimensionValue.UNIT_PERCENT, keys.get(3).get(1f).get(3).unit);
        assertEquals(0.5f, keys.get(27).get(100f).get(27).value, 0f);
        // The stepConfig timingFunction "easeIn" travels on the value's extra field, and
        // getInterpolator turns it into an AccelerateInterpolator.
        assertTrue(new WidgetAnimator(null).getInterpolator(start.extra) instanceof android.view.animation.AccelerateInterpolator);
    }

    @Test
    public void withoutFillTheWidgetGoesBackToItsValuesAtTheEnd() throws Exception {
        LuaWidget label = showLabel();
        // No fillMode is given here, so after the 0.2 duration the view goes back to alpha 1 and
        // the 20px height from showLabel, not to 0.5 and 50px.
        WidgetAnimationStarter.start(label, table(100.0, table("opacity", 0.5, "height", "50px")),
                table("duration", 0.2), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, label.getWidget().getAlpha(), 0.001f);
        assertEquals(20, label.getWidget().getHeight());
        assertTrue(label.animationIsDone);
    }

    @Test
    public void aLabelHiddenWithAnAnimationHidesWhenItEnds() throws Exception {
        LuaWidget label = showLabel();
        // The view is still VISIBLE while the hide animation runs and becomes GONE only once it
        // ends, and animationEnded then fires once.
        label.setVisibility(false, table("duration", 0.3, "callbacks", table("animationEnded", recorder("end"))));
        assertEquals(android.view.View.VISIBLE, label.getWidget().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(android.view.View.GONE, label.getWidget().getVisibility());
        assertEquals("[end:lbl]", calls.toString());
    }

    @Test
    public void anAnimationStoppedMidwayStillEndsAndCallsAnimationEndedOnce() throws Exception {
        LuaWidget label = showLabel();
        label.setAnimationNow(table("duration", 0.3, "callbacks", table("animationEnded", recorder("end"))), null);
        assertTrue(!label.animationIsDone);
        // Stopping the animation early still ends it: animationIsDone turns true and
        // animationEnded is recorded only once.
        label.cleanAnimations(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(label.animationIsDone);
        assertEquals("[end:lbl]", calls.toString());
    }

    @Test
    public void aPropertyWithASingleKeyframeStillAnimatesToIt() throws Exception {
        LuaWidget label = showLabel();
        android.util.SparseArray<DimensionValue> height = new android.util.SparseArray<DimensionValue>();
        // A property with one keyframe, at 100, still runs and calls animationEnded, as the single
        // "end" in calls shows.
        height.put(0, new DimensionValue(0, 50.0, null));
        java.util.TreeMap<Float, android.util.SparseArray<DimensionValue>> frames =
                new java.util.TreeMap<Float, android.util.SparseArray<DimensionValue>>();
        frames.put(100f, height);
        android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<DimensionValue>>> keys =
                new android.util.SparseArray<java.util.TreeMap<Float, android.util.SparseArray<DimensionValue>>>();
        keys.put(0, frames);
        new CssViewAnimations(label).start(keys, true, table("duration", 200.0), table("animationEnded", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add("end");
                return null;
            }
        }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[end]", calls.toString());
    }
}
