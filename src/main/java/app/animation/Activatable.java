/*
 * Declares one boolean query that reports whether an implementer is currently active.
 */
package app.animation;

public interface Activatable {
    public boolean isActive();
}
