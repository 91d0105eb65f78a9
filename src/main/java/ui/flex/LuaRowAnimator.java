/*
 * Drives row animations of a segment widget from Lua tables and reports animation events to an
 * optional Lua callback. The create methods build AddAnimator, RemoveAnimator and MoveAnimator
 * objects for the base class's queue, recording the kind last created in animationType, which
 * createMoveInfo and MoveAnimator read back. invokeCallback uses the SegData indexer to turn the
 * row's adapter position, and the first and last visible positions, into section and row index
 * tables. animateRow and animateRows set up animations outside the queued item-animation flow.
 */
package ui.flex;

import app.animation.WidgetAnimator;
import app.segment.RecyclerSegUI;
import app.segment.SegData;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Vector;

public final class LuaRowAnimator extends LuaItemAnimator {
    private final RecyclerView recyclerView;
    private final RecyclerSegUI widget;
    /**
     * Read by MoveAnimator to copy duration, start delay and repeat count onto moves that follow a
     * removal.
     */
    ValueAnimator currentAnimator = null;
    private SegData indexer;

    /**
     * Lua function; when set, moves created after an add are not animated and animateRow only
     * reports an event.
     */
    private Object callback = null;
    /**
     * Kind of the info last created: 0 after createAddInfo, 1 after createRemoveInfo, -1 before
     * either.
     */
    int animationType = -1;
    private static String sectionKey = "sectionIndex";
    private static String rowKey = "rowIndex";

    public LuaRowAnimator(LuaWidget widget, RecyclerView recyclerView, SegData indexer) {
        this.widget = (RecyclerSegUI) widget;
        this.indexer = indexer;
        this.recyclerView = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public final AddInfo createAddInfo(LuaViewHolder holder) {
        final View row = holder.itemView;
        this.animationType = 0;
        return new AddAnimator(this, holder);
    }

    @Override
    public final RemoveInfo createRemoveInfo(LuaViewHolder holder) {
        final View row = (holder).itemView;
        this.animationType = 1;
        return new RemoveAnimator(this, holder);
    }

    @Override
    public final MoveInfo createMoveInfo(LuaViewHolder holder, int sX, int sY, int tX, int tY) {
        final View row = (holder).itemView;
        // Only a positive start-minus-target offset is applied as translation; e.g. sY 300 and tY
        // 200 give translationY 100, so the row first shows at its old place, while sY 200 and tY
        // 300 give 0.
        int deltaX = sX - tX > 0 ? sX - tX : 0;
        int deltaY = sY - tY > 0 ? sY - tY : 0;

        // Returning null makes animateMove report the move finished at once.
        if (this.callback != null && this.animationType == 0) {
            return null;
        }
        row.setTranslationX(deltaX);
        row.setTranslationY(deltaY);
        return new MoveAnimator(this, holder, row);
    }

    @Override
    public final void prepareForAdd(LuaViewHolder holder) {
        // Hides the row until AddAnimator sets its alpha back to 1 at start.
        if (holder.addTable != null || holder.changeTable != null) {
            (holder).itemView.setAlpha(0.0F);
        }
    }

    @Override
    public final void resetView(LuaViewHolder holder) {
        final View row = (holder).itemView;
        // Clears the offset applied in createMoveInfo once a move ends.
        row.setTranslationX(0.0F);
        row.setTranslationY(0.0F);
    }

    public final void animateRow(Object animationTable, LuaViewHolder holder) {
        // With a callback set, the row is not animated; only event 3 is reported.
        if(this.callback != null) {
            invokeCallback(holder,3);
            return;
        }
        if(animationTable != null) {
            Object definition = ((LuaTable)animationTable).getTable("definition");
            Object callbacks = ((LuaTable)animationTable).getTable("callbacks");
            Object config = ((LuaTable)animationTable).getTable("config");
            holder.animation.setAnimation(definition, config, callbacks, false);
            holder.animation.applyAnimationButDontStart();
            WidgetAnimator anim = holder.animation.getAnimationObject();
            holder.animationState = 3;
            if(anim != null) {
                AnimatorSets.create(new WidgetAnimator[]{anim});
            }

        }

    }

    public static void animateRows(Vector rowList, LuaTable animation) {
        Object animationTable = null;
        // A missing or nil "animation" entry means there is nothing to animate; a nil definition
        // is an argument error.
        if((animationTable = animation.getTable("animation")) == null || animationTable == LuaNil.nil) {
            return;
        }
        Object animationDef = ((LuaTable)animationTable).getTable("definition");
        Object animationCBs = null;
        Object animationConfig = null;

        if(animationDef == LuaNil.nil) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API",11001);

        }
        animationCBs = ((LuaTable)animationTable).getTable("callbacks");
        animationConfig = ((LuaTable)animationTable).getTable("config");

        if(rowList.size() > 0) {
            // One slot per list element; elements that are neither holders nor widgets leave their
            // slot null, because count still advances.
            WidgetAnimator[] anims = new WidgetAnimator[rowList.size()];
            Iterator iterator = rowList.iterator();
            int count = 0;

            LuaWidget child;
            // Callbacks are attached to the first row only.
            for(; iterator.hasNext(); animationCBs = null) {
                Object obj = iterator.next();
                if (obj instanceof LuaViewHolder) {
                    LuaViewHolder rowHolder = (LuaViewHolder) obj;
                    rowHolder.animation.setAnimation(animationDef, animationConfig, animationCBs, false);
                    rowHolder.animation.applyAnimationButDontStart();
                    rowHolder.animationState = 5;
                    anims[count] = rowHolder.animation.getAnimationObject();
                } else if (obj instanceof LuaWidget) {
                    child = (LuaWidget) obj;
                    child.setAnimation(animationDef, animationConfig, animationCBs, false);
                    child.applyAnimationButDontStart();
                    anims[count] = child.getAnimationObject();
                }
                ++count;
            }

            AnimatorSets.create(anims);
        }

    }

