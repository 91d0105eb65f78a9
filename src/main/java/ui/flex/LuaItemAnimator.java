/*
 * Queues add, remove and move animations for LuaViewHolder rows and starts them in stages when
 * RecyclerView asks: removals at once, moves after the remove duration, and additions after both.
 * Subclasses build the per-row ItemAnimInfo objects. Each start runnable hands its info an end
 * listener that removes the info from runningAnimations and dispatches the matching finished
 * event. Both lists are CopyOnWriteArrayLists, so loops run over a snapshot and can remove entries
 * as they go.
 */
package ui.flex;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LuaItemAnimator extends SimpleItemAnimator {
    /**
     * Counts of queued moves and removals, used to size start delays. Cleared on each flush and
     * decremented in finishAnimation for steps still queued.
     */
    private int moveCount;
    private int removeCount;
    private List pendingAnimations = new CopyOnWriteArrayList();
    /**
     * Package-visible so AnimEndListener can drop finished entries; isRunning reads only this
     * list.
     */
    List runningAnimations = new CopyOnWriteArrayList();

    public abstract AddInfo createAddInfo(LuaViewHolder holder);
    public abstract RemoveInfo createRemoveInfo(LuaViewHolder holder);
    public abstract MoveInfo createMoveInfo(LuaViewHolder holder, int sX, int sY, int tX, int tY);
    public abstract void prepareForAdd(LuaViewHolder holder);
    public abstract void resetView(LuaViewHolder holder);

    public void runPendingAnimations() {
        if (pendingAnimations.isEmpty()) {
            return;
        }

        // Each entry counts as running from here, before its delayed start, so isRunning stays
        // true while it waits.
        for (final ItemAnimInfo info : (List<ItemAnimInfo>) pendingAnimations) {
            runningAnimations.add(info);
            if (info instanceof RemoveInfo) {
                ViewCompat.postOnAnimation(info.holder.itemView, new StartRemoveRunnable(this, info));
            } else if (info instanceof AddInfo) {
                // Additions wait for pending moves and removals to finish.
                int startDelay = 0;
                // E.g. with a move duration of 250 ms, a remove duration of 120 ms and both counts
                // above zero, each add starts after 370 ms; the delay depends on whether the
                // counts are nonzero, not on their size.
                if (moveCount > 0) {
                    startDelay += getMoveDuration();
                }
                if (removeCount > 0) {
                    startDelay += getRemoveDuration();
                }
                ViewCompat.postOnAnimationDelayed(info.holder.itemView, new StartAddRunnable(this, info), startDelay);
            } else if (info instanceof MoveInfo) {
                int startDelay = 0;
                if (removeCount > 0) {
                    startDelay = (int) (startDelay + getRemoveDuration());
                }
                ViewCompat.postOnAnimationDelayed(info.holder.itemView, new StartMoveRunnable(this, info), startDelay);
            }
        }

        // The counts and the queue are reset only after every entry has been posted, because the
        // delays above read the counts.
        removeCount = 0;
        moveCount = 0;
        pendingAnimations.clear();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        LuaViewHolder lHolder = (LuaViewHolder) holder;
        // An add is queued only when the holder has the table for its state. Otherwise it is
        // reported finished now, and false tells RecyclerView there is nothing to run.
        if ((lHolder.animationState == 0 && lHolder.addTable != null ||
                lHolder.animationState == 2 && lHolder.changeTable != null)) {
            prepareForAdd(lHolder);
            pendingAnimations.add(createAddInfo(lHolder));
            return true;
        } else {
            dispatchAddFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        LuaViewHolder lHolder = (LuaViewHolder) holder;
        if (lHolder.removeTable != null) {
            removeCount++;
            pendingAnimations.add(createRemoveInfo(lHolder));
            return true;
        } else {
            dispatchRemoveFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int sX, int sY, int tX, int tY) {
        MoveInfo moveInfo = createMoveInfo((LuaViewHolder) holder, sX, sY, tX, tY);
        // A null MoveInfo from the subclass means the row moves without animation.
        if (moveInfo != null) {
            moveCount++;
            pendingAnimations.add(moveInfo);
            return true;
        } else {
            dispatchMoveFinished(holder);
            return false;
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Changes are not animated: each holder finishes at once, so the recycler releases it.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Handles at most the first pending match. The info is finished before it is removed, so
        // finishAnimation still sees it queued and lowers the counts.
        for (ItemAnimInfo info : (List<ItemAnimInfo>) pendingAnimations) {
            if (info.holder == item) {
                finishAnimation(info);
                pendingAnimations.remove(info);
                break;
            }
        }

        for (ItemAnimInfo info : (List<ItemAnimInfo>) runningAnimations) {
            if (info.holder == item) {
                info.cancel();
                finishAnimation(info);
                runningAnimations.remove(info);
                break;
            }
        }
        dispatchIfIdle();
    }

    @Override
    public void endAnimations() {
        // Every queued and running entry is finished before both lists and counts are cleared,
        // then the final idle signal is sent.
        for (ItemAnimInfo info : (List<ItemAnimInfo>) pendingAnimations) {
            finishAnimation(info);
        }

        for (ItemAnimInfo info : (List<ItemAnimInfo>) runningAnimations) {
            finishAnimation(info);
        }
        moveCount = 0;
        removeCount = 0;
        pendingAnimations.clear();
        runningAnimations.clear();
        dispatchIfIdle();
    }

    /**
     * Used by subclass infos that end without running an animator; it does not check for idle
     * itself.
     */
    protected final void endRunningAnimation(ItemAnimInfo info) {
        runningAnimations.remove(info);
        finishAnimation(info);
    }

    /**
     * Cancels the info and dispatches the finished event for its kind. The counts drop only while
     * the info is still queued, since runPendingAnimations already zeroed them for started
     * entries.
     */
    private void finishAnimation(ItemAnimInfo info) {
        info.cancel();
        if (info instanceof AddInfo) {
            dispatchAddFinished(((AddInfo) info).holder);
        } else if (info instanceof RemoveInfo) {
            if (pendingAnimations.contains(info)) {
                removeCount--;
            }
            dispatchRemoveFinished(((RemoveInfo) info).holder);
        } else if (info instanceof MoveInfo) {
            if (pendingAnimations.contains(info)) {
                moveCount--;
            }
            dispatchMoveFinished(((MoveInfo) info).holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !this.runningAnimations.isEmpty();
    }

    /**
     * Called by end listeners and by the end methods after they update runningAnimations.
     */
    final void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
