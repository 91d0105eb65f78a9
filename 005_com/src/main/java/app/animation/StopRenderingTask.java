package app.animation;

/**
 * Task that sets the controller's AR view visibility and then refreshes the view, in that order.
 */
final class StopRenderingTask implements Runnable {

  private ArRenderView host;

  StopRenderingTask(ArRenderView owner) {
    super();
    host = owner;
  }

  @Override
  public final void run() {
    host.placeholderView.setVisible(0);
    host.removeFragment();
  }
}
