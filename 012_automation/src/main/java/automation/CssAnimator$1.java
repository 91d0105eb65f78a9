/*
 * Runs when the owning CssAnimator's animation ends and posts a task to that animator's handler,
 * so the widget listener's onWidgetAnimationEnd runs on the handler's thread. Start, repeat and
 * cancel events do nothing.
 */
package automation;

import android.animation.Animator;

final class CssAnimator$1
    implements android.animation.Animator.AnimatorListener
{

    final CssAnimator outer;

    public final void onAnimationCancel(Animator animator)
    {
    }

    public final void onAnimationEnd(Animator animator)
    {
        // With no handler, the end notification is dropped; it is never delivered directly.
        if (((WidgetBase) (outer)).handler != null)
        {
            ((WidgetBase) (outer)).handler.post(new Runnable() {

                private CssAnimator$1 parentListener;

                public final void run()
                {
                    parentListener.outer.listener.onWidgetAnimationEnd();
                }

            
            {
                this.parentListener = CssAnimator$1.this;
            }
            });
        }
    }

    public final void onAnimationRepeat(Animator animator)
    {
    }

    public final void onAnimationStart(Animator animator)
    {
    }

    CssAnimator$1(CssAnimator cssanimator)
    {
        super();
        outer = cssanimator;
    }
}
