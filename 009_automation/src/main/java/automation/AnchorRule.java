/*
 * Computes a view's position inside a LayoutHost from anchor values, any of which may be unset,
 * then writes the resolved edges back. Horizontal placement sets params.x from the first set value
 * among centerX, left and right. Each value is resolved through KonyEventTypes.Timeline.valueAt
 * against the host size at the given time. Vertical placement fills topMargin and bottomMargin,
 * then moves params.y below a parent view. placeAfterPrevious instead stacks a view above its
 * parent, or against the host's bottom edge.
 */
package automation;

import android.view.View;

public final class AnchorRule extends LayoutRule {
  // 9221120237041090560L is the bit pattern of a NaN double and marks an unset value
  @Override
  protected final void placeHorizontal(final LayoutHost layout_host, final KonyEventTypes.HandlerEvent
      handler_event, View view, long time) {
    // Center wins over left and right; half the width is subtracted so the midpoint lands on the
    // value, e.g. center 200 and width 100 give x 150.
    if (handler_event.centerX != 9221120237041090560L) {
      handler_event.params.x
                      = (int) (KonyEventTypes.Timeline.valueAt(handler_event.centerX, time, layout_host
                      .getWidth()) - handler_event.params.width / 2);
      return;
    }
    if (handler_event.left != 9221120237041090560L) {
      handler_event.params.x = (int) KonyEventTypes.Timeline.valueAt(handler_event.left, time, layout_host
                      .getWidth());
      return;
    }
    // With no horizontal anchor set, x keeps its previous value. Right is measured from the host's
    // right edge: host 1000, right 50 and width 100 give x 850.
    if (handler_event.right != 9221120237041090560L)
      handler_event.params.x = (int) (layout_host.getWidth() - KonyEventTypes.Timeline.valueAt(handler_event
                      .right, time, layout_host.getWidth()) - handler_event.params.width);
  }

  @Override
  protected final void placeVertical(final LayoutHost layout_host, final KonyEventTypes.HandlerEvent
      handler_event, View parent, long time) {
    // centerY excludes top, but bottom is applied separately below, so a view can carry both a top
    // and a bottom margin.
    if (handler_event.centerY != 9221120237041090560L) {
      handler_event.params.topMargin
                      = (int) (KonyEventTypes.Timeline.valueAt(handler_event.centerY, time, layout_host
                      .getHeight()) - handler_event.params.height / 2);
    } else if (handler_event.top != 9221120237041090560L) {
      handler_event.params.topMargin = (int) KonyEventTypes.Timeline.valueAt(handler_event.top, time, layout_host
                          .getHeight());
    }

    if (handler_event.bottom != 9221120237041090560L) {
      handler_event.params.bottomMargin = (int) KonyEventTypes.Timeline.valueAt(handler_event.bottom, time,
                      layout_host.getHeight());
    }

    // y is only added to here, never reset, so it builds on its value on entry: plus the parent's
    // bottom edge (its y, height and bottomMargin), plus this view's topMargin.
    if (parent != null) {
      final KonyEventTypes.HandlerEvent parent_handler_event = (KonyEventTypes.HandlerEvent) parent.getLayoutParams();

      if (parent_handler_event != null && parent_handler_event.params != null) {
        handler_event.params.y += parent_handler_event.params.y
                + parent_handler_event.params.height
                + parent_handler_event.params.bottomMargin;
      }

      handler_event.params.y += handler_event.params.topMargin;
    } else {
      handler_event.params.y += handler_event.params.topMargin;
    }
  }

  @Override
  protected final void recordPosition(final LayoutHost layout_host, final View new_view, final KonyEventTypes
      .HandlerEvent old_handler_event, final View parent_view, long time) {
    super.recordPosition(layout_host, new_view, old_handler_event, parent_view, time);

    // Turns the placed params back into edge values relative to the host; host width 1000, x 150
    // and width 100 store right 750 and centerX 200.
    if (old_handler_event.anchor != null) {
      old_handler_event.anchor.left = old_handler_event.params.x;
      old_handler_event.anchor.top = old_handler_event.params.topMargin;
      old_handler_event.anchor.right
              = layout_host.getWidth() - (old_handler_event.params.x + old_handler_event.params
              .width);
      old_handler_event.anchor.bottom = old_handler_event.params.bottomMargin;
      old_handler_event.anchor.centerX
              = old_handler_event.params.x + old_handler_event.params.width / 2;
      old_handler_event.anchor.centerY = old_handler_event.params.topMargin + old_handler_event.params
              .height / 2;
    }
  }

  @Override
  protected final void placeAfterPrevious(final LayoutHost layout_host, final KonyEventTypes.HandlerEvent
      old_cofig, final View parent_view) {
    // Bottom-up stacking: the view is moved so its bottom plus bottomMargin sits at the parent's y
    // minus its topMargin.
    if (parent_view != null) {
      final KonyEventTypes.HandlerEvent parent_config = (KonyEventTypes.HandlerEvent) parent_view.getLayoutParams();

      if (parent_config != null && parent_config.params != null) {
        old_cofig.params.y = parent_config.params.y - parent_config.params.topMargin;
      }

      old_cofig.params.y -= (old_cofig.params.height + old_cofig.params.bottomMargin);
    } else {
      // Without a parent the view sits against the host's bottom: host height 800, view height 100
      // and bottomMargin 20 give y 680.
      old_cofig.params.y = layout_host.getHeight() - (old_cofig.params.height + old_cofig.params
              .bottomMargin);
    }
  }
}
