/*
 * Queues the add, remove and move animations the RecyclerView asks for, then starts them all in
 * runPendingAnimations: removes run on the next frame, moves wait one remove duration when removes
 * are queued, and adds wait for both moves and removes. Subclasses build each animation through
 * the abstract factories. Here createRemoveAnimator returns a ChangeItemAnimation and
 * createMoveAnimator returns a RemoveItemAnimation, and every instanceof branch relies on that
 * mapping. Each started animation moves from the pending list to the running list, and its
 * listener removes it again and reports the holder finished. dispatchAnimationsFinished is raised
 * only when the running list is empty.
 */
package app.automation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so endAnimation can remove entries inside its
     * for-each loops without a ConcurrentModificationException.
     */
    private List<ItemAnimation> pendingAnimations = new CopyOnWriteArrayList<ItemAnimation>();
    private List<ItemAnimation> runningAnimations = new CopyOnWriteArrayList<ItemAnimation>();
    /**
     * Counts queued remove animations; runPendingAnimations reads it to delay adds and moves, and
     * cancelAndDispatch lowers it for removes cancelled while still pending.
     */
    private int pendingRemovals;
    private int pendingMoves;

    /**
     * The returned animation is queued without a null check, so implementations must return an
     * instance.
     */
    public abstract ItemAnimation.AddItemAnimation createAddAnimator(RowAdapter.RowHolder holder);

    public abstract ItemAnimation.ChangeItemAnimation createRemoveAnimator(RowAdapter.RowHolder holder);

    /**
     * May return null to skip the move; animateMove then reports the move finished at once.
     */
    public abstract ItemAnimation.RemoveItemAnimation createMoveAnimator(RowAdapter.RowHolder item, int fromX, int fromY, int toX, int toY);

    /**
     * Called before the add animation is queued, so the view holds its starting state until the
     * delayed add starts.
     */
    public abstract void prepareForAdd(RowAdapter.RowHolder holder);

    /**
     * Called by MoveListener when a move ends, before the holder is reported finished.
     */
    public abstract void resetTranslation(RowAdapter.RowHolder holder);

    public void runPendingAnimations() {
        // An empty queue starts nothing and keeps the counters as they are.
        if (pendingAnimations.isEmpty()) {
            return;
        }

        for (final ItemAnimation animation : pendingAnimations) {
            runningAnimations.add(animation);
            // ChangeItemAnimation instances come from animateRemove; they are posted with no
            // delay, so removes lead the batch.
            if (animation instanceof ItemAnimation.ChangeItemAnimation) {
               Runnable r = new Runnable() {
                   @Override
                   public void run() {
                       animation.animate(new RemoveListener(animation));
                   }
               };
                // postOnAnimation runs the runnable on the item view's next animation frame.
                ViewCompat.postOnAnimation(animation.holder.itemView, r);
            } else if (animation instanceof ItemAnimation.AddItemAnimation) {
                // Example: with a move duration of 250 and a remove duration of 120, and both
                // kinds queued, an add starts after 370 ms; with only removes queued it waits 120
                // ms.
                int startDelay = 0;
                if (pendingMoves > 0)
                    startDelay += getMoveDuration();
                if (pendingRemovals > 0)
                    startDelay += getRemoveDuration();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        animation.animate(new AddListener(animation));
                    }
                };
                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, r, startDelay);
            } else if (animation instanceof ItemAnimation.RemoveItemAnimation) {
                int startDelay = 0;
                if (pendingRemovals > 0)
                    startDelay += getRemoveDuration();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        animation.animate(new MoveListener(animation));
                    }
                };
                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, r, startDelay);
            }
        }
        // The counters are reset here only to time the current batch. cancelAndDispatch decrements
        // them only for animations still pending.
        pendingRemovals = 0;
        pendingMoves = 0;
        // The animations now live only in runningAnimations.
        pendingAnimations.clear();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder item) {
        // An add is animated only for stage 0 with an addTable or stage 2 with a readdTable; any
        // other holder is reported finished at once, and false tells the recycler no pending run
        // is needed.
        if ((((RowAdapter.RowHolder)item).stage == 0 && ((RowAdapter.RowHolder)item).addTable != null) ||
                (((RowAdapter.RowHolder)item).stage == 2 && ((RowAdapter.RowHolder)item).readdTable != null)) {
            prepareForAdd((RowAdapter.RowHolder)item);
            pendingAnimations.add(createAddAnimator((RowAdapter.RowHolder)item));
        } else {
            dispatchAddFinished(item);
            return false;
        }
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder item) {
        // Only holders with a removeTable are animated; the counter bump delays the adds and moves
        // of the same batch.
        if (((RowAdapter.RowHolder)item).removeTable != null) {
            pendingRemovals++;
            pendingAnimations.add(createRemoveAnimator((RowAdapter.RowHolder)item));
        } else {
            dispatchRemoveFinished(item);
            return false;
        }
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        ItemAnimation.RemoveItemAnimation moveAnimation;
        if ((moveAnimation = createMoveAnimator((RowAdapter.RowHolder)holder, fromX, fromY, toX, toY)) != null) {
            pendingMoves++;
            pendingAnimations.add(moveAnimation);
        } else {
            dispatchMoveFinished(holder);
            return false;
        }
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Changes are never animated here; the change path goes through runChangeAnimation
        // instead. Each holder finishes at once, so the recycler releases it.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // cancelAndDispatch must run before removal from pending, since it decrements the counters
        // only while the animation is still in pendingAnimations.
        for (ItemAnimation animation : pendingAnimations) {
            if (animation.holder == item) {
                cancelAndDispatch(animation);
                pendingAnimations.remove(animation);
                break;
            }
        }
        // A holder can have both a pending and a running entry; each list stops at its first
        // match.
        for (ItemAnimation animation : runningAnimations) {
            if (animation.holder == item) {
                animation.cancel();
                cancelAndDispatch(animation);
                runningAnimations.remove(animation);
                break;
            }
        }
        // Signals that all animations are done only if no other animation is still running.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Every pending and running animation is cancelled and reported finished; pending removes
        // and moves lower their counters here before the counters are zeroed below.
        for (ItemAnimation item : pendingAnimations) {
            cancelAndDispatch(item);
        }
        for (ItemAnimation animation : runningAnimations) {
            cancelAndDispatch(animation);
        }
        pendingMoves = 0;
        pendingRemovals = 0;
        // The lists are cleared before dispatchFinishedWhenDone so isRunning returns false and the
        // all-done signal fires.
        pendingAnimations.clear();
        runningAnimations.clear();
        dispatchFinishedWhenDone();
    }

    /**
     * Handles the finished event of any type of animation.
     *
     * @param animation The animation that is finished.
     */
    protected final void finishAnimation(ItemAnimation animation) {
        // Removing from the running list first keeps isRunning accurate for later checks.
        runningAnimations.remove(animation);
        cancelAndDispatch(animation);
    }

    /**
     * Cancels the animation and reports its holder finished with the dispatch matching its kind,
     * so the recycler can release that holder.
     */
    private void cancelAndDispatch(ItemAnimation animation) {
        animation.cancel();
        if (animation instanceof ItemAnimation.AddItemAnimation)
            dispatchAddFinished(animation.holder);
        else if (animation instanceof ItemAnimation.ChangeItemAnimation) {
            if (pendingAnimations.contains(animation))
                pendingRemovals--;
            dispatchRemoveFinished(animation.holder);
        } else if (animation instanceof ItemAnimation.RemoveItemAnimation) {
            if (pendingAnimations.contains(animation))
                pendingMoves--;
            dispatchMoveFinished(animation.holder);
        }
    }

    /**
     * Only started animations count; animations still pending do not make this true.
     */
    public boolean isRunning() {
        return !runningAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Base for the per-kind listeners; each removes its animation from the running list when the
     * animator ends.
     */
    public class AnimationListener extends AnimatorListenerAdapter {

        ItemAnimation animation;

        AnimationListener(ItemAnimation animation) {
            this.animation = animation;
        }

        /**
         * No-argument hook that the subclasses below override to add their finish dispatches.
         */
        public void onAnimationEnd() {
            BaseItemAnimator.this.runningAnimations.remove(animation);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            onAnimationEnd();
        }

    }

    /**
     * Attached to ChangeItemAnimation instances, which come from animateRemove.
     */
    final class RemoveListener extends AnimationListener {

        RemoveListener(ItemAnimation animation) {
            super(animation);
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            BaseItemAnimator.this.dispatchRemoveFinished(animation.holder);
            BaseItemAnimator.this.dispatchFinishedWhenDone();
        }
    }

    final class AddListener extends AnimationListener {

        AddListener(ItemAnimation animation) {
            super(animation);
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            BaseItemAnimator.this.dispatchAddFinished(animation.holder);
            BaseItemAnimator.this.dispatchFinishedWhenDone();
        }
    }

    /**
     * Attached to RemoveItemAnimation instances, which come from animateMove.
     */
    final class MoveListener extends AnimationListener {

        MoveListener(ItemAnimation animation) {
            super(animation);
        }

        @Override
        public final void onAnimationEnd() {
            // The translation is cleared before the holder is reported finished, so the view does
            // not keep its move offset after release.
            BaseItemAnimator.this.resetTranslation(animation.holder);
            super.onAnimationEnd();
            BaseItemAnimator.this.dispatchMoveFinished(animation.holder);
            BaseItemAnimator.this.dispatchFinishedWhenDone();
        }
    }
}