    /**
     * Does nothing without a callback, or when the indexer cannot map the row's adapter position.
     */
    final void invokeCallback(LuaViewHolder holder, int event) {
        int[] pathArray = null;

        if(this.callback == null) {
            return;
        }

        LuaTable rowTable;
        // A cached table takes precedence over one rebuilt from the adapter position.
        if (holder.cachedTable != null) {
            rowTable = holder.cachedTable;
        } else {
            rowTable = new LuaTable();
            int ex = holder.getAdapterPosition();

            if ((pathArray = this.indexer.fromAdapterPosition(ex)) == null) {
                return;
            }

            if (pathArray.length > 0) {
                rowTable.setTable(sectionKey, new Double((double) pathArray[0]));
                rowTable.setTable(rowKey, new Double((double) pathArray[1]));
            }
        }

        LuaTable startTable = null;
        LuaTable endTable = null;
        if(this.recyclerView.getLayoutManager() != null) {
            // Assumes a LinearLayoutManager; the first and last visible adapter positions are
            // mapped to section and row pairs the same way as the row itself.
            int compTable = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if(compTable != RecyclerView.NO_POSITION) {
                pathArray = this.indexer.fromAdapterPosition(compTable);
            } else {
                pathArray = null;
            }

            if(pathArray != null) {
                startTable = new LuaTable(2,0);
                startTable.setTable(sectionKey,new Double((double) pathArray[0]));
                startTable.setTable(rowKey,new Double((double) pathArray[1]));
            }
        }

        if(this.recyclerView.getLayoutManager() != null) {
            int compTable = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            if(compTable != RecyclerView.NO_POSITION) {
                pathArray = this.indexer.fromAdapterPosition(compTable);
            } else {
                pathArray = null;
            }

            if(pathArray != null) {
                endTable = new LuaTable(2,0);
                endTable.setTable(sectionKey,new Double((double) pathArray[0]));
                endTable.setTable(rowKey,new Double((double) pathArray[1]));
            }
        }

        // The callback runs only when both visible-range tables exist, so an empty list, where
        // both lookups give NO_POSITION, gets no call.
        if(startTable != null && endTable != null) {
            // Arguments are the widget, the event code as a Double, then the row, first-visible
            // and last-visible tables; failures are swallowed and printed only in debug builds.
            try {
                ((Function) this.callback).execute(new Object[]{this.widget, new Double((double)event), rowTable, startTable, endTable});
            } catch (Exception e) {
                if(KonyMain.DEBUG) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final void setCallback(Object callback) {
        this.callback = callback;
    }
}
