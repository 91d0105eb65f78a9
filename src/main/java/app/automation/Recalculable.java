/*
 * Single-method contract for objects that can recalculate their state on request.
 */
package app.automation;

public interface Recalculable
{
    void recalculate();
}
