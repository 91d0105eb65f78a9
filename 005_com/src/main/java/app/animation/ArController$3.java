package app.animation;

/**
 * Task that sets the controller's AR view visibility and then refreshes the view, in that order.
 */
final class ArController$3 implements Runnable {

  private ArController host;

  ArController$3(ArController owner) {
    super();
    host = owner;
  }

  @Override
  public final void run() {
    host.arView.setVisible(0);
    host.refreshView();
  }
}
