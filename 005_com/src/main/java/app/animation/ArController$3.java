package app.animation;

/**
 * Task that sets the controller's AR view visibility and then refreshes the view, in that order.
 */
final class ArController$3 implements Runnable {

  private ArRenderView host;

  ArController$3(ArRenderView owner) {
    super();
    host = owner;
  }

  @Override
  public final void run() {
    host.placeholderView.setVisible(0);
    host.removeFragment();
  }
}
