/*
 * Contract for work that can be stopped early by calling abort().
 */
package app.network;

public interface AbortableTask {
    void abort();
}
