/*
 * Drives a stubbed animator under Robolectric to check two timing rules. First, when an earlier
 * removal is ended by hand after its batch was flushed, an addition queued with a later batch's
 * removal still waits for that removal. Second, with change animations off, a changed row stays
 * recyclable. The stub's add info only sets a shared flag when started, so addStarted records
 * whether the animator reached the add step. Its other hooks do nothing, and its move infos are
 * null.
 */
package ui.flex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.vm.LuaTable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The queued-step counters that time a batch's additions, and a changed row's release. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LuaItemAnimatorTest {

    /**
     * A one-element array lets the anonymous add info set it. JUnit builds a fresh test object for
     * each test, so each test starts with false.
     */
    private final boolean[] addStarted = new boolean[1];

    private final LuaItemAnimator animator = new LuaItemAnimator() {
        @Override
        public AddInfo createAddInfo(LuaViewHolder holder) {
            return new AddInfo(holder) {
                @Override
                void startAnimation(AnimEndListener listener) {
                    // Starting an addition has only this effect. The listener is never called, so
                    // the stub never reports the add as ended.
                    addStarted[0] = true;
                }

                @Override
                void cancel() {
                }
            };
        }

        @Override
        public RemoveInfo createRemoveInfo(LuaViewHolder holder) {
            return new RemoveInfo(holder) {
                @Override
                void startAnimation(AnimEndListener listener) {
                }

                @Override
                void cancel() {
                }
            };
        }

        @Override
        public MoveInfo createMoveInfo(LuaViewHolder holder, int sX, int sY, int tX, int tY) {
            return null;
        }

        @Override
        public void prepareForAdd(LuaViewHolder holder) {
        }

        @Override
        public void resetView(LuaViewHolder holder) {
        }
    };

    /**
     * The row is attached to the parent, and its removeTable and addTable are set to empty tables,
     * so neither field is null when the animator handles the holder.
     */
    private LuaViewHolder holder(FrameLayout parent) {
        View row = new View(parent.getContext());
        parent.addView(row);
        LuaViewHolder holder = new LuaViewHolder(row);
        holder.removeTable = new LuaTable();
        holder.addTable = new LuaTable();
        return holder;
    }

    /** A removal that ends after its batch was flushed leaves the next batch's addition waiting for that batch's removal. */
    @Test
    public void additionWaitsForRemovalAfterEarlierRemovalEnded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        LuaViewHolder first = holder(parent);
        animator.animateRemove(first);
        animator.runPendingAnimations();
        // Advances the main looper 20 ms so the first batch's posted work runs and its removal
        // shows up in runningAnimations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The removal is ended by hand after its batch was already flushed, which is the case
        // under test. It must not let the next batch's addition skip its wait.
        animator.endRunningAnimation((ItemAnimInfo) animator.runningAnimations.get(0));

        animator.animateRemove(holder(parent));
        animator.animateAdd(holder(parent));
        animator.runPendingAnimations();
        // The addition must still be waiting halfway through the removal. For a remove duration of
        // 120 ms, this idles 60 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(animator.getRemoveDuration() / 2));
        assertFalse(addStarted[0]);
        // A further full duration brings the total to 1.5 durations, which is past the end of the
        // removal, so the addition has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(animator.getRemoveDuration()));
        assertTrue(addStarted[0]);
    }

    /** A changed row, which is not animated, is handed back to the recycler at once. */
    @Test
    public void changedRowIsReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without change animations, the recycler reuses the same holder for the changed row, so
        // the check below is on the row that stayed on screen.
        animator.setSupportsChangeAnimations(false);
        list.setItemAnimator(animator);
        list.setAdapter(new RecyclerView.Adapter<LuaViewHolder>() {
            @Override
            public LuaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LuaViewHolder(new View(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(LuaViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        activity.setContentView(list);
        // Runs the first layout so the single row exists before it is changed.
        shadowOf(Looper.getMainLooper()).idle();

        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if the animator left the changed row marked unrecyclable.
        assertTrue(list.findViewHolderForAdapterPosition(0).isRecyclable());
    }
}
