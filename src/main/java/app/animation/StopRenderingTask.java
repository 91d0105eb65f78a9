/*
 * Wraps the placeholder-then-remove sequence as a Runnable so it can be posted and run later
 * against the render view fixed at construction.
 */
package app.animation;

import android.view.View;

/**
 * Task that shows the renderer's placeholder label and then removes its AR fragment, in that order.
 */
final class StopRenderingTask implements Runnable {

  private ArRenderView host;

  StopRenderingTask(ArRenderView owner) {
    super();
    host = owner;
  }

  @Override
  public final void run() {
    host.placeholderView.setVisible(View.VISIBLE);
    host.removeFragment();
  }
}
