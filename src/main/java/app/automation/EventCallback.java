/*
 * Receives named events as strings, such as the scroll events sent by ScrollDispatchListener.
 */
package app.automation;

public interface EventCallback {
   void onEvent(String event);
}
