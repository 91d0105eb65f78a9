/*
 * Contract for objects that expose a start time and an end time as longs.
 */
package app.ar;

public interface TimeRange {
    public long getStartTime();
    public long getEndTime();
}
