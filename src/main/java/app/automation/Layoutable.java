/*
 * Single-method contract for objects that can run their own layout pass.
 */
package app.automation;

public interface Layoutable
{
    void doLayout();
}
