package app.animation;

/**
 * Declares no methods; implementing types are recognised by type alone.
 */
public interface MarkerInterface {
    // marker interface
}
