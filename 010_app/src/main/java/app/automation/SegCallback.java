/*
 * Single-method callback contract that hands an ie widget to its implementer.
 */
package app.automation;

public abstract interface SegCallback {
  public abstract void onWidgetCreated(com.solvavo.api.ui.ie widget);
}
