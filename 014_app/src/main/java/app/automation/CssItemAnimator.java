/*
 * Drives row animations from Lua tables held by each row holder, each read as definition,
 * callbacks and config. Adds use addTable or readdTable depending on the holder's stage, removes
 * use removeTable, and moves run only as a timer copied from the last remove animation.
 * animationType and changeAnimator are shared by all animations, so whichever factory or remove
 * ran last decides how later moves behave. When a Lua function is set through setCallback, it
 * receives the widget, an event type, the row's section and row, and the first and last visible
 * rows. The static helpers start animations directly, outside the recycler's queue.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class CssItemAnimator extends BaseItemAnimator {

    /**
     * Passed as the first argument of every callback invocation.
     */
    private final RecyclerSegUI widget;
    /**
     * Used only to reach the layout manager when computing visible rows for the callback.
     */
    private final RecyclerView view;

    /**
     * Animator of the most recently started remove; move animations copy its duration, start delay
     * and repeat count.
     */
    private ValueAnimator changeAnimator = null;
    /**
     * Maps an adapter position to an array of section and row.
     */
    private SectionedModel indexer;
    /**
     * A Lua Function; when set, moves after an add are skipped and runChangeAnimation calls it
     * instead of animating.
     */
    private Object callback = null;
    /**
     * Starts at -1, becomes 0 in createAddAnimator and 1 in createRemoveAnimator; the last factory
     * called wins.
     */
    private int animationType = -1;

    private static String sectionKey = "sectionIndex";
    private static String rowKey = "rowIndex";

    public CssItemAnimator(LuaWidget widget, RecyclerView view, SectionedModel model) {
        this.widget = (RecyclerSegUI) widget;
        this.indexer = model;
        this.view = view;
        // Without change animation support the recycler reuses the same holder for an updated row,
        // so animateChange gets one holder for both arguments.
        setSupportsChangeAnimations(false);
    }

    @Override
    public final ItemAnimation.AddItemAnimation createAddAnimator(final RowAdapter.RowHolder holder) {
        final View view = holder.itemView;
        // Shared state: a later move in the same batch reads this value to decide whether it
        // animates.
        animationType = 0;
        return new ItemAnimation.AddItemAnimation(holder) {
            @Override
            final void animate(AnimationListener listener) {
                Object animDef = null;
                Object callbacks = null;
                Object config = null;
                // Mirrors the stage check in animateAdd, so readdTable is used only for stage 2.
                if (holder.stage == 0 && holder.addTable != null) {
                    animDef = holder.addTable.getTable("definition");
                    callbacks = holder.addTable.getTable("callbacks");
                    config = holder.addTable.getTable("config");
                } else if (holder.stage == 2 && holder.readdTable != null) {
                    animDef = holder.readdTable.getTable("definition");
                    callbacks = holder.readdTable.getTable("callbacks");
                    config = holder.readdTable.getTable("config");
                }
                holder.luaWidget.setAnimation(animDef, config, callbacks, false);
                holder.luaWidget.applyAnimationButDontStart();
                // Undoes the zero alpha set in prepareForAdd; the Lua animation then runs from a
                // visible view.
                holder.itemView.setAlpha(1f);
                AnimationObject animObj;
                if ((animObj = holder.luaWidget.getAnimationObject()) != null) {
                    ((ValueAnimator) animObj.getAnimator()).addListener(listener);
                    // The started animator is kept in payload so cancel can stop it.
                    payload = AnimationUtils.start(animObj);
                    // Callback type 2 marks a re-add, type 0 a first add.
                    if (holder.stage == 2)
                        invokeCallback(holder, 2);
                    else
                        invokeCallback(holder, 0);
                } else {
                    // Without an animation object the add finishes at once instead of leaving the
                    // holder pending.
                    finishAnimation(this);
                }
            }

            @Override
            final void cancel() {
                // Only ObjectAnimator and AnimatorSet payloads can be stopped; any other payload
                // is left alone.
                if (payload instanceof ObjectAnimator) {
                    ((ObjectAnimator) payload).cancel();
                } else if (payload instanceof AnimatorSet) {
                    ((AnimatorSet) payload).cancel();
                }
            }
        };
    }

    @Override
    public final ItemAnimation.ChangeItemAnimation createRemoveAnimator(final RowAdapter.RowHolder holder) {
        final View view = holder.itemView;
        // Makes moves created after this remove follow its timing.
        animationType = 1;

        return new ItemAnimation.ChangeItemAnimation(holder) {
            @Override
            final void animate(AnimationListener listener) {
                if (holder.removeTable != null) {
                    Object animDef = holder.removeTable.getTable("definition");
                    Object callbacks = holder.removeTable.getTable("callbacks");
                    Object config = holder.removeTable.getTable("config");
                    holder.luaWidget.setAnimation(animDef, config, callbacks, false);
                    holder.luaWidget.applyAnimationButDontStart();
                    AnimationObject animObj;
                    if ((animObj = holder.luaWidget.getAnimationObject()) != null) {
                        // Recorded so moves started after this remove can copy its timing.
                        changeAnimator = (ValueAnimator) animObj.getAnimator();
                        changeAnimator.addListener(listener);
                        payload = AnimationUtils.start(animObj);
                    } else {
                        finishAnimation(this);
                    }
                } else {
                    // Cleared so later moves do not reuse an older remove's timing; they then
                    // finish at once.
                    changeAnimator = null;
                    finishAnimation(this);
                }
            }

            @Override
            final void cancel() {
                if (payload instanceof ObjectAnimator) {
                    ((ObjectAnimator) payload).cancel();
                } else if (payload instanceof AnimatorSet) {
                    ((AnimatorSet) payload).cancel();
                }
            }
        };
    }

    @Override
    public final ItemAnimation.RemoveItemAnimation createMoveAnimator(final RowAdapter.RowHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Only a move toward a smaller coordinate gets an offset: fromY 300 and toY 100 give
        // yDelta 200, placing the view back at its old spot, while fromY 100 and toY 300 give 0.
        final int xDelta = (fromX - toX > 0) ? fromX - toX : 0;
        final int yDelta = (fromY - toY > 0) ? fromY - toY : 0;
        // Returning null makes animateMove report the move finished at once.
        if (callback != null && animationType == 0)
            return null;
        // The offset is applied at creation, so the view stays at its old place until the move
        // ends and the translation is reset.
        view.setTranslationX(xDelta);
        view.setTranslationY(yDelta);

        return new ItemAnimation.RemoveItemAnimation(holder) {

            @Override
            final void animate(AnimationListener listener) {
                // animationType is read again when the move runs, so a factory call made after
                // this move was created still changes the outcome.
                if (animationType == 1 && changeAnimator != null) {
                    // follow the timing of the remove animation
                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(holder.itemView);
                    // An animator with no property values changes nothing on the view; it only
                    // waits out the remove timing, and the view snaps into place when MoveListener
                    // resets the translation.
                    anim.setDuration(changeAnimator.getDuration());
                    anim.addListener(listener);
                    anim.setStartDelay(changeAnimator.getStartDelay());
                    anim.setRepeatCount(changeAnimator.getRepeatCount());
                    anim.start();
                } else {
                    // finishAnimation calls cancel, which clears the translation, so the view
                    // jumps straight to its new place.
                    finishAnimation(this);
                }
            }

            @Override
            final void cancel() {
                if (payload instanceof ObjectAnimator) {
                    ((ObjectAnimator) payload).cancel();
                }
                // Clears the offset so a cancelled move does not leave the view displaced.
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        };
    }

    @Override
    public final void prepareForAdd(RowAdapter.RowHolder holder) {
        // Hides the row when either table is present; animateAdd has already checked that the
        // table matches the stage.
        if (holder.addTable != null || holder.readdTable != null) {
            final View view = holder.itemView;
            view.setAlpha(0f);
        }
    }

    @Override
    public final void resetTranslation(RowAdapter.RowHolder holder) {
        final View view = holder.itemView;
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    public final void runChangeAnimation(Object animoptions, Object pivotoptions, RowAdapter.RowHolder oldHolder, RowAdapter.RowHolder newHolder) {
        // With a callback set, the change is reported as callback type 3 and no animation runs.
        if (callback != null) {
            invokeCallback(oldHolder, 3);
            return;
        }
        runAnimation(animoptions, oldHolder);
    }

    /**
     * Sets the holder's stage to 3 whenever a table is given, even when no animation object
     * results; a null table does nothing.
     */
    public static void runAnimation(Object animTable, RowAdapter.RowHolder holder) {
        if (animTable != null) {
            Object animDef = ((LuaTable)animTable).getTable("definition");
            Object callbacks = ((LuaTable)animTable).getTable("callbacks");
            Object config = ((LuaTable)animTable).getTable("config");
            holder.luaWidget.setAnimation(animDef, config, callbacks, false);
            holder.luaWidget.applyAnimationButDontStart();
            AnimationObject animObj = holder.luaWidget.getAnimationObject();
            holder.stage = 3;
            if (animObj != null)
                AnimationUtils.start(animObj);
        }
    }

    public static void animateRows2(Vector<Object> rowstoRemove, LuaTable inputTable) {
        Object animattable = inputTable.getTable("animation");
        // A missing or nil animation entry means there is nothing to animate.
        if (animattable == null || animattable == LuaNil.nil) {
            return;
        }
        Object anim = ((LuaTable) animattable).getTable("definition");
        // A nil definition raises a Lua error with code 11001 back to the script.
        if (anim == LuaNil.nil) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        Object callbacks = ((LuaTable) animattable).getTable("callbacks");
        Object config = ((LuaTable) animattable).getTable("config");
        if (rowstoRemove.size() > 0) {
            // One slot per entry; an entry that is neither a RowHolder nor a LuaWidget leaves its
            // slot null.
            AnimationObject[] animationObjects = new AnimationObject[rowstoRemove.size()];
            int loc = 0;
            for (Object ref : rowstoRemove) {
                if (ref instanceof RowAdapter.RowHolder) {
                    RowAdapter.RowHolder holder = (RowAdapter.RowHolder) ref;
                    holder.luaWidget.setAnimation(anim, config, callbacks, false);
                    holder.luaWidget.applyAnimationButDontStart();
                    // Stage 5 marks a holder animated through this path.
                    holder.stage = 5;
                    animationObjects[loc] = holder.luaWidget.getAnimationObject();
                } else if (ref instanceof LuaWidget) {
                    LuaWidget swidget = (LuaWidget) ref;
                    swidget.setAnimation(anim, config, callbacks, false);
                    swidget.applyAnimationButDontStart();
                    animationObjects[loc] = swidget.getAnimationObject();
                }
                loc++;
                // callbacks are attached to the first entry only
                callbacks = null;
            }
            // All animations are started together after every entry has been prepared.
            AnimationUtils.startAll(animationObjects);
        }
    }

    /**
     * Returns without calling the Lua function when no callback is set, when the row cannot be
     * located, or when either visible bound cannot be resolved.
     */
    void invokeCallback(RowAdapter.RowHolder holder, int type) {
        if (callback == null)
            return;
        LuaTable clickedIndex = null;
        // A precomputed positionTable is passed as it is; otherwise section and row come from the
        // current adapter position.
        if (holder.positionTable == null) {
            clickedIndex = new LuaTable();
            int clickedPosition = holder.getAdapterPosition();
            int[] loc = null;
            if ((loc = indexer.findLocation(clickedPosition)) == null) {
                return;
            }
            // An empty location array leaves clickedIndex as an empty table; a non-empty one must
            // hold both a section and a row.
            if (loc.length > 0) {
                clickedIndex.setTable(sectionKey, new Double(loc[0]));
                clickedIndex.setTable(rowKey, new Double(loc[1]));
            }
        } else {
            clickedIndex = holder.positionTable;
        }
        LuaTable firstVisible = null;
        if (view.getLayoutManager() != null) {
            int[] loc = null;
            // The layout manager must be a LinearLayoutManager, or this cast throws.
            int firstVisibilePosition = ((LinearLayoutManager)view.getLayoutManager()).findFirstVisibleItemPosition();
            // -1 means no item is visible, and in that case the callback is skipped.
            if (firstVisibilePosition != -1)
                loc = indexer.findLocation(firstVisibilePosition);
            if (loc != null) {
                firstVisible = new LuaTable(2, 0);
                firstVisible.setTable(sectionKey, new Double(loc[0]));
                firstVisible.setTable(rowKey, new Double(loc[1]));
            }
        }
        LuaTable lastVisible = null;
        if (view.getLayoutManager() != null) {
            int lastVisibilePosition = ((LinearLayoutManager)view.getLayoutManager()).findLastVisibleItemPosition();
            int[] lloc = null;
            if (lastVisibilePosition != -1)
                lloc = indexer.findLocation(lastVisibilePosition);

            if (lloc != null) {
                lastVisible = new LuaTable(2, 0);
                lastVisible.setTable(sectionKey, new Double(lloc[0]));
                lastVisible.setTable(rowKey, new Double(lloc[1]));
            }
        }
        if (firstVisible == null || lastVisible == null)
            return;
        // The arguments are the widget, the event type as a Double (0 add, 2 re-add, 3 change),
        // the row's index, and the first and last visible rows.
        try {
            ((Function)callback).execute(new Object[]{widget, new Double(type), clickedIndex, firstVisible, lastVisible});
        } catch (Exception e) {
            // Errors thrown by the Lua function are logged at level 2 and not rethrown, so the
            // animation keeps running.
            KonyApplication.getKonyLoggerInstance().log(2, "KonyCSSItemAnimator", Log.getStackTraceString(e));
        }

    }

    public final void setCallback(Object callback) {
        this.callback = callback;
    }

}
