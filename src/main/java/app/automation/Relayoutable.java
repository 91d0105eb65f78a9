/*
 * Single-method contract for objects that can redo their layout when asked.
 */
package app.automation;

public interface Relayoutable
{
    void relayout();
}
