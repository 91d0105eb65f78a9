/*
 * Declares a start time and an end time, both as long values.
 */
package app.animation;

public interface TimeRange {
    public long getStartTime();

    public long getEndTime();
}
