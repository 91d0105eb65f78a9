/*
 * Ties one CssAnimator to a SparseArray of saved view state and maps animator events onto it. At a
 * start from value zero it applies the animator's views against the saved ones and fires the start
 * callback. At the end it restores the saved views and posts the widget end notification, unless
 * the animator is cancelled. It then fires the end callback with the final value. Each repeat
 * calls the repeat callback with the animator.
 */
package automation;

import android.animation.Animator;
import android.util.Log;
import android.util.SparseArray;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class CssAnimator$3 implements android.animation.Animator.AnimatorListener
{

    /**
     * Shared between start, where applyViews receives it with the animator's views, and end, where
     * it is restored.
     */
    private SparseArray savedViews;
    final CssAnimator outer;

    public final void onAnimationCancel(Animator animator)
    {
    }

    public final void onAnimationEnd(Animator animator)
    {
        if (!outer.isCancelled)
        {
            outer.restoreViews(savedViews);
            if (((WidgetBase) (outer)).handler != null)
            {
                ((WidgetBase) (outer)).handler.post(new Runnable() {

                    private CssAnimator$3 parentListener;

                    public final void run()
                    {
                        parentListener.outer.listener.onWidgetAnimationEnd();
                    }

                
                {
                    this.parentListener = CssAnimator$3.this;
                }
                });
            }
        }
        // Runs even when cancelled; null and LuaNil.nil both mean no callback.
        if (((WidgetBase) (outer)).endCallback != null && ((WidgetBase) (outer)).endCallback != LuaNil.nil)
        {
            // Final value is currentValue plus stepCount times stepSize, e.g. 0 + 4 * 25 = 100.
            outer.runCallback(((WidgetBase) (outer)).endCallback, ((WidgetBase) (outer)).currentValue + ((WidgetBase) (outer)).stepCount * ((WidgetBase) (outer)).stepSize);
        }
    }

    public final void onAnimationRepeat(Animator animator)
    {
        if (((WidgetBase) (outer)).repeatCallback != null && ((WidgetBase) (outer)).repeatCallback != LuaNil.nil)
        {
            try
            {
                ((Function)((WidgetBase) (outer)).repeatCallback).execute(new Object[] {
                    outer
                });
                return;
            }
            catch (Exception exception)
            {
                // Logged at level 2 and not rethrown.
                KonyApplication.getKonyLoggerInstance().log(2, "CSSObjectAnimators", Log.getStackTraceString(exception));
            }
        }
    }

    public final void onAnimationStart(Animator animator)
    {
        // A start at a nonzero value neither applies views nor fires the start callback.
        if (((WidgetBase) (outer)).currentValue == 0)
        {
            if (((WidgetBase) (outer)).handler != null)
            {
                // Applying views requires a handler; the start callback below does not.
                outer.applyViews(savedViews, outer.views);
            }
            if (((WidgetBase) (outer)).startCallback != null && ((WidgetBase) (outer)).startCallback != LuaNil.nil)
            {
                outer.runCallback(((WidgetBase) (outer)).startCallback, ((WidgetBase) (outer)).currentValue);
                return;
            }
        }
    }

    CssAnimator$3(CssAnimator cssanimator, SparseArray sparsearray)
    {
        super();
        outer = cssanimator;
        savedViews = sparsearray;
    }
}
