/*
 * Single-method contract that lets a caller ask whether an implementing object is ready.
 */
package app.ar;

public interface Readiness {
    boolean isReady();
}
