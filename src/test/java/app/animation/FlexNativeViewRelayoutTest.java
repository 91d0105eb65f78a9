package app.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A list's sticky header has no parent to lay it out again: it follows its content by itself. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlexNativeViewRelayoutTest {
    private static FlexNativeView columnWithChild(View child, String height) {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        FlexNativeView header = new FlexNativeView(main);
        header.setLayoutType(3);
        FlexNativeView.FlexLayoutParams p = new FlexNativeView.FlexLayoutParams(-2, -2);
        p.width = FlexNativeView.FlexUnits.parse("100%");
        p.height = FlexNativeView.FlexUnits.parse(height);
        header.addChildView(child, p);
        // The width is fixed at 300, so 100% resolves to 300. The height is unspecified, so the
        // column takes its child's 20px.
        header.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // It is laid out at its measured height, so getHeight starts at the child's 20.
        header.layout(0, 0, 300, header.getMeasuredHeight());
        return header;
    }

    @Test
    public void aStickyHeaderGrowsWithItsChildWithoutAParent() {
        View child = new View(RuntimeEnvironment.getApplication());
        FlexNativeView header = columnWithChild(child, "20px");
        header.setStickyHeader(true);
        assertEquals(20, header.getHeight());

        ((FlexNativeView.FlexLayoutParams) child.getLayoutParams()).height = FlexNativeView.FlexUnits.parse("45px");
        // No parent measures or lays out here, so the sticky header's own reaction to this request
        // must bring it to 45.
        child.requestLayout();

        assertEquals(45, header.getHeight());
        assertEquals(45, child.getHeight());
    }

    @Test
    public void aPlainViewWaitsForItsParentsLayout() {
        View child = new View(RuntimeEnvironment.getApplication());
        FlexNativeView view = columnWithChild(child, "20px");
        ((FlexNativeView.FlexLayoutParams) child.getLayoutParams()).height = FlexNativeView.FlexUnits.parse("45px");
        child.requestLayout();
        // Without the sticky flag the view keeps 20 and only marks itself for its parent's next
        // layout.
        assertEquals(20, view.getHeight());
        assertEquals(true, view.isLayoutRequested());
    }
}
