/*
 * Places each child from its set edges. The horizontal position comes from centerX, else left,
 * else right. Vertical margins come from centerY or top and from bottom, and y stacks below the
 * anchor view's frame. After the base child layout, the final edges and centres are written back
 * into the resolved params. The post-layout pass places a child directly above another child, or
 * against the container's content bottom.
 */
package app.layout;

import android.view.View;

public final class WrapLayoutEngine extends FlexLayoutEngine {

    // 9221120237041090560L marks a value that has not been set
    @Override
    protected final void onLayoutStart(FlexContainer container, FlexLayoutParams p, View anchor, long time) {
        if(p.centerX != 9221120237041090560L) {
            // The centre takes priority over left and right: a centerX resolving to 200 with width
            // 80 gives x = 160.
            p.frame.x = (int) (FlexUtils.resolveLength(p.centerX, time, container.getParentWidth()) - p.frame.width / 2);
        }
        else if(p.left != 9221120237041090560L) {
            p.frame.x = (int) FlexUtils.resolveLength(p.left, time, container.getParentWidth());
        }
        else if(p.right != 9221120237041090560L) {
            // The right edge is measured from the parent width: with parent 400, right 20 and
            // width 80, x = 300.
            p.frame.x = (int) (container.getParentWidth() - FlexUtils.resolveLength(p.right, time, container.getParentWidth()) - p.frame.width);
        }
    }

    @Override
    protected final void onLayoutEnd(FlexContainer container, FlexLayoutParams p, View anchor, long time) {
        // centerY takes priority over top, and both set only topMargin, which is added to y below;
        // bottom becomes bottomMargin alone.
        if(p.centerY != 9221120237041090560L) {
            p.frame.topMargin = (int) (FlexUtils.resolveLength(p.centerY, time, container.getParentHeight())
                    - p.frame.height / 2);
        }
        else if(p.top != 9221120237041090560L) {
            p.frame.topMargin = (int) FlexUtils.resolveLength(p.top, time, container.getParentHeight());
        }

        if(p.bottom != 9221120237041090560L) {
            p.frame.bottomMargin = (int) FlexUtils.resolveLength(p.bottom, time, container.getParentHeight());
        }

        if(anchor != null) {
            FlexLayoutParams anchorParams;
            if((anchorParams = (FlexLayoutParams) anchor.getLayoutParams()) != null) {
                if(anchorParams.frame != null) {
                    // Adds to y, not assigns: with anchor y 100, height 50 and bottom margin 10,
                    // 160 is added before this child's own top margin.
                    p.frame.y += anchorParams.frame.y + anchorParams.frame.height + anchorParams.frame.bottomMargin;
                }
            }
            p.frame.y += p.frame.topMargin;
        }
        else {
            p.frame.y += p.frame.topMargin;
        }
    }
    
    @Override
    protected final void layoutChild(FlexContainer container, View parent, FlexLayoutParams p, View anchor,
            long time) {
        super.layoutChild(container, parent, p, anchor, time);
        // Written after the base layout so the values reflect the final frame. right is the gap to
        // the parent's right side (parent 400, x 300, width 80 gives 20), while top and bottom are
        // margins, not absolute positions.
        if(p.resolvedParams != null) {
            p.resolvedParams.left = p.frame.x;
            p.resolvedParams.top = p.frame.topMargin;
            p.resolvedParams.right = container.getParentWidth() - (p.frame.x + p.frame.width);
            p.resolvedParams.bottom = p.frame.bottomMargin;
            p.resolvedParams.centerX = p.frame.x + p.frame.width / 2;
            p.resolvedParams.centerY = p.frame.topMargin + p.frame.height / 2;
        }
    }
    
    @Override
    protected final void onPostLayoutChild(FlexContainer container, FlexLayoutParams p, View child) {
        if(child != null) {
            FlexLayoutParams lp;
            if((lp = (FlexLayoutParams) child.getLayoutParams()) != null) {
                if(lp.frame != null) {
                    // y becomes the other child's top less its top margin; the line below then
                    // lifts it by this height and bottom margin, so this child ends just above it.
                    p.frame.y = lp.frame.y - lp.frame.topMargin;
                }
            }
            p.frame.y -=  p.frame.height + p.frame.bottomMargin;
        }
        else {
            // With no child, the bottom edge plus bottom margin lands on the content bottom: with
            // content bottom 500, height 80 and margin 20, y = 400.
            p.frame.y = container.getContentBottom() - (p.frame.height + p.frame.bottomMargin);
        }
    }

}
