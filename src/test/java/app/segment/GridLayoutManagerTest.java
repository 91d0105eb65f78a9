package app.segment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import app.recycler.SegmentCollectionView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grid packs items into rows, spreads a row's spare width between its items, and leaves the last row packed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GridLayoutManagerTest {
    @Test
    public void rowsSpreadTheirSpareWidthButTheLastRowStaysPacked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SegmentCollectionView host = new SegmentCollectionView(activity);
        host.setLayoutManager(new GridLayoutManager(1, null, host));
        host.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new ViewGroup.LayoutParams(300, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        host.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 1000, 250);

        // three 300-wide items in 1000: 100 spare, 50 more between each pair
        int[][] expected = {{0, 0}, {350, 0}, {700, 0}, {0, 100}, {350, 100}, {700, 100}, {0, 200}};
        for (int position = 0; position < expected.length; position++) {
            View item = host.getLayoutManager().findViewByPosition(position);
            assertEquals("left of " + position, expected[position][0], item.getLeft());
            assertEquals("top of " + position, expected[position][1], item.getTop());
        }
    }
}
