/*
 * Contract for media playback: prepare, start, pause and stop; adjust volume, position, looping
 * and rate; query progress and state; then release or reset.
 */
package ui.flex;

public interface PlaybackControl {
    void prepare();

    void start();

    void pause();

    void stop();

    void setVolume(int volume);

    void setPosition(int position);

    int getPosition();

    boolean isPlaying();

    boolean isPaused();

    int getDuration();

    void setLooping(int flag);

    void setRate(int rate);

    void release();

    void reset();
}
