/*
 * Contract for pausing, muting and querying the ready, buffering and looping state of media.
 */
package ui.flex;

public interface MediaStateControl {
    void pause();

    void resume();

    void mute();

    void unmute();

    boolean isMuted();

    boolean isLooping();

    boolean isReady();

    boolean isBuffering();

    void reset();
}
